/*
 * Drives a row of indicator dots for a ViewPager and can auto-advance the pager. setPoint inflates
 * one dot per page and installs a page listener that enables only the selected dot. startPolling
 * spawns a thread that posts a message to PollingHandler every five seconds; the handler moves the
 * pager to the next page on its own thread, wrapping to the first. pollingFlag and pollingThread
 * are shared between the caller's thread and the polling thread, hence volatile.
 */
package com.ixrorex.shouxiner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrorex.shouxiner.R;

/**
 * ViewPager的页面指示点及自动轮播
 * 
 */

public class PageIndicator
{
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private LinearLayout mPointLayout;
    
    /**
     * Created with the no-argument Handler constructor, so it runs on the thread that built this
     * object, which must have a Looper.
     */
    private PollingHandler pollingHandler = new PollingHandler();

    private volatile Boolean pollingFlag = Boolean.valueOf(false);

    /**
     * Identity of the current poller; a thread that finds a different value here stops.
     */
    private volatile Thread pollingThread;

    private ViewPager mPager;

    public PageIndicator(Context context, ViewPager mPager,LinearLayout mPointLayout)
    {
        mContext = context;

        mLayoutInflater = LayoutInflater.from(mContext);

        this.mPointLayout = mPointLayout;
        this.mPager = mPager;
    }

    public void setPoint(int pointNum)
    {
        // Zero pages leaves any existing dots as they were; one page clears the row and hides it.
        if (pointNum == 0)
            return;
        mPointLayout.removeAllViews();
        if (pointNum == 1)
        {
            mPointLayout.setVisibility(View.GONE);
            return;
        }
        mPointLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams param;
        for (int i = 0; i < pointNum; i++)
        {
            View layout = (View) mLayoutInflater.inflate(R.layout.view_loop_point, null);
            layout.setEnabled(false);
            // Dot size and margin are raw pixels, not dp.
            param = new LinearLayout.LayoutParams(16, 16);
            param.leftMargin = 10;
            mPointLayout.addView(layout, param);
        }
        mPointLayout.getChildAt(0).setEnabled(true);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                for (int i = 0; i < mPointLayout.getChildCount(); i++)
                {
                    if (i == position)
                    {
                        mPointLayout.getChildAt(i).setEnabled(true);
                    }
                    else
                    {
                        mPointLayout.getChildAt(i).setEnabled(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        // Stops parents from intercepting swipes on the pager; returning false still lets the
        // pager handle the touch.
        mPager.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                mPager.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @SuppressLint("HandlerLeak")
    class PollingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (mPager.getAdapter() == null)
                return;
            // Example: with 3 pages and page 2 showing, next becomes 3, which is out of range, so
            // it wraps to 0.
            int next = mPager.getCurrentItem() + 1;
            if (next >= mPager.getAdapter().getCount())
                next = 0;
            mPager.setCurrentItem(next);
            
        }
    }


    public void startPolling()
    {
        if (mPager.getAdapter() == null)
            return;
        // Needs at least two pages, and a second call while polling is a no-op.
        if (mPager.getAdapter().getCount() < 2 || pollingFlag)
            return;
        pollingFlag = Boolean.valueOf(true);
        pollingThread = new Thread()
        {
            @Override
            public void run()
            {
                while (pollingFlag && pollingThread == this)
                {
                    try
                    {
                        Thread.sleep(5000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    // Re-checked after the sleep, so a thread superseded during its 5-second wait
                    // exits without posting.
                    if (pollingThread != this)
                        break;
                    
                    Message msg = Message.obtain();

                    pollingHandler.sendMessage(msg);
                }

            };
        };
        pollingThread.start();
    }

    public void stopPolling()
    {
        // Only clears the flag; the thread sees it at its next loop test, after the current sleep.
        pollingFlag = Boolean.valueOf(false);
    }

    public Boolean getPollingFlag()
    {
        return pollingFlag;
    }
}
