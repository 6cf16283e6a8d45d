// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
package com.qiyukf.nimlib.sdk;

/** Online state of the NIM connection. */
public enum StatusCode {
	UNLOGIN, LOGINING, LOGINED, KICKOUT, PWD_ERROR;

	/** States after which the SDK does not sign in again by itself. */
	public boolean wontAutoLogin() {
		return this == KICKOUT || this == PWD_ERROR;
	}
}
