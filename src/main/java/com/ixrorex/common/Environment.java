package com.ixrorex.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixrorex.common.view.ApplicationBase;

/**
 * Access to the running application's context and package information.
 */
public final class Environment {

	public static Context getAppContext() {
		return ApplicationBase.getAppContext();
	}

	/**
	 * The versionName of the installed package, or "" when it cannot be read.
	 */
	public static String getPackageVersionName() {
		Context context = getAppContext();
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
