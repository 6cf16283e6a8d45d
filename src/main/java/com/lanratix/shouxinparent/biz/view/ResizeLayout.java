package com.lanratix.shouxinparent.biz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 高度变化时通知监听者：变高（软键盘收起）传 1，变矮（软键盘弹起）传 0
 */
public class ResizeLayout extends LinearLayout {
	public static final int BIGGER = 1;
	public static final int SMALLER = 0;

	private OnMyLayoutResize mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResizeListener(OnMyLayoutResize listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.onMyLayoutResize(h > oldh ? BIGGER : SMALLER);
		}
	}
}
