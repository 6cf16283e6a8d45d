// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
package com.qiyukf.nimlib.sdk.auth;

import com.qiyukf.nimlib.sdk.InvocationFuture;

public interface AuthService {
	/** Signs in to the NIM server; the result reaches the callback set on the returned future. */
	InvocationFuture<LoginInfo> login(LoginInfo info);
}
