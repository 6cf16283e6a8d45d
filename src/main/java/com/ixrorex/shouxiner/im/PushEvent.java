/*
 * Broadcasts server-pushed events within the app. Each event is one of the action strings defined
 * here plus a Serializable payload stored under EXTRA_DATA. It is sent through the local broadcast
 * manager, so only receivers in this process see it.
 */
package com.ixrorex.shouxiner.im;

import android.content.Intent;

import com.ixrorex.shouxiner.util.BroadcastUtil;

import java.io.Serializable;

/**
 * 推送下来的事件
 */

public class PushEvent {

    /**
     * Receivers must cast this extra back to the type the sender used, because the intent does not
     * record which type it is.
     */
    public static final String EXTRA_DATA = "extra_data";

    public static final String ACTION_MSG_SERVICE = "com.ixrorex.shouxiner.im.PushEvent.ServiceMessage";
    public static final String ACTION_MSG_CHAT = "com.ixrorex.shouxiner.im.PushEvent.ChatMessage";
    public static final String ACTION_MSG_PRAISE = "com.ixrorex.shouxiner.im.PushEvent.PraiseMsg";
    public static final String ACTION_MSG_COMMENT = "com.ixrorex.shouxiner.im.PushEvent.CommentMsg";
    public static final String ACTION_MSG_GROUPCHAT = "com.ixrorex.shouxiner.im.PushEvent.GroupChatMessage";
    public static final String ACTION_MSG_TOPIC_RECOMMENTED = "com.ixrorex.shouxiner.im.PushEvent.TopicRecommented";

    public static final String ACTION_GROUPCHAT_NEWMEMBER = "com.ixrorex.shouxiner.im.PushEvent.GroupChatNewMember";
    public static final String ACTION_GROUPCHAT_QUITMEMBER = "com.ixrorex.shouxiner.im.PushEvent.GroupChatQuitMember";

    /**
     * The payload may be null, in which case the action alone identifies the event.
     */
    public static void sendPushEvent(String action, Serializable eventData) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(EXTRA_DATA, eventData);

        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

}
