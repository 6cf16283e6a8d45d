package com.lanratix.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utility {

	/**
	 * 应用的版本名，取不到时为空串
	 */
	public static String getPackageVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
