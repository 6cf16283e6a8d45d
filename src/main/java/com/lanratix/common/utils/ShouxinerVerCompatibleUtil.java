/*
 * Looks up the launch intent of the given package and starts it if one exists, showing a long
 * toast that says the current app is deprecated. It returns true only when the start succeeds, and
 * false when the package has no launch intent or startActivity throws.
 */
package com.lanratix.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class ShouxinerVerCompatibleUtil {

	public static boolean checkAndStartNewVersion(String newVerPackName, Context ctx) {

		boolean hasComplete = false;

		PackageManager pm = ctx.getPackageManager();

		Intent i = pm.getLaunchIntentForPackage(newVerPackName);
		if (i != null) {
			try {
				ctx.startActivity(i);
				Toast.makeText(ctx, "当前版本应用已废弃请卸载，已自动帮您启动了新版应用。", Toast.LENGTH_LONG).show();
				hasComplete = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return hasComplete;
	}
	
}
