/*
 * Shows the web page whose address arrives in the intent extra in a full-screen WebView with
 * JavaScript on, after storing two session cookies from App for the site. Every load goes through
 * loadurl, which posts message 0 so the handler shows a spinner dialog. The chrome client posts
 * message 1 at full progress to hide it. Links load inside the view, except tel: links, which are
 * handed to the system. A load error closes the page with a toast. init must run before loadurl,
 * because it creates both mWebView and mLoading.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;

public class FullScreenWebViewActivity extends Activity {
	private static final String TAG = "FullScreenWebViewActivity";
	public final static String EXTRA_URL = "webview_url";
	public final static String EXTRA_TITLE = "webview_title";
	
	WebView mWebView;
	String mUrl;
	
	ProgressDialog mLoading;// 加载提示框

	/**
	 * Created as a field during construction, so it handles messages on the main thread. Code 0
	 * shows the dialog and code 1 hides it. hide keeps the dialog so the next load can show it
	 * again; other codes do nothing.
	 */
	Handler handler = new Handler() {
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
	
	public void loadurl(final WebView view,final String url){
		handler.sendEmptyMessage(0);
		view.loadUrl(url);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouxin_browser_notitle); // 全屏显示用的xml文件
		// A missing or empty address finishes before init, so mWebView and mLoading stay null;
		// onDestroy checks for that.
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		if (TextUtils.isEmpty(mUrl)) {
			Log.e(TAG, "传入的URL不合法！");
			finish();
			return;
		} 
		init();
		loadurl(mWebView, mUrl);
	}

	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void init() {
		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.getSettings().setJavaScriptEnabled(true);// 有js效果
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links start an ACTION_VIEW intent so the system dialer handles them. Any
				// other link is reloaded through loadurl so the spinner shows again. Returning
				// true in both cases stops the WebView from loading the link by itself.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}else {
					loadurl(view,url);// 其它地址打开命令
				}
				return true;
			}
			
			@Override  
		    public void onReceivedError(WebView view, int errorCode,  
		            String description, String failingUrl) {  
		        super.onReceivedError(view, errorCode, description, failingUrl);  
		        // The dialog may already be hidden or never shown, so it is only dismissed while
		        // visible.
		        if(mLoading != null && mLoading.isShowing()){
		        	mLoading.dismiss();
		        }
		        // The toast is made with the activity as context, so it still appears after finish
		        // is requested.
		        finish();
		        showToast("访问异常，请检查是否已经连接到网络！");
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			// 协助WebView处理javaScript的对话框，网站图标，网站标题，加载进度等等。
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a complete load hides the spinner; a failed load is cleared by
				// onReceivedError instead.
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// webview 需要的cookie
		String cookie[] = { "SUID=" + App.getCookie("SUID"), "PHPSESSID=" + App.getCookie("PHPSESSID") };
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance(); // 用新Cookie信息覆盖掉同名的老Cookie信息即可
		cm.setAcceptCookie(true);
		// Each pair is set with Max-Age 360000 seconds, which is 100 hours. A cookie with the same
		// name replaces the old one.
		for (int i = 0; i < cookie.length; i++) {
			cm.setCookie("app-portal.example", cookie[i] + ";Max-Age=360000" + ";Domain=.app-portal.example" + ";Path = /");
		}
		// Syncing before onCreate calls loadurl lets the first request carry the cookies.
		CookieSyncManager.getInstance().sync();

		mLoading = new ProgressDialog(this);
		mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoading.setMessage("数据载入中，请稍候！");
	}

	@Override
	protected void onDestroy() {
		// Drops any queued show or hide message so none reaches the dialog after it is dismissed.
		handler.removeCallbacksAndMessages(null);
		if (mLoading != null)
			mLoading.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the whole page instead of stepping back through the WebView history.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
