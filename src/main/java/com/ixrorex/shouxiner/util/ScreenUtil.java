package com.ixrorex.shouxiner.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenUtil {
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 第一次获取后缓存的屏幕宽度
	 */
	public static int getScreenWidthCache(Context context) {
		if (mScreenWidth <= 0)
			mScreenWidth = getScreenWidth(context);
		return mScreenWidth;
	}

	/**
	 * 第一次获取后缓存的屏幕高度
	 */
	public static int getScreenHeightCache(Context context) {
		if (mScreenHeight <= 0)
			mScreenHeight = getScreenHeight(context);
		return mScreenHeight;
	}
}
