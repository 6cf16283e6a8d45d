/*
 * Compile-time build flags; IS_INTERNET_RELEASE_VERSION is true only while IS_DEV_VERSION is true.
 */
package com.lanratix.util;

public class AppSchema {
	public static final boolean IS_DEV_VERSION = true;
    public static final boolean IS_INTERNET_RELEASE_VERSION = IS_DEV_VERSION && true;
}
