package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorex.shouxiner.adapter.wheelview.WheelViewAdapter;
import com.ixrorex.shouxiner.view.wheelview.OnWheelChangedListener;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮：shows getVisibleItems() rows of its adapter with the current item in the middle. Dragging
 * scrolls it; on release it settles on the nearest item, and every change of the current item is
 * reported to the changing listeners. A cyclic wheel runs on past its ends.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mIsCyclic = false;
    private int mItemHeight;

    /** Drag distance in px since the touch began, not yet turned into whole items. */
    private float mScrollingOffset = 0;
    private float mLastY;

    private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
    private final Paint mLinePaint = new Paint();
    private final FrameLayout mItemParent;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        mLinePaint.setColor(Color.parseColor("#dddddd"));
        mLinePaint.setStrokeWidth(1);
        // Parent for the item views the adapter hands out; they are only drawn, never attached.
        mItemParent = new FrameLayout(context);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes index the current item (wrapped on a cyclic wheel, ignored when out of range) and tells
     * the changing listeners if it changed.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (mIsCyclic) {
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, mCurrentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = mItemHeight * mVisibleItems;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int width = getWidth();
        int height = getHeight();
        float centerTop = (height - mItemHeight) / 2f;
        if (count > 0) {
            int half = mVisibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = mCurrentItem + i;
                View item;
                if (index >= 0 && index < count) {
                    item = mViewAdapter.getItem(index, null, mItemParent);
                } else if (mIsCyclic) {
                    item = mViewAdapter.getItem(((index % count) + count) % count, null, mItemParent);
                } else {
                    item = mViewAdapter.getEmptyItem(null, mItemParent);
                }
                if (item == null) {
                    continue;
                }
                item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
                item.layout(0, 0, width, mItemHeight);
                float top = centerTop + i * mItemHeight + mScrollingOffset;
                // Rows fade towards the edges.
                item.setAlpha(Math.max(0.2f, 1f - Math.abs(top - centerTop) / (height / 2f)));
                canvas.save();
                canvas.translate(0, top);
                item.draw(canvas);
                canvas.restore();
            }
        }
        canvas.drawLine(0, centerTop, width, centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, width, centerTop + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mScrollingOffset += event.getY() - mLastY;
                mLastY = event.getY();
                scrollByOffset();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the nearest item.
                if (Math.abs(mScrollingOffset) > mItemHeight / 2f) {
                    mScrollingOffset += mScrollingOffset > 0 ? mItemHeight / 2f : -mItemHeight / 2f;
                    scrollByOffset();
                }
                mScrollingOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Turns whole items of the drag offset into a change of the current item. Dragging down
     * (positive offset) moves to earlier items.
     */
    private void scrollByOffset() {
        int items = (int) (mScrollingOffset / mItemHeight);
        if (items == 0) {
            return;
        }
        int count = getItemsCount();
        int target = mCurrentItem - items;
        if (!mIsCyclic) {
            if (target < 0) {
                target = 0;
                mScrollingOffset = 0;
            } else if (target >= count) {
                target = count - 1;
                mScrollingOffset = 0;
            } else {
                mScrollingOffset -= items * mItemHeight;
            }
        } else {
            mScrollingOffset -= items * mItemHeight;
        }
        setCurrentItem(target);
    }
}
