// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
// Name as the app refers to it (obfuscated in the SDK): network state.
package com.qiyukf.nimlib.l;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class e {
	/** Whether the system has an HTTP proxy set. */
	public static boolean a() {
		return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
	}

	/** Whether a network is connected. */
	public static boolean b(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
