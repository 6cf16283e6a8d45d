package com.lanratix.shouxinparent.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.lanratix.shouxinparent.json.OauthAccessToken;
import com.lanratix.util.PrefUtil;

/**
 * 人人、微博帐号授权的基类：已保存且未过期的 token 直接交给 onRenrenToken / onWeiboToken。
 * 这两家的授权 SDK 不在本应用里，没有有效 token 时授权被拒绝，回调收到 null。
 */
public abstract class OauthActivity extends BaseFragmentActivity {
	public static final String PLAT_RENREN = "renren";
	public static final String PLAT_WEIBO = "weibo";

	private boolean isTokenValid(String platName) {
		OauthAccessToken token = PrefUtil.readAccessToken(getApplicationContext(), platName);
		return token != null && !TextUtils.isEmpty(token.getToken())
				&& token.getExpiresTime() > System.currentTimeMillis();
	}

	protected boolean isRenrenTokenValid() {
		return isTokenValid(PLAT_RENREN);
	}

	protected boolean isWeiboTokenValid() {
		return isTokenValid(PLAT_WEIBO);
	}

	public void loginWithRenren() {
		if (isRenrenTokenValid()) {
			onRenrenToken(PrefUtil.readAccessToken(getApplicationContext(), PLAT_RENREN));
		} else {
			Toast.makeText(this, "人人网授权不可用", Toast.LENGTH_SHORT).show();
			onRenrenToken(null);
		}
	}

	public void loginWithWeibo() {
		if (isWeiboTokenValid()) {
			onWeiboToken(PrefUtil.readAccessToken(getApplicationContext(), PLAT_WEIBO));
		} else {
			Toast.makeText(this, "新浪微博授权不可用", Toast.LENGTH_SHORT).show();
			onWeiboToken(null);
		}
	}

	/**
	 * 人人授权结果，授权失败时 token 为 null
	 */
	public abstract void onRenrenToken(OauthAccessToken token);

	/**
	 * 微博授权结果，授权失败时 token 为 null
	 */
	public abstract void onWeiboToken(OauthAccessToken token);
}
