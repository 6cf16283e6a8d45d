// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
package com.qiyukf.nimlib.sdk.auth;

import android.text.TextUtils;

import java.io.Serializable;

public class LoginInfo implements Serializable {
	private final String account;
	private final String token;

	public LoginInfo(String account, String token) {
		this.account = account;
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	public String getToken() {
		return token;
	}

	/** Both the account and the token are set. */
	public boolean valid() {
		return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
	}
}
