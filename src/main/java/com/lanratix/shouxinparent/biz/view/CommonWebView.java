/*
 * Hosts a JavaScript-enabled WebView inside a LinearLayout and implements the IShouxinerFunction
 * commands that shouxiner.com pages can invoke. After inflation, initView finds the WebView and
 * sets up a loading dialog, then init sets the user agent, URL interception and session cookies.
 * Intercepted shouxiner-scheme URLs go to an IShouxinerParser, which calls back into this view's
 * methods, and each method reports through an IAsyncComplete callback. Some commands finish later:
 * publishTopic keeps its callback until onActivityResult receives request code 11.
 */
package com.lanratix.shouxinparent.biz.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.lanratix.common.Utility;
import com.ixrorex.common.view.Loading;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.SendSomethingActivity;
import com.lanratix.shouxinparent.biz.activity.WebViewActivity;
import com.ixrorex.shouxiner.pay.alipay.PayResult;
import com.ixrorex.shouxiner.scheme.shouxiner.FunctionResult;
import com.lanratix.shouxinparent.biz.shouxiner.IAsyncComplete;
import com.lanratix.shouxinparent.biz.shouxiner.IShouxinerFunction;
import com.lanratix.shouxinparent.biz.shouxiner.IShouxinerParser;
import com.lanratix.shouxinparent.biz.shouxiner.IWebViewContainer;
import com.ixrorex.shouxiner.scheme.shouxiner.ShouxinerUtil;
import com.lanratix.shouxinparent.updateapk.network.DownloadApk;
import com.lanratix.shouxinparent.updateapk.network.DownloadAsyncTask;
import com.lanratix.shouxinparent.updateapk.network.DownloadCallback;
import com.lanratix.shouxinparent.updateapk.util.Const;
import com.lanratix.shouxinparent.updateapk.util.IntentUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class CommonWebView extends LinearLayout implements IShouxinerFunction {

	private String TAG = "WebViewActivity";
	private Context mContext = null;
	private WebView mWebView = null;
	private Activity mActivity = null;
	private AlertDialog noticeDialog = null;
	/**
	 * Cleared at the first 100% progress, so the loading dialog is dismissed only once and not on
	 * later page loads.
	 */
	private boolean isFistload = true;
	private Dialog mDialog;
	private IWebViewContainer mWebViewContainer;
	/**
	 * Set by publishTopic and consumed or cleared by the next onActivityResult call.
	 */
	private IAsyncComplete<FunctionResult> mLastPublishTopicCallback;
	private String mLastCmdSeq;
	/**
	 * Used as the Activity for the Alipay PayTask, so setActivity must be called before
	 * submitPayOrder runs.
	 */
	private Activity mParentActivity;

	public CommonWebView(Context context) {
		super(context);
		mContext = context;
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setWebViewContainer(IWebViewContainer webViewContainer) {
		mWebViewContainer = webViewContainer;
	}

	public void setActivity(Activity activity) {
		mParentActivity = activity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Requires the view to be inflated with an Activity context, because this cast throws
		// otherwise.
		mActivity = (Activity) mContext;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_webview, this, true);
		// initView must run first because init reads settings from the WebView that initView looks
		// up.
		initView();
		onCreate();
	}

	public void onCreate() {
		init();
	}

	/**
	 * 初始化各控件，但不加载资源。
	 */
	@SuppressWarnings("deprecation")
	public void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		// 设定WebView界面控制属性(隐藏滚动条)
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setVerticalScrollbarOverlay(false);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		Loading loading = new Loading();
		// Shown as soon as the view is created and dismissed by the chrome client below.
		mDialog = loading.showLoading(mContext, null, null, "circle");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					if (isFistload) {
						isFistload = false;
						mDialog.dismiss();
					}
				}
			}
		});
	}

	public void init() {
		// 设定WebView的客户端
		// 修改user-agent，追加自定义字符串
		String defUA = mWebView.getSettings().getUserAgentString();
		// Appends the app version name and the Android release to the default agent, giving
		// "<default> shouxiner-android-<versionName> (parent/<release>)".
		String uaStr = String.format("%s shouxiner-android-%s (parent/%s)", defUA, Utility.getPackageVersionName(mContext), Build.VERSION.RELEASE);
		mWebView.getSettings().setUserAgentString(uaStr);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Scheme commands run only when the page currently shown is on shouxiner.com or
				// one of its subdomains. From any other page the URL is still consumed without
				// effect, because the method returns true.
				if (ShouxinerUtil.isShouxiner(url)) {
					if (isShouxinerHost(view.getUrl())) {
						IShouxinerParser sp = IShouxinerParser.Factory.newInstance();
						sp.setFunctionImpl(CommonWebView.this);
						sp.execute(url);
					}
				} else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
					// Rebuilds the URL from the number after "tel:" and opens the dialer rather
					// than placing the call. NEW_TASK lets a non-Activity context start it.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					// All other URLs fall back to the default WebViewClient behaviour.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

		});

		// 同步cookies
		String[] cookies = new String[] { "SUID=" + App.getCookie("SUID"), "PHPSESSID=" + App.getCookie("PHPSESSID") };
		// The CookieSyncManager instance must exist before getInstance().sync() is called below.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (int i = 0; i < cookies.length; i++) {
			cookieManager.setCookie("shouxiner.com", cookies[i] + ";Max-Age=360000" + ";Domain=.shouxiner.com" + ";Path = /");
		}
		CookieSyncManager.getInstance().sync();// 手动同步cookie
	}

	/**
	 * Returns true only for a parsable URL whose host is exactly shouxiner.com or ends with
	 * ".shouxiner.com". A null, hostless or malformed URL gives false.
	 */
	private boolean isShouxinerHost(String url) {
		if (url == null) {
			return false;
		}
		try {
			String host = new URI(url).getHost();
			return host != null && (host.equals("shouxiner.com") || host.endsWith(".shouxiner.com"));
		} catch (URISyntaxException e) {
			return false;
		}
	}

	public void apkDownload(final String apkurl) {

		// The last path segment becomes the file name, so ".../dl/app.apk" gives "app.apk".
		String[] name = apkurl.split("/");
		// 显示下载对话框
		showNoticeDialog(apkurl, name[name.length - 1]);
	}

	private void showNoticeDialog(final String apkurl, final String name) {
		// Only one notice dialog can exist at a time, and a new request is ignored while one is
		// showing. The field is reset to null when the user downloads or cancels.
		if (noticeDialog == null || !noticeDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(R.drawable.ic_im_not).setTitle("应用下载").setMessage("是否下载应用?");
			builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (IntentUtil.checkSoftStage(mContext)) {
						// Saves under Const.apkSavepath on external storage, using the file name
						// taken from the URL. The download starts only when
						// IntentUtil.checkSoftStage returns true.
						String savepath = Environment.getExternalStorageDirectory() + Const.apkSavepath + name;
						DownloadCallback downCallback = new DownloadApk(mContext, savepath);
						DownloadAsyncTask request = new DownloadAsyncTask(downCallback);
						String[] params = new String[] {apkurl, savepath, name};
						request.execute(params);
						dialog.dismiss();
						noticeDialog = null;
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					noticeDialog = null;
				}
			});

			noticeDialog = builder.create();
			noticeDialog.setCancelable(false); // 不可以用“返回键”取消
			noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// 拦截搜索键
					return ((keyCode == KeyEvent.KEYCODE_SEARCH) ? true : false);
				}
			});
			noticeDialog.show();
		}
	}

	public void loadUrl(String url) {
		loadurl(mWebView, url);
	}

	private void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}

	public void setWebViewSize(int width, int height) {
		ViewGroup.LayoutParams mLayoutParams = mWebView.getLayoutParams();
		// Non-negative sizes are used as they are, and WRAP_CONTENT is kept. Any other negative
		// value, including MATCH_PARENT, leaves that dimension unchanged; setWebViewMatchParent
		// covers that case.
		if (width >= 0)
			mLayoutParams.width = width;
		if (width == ViewGroup.LayoutParams.WRAP_CONTENT)
			mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (height >= 0)
			mLayoutParams.height = height;
		if (height == ViewGroup.LayoutParams.WRAP_CONTENT)
			mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mWebView.setLayoutParams(mLayoutParams);
	}

	public void setWebViewMatchParent() {
		ViewGroup.LayoutParams mLayoutParams = mWebView.getLayoutParams();
		mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mWebView.setLayoutParams(mLayoutParams);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 is the one publishTopic passes when it launches SendSomethingActivity.
		if (mLastPublishTopicCallback != null && requestCode == 11) {
			// tid stays -1 when there is no result data and becomes 0 when the "topicid" extra is
			// missing, so both cases report failure code 2. Only a positive id reports success
			// with a topicId argument.
			long tid = -1;
			if (data != null) {
				tid = data.getLongExtra("topicid", 0);
			}
			FunctionResult fr = new FunctionResult(0, null);
			if (tid > 0) {
				fr.setArg("topicId", tid);
			} else {
				fr.setResultCode(2);
				fr.setResultMsg("发布失败");
			}
			mLastPublishTopicCallback.onComplete(fr);
		}
		// The callback is dropped after any activity result, so a publish callback fires at most
		// once.
		mLastPublishTopicCallback = null;
	}

	@Override
	public void setTitleBarVisible(String cmdSeq, Boolean isVisible, IAsyncComplete<FunctionResult> callback) {
		if (mWebViewContainer != null) {
			mWebViewContainer.setTitleBarVisible(cmdSeq, isVisible, callback);
		}
	}

	@Override
	public void close(String cmdSeq) {
		if (mWebViewContainer != null) {
			mWebViewContainer.close(cmdSeq);
		}
	}

	@Override
	public void getLocate(String cmdSeq, final IAsyncComplete<FunctionResult> callback) {
		App.getInstance().getLocation(new App.LocationInterface() {

			@Override
			public void onReceiveLocation(double latitude, double longitude) {
				// Reports code 0 with longitude and latitude arguments each time the app delivers
				// a location.
				FunctionResult result = new FunctionResult(0, null);
				result.setArg("longitude", longitude);
				result.setArg("latitude", latitude);
				callback.onComplete(result);
			}

		});
	}
	
	@Override
	public void publishTopic(String cmdSeq, String activityId, String title, String conent, int topicType, int shouldImg, IAsyncComplete<FunctionResult> callback) {
		// Only topic type 4 is handled. For any other type nothing is launched and the callback is
		// not called.
		if (topicType == 4) {
			mLastPublishTopicCallback = callback;
			mLastCmdSeq = cmdSeq;
			HashMap<String, String> hashMaps = new HashMap<String, String>();
			hashMaps.put("title",  title);
			hashMaps.put("content",  conent);
			hashMaps.put("activityid", activityId);
			hashMaps.put("shouldImg", String.valueOf(shouldImg));
			IntentUtil.newIntent(getContext(), SendSomethingActivity.class, hashMaps, 11, true);
		}

	}

	@Override
	public void setWebViewSize(String cmdSeq, int widthCss, int heightCss, IAsyncComplete<FunctionResult> callback) {
		// Unlike the two-argument overload, this resizes the container itself, not the inner
		// WebView. Negative values other than WRAP_CONTENT leave that dimension unchanged, and the
		// callback always receives code 0.
		ViewGroup.LayoutParams mLayoutParams = getLayoutParams();
		if (widthCss >= 0)
			mLayoutParams.width = widthCss;
		else if (widthCss == ViewGroup.LayoutParams.WRAP_CONTENT)
			mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (heightCss >= 0)
			mLayoutParams.height = heightCss;
		else if (heightCss == ViewGroup.LayoutParams.WRAP_CONTENT)
			mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		setLayoutParams(mLayoutParams);
		FunctionResult fr = new FunctionResult(0, null);
		callback.onComplete(fr);
	}

	@Override
	public void open(String cmdSeq, String uri, IAsyncComplete<FunctionResult> callback) {
		Intent intent = new Intent(mContext, WebViewActivity.class);
		intent.putExtra("webview_url", uri);
		mContext.startActivity(intent);
	}

	@Override
	public void installApp(String cmdSeq, String url, IAsyncComplete<FunctionResult> callback) {
		// The result code is 0 when the notice dialog is offered, 1 for a host outside
		// shouxiner.com and 2 for an unparsable URL. The callback fires right away, before the
		// user answers the dialog.
		FunctionResult result = new FunctionResult(0, null);
		String[] name = url.split("/");
		try {
			URI uri = new URI(url);
			String host = uri.getHost();
			// 只允许从本站域名下载
			if (host != null && (host.equals("shouxiner.com") || host.endsWith(".shouxiner.com"))) {
				showNoticeDialog(url, name[name.length - 1]);
			} else {
				result.setResultCode(1);
				result.setResultMsg("非法请求！");
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
			result.setResultCode(2);
		}
		
		callback.onComplete(result);

	}

	@Override
	public void submitPayOrder(String cmdSeq, int channelId, Map<String, String> channelParams, final IAsyncComplete<FunctionResult> callback) {
		// Only channel 1, paid through the Alipay PayTask, is supported. Any other channel
		// completes at once with code 2.
		if (channelId == 1) {
			CachedThreadPool.getInstance().execute(new AsyncTask<Void, Void, FunctionResult>() {

				/**
				 * call alipay sdk pay. 调用SDK支付
				 * 
				 */
				@Override
				protected FunctionResult doInBackground(Void... params) {
					FunctionResult result;
					try {
						PayTask alipay = new PayTask(mParentActivity);
						String payInfo = channelParams.get("payInfo");
						Log.d(TAG, "submitPayOrder");
						// payV2 returns the payment outcome synchronously, which is why it runs in
						// the task's background step.
						Map<String, String> payRs = alipay.payV2(payInfo, true);
						PayResult payResult = new PayResult(payRs);
						// 判断支付结果（同步）
						String resultInfo = payResult.getResult();
						// Statuses map to FunctionResult codes as follows: "9000" gives 0, "8000"
						// gives 100, "6001" gives 101 and "4000" gives 102 with the memo. Any
						// other status gives 2 with the status, result and memo, and a thrown
						// exception gives 3 with its message.
						String resultStatus = payResult.getResultStatus();
						// 判断resultStatus 为“9000”则代表支付成功
						if (TextUtils.equals(resultStatus, "9000")) {
							result = new FunctionResult(0, "支付成功");
						} else {
							// “8000”代表支付结果确认中
							if (TextUtils.equals(resultStatus, "8000")) {
								result = new FunctionResult(100, null);
							} else if (TextUtils.equals(resultStatus, "6001")) { //支付取消,用户中途取消
								result = new FunctionResult(101, "操作已取消");
							} else if (TextUtils.equals(resultStatus, "4000")) {//订单支付失败
								result = new FunctionResult(102, payResult.getMemo());
								
							} else {
								// 其他值判断为支付失败
								result = new FunctionResult(2, "resultStatus=" + resultStatus + ", resultInfo=" + resultInfo + ", memo=" + payResult.getMemo());
							}
						}

					} catch (Exception e) {
						result = new FunctionResult(3, e.getMessage());
					}

					return result;
				}

				/**
				 * 触发异步支付结果
				 */
				@Override
				protected void onPostExecute(FunctionResult result) {
					// Delivers whatever doInBackground produced, including the exception result.
					callback.onComplete(result);
				}

			}, new Void[0]);
		} else {
			callback.onComplete(new FunctionResult(2, "不支持的操作"));
		}
	}

	@Override
	public void execJavascript(String jsStr) {
		// Runs the script in the current page by loading it as a "javascript:" URL.
		loadUrl("javascript:" + jsStr);
	}

	public void clean() {
		// Detaches the clients and child views and hides this container. The WebView is destroyed
		// only later, so loadUrl and execJavascript must not be used after clean.
		mWebView.clearCache(true);
		destroyDrawingCache();
		mWebView.setWebChromeClient(null);
		mWebView.setWebViewClient(null);
		setOnCreateContextMenuListener(null);
		removeAllViews();
		mWebView.getSettings().setBuiltInZoomControls(true);
		setVisibility(GONE);

		// 延迟销毁WebView
		long timeout = ViewConfiguration.getZoomControlsTimeout();
		// Destruction is posted to run after ViewConfiguration's zoom controls timeout has passed.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mWebView.destroy();
			}
		}, timeout);

	}
	
}
