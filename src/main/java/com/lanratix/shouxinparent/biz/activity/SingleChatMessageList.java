/*
 * Supplies one-to-one chat history to BaseChatMessageList by sending each query to the shared
 * MessageCenter for the inherited mChatTarget.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.util.Log;

import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;

import java.util.List;

public class SingleChatMessageList extends BaseChatMessageList {
    private static final String TAG = "SingleChatMessageList";

    @Override
    protected boolean hasMoreChatLogs(long startMsgId, int limit) {
        // Only startMsgId is used here, and the limit argument plays no part in the answer.
        boolean hasMore = MessageCenter.getInstance().hasMoreMessage(startMsgId);
        Log.d(TAG, "hasMoreChatLogs: " + hasMore);
        return hasMore;
    }

    @Override
    protected List<AlravanMsg> loadChatLogs(int limit) {
        // Passes 0 in the time slot that loadHistoryChats fills with beforeTime, for the first
        // page of messages.
        return MessageCenter.getInstance().getChatHistory(mChatTarget, 0, limit);
    }

    @Override
    protected List<AlravanMsg> loadHistoryChats(long beforeTime, int limit) {
        return MessageCenter.getInstance().getChatHistory(mChatTarget, beforeTime, limit);
    }

}
