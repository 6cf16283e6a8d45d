/*
 * Relays the push service's message-sent broadcast to the app. It records the outcome on the
 * message as local status 1 or 2, writes that status to the one-to-one or group message table, and
 * then sends a local broadcast carrying the success flag, sid and session id. The local broadcast
 * goes out whether the database write succeeds or fails, so listeners learn the outcome even on a
 * write error.
 */
package com.ixrorex.shouxiner.recriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.imnew.model.ChatMessage;
import com.ixrorex.shouxiner.util.BroadcastUtil;

public class SendMsgReceiver extends BroadcastReceiver {
    private static final String TAG = "Netty: " + SendMsgReceiver.class.getSimpleName();

    /**
     * Action and extras of the local broadcast, which is sent after the status write completes.
     */
    public static final String ACTION_SEND_MSG_FINISHED = "com.ixrorex.shouxiner.receiver.SendMsgReceiver.action.send_msg_finished";
    public static final String EXTRA_SUCCESS = "com.ixrorex.shouxiner.receiver.SendMsgReceiver.extra.success";
    public static final String EXTRA_SID = "com.ixrorex.shouxiner.receiver.SendMsgReceiver.extra.sid";
    public static final String EXTRA_SESSION_ID = "com.ixrorex.shouxiner.receiver.SendMsgReceiver.extra.sessionid";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.ixrorex.shouxiner.service.NettyPushService.action.send_msg_finished".equals(intent.getAction())) {
            // A missing success extra counts as a failure.
            boolean success = intent.getBooleanExtra("com.ixrorex.shouxiner.service.NettyPushService.extra.success", false);
            ChatMessage message = (ChatMessage) intent.getSerializableExtra("com.ixrorex.shouxiner.service.NettyPushService.extra.message");
            // Without a message there is no sid to update, so nothing is broadcast.
            if (message != null) {
                final Intent finishedIntent = new Intent(ACTION_SEND_MSG_FINISHED);
                finishedIntent.putExtra(EXTRA_SUCCESS, success);
                finishedIntent.putExtra(EXTRA_SID, message.sid);
                // The message's recipient id (to) is what gets reported as the session id.
                finishedIntent.putExtra(EXTRA_SESSION_ID, message.to);

                // 1: 发送成功, 2: 发送失败
                if (success) {
                    message.localStats = 1;
                } else {
                    message.localStats = 2;
                }

                updateChatMessageAndSendEvent(message, finishedIntent);
            }
        }
    }

    private void updateChatMessageAndSendEvent( ChatMessage message, final Intent intent) {
        // Both callbacks send the same intent, so receivers must read EXTRA_SUCCESS to learn the
        // outcome.
        AsyncCallbackWrapper<Void> callback = new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errInfo) {
                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
            }
        };

        // 1: 单聊, 2: 群聊
        if (message.target == 1) {
            // For a target other than 1 or 2, neither update runs, the callback never fires and no
            // local broadcast is sent.
            UserDbService.getCurrentUserInstance().updateUMSGStats(message.sid,
                    message.localStats, callback);
        } else if (message.target == 2) {
            UserDbService.getCurrentUserInstance().updateGMSGStats(message.sid,
                    message.localStats, callback);
        }
    }
}
