/*
 * Posts device information as JSON to a metrics endpoint, using the same headers as the search
 * requests. It returns the server's errno, or 404 when the request throws, the body is missing, or
 * the reply does not parse. Instances come from a synchronized lazy singleton.
 */
package com.lanratix.shouxinparent.api;

import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.data.AndroidDevInfo;
import com.lanratix.util.DeviceInfoManager;

public class UploadDeviceInfoAPI {
	public static final String TAG = "UploadDeviceInfoAPI";
	private static UploadDeviceInfoAPI instance;

	public synchronized static UploadDeviceInfoAPI getInstance() {
		if (instance == null)
			instance = new UploadDeviceInfoAPI();
		return instance;
	}

	/**
	 * A network failure leaves json null, and the parse then yields no result or throws, so 404 is
	 * returned.
	 */
	public int upLoad(AndroidDevInfo dev) {
		String body = JsonUtils.toJson(dev);
		String json = null;
		try {
			json = HttpRequest.post("http://metrics.demo-app.example/info/dev/android").header("LANG", "zh_CN")
					.header("Content-Type", "application/json").header("User-Agent", DeviceInfoManager.getUserAgent())
					.header("Cookie", "uss=" + App.getUss()).acceptGzipEncoding().uncompress(true).send(body)
					.body("UTF-8");
		} catch (Exception e) {
			Log.d(TAG, "error", e);
		}
		Result result;
		int code = 404;
		try {
			result = JsonUtils.fromJson(json, Result.class);
			if (result != null) {
				code = result.errno;
			}
		} catch (Exception e) {
			Log.d(TAG, "json", e);
		}

		return code;
	}
}
