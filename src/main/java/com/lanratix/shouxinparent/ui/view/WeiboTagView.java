/*
 * Flow layout that shows a list of strings as tag TextViews, filling rows from left to right and
 * wrapping to a new row when the next tag would pass the available width. addTagList sorts the
 * strings by length, rebuilds one child per string and requests a new layout. onMeasure and
 * onLayout run the same placement arithmetic. Both store the last row index in mRows and the total
 * height in xheight, and onMeasure reports xheight as an exact height.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeiboTagView extends ViewGroup {
    private static final String TAG = "TagView";
    /**
     * 子节点的距离
     */
    private float mViewMargin;
    /**
     * 行数
     */
    private int mRows;
    /**
     * 子节点所占的总高度
     */
    private int xheight;
    private Context mContext;

    /**
     * 文字色号
     */
    private int mTxtColor;
    /**
     * 字体大小
     */
    private float mTextSize;

    /**
     * 文字padding左 px
     */
    private int mTxtPaddingLeft;
    /**
     * 文字padding右 px
     */
    private int mTxtPaddingRight;

    private List<String> mTagList;

    public WeiboTagView(Context context) {
        super(context);
        mContext = context;
    }

    public WeiboTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.WeiboTag);
        // Attribute indices 0 to 4 are text size, margin, text color, left padding and right
        // padding, with defaults of 10 px, 10 px and opaque white. Only this constructor reads
        // them, so the other constructors start with a zero size and margin.
        mTextSize = a.getDimension(0, 10);
        mViewMargin = a.getDimensionPixelSize(1, 10);
        mTxtColor = a.getColor(2, 0xFFFFFFFF);
        mTxtPaddingLeft = (int) a.getDimension(3, 0);
        mTxtPaddingRight = (int) a.getDimension(4, 0);
        a.recycle();
    }

    public WeiboTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public int getRows() {
        return mRows;
    }

    public void addTagList(List<String> tagList) {
        Log.d(TAG, "addTagList " + mTextSize);
        mTagList = tagList;

        // Sorts the caller's list in place, shortest string first; strings of equal length keep
        // their order because Collections.sort is stable.
        Collections.sort(mTagList, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                int i = 0;
                if (lhs instanceof String && rhs instanceof String) {
                    String lstr = (String) lhs;
                    String rstr = (String) rhs;
                    i = (lstr.length() - rstr.length());
                }
                return i;
            }
        });
        removeAllViews();

        for (String str : mTagList) {
            TextView tv = new TextView(mContext);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tv.setTextColor(mTxtColor);
            tv.setBackgroundResource(R.drawable.item_label_monologue);
            tv.setText(str);
            addView(tv);
        }
        // Reset so the next measure pass computes the height anew.
        xheight = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // Each tag is measured with a 0 spec, which is UNSPECIFIED, so it takes its natural text
        // size regardless of this view's width.
        for (int index = 0; index < getChildCount(); index++) {
            final View child = getChildAt(index);
            // 测量每一个child的宽和高
            child.measure(0, 0);
        }
        // 得到父控件指定的宽度
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // 最后一个子节点的高度
        int height = 0;
        int rows = 0; // 行
        int lengthX = 0; // 累加的宽度

        int lengthY = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // 获取该View的宽和高
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            height = childHeight;

            // The float margin is added, and the compound assignment truncates the sum back to
            // int.
            lengthX += childWidth + mViewMargin;

            // The bottom edge of row r is r*(h+m)+m+h: with h 30 and m 10, row 0 spans 10 to 40
            // and row 1 spans 50 to 80, which leaves a margin above the first row.
            lengthY = (int) (rows * (childHeight + mViewMargin) + mViewMargin + childHeight);

            // Wrap example: width 120, margin 10, tags 50 and 60 wide. The first tag ends at
            // lengthX 60; the second would reach 130, so it starts row 1 with lengthX 70 and spans
            // x 0 to 60.
            if (lengthX > maxWidth) {
                rows++;
                lengthX = (int) (childWidth + mViewMargin);
                lengthY = (int) (rows * (childHeight + mViewMargin) + mViewMargin + childHeight);
            }

            // Each tag sits just before its own trailing margin, so the first tag in a row starts
            // at x 0.
            int horizontalStartPos = (int) (lengthX - childWidth - mViewMargin);

            int horizontalEndPos = (int) (lengthX - mViewMargin);

            int verticalStartPos = lengthY - childHeight;

            int verticalEndPos = lengthY;

            child.layout(horizontalStartPos, verticalStartPos, horizontalEndPos, verticalEndPos);
        }
        mRows = rows;
        // The total height applies the last tag's height to every row: one row of 30 px with
        // margin 10 gives 0*40+10+30 = 40, and two rows give 80.
        xheight = (int) (rows * (height + mViewMargin) + mViewMargin + height);
        // With no tags and a zero margin xheight is 0, and the height falls back to AT_MOST a
        // large bound. Otherwise the computed height is forced with EXACTLY; for example, no tags
        // and margin 10 give 10 px.
        super.onMeasure(
                widthMeasureSpec,
                xheight > 0 ? MeasureSpec.makeMeasureSpec(xheight, MeasureSpec.EXACTLY) : MeasureSpec
                        .makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int horizontalStartPos, horizontalEndPos, verticalStartPos, verticalEndPos;
        int lengthX = 0;
        int count = getChildCount();

        int rows = 0; // 行
        int lengthY = 0;
        int height = 0;

        // Repeats onMeasure's placement with the final bounds, so each child's position comes from
        // the size the parent actually assigned.
        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);

            int childWidth = child.getMeasuredWidth();

            int childHeight = child.getMeasuredHeight();

            lengthX += childWidth + mViewMargin;

            lengthY = (int) (rows * (childHeight + mViewMargin) + mViewMargin + childHeight);

            // Wraps against the view's own width, matching the measured width used by onMeasure.
            if (lengthX > right - left) {
                rows++;
                lengthX = (int) (childWidth + mViewMargin);
                lengthY = (int) (rows * (childHeight + mViewMargin) + mViewMargin + childHeight);
            }

            horizontalStartPos = (int) (lengthX - childWidth - mViewMargin);

            horizontalEndPos = (int) (lengthX - mViewMargin);

            verticalStartPos = lengthY - childHeight;

            verticalEndPos = lengthY;

            child.layout(horizontalStartPos, verticalStartPos, horizontalEndPos, verticalEndPos);

            // height ends as the last tag's height, which sizes every row in xheight below.
            height = childHeight;
        }
        // Recomputed here so getRows reflects the row count at the final width.
        mRows = rows;
        xheight = (int) (rows * (height + mViewMargin) + mViewMargin + height);
    }
}
