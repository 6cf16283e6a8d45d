/*
 * Renders one day cell of a sign-in calendar grid and reacts to taps on it. bind stores the cell's
 * day, month and year, highlights today's cell and blanks the label for positions -1 and 0; the
 * click handler relies on that label and on the stored date. The current date is read once when
 * the view is created, so today does not advance for a view kept alive past midnight.
 * selectSignInMoodList and showDialog form a separate path that picks a mood from a dialog and
 * submits the sign-in.
 */
package com.ixrorex.shouxiner.adapter.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.SelectSigninMoodListDialog;
import com.ixrorex.shouxiner.activity.SignInMoodActivity;
import com.ixrorex.shouxiner.adapter.IAdapterView_Calendar;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.SigninRecord;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarItemView extends RelativeLayout implements IAdapterView_Calendar<SigninRecord> {

	private RelativeLayout mRL_Item;
	private TextView mTv_Date;

	private Calendar mCalendar = new GregorianCalendar();
	private int mCurrentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
	/**
	 * Calendar.MONTH is zero-based, so the month passed to bind must use the same base for today's
	 * cell to match.
	 */
	private int mCurrentMonth = mCalendar.get(Calendar.MONTH);
	private int mCurrentYear = mCalendar.get(Calendar.YEAR);

	private Activity mActivity;
	private Context mContext;
	private int mInt_Day;
	private int mInt_Month;
	private int mInt_Year;
	private int mInt_SelectedIndex = 0;
	private List<SelectSigninMoodListDialog.SignInMoodModel> mDataList;

	/**
	 * This constructor casts the context to Activity, so it must be given one; the mood list stays
	 * null here.
	 */
	public CalendarItemView(Context context) {
		super(context);
		mContext = context;
		mActivity = (Activity) context;
		init();
	}

	public CalendarItemView(Context context, Activity activity, List<SelectSigninMoodListDialog.SignInMoodModel> dataList) {
		super(context);
		mContext = context;
		mActivity = activity;
		mDataList = dataList;
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.view_calendar_item, this);

		mTv_Date = (TextView) findViewById(R.id.mTv_Date);

		mRL_Item = (RelativeLayout) findViewById(R.id.mRL_Item);
		mRL_Item.setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// 弹出签到窗口
				if ((mTv_Date == null) || TextUtils.isEmpty(mTv_Date.getText().toString())) {
					// Padding cells have a blank label, because bind clears it for positions -1
					// and 0, so taps on them stop here.
					return;
				}

				// Only two cases act: the exact current date opens the mood sign-in screen, and a
				// later day in the current month and year shows a toast. If the view was created
				// on day 12, a cell bound to day 20 of that month shows the toast, while day 5 or
				// any day of another month does nothing.
				if ((mCurrentDay == mInt_Day) && (mCurrentMonth == mInt_Month) && (mCurrentYear == mInt_Year)) {// 今天
					SignInMoodActivity.start(mActivity);
				} else if ((mCurrentDay < mInt_Day) && (mCurrentMonth == mInt_Month)
						&& (mCurrentYear == mInt_Year)) {// 未来的签到情况
					Toast.makeText(mContext, mContext.getString(R.string.sign_in_calendar_toast_future), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void bind(SigninRecord obj, int year, int month, int position) {

		// The grid position doubles as the day of month; -1 and 0 mark cells outside the month.
		mInt_Day = position;
		mInt_Month = month;
		mInt_Year = year;


		if ((mCurrentDay == mInt_Day) && (mCurrentMonth == mInt_Month) && (mCurrentYear == mInt_Year)) {
			mTv_Date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTv_Date.setTextColor(mContext.getResources().getColor(R.color.yellow1));
		} else {
			mTv_Date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTv_Date.setTextColor(mContext.getResources().getColor(R.color.white1));
		}




		if ((position == -1) || (position == 0)) {
			mTv_Date.setText("");
		} else {
			mTv_Date.setText(String.valueOf(position));
		}

	}

	/**
	 * Shows the mood picker built from mDataList and, when a mood is chosen, submits the sign-in
	 * with its id; on a zero result code it toasts success and finishes the hosting activity,
	 * which needs mContext to be an Activity.
	 */
	private void selectSignInMoodList() {
		showDialog(new SelectSigninMoodListDialog.SelectDialogOKListener() {
			@Override
			public void onOKClick(View view, Object obj) {
				SelectSigninMoodListDialog.SignInMoodModel signInMoodModel = (SelectSigninMoodListDialog.SignInMoodModel) obj;
				if (signInMoodModel != null) {
					AppService.getInstance().userSigninAsync(signInMoodModel.id, new IAsyncCallback<ApiResult>() {
						@Override
						public void onComplete(ApiResult result) {
							if (result != null && result.resultCode == 0) {
								Toast.makeText(mContext, mContext.getString(R.string.sign_in_calendar_toast_signin_successfully), Toast.LENGTH_SHORT).show();
								((Activity) mContext).finish();
							} else {
								Toast.makeText(mContext, mContext.getString(R.string.sign_in_calendar_toast_signin_fail, result.resultMsg), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onError(ErrorInfo error) {

						}
					});
				}
			}
		}, mDataList);
	}

	private SelectSigninMoodListDialog showDialog(SelectSigninMoodListDialog.SelectDialogOKListener listener,
			List<SelectSigninMoodListDialog.SignInMoodModel> list) {
		// Without an activity no dialog is shown and null is returned.
		if (mActivity != null) {
			SelectSigninMoodListDialog dialog = new SelectSigninMoodListDialog(mActivity,
					R.style.transparentFrameWindowStyle, listener, list);
			dialog.show();
			return dialog;
		}

		return null;
	}
}
