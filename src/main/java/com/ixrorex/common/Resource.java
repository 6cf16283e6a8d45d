/*
 * Looks up string resources through the application context; the varargs overload uses the
 * resource string as a String.format pattern for the given arguments.
 */
package com.ixrorex.common;

public class Resource {
	public static String getResourceString(int resId){
		return Environment.getAppContext().getResources().getString(resId);
	}

	public static String getResourceString(int resId, Object ... objs){
		return String.format(Environment.getAppContext().getResources().getString(resId),
				objs);
	}
}
