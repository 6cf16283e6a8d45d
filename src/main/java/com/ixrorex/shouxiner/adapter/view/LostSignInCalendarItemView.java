/*
 * Renders one day cell of a make-up sign-in calendar, where tapping a day offers to sign in for it
 * at a point cost. bind stores the SigninRecord and the cell's date; the click handler prices the
 * action from the record's cost table and the first month's make-up count, asks for confirmation,
 * and sends the sign-in request for that day. On success, possibly after a task-award dialog,
 * scuess writes the result into the same record object and asks the adapter given at construction
 * to redraw, so cells bound to that record see the change.
 */
package com.ixrorex.shouxiner.adapter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CalendarGridViewAdapter;
import com.ixrorex.shouxiner.adapter.IAdapterView_Calendar;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.SigninRecord;
import com.ixrorex.shouxiner.model.UserSignin;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LostSignInCalendarItemView extends RelativeLayout implements IAdapterView_Calendar<SigninRecord> {
	
	private RelativeLayout mRL_Item;
	private TextView mTv_Date;

	private Calendar mCalendar = new GregorianCalendar();
	private int mCurrentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
	private int mCurrentMonth = mCalendar.get(Calendar.MONTH);
	private int mCurrentYear = mCalendar.get(Calendar.YEAR);

	private Activity mContext;
	private CalendarGridViewAdapter adapter;
	private SigninRecord mSigninRecord;
	private int mInt_Day;
	private int mInt_Month;
	private int mInt_Year;

	public LostSignInCalendarItemView(Activity context, CalendarGridViewAdapter adapter) {
		super(context);

		mContext = context;
		this.adapter=adapter;
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		inflate(getContext(), R.layout.view_lost_sign_in_calendar_item, this);

		mTv_Date = (TextView) findViewById(R.id.mTv_Date);

		mRL_Item = (RelativeLayout) findViewById(R.id.mRL_Item);
		mRL_Item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出签到窗口
				if ((mTv_Date == null) || TextUtils.isEmpty(mTv_Date.getText().toString())) {
					return;
				}

				// Without a cost table no price can be shown, so the tap is ignored.
				if (mSigninRecord == null || mSigninRecord.rsigninExpendSxPoints == null||mSigninRecord.rsigninExpendSxPoints.size()<1) {
					return;
				}
				try {
					int sxpoints=0;
					// The price is the cost table entry at the current make-up count, capped at
					// the last entry. With costs [10, 20, 30]: count 1 gives 20, count 3 or more
					// gives 30, and a record without month data uses the first entry, 10.
					if (mSigninRecord.monthList!=null&&mSigninRecord.monthList.size()>0) {
						if (mSigninRecord.monthList.get(0).rsigninCount>=mSigninRecord.rsigninExpendSxPoints.size()) {
							sxpoints = mSigninRecord.rsigninExpendSxPoints.get(mSigninRecord.rsigninExpendSxPoints.size()-1);
						} else {
							System.out.println("mSigninRecord.monthList.get(0).rsigninCount:"+mSigninRecord.monthList.get(0).rsigninCount);
							sxpoints = mSigninRecord.rsigninExpendSxPoints.get(mSigninRecord.monthList.get(0).rsigninCount);
						}
					} else {
						sxpoints=mSigninRecord.rsigninExpendSxPoints.get(0);
					}

					AlertDialog.Builder b;
					// The builder constructor that takes a theme exists from API 11, so older
					// devices get the default dialog style.
					if (Build.VERSION.SDK_INT >= 11) {
						b = new AlertDialog.Builder(mContext, R.style.Dialog_SignIn);
					} else {
						b = new AlertDialog.Builder(mContext);
					}
					b.setIcon(android.R.drawable.ic_menu_info_details);
					// The month is stored zero-based, hence the +1 in the title; the day is the
					// cell's position.
					b.setTitle(mContext.getString(R.string.sign_in_calendar_alert_lost_signin_title,((mInt_Month+1)+"月"+mInt_Day+"日")));
					b.setMessage(mContext.getString(R.string.sign_in_calendar_alert_lost_signin_content,sxpoints)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 // The request passes only the cell's day of month, not its month or
							 // year.
							 AppService.getInstance().userSigninAsync(mInt_Day, new String(),new IAsyncCallback<ApiDataResult<UserSignin>>() {

									@Override
									public void onComplete(ApiDataResult<UserSignin> r) {
										if (r != null && r.resultCode == 0) {
											// When the response carries a task award, the award
											// dialog is shown first and either of its buttons
											// completes the update; otherwise it completes at
											// once.
											if (r.data!=null&&r.data.userTaskAward!=null) {
												NoviceTaskDialog  mTaskDialog=new NoviceTaskDialog(mContext,r.data.userTaskAward);
												mTaskDialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
													
													@Override
													public void confirm() {
														scuess();

													}
													
													@Override
													public void cancel() {
														scuess();

													}
												});
												mTaskDialog.show();
											}else {
												scuess();
											}
								
										} else {
											Toast.makeText(mContext, mContext.getString(R.string.sign_in_calendar_toast_signin_fail, r != null ? r.resultMsg : ""), Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onError(ErrorInfo error) {
										Toast.makeText(mContext, mContext.getString(R.string.sign_in_calendar_toast_signin_fail, ""), Toast.LENGTH_SHORT).show();

									}
								});
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					b.create();
					b.show();
				} catch (Exception e) {
					Toast.makeText(mContext, mContext.getString(R.string.sign_in_calendar_toast_signin_fail, e.getMessage()), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	/**
	 * Updates the bound record in place, so the day shows as signed and the next make-up uses the
	 * next step of the cost table. Without month data only the list refresh and toast happen.
	 */
	public void scuess() {
		if (mSigninRecord.monthList != null && mSigninRecord.monthList.size() > 0) {
			mSigninRecord.monthList.get(0).signinDayList.add(mInt_Day);
			mSigninRecord.monthList.get(0).rsigninCount+=1;
		}
		adapter.notifyDataSetChanged();
		Toast.makeText(mContext, mContext.getString(R.string.sign_in_calendar_toast_signin_successfully), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void bind(SigninRecord obj, int year, int month, int position) {
		mSigninRecord = obj;

		mInt_Day = position;
		mInt_Month = month;
		mInt_Year = year;


		// Today's cell differs only in colour here; both branches use the same 14 sp size.
		if ((mCurrentDay == mInt_Day) && (mCurrentMonth == mInt_Month) && (mCurrentYear == mInt_Year)) {
			mTv_Date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTv_Date.setTextColor(mContext.getResources().getColor(R.color.yellow1));
		} else {
			mTv_Date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTv_Date.setTextColor(mContext.getResources().getColor(R.color.white1));
		}




		// A blank label for -1 and 0 also makes the click handler ignore these cells.
		if ((position == -1) || (position == 0)) {
			mTv_Date.setText("");
		} else {
			mTv_Date.setText(String.valueOf(position));
		}

	}
}
