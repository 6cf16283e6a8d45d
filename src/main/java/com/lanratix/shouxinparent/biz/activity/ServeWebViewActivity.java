/*
 * Shows a web page in a WebView under a title bar, taking the URL and title from the intent extras
 * and keeping mid, content and image in public fields. init sets up the WebView, copies the SUID
 * and PHPSESSID session cookies into CookieManager, and creates the loading dialog. loadurl then
 * posts message 0 to handler to show the dialog and starts the load. When progress reaches 100,
 * the WebChromeClient posts message 1 to hide it. onDestroy clears pending messages before tearing
 * down the dialog and the WebView.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.ui.BaseFragmentActivity;

public class ServeWebViewActivity extends BaseFragmentActivity {
	private static final String TAG = "WebViewActivity";
	
	private TitleView mTitleBar;
	WebView mWebView;
	ProgressDialog mLoading;
	
	/**
	 * Keys that launching activities put and that both this activity and ServeShareActivity read.
	 */
	public	static final String EXTRA_TITLE = "webview_title";
	public 	static final String EXTRA_URL = "webview_url";
	public 	static final String EXTRA_MID = "webview_mid";
	public 	static final String EXTRA_CONETNT = "webview_conetnt";
	public	static final String EXTRA_IMGURL = "webview_imagurl";
	
	String mUrl;
	
	public	String mid;
	public	String content;
	public	String imageUrl;
	

	/**
	 * Message 0 shows the loading dialog and message 1 hides it, both on the main thread. mLoading
	 * must exist before a message is handled, which holds because init runs before the first
	 * loadurl.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					mLoading.show();
					break;
				case 1:
					mLoading.hide();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_browser);
		
		mTitleBar = (TitleView)findViewById(R.id.title);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		
		mid = getIntent().getStringExtra(EXTRA_MID);
		content = getIntent().getStringExtra(EXTRA_CONETNT);
		imageUrl= getIntent().getStringExtra(EXTRA_IMGURL);
		
		mTitleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		
		if (TextUtils.isEmpty(mUrl)) {
			Log.e(TAG, "传入的URL不合法！");
			// finish() does not leave onCreate, so init and loadurl below still run with the empty
			// URL.
			finish();
		}
	
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitleBar.removeRightButton();
		// init must come first, since it assigns mWebView and mLoading that loadurl relies on.
		init();
		loadurl(mWebView, mUrl);
	}

	public void loadurl(final WebView view, final String url) {

		handler.sendEmptyMessage(0);
		view.loadUrl(url);
	}

	public void init() {
		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG, "当前访问的URL是" + url);
				loadurl(view, url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {// 载入进度改变而触发
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});

		String[] cookieArray = new String[2];
		cookieArray[0] = "SUID=" + App.getCookie("SUID");
		cookieArray[1] = "PHPSESSID=" + App.getCookie("PHPSESSID");
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Each cookie gets a Max-Age of 360000 seconds, which is 100 hours, and is scoped to the
		// domain and its subdomains.
		for (int i = 0; i < cookieArray.length; i++) {	
			cookieManager.setCookie("app.example",cookieArray[i] + ";Max-Age=360000"+ ";Domain=.app.example" + ";Path = /");	
			}
		CookieSyncManager.getInstance().sync();
		mLoading = new ProgressDialog(this);
		mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoading.setMessage("数据载入中，请稍候！");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity instead of stepping back through the page history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removing pending messages first keeps a queued show or hide from reaching the dialog
		// after it has been dismissed.
		handler.removeCallbacksAndMessages(null);
		mLoading.dismiss();
		super.onDestroy();
		mWebView.removeAllViews();
		mWebView.destroy();
	}
}
