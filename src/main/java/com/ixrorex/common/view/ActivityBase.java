package com.ixrorex.common.view;

/**
 * Helpers shared by activities.
 */
public class ActivityBase {
	private static final long FAST_CLICK_INTERVAL = 1000;

	private static long mLastClickTime = 0;

	/**
	 * True when called again within a second of the previous call (a double click to ignore).
	 */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		long interval = time - mLastClickTime;
		if (0 <= interval && interval < FAST_CLICK_INTERVAL)
			return true;
		mLastClickTime = time;
		return false;
	}
}
