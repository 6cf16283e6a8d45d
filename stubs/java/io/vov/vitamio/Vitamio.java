// Stand-in for the Vitamio SDK (not served): only the members the app calls.
package io.vov.vitamio;

import android.content.Context;

/**
 * Vitamio unpacks its native decoders on first use; the stand-in plays through the platform player and has nothing to unpack.
 */
public class Vitamio {
	public static boolean isInitialized(Context ctx) {
		return true;
	}
}
