/*
 * Hosts a CommonWebView that loads the URL passed in the intent, under a title bar whose text also
 * comes from the intent. A share button is added only when the message id, content and image URL
 * extras are all non-empty, and it forwards those three values to ServeShareActivity. As the web
 * view's container, the activity lets page commands hide or show the title bar and close the
 * screen. It also passes activity results to the web view and cleans it up on destroy.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.scheme.shouxiner.FunctionResult;
import com.lanratix.shouxinparent.biz.shouxiner.IAsyncComplete;
import com.lanratix.shouxinparent.biz.shouxiner.IWebViewContainer;
import com.lanratix.shouxinparent.biz.view.CommonWebView;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.util.PrefUtil;

public class WebViewActivity extends FragmentActivity implements
		IWebViewContainer {
	private static final String TAG = "WebViewActivity";
	private CommonWebView mWebView = null;
	private String mUrl = null;
	private TitleView mTitleView = null;
	public final static String EXTRA_URL = "webview_url";
	public final static String EXTRA_TITLE = "webview_title";
	public final static String EXTRA_MID = "webview_mid";
	public final static String EXTRA_CONETNT = "webview_conetnt";
	public final static String EXTRA_IMGURL = "webview_imagurl";
	/**
	 * Share data read from the intent; each field is null when its extra is absent.
	 */
	public String imageUrl;
	public String content;
	public String cmdSeq;
	public String mid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_webview);
		mWebView = (CommonWebView) findViewById(R.id.commonwebview);
		mTitleView = (TitleView) findViewById(R.id.titleView);
		mTitleView.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		mid = getIntent().getStringExtra(EXTRA_MID);
		content = getIntent().getStringExtra(EXTRA_CONETNT);
		imageUrl = getIntent().getStringExtra(EXTRA_IMGURL);

		mTitleView.setLeftButtonResource(R.drawable.ic_arrow_left,
				new TitleView.OnButtonClickListener() {

					@Override
					public void onClick(View button) {
						WebViewActivity.this.finish();
					}
				});
		// initTitle must run after mid, content and imageUrl are read, because it checks them.
		initTitle();
		mUrl = getIntent().getStringExtra(EXTRA_URL);

		mWebView.setWebViewMatchParent();
		mWebView.setActivity(this);
		// Registers this activity as the container; setTitleBarVisible and close below implement
		// that interface.
		mWebView.setWebViewContainer(this);
		mWebView.loadUrl(mUrl);
	}

	/**
	 * 是否添加右菜单分享
	 */
	private void initTitle() {
		if (!TextUtils.isEmpty(mid) && !TextUtils.isEmpty(content)
				&& !TextUtils.isEmpty(imageUrl)) {
			mTitleView.setRightButtonTextColor(getResources().getColor(
					R.color.orange3));
			mTitleView.setRightButtonTextSize(20);
			mTitleView.setRightButton("分享",
					new TitleView.OnButtonClickListener() {

						@Override
						public void onClick(View button) {
							// 用户类型为 0 时无分享权限
							if (PrefUtil.getCurrentUserType() == 0L) {
								Toast.makeText(
										WebViewActivity.this,
										getResources()
												.getString(
														R.string.common_text_have_not_permission_share_data),
										Toast.LENGTH_SHORT).show();
								return;
							} else {
								Intent intent = new Intent(
										WebViewActivity.this,
										ServeShareActivity.class);
								// The share screen receives the same extra keys this activity was
								// started with.
								intent.putExtra(EXTRA_MID, mid);
								intent.putExtra(EXTRA_CONETNT, content);
								intent.putExtra(EXTRA_IMGURL, imageUrl);
								startActivity(intent);
							}
						}
					});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go straight to the web view, and super is not called.
		mWebView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.clean();
	}

	@Override
	public void setTitleBarVisible(String cmdSeq, Boolean isVisible,
			IAsyncComplete<FunctionResult> callback) {
		// isVisible is auto-unboxed here, so it must not be null; callback must not be null
		// either.
		if (isVisible) {
			mTitleView.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setVisibility(View.GONE);
		}

		// Reports success to the caller's callback with code 0 and an empty message once the
		// visibility has changed.
		FunctionResult fr = new FunctionResult(0, "");
		callback.onComplete(fr);
	}

	@Override
	public void close(String cmdSeq) {
		// cmdSeq is ignored and the activity simply finishes.
		finish();
	}

}
