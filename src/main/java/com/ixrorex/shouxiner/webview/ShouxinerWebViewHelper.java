package com.ixrorex.shouxiner.webview;

import android.content.Context;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.io.File;

/**
 * 网页相关的工具
 */
public class ShouxinerWebViewHelper {

	/**
	 * 清除网页的缓存、本地存储和缓存目录
	 */
	public static void clearWebViewCache(Context context) {
		try {
			WebView webView = new WebView(context);
			webView.clearCache(true);
			webView.destroy();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		WebStorage.getInstance().deleteAllData();
		deleteFile(new File(context.getCacheDir(), "webviewCache"));
		deleteFile(new File(context.getCacheDir(), "org.chromium.android_webview"));
	}

	private static void deleteFile(File file) {
		if (file == null || !file.exists())
			return;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteFile(child);
		}
		file.delete();
	}
}
