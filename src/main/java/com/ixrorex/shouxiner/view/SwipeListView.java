package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows slide left to show a right part (e.g. a delete button) of
 * getRightViewWidth() pixels. The adapters lay each row out as the item followed by that right
 * part; a row slid open more than half way stays open until hiddenRight().
 */
public class SwipeListView extends ListView {

    private int mRightViewWidth;
    private boolean mEnableSwipe = true;
    private int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private boolean mIsSwiping;
    private View mTouchView;
    private View mOpenView;

    public SwipeListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mRightViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    public void setEnableSwipe(boolean enable) {
        mEnableSwipe = enable;
        if (!enable) {
            hiddenRight();
        }
    }

    /**
     * Slides the open row back.
     */
    public void hiddenRight() {
        if (mOpenView != null) {
            mOpenView.scrollTo(0, 0);
            mOpenView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnableSwipe) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                mTouchView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // A touch on another row first closes the open one.
                if (mOpenView != null && mOpenView != mTouchView) {
                    hiddenRight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mTouchView != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mIsSwiping = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnableSwipe || mTouchView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mIsSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mIsSwiping = true;
                }
                if (mIsSwiping) {
                    int start = mTouchView == mOpenView ? mRightViewWidth : 0;
                    int scroll = (int) (start - dx);
                    mTouchView.scrollTo(Math.max(0, Math.min(mRightViewWidth, scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsSwiping) {
                    if (mTouchView.getScrollX() > mRightViewWidth / 2) {
                        mTouchView.scrollTo(mRightViewWidth, 0);
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.scrollTo(0, 0);
                        if (mOpenView == mTouchView) {
                            mOpenView = null;
                        }
                    }
                    mIsSwiping = false;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
