// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
// Name as the app refers to it (obfuscated in the SDK): the SDK's log.
package com.qiyukf.nimlib.g;

import android.util.Log;

public class a_2 {
	public static void a(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void b(String tag, String msg) {
		Log.d(tag, msg);
	}
}
