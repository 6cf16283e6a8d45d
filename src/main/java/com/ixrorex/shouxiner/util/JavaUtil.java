/*
 * An unchecked generic cast, whose failure shows up only where the result is used, and a logger
 * that writes each stack frame of the caller to the error log under the given tag.
 */
package com.ixrorex.shouxiner.util;

import android.util.Log;

public class JavaUtil {

	@SuppressWarnings("unchecked")
	public static <T> T cast(Object object) {
		return (T) object;
	}
	
	public static void printCallStatck(String tag) {
		// The first element is printCallStatck itself, followed by its callers.
		StackTraceElement[] elements = new Throwable().getStackTrace();
		if (elements == null) {
			return;
		}
		
		for (int idx = 0; idx < elements.length; ++ idx) {
			StackTraceElement elem = elements[idx];
			Log.e(tag, elem.getClassName() + "/t");
			Log.e(tag, elem.getFileName() + "/t");
			Log.e(tag, elem.getLineNumber() + "/t");
			Log.e(tag, elem.getMethodName());
			Log.e(tag, "-----------------------------------");
		}
	}

}
