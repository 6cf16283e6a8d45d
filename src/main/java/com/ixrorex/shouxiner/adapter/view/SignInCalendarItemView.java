/*
 * Cell of a sign-in calendar grid. bind stores the record and date, colors the cell yellow when it
 * matches today's date and white otherwise, and shows the day number, or nothing for day -1 or 0.
 * Clicking a cell that shows a date pops a toast.
 */
package com.ixrorex.shouxiner.adapter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.IAdapterView_Calendar;
import com.ixrorex.shouxiner.model.SigninRecord;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SignInCalendarItemView extends RelativeLayout implements IAdapterView_Calendar<SigninRecord> {
	private Context mContext;

	private RelativeLayout mRL_Item;
	private TextView mTv_Date;

	/**
	 * Today's date is read once, when the view is created, using the default time zone.
	 */
	private Calendar mCalendar = new GregorianCalendar();

	private int mCurrentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
	/**
	 * Calendar.MONTH counts from 0, so callers must pass bind's month in that form, January as 0,
	 * for the today check to match.
	 */
	private int mCurrentMonth = mCalendar.get(Calendar.MONTH);
	private int mCurrentYear = mCalendar.get(Calendar.YEAR);

	private int mInt_Day;
	private int mInt_Month;
	private int mInt_Year;
	private SigninRecord mSigninRecord;

	public SignInCalendarItemView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.view_sign_in_calendar_item, this);
		mTv_Date = (TextView) findViewById(R.id.mTv_Date);
		mRL_Item = (RelativeLayout) findViewById(R.id.mRL_Item);
		mRL_Item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty cells, whose text bind cleared for day -1 or 0, do nothing when clicked;
				// any cell with a date shows the same toast.
				if (mTv_Date == null || TextUtils.isEmpty(mTv_Date.getText().toString())) {
					return ;
				}
				Toast.makeText(mContext, mContext.getString(R.string.sign_in_calendar_toast_already_signined), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void bind(SigninRecord signinRecord, int year, int month, int day) {
		this.mSigninRecord = signinRecord;
		this.mInt_Day = day;
		this.mInt_Month = month;
		this.mInt_Year = year;
		// Example: created on 5 March 2024, bind(record, 2024, 2, 5) matches and turns yellow,
		// while month 3 would not.
		if (mCurrentDay == mInt_Day && mCurrentMonth == mInt_Month && mCurrentYear == mInt_Year) {
			mTv_Date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTv_Date.setTextColor(mContext.getResources().getColor(R.color.yellow1));
		}
		else {
			// Size is set in both branches, so recycled cells always end up at 14sp.
			mTv_Date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTv_Date.setTextColor(mContext.getResources().getColor(R.color.white1));
		}
		// A day of -1 or 0 marks an empty cell in the calendar grid
		if (mInt_Day == -1 || mInt_Day == 0) {
			mTv_Date.setText("");
		}
		else {
			mTv_Date.setText(String.valueOf(day));
		}
	}
}
