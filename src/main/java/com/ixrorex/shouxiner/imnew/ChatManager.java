/*
 * Tracks which chat keys are currently open in a static set keyed by each string's hashCode, with
 * every access guarded by locking that shared map. Register adds a key, unregister removes it, and
 * the query reports whether it is present.
 */
package com.ixrorex.shouxiner.imnew;

import android.text.TextUtils;
import android.util.SparseIntArray;

public class ChatManager {

    /**
     * 正在聊天的列表
     */
    static SparseIntArray mChatList = new SparseIntArray();

    /**
     * 将用户添加到聊天列表
     */
    public static void registerChat(final String bizKey) {
        if (TextUtils.isEmpty(bizKey)) return;

        synchronized (mChatList) {
            mChatList.put(getKeyByString(bizKey), 0);
        }
    }

    /**
     * 将用户从列表中移除
     */
    public static void unregisterChat(final String bizKey) {
        if (TextUtils.isEmpty(bizKey)) return;

        synchronized (mChatList) {
            mChatList.delete(getKeyByString(bizKey));
        }
    }

    public static boolean isRegisterChat(final String bizKey) {
        if (TextUtils.isEmpty(bizKey)) return false;

        synchronized (mChatList) {
            // Registered entries always store 0, so the -1 default is returned only when the key
            // is absent.
            return -1 != mChatList.get(getKeyByString(bizKey), -1);
        }
    }

    private static int getKeyByString(String chatUid) {
        if (TextUtils.isEmpty(chatUid)) throw new IllegalArgumentException(chatUid);

        return chatUid.hashCode();
    }

}
