// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
// Name as the app refers to it (obfuscated in the SDK).
package com.qiyukf.nimlib.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
	private static Handler handler;

	/** The SDK's shared handler (on the main thread) for delayed jobs such as login retries. */
	public static synchronized Handler a(Context context) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
