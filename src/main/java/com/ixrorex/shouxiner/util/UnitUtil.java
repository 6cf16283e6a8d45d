package com.ixrorex.shouxiner.util;

import android.content.Context;

import com.ixrorex.shouxiner.App;

/**
 * 尺寸单位换算
 */
public class UnitUtil {

	public static int dip2px(float dpValue) {
		final float scale = App.getAppContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		final float scale = App.getAppContext().getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 时间(秒)转为日期字符串 yyyy-MM-dd
	 */
	public static String convertDateToString(long time) {
		return DateTimeUtil.getDateToString(time);
	}
}
