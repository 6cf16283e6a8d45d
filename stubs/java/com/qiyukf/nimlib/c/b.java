// Stand-in for the NIM SDK under the Qiyu customer-service SDK (not served): only the members the app calls.
// Name as the app refers to it (obfuscated in the SDK): the server environment.
package com.qiyukf.nimlib.c;

public class b {
	/** 1 dev, 2 test, 3 pre-release, anything else the release servers; this stand-in is a release build. */
	public static int b() {
		return 0;
	}
}
