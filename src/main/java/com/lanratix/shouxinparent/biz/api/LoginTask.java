/*
 * Logs in against a given url on a background thread, then applies the result and chooses the next
 * screen. onPreExecute shows a progress dialog. doInBackground posts the credentials and device
 * details as a form and, on errno 0, fetches and caches the user's profile. onPostExecute
 * dismisses the dialog and shows an alert on failure. On success it fills derived account fields,
 * stores the account, resets the database and message center, broadcasts a login action and starts
 * the push service before navigating. With no activity, a successful login only records the login
 * preferences.
 */
package com.lanratix.shouxinparent.biz.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.common.Utility;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.api.UpdateAPI;
import com.lanratix.shouxinparent.biz.activity.ActiveActivity;
import com.lanratix.shouxinparent.biz.activity.LoginActivity;
import com.lanratix.shouxinparent.biz.activity.Whatsnew;
import com.lanratix.shouxinparent.database.DatabaseContext;
import com.lanratix.shouxinparent.json.AccountInfo;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.service.PushCommand;
import com.lanratix.util.IntentUtil;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.StrConstant;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

public class LoginTask extends AsyncTask<String, Void, AccountInfo> {
	private LoginActivity mActivity;
	private String mUrl;
	/**
	 * Set in doInBackground and read again in onPostExecute to record this user's first login.
	 */
	private String mUsername;
	private String mPassword;

	public LoginTask(LoginActivity activity) {
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (null != mActivity) {
			// The dialog opened here is closed in onPostExecute on every outcome.
			mActivity.showProcessDialog("\u6b63\u5728\u767b\u5f55\u2026");
		}
	}
	
	private String getVersionName() {
		return Utility.getPackageVersionName(App.getInstance());
	}

	@Override
	protected AccountInfo doInBackground(String... params) {
		// Arguments are url, username and password in that order; any other count leaves the
		// fields as they were, null on a new task, and the form is still sent.
		if (params.length == 3) {
			mUrl = params[0];
			mUsername = params[1];
			mPassword = params[2];
		}
		Map<String, String> formData = new HashMap<String, String>();
		formData.put("username", mUsername);
		formData.put("password", mPassword);
		formData.put("device_type", "Android");
		formData.put("app_platform", "android_v2");
		formData.put("device_version", String.valueOf(Build.VERSION.RELEASE));
		formData.put("app_version", UpdateAPI.getVersionName());
		// first_login is sent as "0" when PrefUtil already knows this username, else "1".
		if (PrefUtil.hasUserLogined(mUsername)) {
			formData.put("first_login", String.valueOf(0));
		} else {
			formData.put("first_login", String.valueOf(1));
		}
		
		Log.e("ShouxinLoginTask", "url=" + mUrl + " uname=" + mUsername);
		// onPostExecute treats a null result and a non-zero errno as separate failures.
		AccountInfo info = HttpClient.postForm(mUrl, formData,
				AccountInfo.class, DefaultHttpErrorHandler.INSTANCE);
		
		// The profile fetch is best effort: if it returns null the login still succeeds and
		// mProfile keeps its old value.
		if (null != info && info.errno == 0) {
			// 用户数据，设置昵称、头像、性别等
			UserInfo result = HttpClient.get("http://www.school-app.example/mapi/getUserInfo?uid=" + info.uid,
					UserInfo.class, DefaultHttpErrorHandler.INSTANCE);
			
			if (null != result) {
				// Profile copies fields only when result.errno is 0, so a rejected lookup still
				// caches and sets an empty Profile.
				Profile u = new Profile(result);
				ManageSelfAPI.getInstance().saveProfileCache(String.valueOf(info.uid), u);
				App.getInstance().mProfile = u;
			}
		}
		
		return info;
	}

	@Override
	protected void onPostExecute(AccountInfo login) {
		super.onPostExecute(login);
		if (null != mActivity) {
			mActivity.dismissProcessDialog();
		}

		// A null result shows the fixed failure text alone; a server error puts login.error in
		// front of it.
		if (null == login) {
			if (null != mActivity) {
				Crouton.makeText(mActivity, StrConstant.LOGIN_FAILED, Style.ALERT).show();
			}
		} else {
			Log.e("ShouxinLoginTask", "login result=" + login.toString());
			if (login.errno != 0) {
				if (null != mActivity) {
					Crouton.makeText(mActivity, new StringBuilder(String.valueOf(login.error)).append(StrConstant.LOGIN_FAILED).toString(), Style.ALERT).show();
				}
			} else {

				// 设置登陆信息，并后台连接
				PrefUtil.recordUserFirstLogin(mUsername);
				PrefUtil.setAutoLogin(true);
				if (null != mActivity) {
					// Fills the session fields from the login reply: uss from suid, domain from
					// the IM server domain, uname from uid, and jid as uid@domain, so uid 42 and
					// domain "host" give "42@host".
					login.uss = login.suid;
					login.domain = login.im_server_domain;
					login.uname = String.valueOf(login.uid);
					login.jid = new StringBuilder(String.valueOf(login.uid))
							.append("@").append(login.domain).toString();
					login.shouldShowAd = true;
					
					// The account is stored before the database is initialised and the message
					// center reset.
					App.getInstance().setAccountInfo(login);
					// On Gingerbread the login activity is finished here, before the next screen
					// is started from it.
					checkIsGingerbread();
					DatabaseContext.getInstance().initDatabase();
					MessageCenter.reset();
					PrefUtil.setLoginType(mActivity.getApplication(), 1);
					
					Intent sendBroadCastIntent = new Intent();
					sendBroadCastIntent
							.setAction("com.alravan.account.login");
					mActivity.sendBroadcast(sendBroadCastIntent);
					
					mActivity.startService(PushCommand
							.getStartConnectInent(mActivity.getApplication()));
					// An activated account sees the what's-new screen when the stored introduce
					// version is below the current version code, otherwise the main UI; an account
					// that is not activated goes to ActiveActivity.
					if (login.activated) {
						if (PrefUtil.getLastIntroduceVersion() < UpdateAPI.getVersionCode()) {
							Intent intent = new Intent();
							intent.setClass(mActivity, Whatsnew.class);
							mActivity.startActivity(intent);
						}else{
							IntentUtil.startMainUiActivity(mActivity);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(mActivity, ActiveActivity.class);
						mActivity.startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * Finishes the login activity only when App reports Gingerbread and the activity is present.
	 */
	private void checkIsGingerbread() {
		if (App.isGingerbread()) {
			if (null != mActivity) {
				mActivity.finish();
			}
		}
	} 
}
