// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
// Name as the app refers to it (obfuscated in the SDK).
package com.qiyukf.nim.uikit;

public class b {
	/** The NIM account currently signed in (or being signed in). */
	public static String b;
}
