package com.ixrorex.shouxiner.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorex.shouxiner.scheme.shouxiner.IShouxinerParser;
import com.ixrorex.shouxiner.scheme.shouxiner.ShouxinerUtil;

/**
 * ShouxinerWebView 的 WebViewClient：shouxiner:// 地址交给协议解析（函数命令由这个网页执行），
 * 其余事件转给网页的 IWebViewClientCallback。
 */
public class ShouxinerWebViewClient extends WebViewClient {
	private final ShouxinerWebView mWebView;
	private final Activity mActivity;

	public ShouxinerWebViewClient(ShouxinerWebView webView, Activity activity) {
		mWebView = webView;
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (ShouxinerUtil.isShouxiner(url)) {
			IShouxinerParser parser = IShouxinerParser.Factory.newInstance();
			parser.setFunctionImpl(mWebView);
			parser.execute(url);
			return true;
		}

		if (mWebView.webViewClientCallback != null
				&& mWebView.webViewClientCallback.shouldOverrideUrlLoading(view, url))
			return true;

		String lower = url != null ? url.toLowerCase() : "";
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:")
				|| lower.startsWith("javascript:") || lower.startsWith("about:"))
			return false;

		// 其他协议（tel:、mailto: 等）交给系统处理
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (mActivity != null)
				mActivity.startActivity(intent);
			else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (mWebView.webViewClientCallback != null)
			mWebView.webViewClientCallback.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mWebView.isFistload = false;
		if (mWebView.webViewClientCallback != null)
			mWebView.webViewClientCallback.onPageFinished(view, url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		if (mWebView.webViewClientCallback != null)
			mWebView.webViewClientCallback.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (mWebView.webViewClientCallback != null)
			mWebView.webViewClientCallback.onReceivedError(view, errorCode, description, failingUrl);
	}
}
