package com.ixrorex.shouxiner.imnew.core;

/**
 * Back-off for logging in to the IM server again: every call of getTimeoutValue counts one more
 * try and the wait grows with the tries (0, 2, 4, 8, 16, 32, then 60 seconds); cleanCounter starts
 * over, for instance once the network is back.
 */
public class SXIMTimeout {
    private static final long MAX_TIMEOUT = 60;

    private static int mCounter = 0;

    public static synchronized void cleanCounter() {
        mCounter = 0;
    }

    /**
     * The wait in seconds before the next try.
     */
    public static synchronized long getTimeoutValue() {
        long timeout = mCounter == 0 ? 0 : Math.min(MAX_TIMEOUT, 1L << Math.min(mCounter, 6));
        mCounter++;
        return timeout;
    }
}
