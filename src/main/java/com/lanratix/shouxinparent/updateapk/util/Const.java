/*
 * Holds fixed update settings, including the folder appended to external storage for downloaded
 * APKs.
 */
package com.lanratix.shouxinparent.updateapk.util;

public final class Const {	
	public static final int defaultMinUpdateDay = 50;
	public static String apkSavepath = "/downloads/";
	public static final String apkCheckUpdateUrl = "http://ip:port/xxxx";
}
