/*
 * Logs the current call stack at debug level without throwing, to trace where a call came from.
 */
package com.ixrorex.common;

import android.util.Log;

public class DebugHelper {
	public static void printStackTrace(){
		Log.d("DebugHelper", Log.getStackTraceString(new Throwable()));
	}
}
