package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 照片墙里的一格：高度跟宽度一样（正方形）
 */
public class MatchImageView extends ImageView {

	public MatchImageView(Context context) {
		super(context);
	}

	public MatchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
