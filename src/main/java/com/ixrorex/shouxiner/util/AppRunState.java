package com.ixrorex.shouxiner.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用的运行状态
 */
public class AppRunState {

	/**
	 * 本应用的进程不在前台时返回 true
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return true;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}
}
