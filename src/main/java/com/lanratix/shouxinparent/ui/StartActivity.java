/*
 * Start screen offering login with the app's own account, registration, and sign-in through
 * Renren, Weibo or QQ. When automatic login is enabled, onCreate picks a route from the stored
 * login type: 1 is the own account, 2 Renren, 3 Weibo and 4 QQ. The own-account and the three
 * third-party sign-in routes end in a LoginTask posted to the passport login or login3rd endpoint.
 * QQ goes through the Tencent SDK: initQQ restores a saved token, doLogin runs the SDK login and
 * stores the token it returns, getQqInfo fetches the nickname, and BaseApiListener hands the
 * nickname to startLoginWithQq. Renren and Weibo tokens arrive through the OauthActivity callbacks
 * onRenrenToken and onWeiboToken.
 */
package com.lanratix.shouxinparent.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.LoginTask;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.LoginActivity;
import com.lanratix.shouxinparent.json.AccountType;
import com.lanratix.shouxinparent.json.OauthAccessToken;
import com.lanratix.util.IntentUtil;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.StrConstant;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends OauthActivity implements View.OnClickListener {

	private static final String SCOPE = "get_simple_userinfo";
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	private static final boolean DEPRECATED = false;
	private TextView mLoginView;
	private TextView mRegView;
	private Tencent mTencent;
	private View mRenrenView;
	private View mQqView;
	private View mWeiboView;

	private static final String NICKNAME = "nickname";
	private Handler mHandler;
	private static final String RET = "ret";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		setupViews();
		setTitle(R.string.title_activity_start);
		// login
		if (PrefUtil.isAutoLogin()) {
			 // Own-account auto-login needs login type 1 plus a saved name and password. Otherwise
			 // the stored type picks Renren (2) or Weibo (3), each only with a valid token, or QQ
			 // (4). The QQ route decides on its own whether to reuse a session or start a fresh
			 // SDK login.
			 if(loginWithSs()){
			 if (PrefUtil.hasNameAndPassword(getApplication())) {
			 String name = PrefUtil.getLoginUsername(getApplication());
			 String password = PrefUtil.getLoginPassword(getApplication());
			 login(name, password);
			 } else {
			 // start login screen to input name & password
			 IntentUtil.startActivity(this, LoginActivity.class);
			 // When App.isGingerbread() is true, the start screen closes after LoginActivity is
			 // launched, just as checkIsGingerbread does.
			 if (App.isGingerbread()) {
			 finish();
			 }
			 }
			 } else
			if (isRenrenTokenValid() && PrefUtil.getLoginType(getApplication()) == 2) {
				loginWithRenren();
			} else if (isWeiboTokenValid() && PrefUtil.getLoginType(getApplication()) == 3) {
				loginWithWeibo();
			} else if (PrefUtil.getLoginType(getApplication()) == 4) {
				loginWithQq();
			}
		}
	}

	private void login(String name, String password) {
		// The login_text resource is formatted with the password as the first argument and the
		// name as the second, so its placeholders must follow that order. The name is also passed
		// to LoginTask as a third argument.
		String text = getString(R.string.login_text, password, name);
		new LoginTask(this, AccountType.SS).execute("https://passport.sample-vendor.example/login?t=cc", text, name);
	}

	private boolean loginWithSs() {
		// Both conditions are needed: stored credentials and a login type of 1.
		return PrefUtil.hasNameAndPassword(getApplication())
				&& PrefUtil.getLoginType(getApplicationContext()) == 1;
	}

	private void setupViews() {
		mLoginView = (TextView) findViewById(R.id.loginView);
		mLoginView.setOnClickListener(this);
		mRegView = (TextView) findViewById(R.id.regView);
		mRegView.setOnClickListener(this);

		mQqView = findViewById(R.id.qqView);
		mQqView.setOnClickListener(this);

		mRenrenView = findViewById(R.id.renrenView);
		mRenrenView.setOnClickListener(this);

		mWeiboView = findViewById(R.id.weiboView);
		mWeiboView.setOnClickListener(this);
	}

	private void setTextViewUnderline(TextView textView) {
		// The underline flag is ORed into the existing paint flags, so the flags already set are
		// kept.
		textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginView:
			startLoginActivity();
			break;
		case R.id.regView:
			startRegActivity();
			break;
		case R.id.renrenView:
			loginWithRenren();
			break;
		case R.id.weiboView:
			loginWithWeibo();
			break;
		case R.id.qqView:
			loginWithQq();
			break;

		default:
			break;
		}
	}

	// For QQ
	private void loginWithQq() {
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);

		// mTencent is created lazily on the first QQ login. initQQ also restores any saved token,
		// so isSessionValid can be true without a new login.
		if (mTencent == null) {
			initQQ();
		}
		if (!mTencent.isSessionValid()) {
			doLogin();
		} else {
			getQqInfo();
		}
	}

	private void getQqInfo() {
		// The dialog is closed by BaseApiListener: onComplete always closes it, and the exception
		// callbacks close it through showAlert with dismiss set to true.
		showProcessDialog("正在登录…");
		mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener(),
				null);
	}

	private void doLogin() {
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				Tencent tencent = mTencent;
				try {
					// The expires_in, access_token and openid fields of the SDK response are saved
					// under "qq" so that initQQ can restore them later. If a field is missing,
					// nothing is saved, but getQqInfo still runs.
					OauthAccessToken token = new OauthAccessToken();
					token.setExpiresTime(values.getLong("expires_in"));
					token.setToken(values.getString("access_token"));
					token.setOpenId(values.getString("openid"));
					PrefUtil.keepAccessToken(StartActivity.this, "qq", token);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getQqInfo();
			}
		};
		// The result comes back through the listener. It depends on onActivityResult passing
		// activity results on to mTencent.
		mTencent.login(this, SCOPE, listener);
	}

	private void showResult(String base, String msg) {

	}

	private void initQQ() {
		// 注意这里需要APP_ID
		mTencent = Tencent.createInstance(APP_ID);
		OauthAccessToken token = PrefUtil.readAccessToken(getApplicationContext(), "qq");
		// A saved token is applied only when its openId is non-empty. The expiry is turned into a
		// string for setAccessToken.
		if (token != null && !TextUtils.isEmpty(token.getOpenId())) {
			mTencent.setOpenId(token.getOpenId());
			mTencent.setAccessToken(token.getToken(), token.getExpiresTime() + "");
		}
		mHandler = new Handler();
	}

	private void showAlert(final CharSequence text, final boolean dismiss) {
		// The work is posted to the UI thread so that showAlert can be called from requestAsync
		// callbacks. With dismiss set to true, the progress dialog is closed before the alert
		// appears.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dismiss) {
					dismissProcessDialog();
				}
				Crouton.makeText(StartActivity.this, text, Style.ALERT).show();
			}
		});
	}

	private class BaseApiListener implements IRequestListener {

		@Override
		public void onComplete(final JSONObject response, Object state) {
			runOnUiThread(new Runnable() {
				public void run() {
					dismissProcessDialog();
				}
			});
			showResult("aaaa.onComplete:", response.toString() + " \n " + state);
			// A nickname in the response is used as it is. Without one, ret 100030 logs in with a
			// default nickname. Any other ret, or a response with neither key, shows a failure
			// alert. The dismiss flag is false here because the dialog was already closed above.
			if (null != response && response.has(NICKNAME)) {
				try {
					startLoginWithQq(response.getString(NICKNAME));
				} catch (JSONException e) {
					e.printStackTrace();
					showAlert(StrConstant.LOGIN_FAILED, false);
				}
			} else if (null != response && response.has(RET)) {
				try {
					int ret = response.getInt(RET);
					if (ret == 100030) {
						// 返回码100030时以默认昵称登录
						startLoginWithQq("QQ账号");
					} else {
						showAlert(StrConstant.LOGIN_FAILED, false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showAlert(StrConstant.LOGIN_FAILED, false);
				}
			} else {
				showAlert(StrConstant.LOGIN_FAILED, false);
			}
		}

		@Override
		public void onIOException(final IOException e, Object state) {
			showAlert(StrConstant.LOGIN_FAILED, true);
			showResult("IRequestListener.onIOException:", e.getMessage());
		}

		@Override
		public void onMalformedURLException(final MalformedURLException e, Object state) {
			showAlert(StrConstant.LOGIN_FAILED, true);
			showResult("IRequestListener.onMalformedURLException", e.toString());
		}

		@Override
		public void onJSONException(final JSONException e, Object state) {
			showAlert(StrConstant.LOGIN_FAILED, true);
			showResult("IRequestListener.onJSONException:", e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0, Object arg1) {
			// Both timeout kinds show a "network is poor, try again" message instead of the
			// general login-failure text.
			showAlert("哎呀，网络不给力，请重新试试", true);

		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0, Object arg1) {
			showAlert("哎呀，网络不给力，请重新试试", true);

		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {
			showAlert(StrConstant.LOGIN_FAILED, true);
		}

	}

	/**
	 * onComplete passes the response to doComplete. doComplete does nothing here, and doLogin
	 * overrides it to store the token and go on.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			showResult("IRequestListener.onComplete:", response.toString());
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Crouton.makeText(StartActivity.this, StrConstant.LOGIN_FAILED, Style.ALERT).show();
			showResult("onError:", "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			Crouton.makeText(StartActivity.this, "登陆已取消", Style.ALERT).show();
			showResult("onCancel", "");
		}

	}

	@Override
	public void onRenrenToken(OauthAccessToken token) {
		// A null token is ignored without any message.
		if (token != null) {
			startLoginWithRenren(token);
		}
	}

	@Override
	public void onWeiboToken(OauthAccessToken token) {
		if (token != null) {
			startLoginWithWeibo(token);
		}
	}

	public void startLoginWithRenren(OauthAccessToken token) {
		// login_3rd_text is formatted with the provider name and the token. All three providers
		// post to the same login3rd endpoint and are told apart only by AccountType.
		String text = getString(R.string.login_3rd_text, "renren", token.getToken());
		new LoginTask(this, AccountType.RENREN).execute("https://passport.sample-vendor.example/login3rd?t=cc", text);
	}

	public void startLoginWithWeibo(OauthAccessToken token) {
		String text = getString(R.string.login_3rd_text, "weibo", token.getToken());
		new LoginTask(this, AccountType.WEIBO).execute("https://passport.sample-vendor.example/login3rd?t=cc", text);
	}

	private void startLoginWithQq(final String nickName) {
		// This is called from a BaseApiListener callback, so the LoginTask is built and started on
		// the UI thread. The access token is read from mTencent at the moment the task runs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String token = mTencent.getAccessToken();
				String text = getString(R.string.login_3rd_text, "qq", token);
				new LoginTask(StartActivity.this, AccountType.QQ, nickName).execute("https://passport.sample-vendor.example/login3rd?t=cc", text);
			}
		});
	}

	private void startLoginActivity() {
		IntentUtil.startActivity(this, LoginActivity.class);
		checkIsGingerbread();
	}

	@SuppressLint("NewApi")
	private void checkIsGingerbread() {
		// Only when App.isGingerbread() is true does the start screen finish after launching the
		// next screen. Otherwise it stays in the back stack.
		if (App.isGingerbread()) {
			finish();
		}
	}

	private void startRegActivity() {
		IntentUtil.startActivity(this, RegActivity.class);
		checkIsGingerbread();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mTencent exists only after a QQ login has begun, so results are passed on only from
		// then.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

}
