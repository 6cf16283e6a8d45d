/*
 * Shows a month calendar of the user's sign-in records and lets the user page backward and forward
 * one month at a time. mCurrentDate decides which month is shown: initView resets it to now,
 * getLastMonth and getNextMonth shift it by one month, and getYearAndmonth formats it as a
 * year-month key. Each month change updates the header text, installs an adapter without record
 * data, then requests that month's records and swaps in a filled adapter when the matching
 * response arrives. Returning from SignInMoodActivity with a successful result jumps back to the
 * current month and reloads.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CalendarGridViewAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.SigninRecord;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 签到记录
 *
 */
public class SignInCalendarActivity extends ActivityBase {

    private TitleView mTitleBar;
    private RelativeLayout mRL_Last;
    private RelativeLayout mRL_Next;
    private TextView mTv_Date;
    private NoScrollingGridView mGridView;
    private CalendarGridViewAdapter mAdapter;

    /**
     * Shared calendar; getYearAndmonth, getLastMonth and getNextMonth each reset its time from
     * mCurrentDate before reading, so nothing carries over in it between calls.
     */
    private Calendar mCalendar = new GregorianCalendar();
    private Date mCurrentDate;
    private List<SelectSigninMoodListDialog.SignInMoodModel> mDataList = new ArrayList<SelectSigninMoodListDialog.SignInMoodModel>();
    private SigninRecord mSigninRecord;

    // 当前年月
    private int mInt_CurrentYear = mCalendar.get(Calendar.YEAR);
    /**
     * These two fields mirror mCurrentDate as Calendar fields, with a zero-based month; initView
     * overwrites these initial values before any adapter reads them.
     */
    private int mInt_CurrentMonth = mCalendar.get(Calendar.MONTH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_signin_calendar);
        super.onCreate(savedInstanceState);
        bindView();
        setTitle();
        setListener();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for the mood screen's own request code resets the calendar to
        // today and reloads, so a fresh sign-in appears.
        if (SignInMoodActivity.isSignInMoodBack(requestCode, resultCode)) {
            initView();
        }
    }

    private void bindView() {
        mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mRL_Last = (RelativeLayout) findViewById(R.id.mRL_Last);
        mRL_Next = (RelativeLayout) findViewById(R.id.mRL_Next);
        mTv_Date = (TextView) findViewById(R.id.mTv_Date);
        mGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
    }

    private void setTitle() {
        if (mTitleBar != null) {
            mTitleBar.setTitle(R.string.sign_in_calendar_activity_title);
            mTitleBar.setLeftButtonAsFinish(this);
        }
    }

    private void setListener() {
        mRL_Last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLastMonth moves mCurrentDate back first, so the key, label and adapter below
                // all refer to the new month.
                String preDate = getLastMonth();
                if (mTv_Date != null) {
                    // Turns a key such as year-03 into the label year年03月.
                    mTv_Date.setText(preDate.replace("-", "年") + "月");
                }

                // Built with no record so the old month's marks vanish until this month's response
                // arrives.
                mAdapter = new CalendarGridViewAdapter(SignInCalendarActivity.this, SignInCalendarActivity.this, mDataList, mInt_CurrentYear, mInt_CurrentMonth, null);
                mGridView.setAdapter(mAdapter);
                getSigninInfo(preDate);
            }
        });
        mRL_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nextDate = getNextMonth();
                if (mTv_Date != null) {
                    mTv_Date.setText(nextDate.replace("-", "年") + "月");
                }

                mAdapter = new CalendarGridViewAdapter(SignInCalendarActivity.this, SignInCalendarActivity.this, mDataList, mInt_CurrentYear, mInt_CurrentMonth, null);
                mGridView.setAdapter(mAdapter);

                getSigninInfo(nextDate);
            }
        });
    }

    public String getLastMonth() {
        mCalendar.setTime(mCurrentDate);
        // Calendar.add rolls the year as needed: month index 0 minus one becomes 11 of the prior
        // year, and the fields are read back after that.
        mCalendar.add(Calendar.MONTH, -1);
        mInt_CurrentYear = mCalendar.get(Calendar.YEAR);
        mInt_CurrentMonth = mCalendar.get(Calendar.MONTH);
        // Storing the shifted date is what lets the next click and the staleness check in
        // getSigninInfo see the new month.
        mCurrentDate = mCalendar.getTime();
        return getYearAndmonth();
    }

    public String getNextMonth() {
        mCalendar.setTime(mCurrentDate);
        mCalendar.add(Calendar.MONTH, 1);
        mInt_CurrentYear = mCalendar.get(Calendar.YEAR);
        mInt_CurrentMonth = mCalendar.get(Calendar.MONTH);
        mCurrentDate = mCalendar.getTime();
        return getYearAndmonth();
    }

    public String getYearAndmonth() {
        mCalendar.setTime(mCurrentDate);
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so index 2 gives 3 and the key ends in -03; months 10 to
        // 12 need no padding.
        int month = mCalendar.get(Calendar.MONTH) + 1;
        return month < 10 ? year + "-0" + month : year + "-" + month;
    }

    private void initView() {
        // Always restarts at the system's current month, discarding whatever month the user had
        // paged to.
        mCurrentDate = new Date();// 得到当前的系统时间
        mCalendar = Calendar.getInstance();
        mCalendar.setTime(mCurrentDate);
        mInt_CurrentYear = mCalendar.get(Calendar.YEAR);
        mInt_CurrentMonth = mCalendar.get(Calendar.MONTH);
        String str = getYearAndmonth();
        if (mTv_Date != null) {
            mTv_Date.setText(str.replace("-", "年") + "月");
        }

        // Placeholder adapter with -1 year and month and no record, replaced once the request
        // completes.
        mAdapter = new CalendarGridViewAdapter(SignInCalendarActivity.this, -1, -1, null);
        mGridView.setAdapter(mAdapter);

        getSigninInfo(str);
    }

    /**
     * 获取签到记录
     */
    private void getSigninInfo(final String preDate) {
        AppService.getInstance().getSigninRecordListAsync(preDate, new IAsyncCallback<ApiDataResult<SigninRecord>>() {
            @Override
            public void onError(ErrorInfo error) {
            }

            @Override
            public void onComplete(ApiDataResult<SigninRecord> result) {
                // An error, missing data or a nonzero resultCode leaves the placeholder adapter in
                // place.
                if (result == null || result.data == null || result.resultCode != 0) {
                    return;
                }
                // Drops a late response when the user paged to another month before it arrived;
                // getYearAndmonth recomputes the key from mCurrentDate for the comparison.
                if (!preDate.equals(getYearAndmonth())) {
                    return;
                }

                mSigninRecord = result.data;

                if (mSigninRecord != null) {
                    // The year and month fields match preDate here because the check above
                    // confirmed mCurrentDate still formats to it.
                    mAdapter = new CalendarGridViewAdapter(SignInCalendarActivity.this, SignInCalendarActivity.this, mDataList, mInt_CurrentYear, mInt_CurrentMonth, mSigninRecord);
                    mGridView.setAdapter(mAdapter);
                }
            }
        });
    }
}
