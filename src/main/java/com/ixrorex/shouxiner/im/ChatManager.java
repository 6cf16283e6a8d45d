/*
 * Tracks which chat JIDs are currently registered, as one process-wide set guarded by locking on
 * the shared map. Register, unregister and lookup all reduce a JID to its string hash, so they
 * agree on the key; empty or null JIDs are ignored or reported as unregistered.
 */
package com.ixrorex.shouxiner.im;

import android.text.TextUtils;
import android.util.SparseIntArray;

public class ChatManager {

    /**
     * Every stored value is 0 and only the key's presence matters, which is why the lookup uses -1
     * as the "absent" default.
     */
    static SparseIntArray mChatList = new SparseIntArray();

    public static void registerChat(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        synchronized (mChatList) {
            mChatList.put(getKeyByString(jid), 0);
        }

    }

    public static void unregisterChat(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        synchronized (mChatList) {
            mChatList.delete(getKeyByString(jid));
        }
    }

    public static boolean isRegisterChat(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        synchronized (mChatList) {
            return -1 != mChatList.get(getKeyByString(jid), -1);
        }
    }

    private static int getKeyByString(String jid) {
        if (TextUtils.isEmpty(jid)) {
            throw new IllegalArgumentException(jid);
        }
        return jid.hashCode();
    }

}
