package com.lanratix.common.utils;

import android.content.Context;

public class DisplayMetrics {

	/**
	 * dip 转像素（四舍五入）
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
