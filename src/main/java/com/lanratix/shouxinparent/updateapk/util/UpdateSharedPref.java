/*
 * Remembers the version and file path of the last downloaded update in a private preferences file
 * reached through the App instance. Both getters return an empty string when nothing is stored,
 * and DownloadManager treats an empty string as no remembered download.
 */
package com.lanratix.shouxinparent.updateapk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanratix.shouxinparent.App;

public class UpdateSharedPref {
	public static final String APK_UPDATE_SHARED_PREFERENCES_NAME = "shouxin_apk_update_pref";
	private static final String LAST_UPDATE_VERSION_PREFIX = "last_update_version";
	private static final String LAST_UPDATE_PATH_PREFIX = "last_update_path";

	private static SharedPreferences getApkSharePref(final Context ctx) {
		return ctx.getSharedPreferences(APK_UPDATE_SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	private static SharedPreferences getApkSharePref() {
		return getApkSharePref(App.getInstance());
	}

	public static String getLastUpdateVersion() {
		return getApkSharePref().getString(LAST_UPDATE_VERSION_PREFIX, "");
	}

	public static void setLastUpdateVersion(final String version) {
		SharedPreferences pref = getApkSharePref();
		// commit() writes to disk synchronously, so it blocks the calling thread until the write
		// finishes.
		pref.edit().putString(LAST_UPDATE_VERSION_PREFIX, version).commit();
	}

	public static String getLastUpdatePath() {
		return getApkSharePref().getString(LAST_UPDATE_PATH_PREFIX, "");
	}

	public static void setLastUpdatePath(final String path) {
		SharedPreferences pref = getApkSharePref();
		pref.edit().putString(LAST_UPDATE_PATH_PREFIX, path).commit();
	}
}
