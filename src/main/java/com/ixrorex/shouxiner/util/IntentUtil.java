package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * 页面跳转：extras 中的每一项按值的类型放进 Intent。
 */
public class IntentUtil {

	public static void newIntent(Context context, Class<?> cls) {
		newIntent(context, cls, null);
	}

	public static void newIntent(Context context, Class<?> cls, Map<String, Object> extras) {
		Intent intent = new Intent(context, cls);
		putExtras(intent, extras);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * isForResult 为 true 时用 requestCode 启动（结果回到 activity 的 onActivityResult）
	 */
	public static void newIntent(Activity activity, Class<?> cls, Map<String, Object> extras, int requestCode, boolean isForResult) {
		Intent intent = new Intent(activity, cls);
		putExtras(intent, extras);
		if (isForResult)
			activity.startActivityForResult(intent, requestCode);
		else
			activity.startActivity(intent);
	}

	public static void newIntentForResult(Activity activity, Class<?> cls, int requestCode) {
		newIntent(activity, cls, null, requestCode, true);
	}

	public static void newIntentForResult(Context context, Class<?> cls, Map<String, Object> extras, int requestCode) {
		if (context instanceof Activity)
			newIntent((Activity) context, cls, extras, requestCode, true);
		else
			newIntent(context, cls, extras);
	}

	/**
	 * 用系统的播放器播放视频
	 */
	public static void playVideo(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		activity.startActivity(intent);
	}

	/**
	 * 用系统的播放器播放视频(isVideo)或音频
	 */
	public static void playMedia(Context context, String url, String title, String summary, boolean isVideo) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), isVideo ? "video/*" : "audio/*");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, summary);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 安装下载好的apk
	 */
	public static void installApk(Activity activity, String apkPath) {
		File file = new File(apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * 打开拨号界面
	 */
	public static void call(Activity activity, String mobile) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
		activity.startActivity(intent);
	}

	/**
	 * 打开短信界面
	 */
	public static void sendMessage(Activity activity, String mobile, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
		intent.putExtra("sms_body", text);
		activity.startActivity(intent);
	}

	private static void putExtras(Intent intent, Map<String, Object> extras) {
		if (extras == null)
			return;
		for (Map.Entry<String, Object> entry : extras.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value == null)
				continue;
			if (value instanceof String)
				intent.putExtra(key, (String) value);
			else if (value instanceof Integer)
				intent.putExtra(key, (Integer) value);
			else if (value instanceof Long)
				intent.putExtra(key, (Long) value);
			else if (value instanceof Boolean)
				intent.putExtra(key, (Boolean) value);
			else if (value instanceof Float)
				intent.putExtra(key, (Float) value);
			else if (value instanceof Double)
				intent.putExtra(key, (Double) value);
			else if (value instanceof Short)
				intent.putExtra(key, (Short) value);
			else if (value instanceof Byte)
				intent.putExtra(key, (Byte) value);
			else if (value instanceof Character)
				intent.putExtra(key, (Character) value);
			else if (value instanceof CharSequence)
				intent.putExtra(key, (CharSequence) value);
			else if (value instanceof Bundle)
				intent.putExtra(key, (Bundle) value);
			else if (value instanceof Parcelable)
				intent.putExtra(key, (Parcelable) value);
			else if (value instanceof Serializable)
				intent.putExtra(key, (Serializable) value);
			else
				throw new IllegalArgumentException("不支持的参数类型：" + value.getClass().getName());
		}
	}
}
