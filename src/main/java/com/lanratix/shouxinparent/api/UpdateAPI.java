/*
 * Reads the installed app's version name and code, and asks the update server whether a newer
 * release exists. checkVersion posts a form with a fixed platform tag and the current version
 * name, maps the reply to UpdateInfoResult, and returns null if the request throws.
 */
package com.lanratix.shouxinparent.api;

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

	/**
	 * Returns 0 if the package manager can't find this app's own package.
	 */
	public static int getVersionCode() {
		PackageManager pkMag = App.getInstance().getPackageManager();
		PackageInfo pkgInf = null;
		int versionCode = 0;
		try {
			pkgInf = pkMag.getPackageInfo(App.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkgInf != null) {
			versionCode = pkgInf.versionCode;
		}
		return versionCode;
	}

	public static UpdateInfoResult checkVersion() {

		UpdateInfoResult updateResult = null;
		try {
			Map<String, String> request = new HashMap<String, String>();
			request.put("platform", "android_v2");
			request.put("version", getVersionName());
			updateResult = HttpClient.postForm("http://www.demo-parent.example/mapi/checkUpdate", request, UpdateInfoResult.class,
					DefaultHttpErrorHandler.INSTANCE);
		} catch (Exception e) {
			Log.e("update", "申请错误", e);
		}
		return updateResult;
	}

	/**
	 * Update reply: whether the update is forced or only recommended, the download url and the
	 * version; as a Result it also carries errno.
	 */
	public static class UpdateInfoResult extends Result implements Serializable {

		private static final long serialVersionUID = 1065245052742298083L;
		public boolean force;
		public boolean recommend;
		public String url;
		public String version;
	}

}
