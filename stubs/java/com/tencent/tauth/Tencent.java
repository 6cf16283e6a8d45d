// Stand-in for the QQ Connect SDK (com.tencent.tauth, not served): only the members the app calls.
// QQ sign-in is not available here: login is refused and requests fail.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	private final String appId;
	private String openId;
	private String accessToken;
	private String expiresIn;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return false;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ login is not available", "app " + appId));
		return -1;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener, Object state) {
		listener.onUnknowException(new UnsupportedOperationException("QQ open api is not available"), state);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
