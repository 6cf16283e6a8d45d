/*
 * Defines local-broadcast action names for incoming group, publish and private chat messages and
 * for UI refresh events. It also sends a broadcast that carries one serializable payload under a
 * shared extra key.
 */
package com.ixrorex.shouxiner.imnew;

import android.content.Intent;

import com.ixrorex.shouxiner.util.BroadcastUtil;

import java.io.Serializable;

public class PushEvent {

    public static final String ACTION_MSG_GROUP_CHAT = "com.ixrorex.shouxiner.imnew.PushEvent.GroupChatMessage";
    public static final String ACTION_MSG_PUBLISH_CHAT = "com.ixrorex.shouxiner.imnew.PushEvent.PublishChatMessage";
    public static final String ACTION_MSG_PRIVATE_CHAT = "com.ixrorex.shouxiner.imnew.PushEvent.PrivateChatMessage";
    public static final String EXTRA_DATA = "extra_data";

    public static final String ACTION_MSG_UPDATE_UI = "com.ixrorex.shouxiner.imnew.PushEvent.UpdateUI";
    public static final String ACTION_MSG_UPDATE_TAB_NEW_COUNT = "com.ixrorex.shouxiner.imnew.PushEvent.UpdateTabNewCount";

    public static void sendPushEvent(String action, Serializable serializable) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Every action uses the same EXTRA_DATA key, so receivers tell events apart only by their
        // action.
        intent.putExtra(PushEvent.EXTRA_DATA, serializable);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }
}
