// Stand-in for the Vitamio SDK (not served): only the members the app calls.
package io.vov.vitamio.utils;

import java.util.IllegalFormatException;

/**
 * Vitamio's logger: a message with optional String.format arguments, written to the Android log.
 */
public class Log {
	public static final String TAG = "Vitamio[Player]";

	public static void d(String msg, Object... args) {
		android.util.Log.d(TAG, format(msg, args));
	}

	public static void e(String msg, Object... args) {
		android.util.Log.e(TAG, format(msg, args));
	}

	private static String format(String msg, Object... args) {
		if (args == null || args.length == 0)
			return String.valueOf(msg);
		try {
			String s = String.format(msg, args);
			if (!s.equals(msg))
				return s;
		} catch (IllegalFormatException e) {
		}
		StringBuilder sb = new StringBuilder(String.valueOf(msg));
		for (Object a : args)
			sb.append(' ').append(a);
		return sb.toString();
	}
}
