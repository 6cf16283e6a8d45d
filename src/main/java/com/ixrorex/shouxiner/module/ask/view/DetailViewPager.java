/*
 * A ViewPager whose paging can be switched off, either from code or through the DetailViewPager
 * styleable attributes in XML. When noScroll is set, the pager neither intercepts nor handles
 * touch events, so drags reach child views and pages do not change by swiping. The constructors
 * read the attributes first and then take the touch slop from the platform configuration.
 * setHeight requests a new layout only when the stored height actually changes.
 */
package com.ixrorex.shouxiner.module.ask.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ixrorex.shouxiner.R;

public class DetailViewPager extends ViewPager
{
    private static final String TAG = "com.ixrorex.shouxiner.module.ask.view.DetailViewPager";
    protected Context mContext = null;
    protected boolean noScroll = false;
    protected boolean mCatchEvent = false;
    protected int mTouchSlop = 10;
    private boolean mIsBeingDragged = false;
    private int mHeight = 0;

    public DetailViewPager(Context context)
    {
        super(context);
        mContext = context;
        initVals();
    }

    public DetailViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);//调用父类的构造方法
        mContext = context;
        initAttr(attrs);//初始化参数
        initVals();
    }

    private void initVals()
    {
        // Replaces the default of 10 with the platform's paging touch slop, scaled for the screen
        // density.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(mContext));
    }

    protected int lastX = -1;
    protected int lastY = -1;

    public void setNoScroll(boolean noScroll)
    {
        this.noScroll = noScroll;
    }

    public boolean isNoScroll(boolean noScroll)
    {

        return this.noScroll;
    }

    /**
     * 设置是否拦截事件
     */
    public void setScrollEvent(boolean toCatch)
    {
        this.mCatchEvent = toCatch;
    }

    private void initAttr(AttributeSet attrs)
    {
        // Values are read by their position in the styleable array, using the current field values
        // as defaults when an attribute is absent.
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.DetailViewPager);//获取定义的属性
        this.noScroll = a.getBoolean(0, this.noScroll);
        this.mCatchEvent = a.getBoolean(1, this.mCatchEvent);
        a.recycle();//释放内存
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning false while paging is disabled means the pager does not consume the gesture
        // and cannot be dragged to another page.
        return noScroll ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    /**
     * 是否拦截事件分发的控制方法
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Not intercepting leaves the whole gesture to the child views.
        if (noScroll) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setHeight(int height) {
        // An unchanged height returns early, so repeated calls with the same value trigger no
        // layout pass.
        if (mHeight != height) {
            mHeight = height;
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
