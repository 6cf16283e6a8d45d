package com.lanratix.shouxinparent.updateapk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.util.Map;

public class IntentUtil {

	/**
	 * 打开 cls 页面，extras 作为字符串参数放进 Intent；isForResult 且 context 是 Activity 时用 requestCode 等结果
	 */
	public static void newIntent(Context context, Class<?> cls, Map<String, String> extras, int requestCode,
			boolean isForResult) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		if (isForResult && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * SD 卡是否可写，不可写时提示用户
	 */
	public static boolean checkSoftStage(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		Toast.makeText(context, "未检测到SD卡，无法下载", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
