package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器 over a list of strings. It shows offset*2+1 rows, the selected one in the middle;
 * offset empty rows pad each end. The wheel position it reports to OnWheelViewListener counts
 * those pad rows, so with the default offset 1 it is one ahead of the list index.
 * getSeletedIndex() gives the list index.
 */
public class WheelViewV2 extends ScrollView {

    private static final int OFF_SET_DEFAULT = 1;

    private LinearLayout mViews;
    private List<String> mItems = new ArrayList<String>();
    private int mOffset = OFF_SET_DEFAULT;
    private int mDisplayItemCount;
    /** Position in the padded rows (list index + offset). */
    private int mSelectedIndex = OFF_SET_DEFAULT;
    private int mItemHeight = 0;
    private OnWheelViewListener mOnWheelViewListener;

    private final Runnable mScrollerTask = new Runnable() {
        private int mLastY = -1;

        @Override
        public void run() {
            int newY = getScrollY();
            if (mLastY != newY) {
                // Still moving: look again shortly.
                mLastY = newY;
                postDelayed(this, 50);
                return;
            }
            mLastY = -1;
            if (mItemHeight == 0) {
                return;
            }
            int remainder = newY % mItemHeight;
            int divided = newY / mItemHeight;
            if (remainder == 0) {
                mSelectedIndex = divided + mOffset;
                onSelectedCallBack();
            } else if (remainder > mItemHeight / 2) {
                mSelectedIndex = divided + mOffset + 1;
                smoothScrollTo(0, newY - remainder + mItemHeight);
                onSelectedCallBack();
            } else {
                mSelectedIndex = divided + mOffset;
                smoothScrollTo(0, newY - remainder);
                onSelectedCallBack();
            }
            refreshItemView();
        }
    };

    public WheelViewV2(Context context) {
        super(context);
        init(context);
    }

    public WheelViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> list) {
        mItems.clear();
        mItems.addAll(list);
        // Pad rows at both ends so the first and last items can reach the middle.
        for (int i = 0; i < mOffset; i++) {
            mItems.add(0, "");
            mItems.add("");
        }
        initData();
    }

    /**
     * Same as setItems(list); the activity only supplies the context the rows are built with.
     */
    public void setItems(List<String> list, Activity activity) {
        setItems(list);
    }

    private void initData() {
        mDisplayItemCount = mOffset * 2 + 1;
        mViews.removeAllViews();
        for (String item : mItems) {
            mViews.addView(createView(item));
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = mItemHeight * mDisplayItemCount;
            setLayoutParams(lp);
        }
        mSelectedIndex = mOffset;
        scrollTo(0, 0);
        refreshItemView();
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDisplayItemCount > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * mDisplayItemCount, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mItemHeight > 0) {
            int position = t / mItemHeight + mOffset;
            if (t % mItemHeight > mItemHeight / 2) {
                position++;
            }
            refreshItemView(position);
        }
    }

    private void refreshItemView() {
        refreshItemView(mSelectedIndex);
    }

    /**
     * The middle row is drawn dark, the others grey.
     */
    private void refreshItemView(int position) {
        int count = mViews.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView itemView = (TextView) mViews.getChildAt(i);
            itemView.setTextColor(i == position ? Color.parseColor("#333333") : Color.parseColor("#bbbbbb"));
        }
    }

    /**
     * Selects the item at list index position and scrolls it to the middle.
     */
    public void setSeletion(int position) {
        final int p = position;
        mSelectedIndex = p + mOffset;
        scrollTo(0, p * mItemHeight);
        refreshItemView();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, p * mItemHeight);
            }
        });
    }

    public String getSeletedItem() {
        if (mSelectedIndex < 0 || mSelectedIndex >= mItems.size()) {
            return "";
        }
        return mItems.get(mSelectedIndex);
    }

    /**
     * @return the list index of the selected item
     */
    public int getSeletedIndex() {
        return mSelectedIndex - mOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mScrollerTask);
            postDelayed(mScrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Slower fling, so a flick moves a few rows and not the whole list.
        super.fling(velocityY / 3);
    }

    private void onSelectedCallBack() {
        if (mOnWheelViewListener != null && mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) {
            mOnWheelViewListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mOnWheelViewListener = listener;
    }

    public interface OnWheelViewListener {
        /**
         * @param selectedIndex position counting the pad rows (list index + offset)
         * @param item          the selected text
         */
        void onSelected(int selectedIndex, String item);
    }
}
