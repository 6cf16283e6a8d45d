package com.lanratix.shouxinparent;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lanratix.android.lib.JsonUtils;
import com.lanratix.shouxinparent.http.HttpUtils;
import com.lanratix.shouxinparent.json.AccountInfo;
import com.lanratix.shouxinparent.json.AccountType;
import com.lanratix.shouxinparent.ui.BaseFragmentActivity;
import com.lanratix.util.IntentUtil;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.StrConstant;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

/**
 * 通行证登录：execute(地址, 请求体[, 用户名])。帐号密码登录（SS）和第三方（人人、微博、QQ）登录都走这里，
 * 成功后保存帐号、记下登录方式并进入主界面；第三方帐号第一次登录先确认性别。
 */
public class LoginTask extends AsyncTask<String, Void, AccountInfo> {
	private static final String TAG = "LoginTask";

	private final Activity mActivity;
	private final AccountType mType;
	private final String mNickName;

	public LoginTask(Activity activity, AccountType type) {
		this(activity, type, null);
	}

	public LoginTask(Activity activity, AccountType type, String nickName) {
		mActivity = activity;
		mType = type;
		mNickName = nickName;
	}

	@Override
	protected void onPreExecute() {
		if (mActivity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) mActivity).showProcessDialog("正在登录…");
		}
	}

	@Override
	protected AccountInfo doInBackground(String... params) {
		try {
			String json = HttpUtils.post(params[0], params[1]);
			return json == null ? null : JsonUtils.fromJson(json, AccountInfo.class);
		} catch (Exception e) {
			Log.e(TAG, "login", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(AccountInfo account) {
		if (mActivity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) mActivity).dismissProcessDialog();
		}
		if (account == null || account.errno != 0) {
			String error = account == null || account.error == null ? "" : account.error;
			Crouton.makeText(mActivity, error + StrConstant.LOGIN_FAILED, Style.ALERT).show();
			return;
		}
		App.getInstance().setAccountInfo(account);
		PrefUtil.setAutoLogin(true);
		PrefUtil.setLoginType(mActivity.getApplication(), getLoginType());
		if (mType != AccountType.SS && !PrefUtil.hasUserLoginBefore(account.uname)) {
			PrefUtil.setUserHasLogin(account.uname);
			IntentUtil.starSexConfirmActivity(mActivity, mType.toString(), mNickName);
		} else {
			IntentUtil.startMainUiActivity(mActivity);
		}
		if (App.isGingerbread()) {
			mActivity.finish();
		}
	}

	private int getLoginType() {
		switch (mType) {
		case RENREN:
			return PrefUtil.LOGIN_TYPE_RR;
		case WEIBO:
			return PrefUtil.LOGIN_TYPE_WB;
		case QQ:
			return PrefUtil.LOGIN_TYPE_QQ;
		default:
			return PrefUtil.LOGIN_TYPE_SS;
		}
	}
}
