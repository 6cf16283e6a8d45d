package com.ixrorex.shouxiner.imnew.core;

/**
 * Settings of the IM client.
 */
public class IMConfig {
    /** Seconds without any packet from the server after which the connection counts as lost. */
    public static final int READ_IDLE_SECONDS = 90;
    /** Seconds without sending after which a heartbeat goes out. */
    public static final int WRITE_IDLE_SECONDS = 30;
    /** Seconds to wait for the connection and for the login reply. */
    public static final int CONNECT_TIMEOUT_SECONDS = 15;

    private static long mLastMessageSId = 0;

    /**
     * A local id for a message being sent (its sid), unique on this device: the clock in
     * milliseconds, moved on by one when two messages are made in the same millisecond. The server
     * hands it back with the message, which is how the sent copy is matched.
     */
    public static synchronized long getMessageSId() {
        long sid = System.currentTimeMillis();
        if (sid <= mLastMessageSId) {
            sid = mLastMessageSId + 1;
        }
        mLastMessageSId = sid;
        return sid;
    }
}
