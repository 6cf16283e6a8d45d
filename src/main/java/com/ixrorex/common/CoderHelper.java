package com.ixrorex.common;

import java.io.Closeable;
import java.io.IOException;

public final class CoderHelper {

	/**
	 * Closes quietly; null is ignored.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
