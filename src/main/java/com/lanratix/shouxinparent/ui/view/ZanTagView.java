/*
 * Lays out a sorted list of tag labels left to right, wrapping onto new rows, and each label reads
 * as its tag text followed by its count in parentheses. addTagList replaces the children and asks
 * for a new pass. onMeasure and onLayout run the same wrap arithmetic, so child positions and the
 * height reported to the parent agree. getRows gives the zero-based index of the last row from the
 * latest pass, so a single row reads as 0.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.json.ZanTag;

import java.util.Collections;
import java.util.List;

public class ZanTagView extends ViewGroup{
	
	/**
	 * Text size in pixels for each label; it stays 0 unless the two-argument constructor read it
	 * from attributes.
	 */
	private float mTextSize;
	private float mViewMargin;
	private int mTxtColor;
	private Context mContext;
	private int mTxtPaddingLeft;
	private int mTxtPaddingRight;
	private int mRows;
	private int xheight;
	private List<ZanTag> mTagList;


	public ZanTagView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Reads the WeiboTag styleable by index: 0 is text size (default 10 px), 1 is margin, 2 is
	 * text colour (default -1, opaque white), and 3 and 4 are padding.
	 */
	public ZanTagView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeiboTag);
		mTextSize = typedArray.getDimension(0, 10);
		mViewMargin = typedArray.getDimensionPixelSize(1, 10);
		mTxtColor = typedArray.getColor(2, -1);
		mTxtPaddingLeft = (int)typedArray.getDimension(3, 0);
		mTxtPaddingLeft = (int)typedArray.getDimension(4, 0);
		typedArray.recycle();
	}
	
	public ZanTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public int getRows() {
		return mRows;
	}



	public void addTagList(List<ZanTag> tagList) {
		mTagList = tagList;
		// Sorts the caller's own list in place by ZanTag's natural order, so labels appear in that
		// order.
		Collections.sort(mTagList);
		removeAllViews();
		for(ZanTag tag : mTagList){
			TextView tv = new TextView(mContext);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tv.setTextColor(mTxtColor);
			tv.setBackgroundResource(R.drawable.item_label_monologue);
			String text = ZanTag.getZanTagString(tag.typeid);
			// Tags with no label text are skipped, so the child count can be lower than the list
			// size.
			if (text != null) {
				tv.setText(text + "(" + tag.count + ")");
				addView(tv);
			}
		}
		xheight = 0;
		requestLayout(); 
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Children are measured unconstrained, so each label takes its natural size before
		// wrapping.
		for(int index = 0; index < getChildCount(); index++){
			View v = getChildAt(index);
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
        int widthSize  = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int lengthX = 0;
        int row = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < count; i++) {
             View child = getChildAt(i);
             width = child.getMeasuredWidth();
             height = child.getMeasuredHeight();
             lengthX += width + mViewMargin;
             // This is the bottom edge of the current row: each row is child height plus margin
             // tall, with one margin above the first row, and the current child's height sets the
             // spacing.
             int lengthY = (int) (row * (height + mViewMargin) + mViewMargin + height);
             // A child that pushes the running right edge past the available width starts a new
             // row at x 0. Example: width 300, margin 10, widths 100, 120 and 90, height 40. The
             // first two children end at 110 and 240; the third would reach 340, so it moves to
             // row 1, spanning 0 to 90 with top 60 and bottom 100.
             if (lengthX > widthSize) {
                 lengthX = (int) (width + mViewMargin);
                 lengthY = (int) (++row * (height + mViewMargin) + mViewMargin + height);
             }
             // The margin trails each child, so the first child in each row starts at x 0.
             int left = (int) (lengthX - width - mViewMargin);
             int top = lengthY - height;
             int right = (int) (lengthX - mViewMargin);
             int bottom = lengthY;
             // Children are positioned already during measuring; onLayout repeats this with the
             // final width.
             child.layout(left, top, right, bottom);
        }
        mRows = row;
        // The total height uses the last child's height, giving 100 in the example above; with no
        // children it is just mViewMargin.
        xheight = (int) (row * (height + mViewMargin) + mViewMargin + height);
        // A positive height is imposed as EXACTLY. Only a height of 0 (no children and zero
        // margin) leaves the height to a very large AT_MOST bound.
        super.onMeasure(widthMeasureSpec,
        		xheight > 0 ? (MeasureSpec.makeMeasureSpec(xheight, MeasureSpec.EXACTLY))
        				   : (MeasureSpec.makeMeasureSpec((1 << 29)-1, MeasureSpec.AT_MOST)));
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats the onMeasure wrap arithmetic against the final width, so placement matches the
        // height already reported.
        int count = getChildCount();
        int lengthX    = 0;
        int lengthY = 0;
        int width       = 0;
        int height      = 0;
        int row = 0;
        for (int i = 0; i < count; i++) {
             View child =getChildAt(i);
             width = child.getMeasuredWidth();
             height = child.getMeasuredHeight();
             lengthX += width + mViewMargin;
             lengthY = (int) (row * (height + mViewMargin) + mViewMargin + height);
             // Wrapping compares against r - l, the width of this view, matching the measured width.
             if (lengthX > r - l) {
                  lengthX = (int) (width + mViewMargin);
                  lengthY = (int) (++row * (height + mViewMargin) + mViewMargin + height);
             }
             int left = (int) (lengthX - width - mViewMargin);
             int top = lengthY - height;
             int right = (int) (lengthX - mViewMargin);
             int bottom = lengthY;
             child.layout(left, top, right, bottom);
        }
        // mRows is refreshed here too, so getRows reflects the latest layout pass.
        mRows = row;
        xheight = (int) (row * (height + mViewMargin) + mViewMargin + height);
	}

}
