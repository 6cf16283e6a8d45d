/*
 * Reports the installed version and asks the update server whether a newer one exists.
 * checkVersion posts the current version name with a fixed platform tag. It yields an
 * UpdateInfoResult, or null when the request throws, and DownloadManager compares that result's
 * version field with getVersionName.
 */
package com.lanratix.shouxinparent.updateapk.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.common.Utility;
import com.lanratix.shouxinparent.App;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UpdateAPI {
	public static final String CHARSET = "UTF-8";
	public static final String CONTENT_TYPE = "application/json";

	public static String getVersionName() {
		return Utility.getPackageVersionName(App.getInstance());
	}

	public static int getVersionCode() {
		PackageManager packageManager = App.getInstance().getPackageManager();

		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(App.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Falls back to 0 when the package lookup fails.
		return packInfo != null ? packInfo.versionCode : 0;
	}

	public static UpdateInfoResult checkVersion() {
		UpdateInfoResult info = null;
		try {
			Map<String, String> data = new HashMap<String, String>();
			data.put("platform", "android_v2");
			data.put("version", getVersionName());
			info = HttpClient.postForm("http://www.updates.example/mapi/checkUpdate", data,
					UpdateInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
		} catch (Exception e) {
			// Any exception is logged and swallowed, which leaves info null for the caller to
			// treat as a failure.
			Log.e("update", "申请错误", e);
		}
		return info;
	}

	/**
	 * Target type for the response; force hides the dismiss button of the update dialog, and url
	 * and version drive the download.
	 */
	public static class UpdateInfoResult extends Result implements Serializable {
		private static final long serialVersionUID = 1065245052742298083L;
		public String version;
		public boolean force;
		protected String log;
		public String url;
		public boolean recommend;
	}

}
