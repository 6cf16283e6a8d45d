package com.ixrorex.shouxiner.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存目录和数字格式的工具
 */
public class HRTools {
	private static HRTools mInstance;

	public static synchronized HRTools getInstance() {
		if (mInstance == null)
			mInstance = new HRTools();
		return mInstance;
	}

	/**
	 * 应用自己的缓存目录（有外部存储时用外部的）
	 */
	public static File getIndividualCacheDirectory(Context context) {
		File dir = null;
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
			dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir;
	}

	/**
	 * 保留两位小数（四舍五入）
	 */
	public double aDouble2(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
