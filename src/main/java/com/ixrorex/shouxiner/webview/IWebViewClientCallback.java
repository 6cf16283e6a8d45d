package com.ixrorex.shouxiner.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * webViewClient的相关事件的回调接口。
 */
public interface IWebViewClientCallback {
	/**
	 * Notify the host application that the current page has finished loading.
	 * 
	 * 通知应用，当前页面已经加载完成。<br>
	 */
	void onPageFinished(WebView view, String url);

	/**
	 * Notify the host application that a page has started loading. 
	 * 
	 * 通知应用，页面开始加载了。<br>
	 */
	void onPageStarted(WebView view, String url, Bitmap favicon);

	/**
	 * Give the host application a chance to take over the control when a new url
	 * is about to be loaded in the current WebView.
	 * 
	 * 当一个地址即将在WebView中加载。可以给应用一个机会来重定向当前页面<br>
	 */
	boolean shouldOverrideUrlLoading(WebView view, String url);

	/**
	 * Notify the host application that the WebView will load the resource
	 * specified by the given url.
	 * 
	 * 通知应用，加载指定的资源<br>
	 */
	void onLoadResource(WebView view, String url);
	
	
	/**
	 * Report an error to the host application. These errors are unrecoverable
	 * (i.e. the main resource is unavailable). The errorCode parameter
	 * corresponds to one of the ERROR_* constants.
	 * 
	 * 加载出错的时候执行的回调<br>
	 * 
	 * @param view        the WebView that is initiating the callback
	 * @param errorCode   the error code corresponding to a ERROR_* value
	 * @param description a String describing the error
	 * @param failingUrl  the url that failed to load
	 */
	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	
}
