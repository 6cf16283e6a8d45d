/*
 * Builds a month calendar grid for sign-in records. For a given year and zero-based month it lists
 * every cell from the Sunday on or before the 1st to the Saturday on or after the last day, as
 * "year-month-day" strings using Calendar's zero-based month. getView parses each string back and
 * picks an item view: cells outside the shown month are blank CalendarItemView cells. Days in the
 * shown month are drawn as signed in, missed or plain, depending on today's date and the first
 * month entry of mSigninRecord. Both constructors run changeMonth, which getCount and getView need
 * first.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixrorex.shouxiner.activity.SelectSigninMoodListDialog;
import com.ixrorex.shouxiner.adapter.view.CalendarItemView;
import com.ixrorex.shouxiner.adapter.view.LostSignInCalendarItemView;
import com.ixrorex.shouxiner.adapter.view.SignInCalendarItemView;
import com.ixrorex.shouxiner.model.SigninRecord;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {

	private Activity mContext;
	private Resources mResource;

	private int mInt_Year = 0;
	private int mInt_Month = 0;

	/**
	 * Today's date, read fresh from the clock on each changeMonth. It is used to split the current
	 * month into past days, today and future days.
	 */
	private int mInt_CurrentYear = -1;
	private int mInt_CurrentMonth = -1;
	private int mInt_CurrentDay = -1;

	/**
	 * mStrList_Content is filled by bindCalendar and then copied into mStrList_Data, which is the
	 * array the adapter reads.
	 */
	private String[] mStrList_Content;
	private String[] mStrList_Data;

	private SigninRecord mSigninRecord;
	/**
	 * Set only by the second constructor. With the first constructor, mActivity and mDataList stay
	 * null and are passed as null to CalendarItemView.
	 */
	private Activity mActivity;
	private List<SelectSigninMoodListDialog.SignInMoodModel> mDataList;
	
	public CalendarGridViewAdapter(Activity context, int year, int month,
			SigninRecord record) {
		mContext = context;
		mSigninRecord = record;
		mResource = context.getResources();
		changeMonth(year, month);
	}
	
	public CalendarGridViewAdapter(Activity context,
			Activity activity,
			List<SelectSigninMoodListDialog.SignInMoodModel> dataList,
			int year, 
			int month,
			SigninRecord record) {
		mContext = context;
		mActivity = activity;
		mDataList = dataList;
		mSigninRecord = record;
		mResource = context.getResources();
		changeMonth(year, month);
	}

	public void changeMonth(int year, int month) {
		Calendar calendar = new GregorianCalendar();

		mInt_Year = calendar.get(Calendar.YEAR);
		mInt_Month = calendar.get(Calendar.MONTH);

		mInt_CurrentYear = calendar.get(Calendar.YEAR);
		mInt_CurrentMonth = calendar.get(Calendar.MONTH);
		mInt_CurrentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// A value of -1 for year or month means the current one. Months are zero-based, so January
		// is 0.
		if (year == (-1)) {
			year = mInt_Year;
		}

		if (month == (-1)) {
			month = mInt_Month;
		}

		mInt_Year = year;
		mInt_Month = month;

		mStrList_Content = new String[this.getContentLength()];

		bindCalendar();
	}

	/**
	 * Counts the grid cells: the days in the month, plus the leading blanks before the 1st, plus
	 * the trailing blanks after the last day, with Sunday as the first column. For a 31-day month
	 * starting on a Sunday, the start gap is 0. The 31st then falls on a Tuesday (3), so the end
	 * gap is 7 - 3 = 4 and the total is 35.
	 */
	private int getContentLength() {
		// 由年份和月份构造日历对象
		GregorianCalendar calendar = new GregorianCalendar(mInt_Year,
				mInt_Month, 1);

		// 获取该月的结束日期
		int int_Day_Count = calendar
				.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

		// 开始日期字符串中前面所空留的天数
		int int_Day_Start = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1;

		// 设置成结束日期
		calendar.set(GregorianCalendar.DAY_OF_MONTH, int_Day_Count);

		// 结束日期字符串中后面所空留的天数
		int int_Day_End = 7
				- calendar.get(GregorianCalendar.DAY_OF_WEEK);

		return int_Day_Count + int_Day_Start + int_Day_End;
	}

	private void bindCalendar() {
		GregorianCalendar calendar = new GregorianCalendar(mInt_Year,
				mInt_Month, 1);

		// Stepping back DAY_OF_WEEK - 1 days moves the calendar to the Sunday on or before the
		// 1st; for example, it steps back three days when the 1st is a Wednesday.
		int int_Week = calendar.get(GregorianCalendar.DAY_OF_WEEK);

		// 加上当月前面所空留的天数
		calendar.add(Calendar.DAY_OF_MONTH, ((int_Week - 1) * -1));

		int int_Index = 0;

		while (calendar.get(Calendar.YEAR) < mInt_Year
				|| (calendar.get(Calendar.YEAR) == mInt_Year && calendar
						.get(Calendar.MONTH) <= mInt_Month)) {
			mStrList_Content[int_Index] = calendar.get(Calendar.YEAR) + "-"
					+ calendar.get(Calendar.MONTH) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);

			// 加一天
			calendar.add(Calendar.DAY_OF_MONTH, 1);

			int_Index += 1;
		}

		// After the first loop the calendar sits on the 1st of the next month. This loop fills
		// that week up to Saturday and does nothing when that day is a Sunday, which matches
		// int_Day_End in getContentLength.
		int_Week = calendar.get(Calendar.DAY_OF_WEEK);

		while (int_Week != Calendar.SUNDAY && int_Week <= Calendar.SATURDAY) {
			mStrList_Content[int_Index] = calendar.get(Calendar.YEAR) + "-"
					+ calendar.get(Calendar.MONTH) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);

			// 加一天
			calendar.add(Calendar.DAY_OF_MONTH, 1);

			int_Week = int_Week + 1;

			int_Index += 1;
		}

		mStrList_Data = new String[mStrList_Content.length];

		System.arraycopy(mStrList_Content, 0, mStrList_Data, 0,
				mStrList_Content.length);
	}

	@Override
	public int getCount() {
		return mStrList_Data.length;
	}

	@Override
	public Object getItem(int position) {
		if (mStrList_Data != null) {
			return mStrList_Data[position];
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // A new item view is created on every call, and convertView is never reused.
		 IAdapterView_Calendar<SigninRecord> calendar_View = null;

		String str_Data = mStrList_Data[position];

		String[] str_YMD = str_Data.split("-");
		int int_Year = 0;
		int int_Month = 0;
		int int_Day = 0;
		int length = str_YMD.length;

		if (length == 3) {
			int_Year = Integer.parseInt(str_YMD[0]);
			int_Month = Integer.parseInt(str_YMD[1]);
			int_Day = Integer.parseInt(str_YMD[2]);

			// Leading and trailing cells from the neighbouring months are bound with day -1 and no
			// record.
			if (int_Year < mInt_Year
					|| (int_Year == mInt_Year && int_Month < mInt_Month)) {

				calendar_View = new CalendarItemView(mContext,
						mActivity, mDataList);
				calendar_View.bind(null, mInt_Year, mInt_Month, -1);

			} else if (int_Year > mInt_Year
					|| (int_Year == mInt_Year && int_Month > mInt_Month)) {

				calendar_View = new CalendarItemView(mContext,
						mActivity, mDataList);
				calendar_View.bind(null, mInt_Year, mInt_Month, -1);

			} else {
				// 显示当前月份
				if (int_Month == mInt_CurrentMonth
						&& int_Year == mInt_CurrentYear) {
					if(mSigninRecord == null) {
						calendar_View = new CalendarItemView(mContext,
								mActivity, mDataList);
						calendar_View.bind(null, mInt_Year, mInt_Month, int_Day);
					} else {
						//当显示的月份为当前月
						if(int_Day > mInt_CurrentDay
								&& int_Month == mInt_CurrentMonth) {
							calendar_View = new CalendarItemView(mContext,
									mActivity, mDataList);
							calendar_View.bind(null, mInt_Year,
									mInt_Month, int_Day);
							return (View)calendar_View;
						} else if(int_Day < mInt_CurrentDay
								&& int_Month == mInt_CurrentMonth) {
							if (mSigninRecord.monthList.get(0).signinDayList
									.contains(int_Day)) {
								calendar_View = new SignInCalendarItemView(
										mContext);
								calendar_View.bind(mSigninRecord, mInt_Year,
										mInt_Month, int_Day);
							} else {
								calendar_View = new LostSignInCalendarItemView(
										mContext,this);
								calendar_View.bind(mSigninRecord, mInt_Year,
										mInt_Month, int_Day);
							}
						} else if(int_Day == mInt_CurrentDay
								&& int_Month == mInt_CurrentMonth) {
							if (mSigninRecord.monthList.get(0).signinDayList
									.contains(int_Day)) {
								calendar_View = new SignInCalendarItemView(
										mContext);
								calendar_View.bind(mSigninRecord, mInt_Year,
										mInt_Month, int_Day);
							} else {
								calendar_View = new CalendarItemView(mContext,
										mActivity, mDataList);
								calendar_View.bind(null, mInt_Year, mInt_Month, int_Day);
							}
						} else {
							calendar_View = new CalendarItemView(mContext,
									mActivity, mDataList);
							calendar_View.bind(null, mInt_Year, mInt_Month, int_Day);
						}
					}
				} else {// 显示过去月份
					// Reached for any shown month other than the current one. Only days found in
					// the record's first signinDayList are drawn as signed in.
					if (mSigninRecord == null) {
						calendar_View = new CalendarItemView(mContext,
								mActivity, mDataList);
						calendar_View.bind(null, mInt_Year, mInt_Month, int_Day);
					} else {// 签到过
						if (mSigninRecord.monthList.get(0).signinDayList
								.contains(int_Day)) {
							calendar_View = new SignInCalendarItemView(mContext);
							calendar_View.bind(mSigninRecord, mInt_Year,
									mInt_Month, int_Day);
						} else {// 没有签
							calendar_View = new CalendarItemView(mContext,
									mActivity, mDataList);
							calendar_View.bind(null, mInt_Year, mInt_Month, int_Day);
						}
					}
				}
			}
		}

		return (View) calendar_View;
	}

}
