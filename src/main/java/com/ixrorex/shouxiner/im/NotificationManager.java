/*
 * Shows a new-message notification only when notifications are enabled and the app is in the
 * background. The enabled flag is changed indirectly by local broadcast: setNotifyEnable sends the
 * intent and the receiver installed by initialize writes the static state. A change therefore has
 * no effect until initialize has run, and takes effect only once the broadcast is delivered.
 */
package com.ixrorex.shouxiner.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.util.AppRunState;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.NotificationUtil;

public class NotificationManager {
    private static final String BROADCAST_ACTION_NOTIFY = "com.ixrorex.shouxiner.im.NotificationManager.notify";
    private static final String EXTRA_STATE = "state";

    /**
     * 1 means enabled and 0 disabled; notifications start enabled.
     */
    private static int mState = 1;
    private static BroadcastReceiver mNotifyReceiver;

    public static void setNotifyEnable(Context context, boolean enable) {
        Intent intent = new Intent(BROADCAST_ACTION_NOTIFY);
        intent.putExtra(EXTRA_STATE, enable ? 1 : 0);
        LocalBroadcastManager broadcastManager = BroadcastUtil.getLocalBroadcastInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public static void initialize(Context context) {
        LocalBroadcastManager broadcastManager = BroadcastUtil.getLocalBroadcastInstance(context);

        // Removes the receiver from any earlier call, so repeated initialization leaves exactly
        // one active receiver.
        try {
            if (mNotifyReceiver != null) {
                broadcastManager.unregisterReceiver(mNotifyReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mNotifyReceiver = new NotifyReceiver();
        broadcastManager.registerReceiver(mNotifyReceiver, new IntentFilter(BROADCAST_ACTION_NOTIFY));
    }

    public static boolean isEnabledNotify() {
        return mState == 1;
    }

    /**
     * The unread count and text reach the notification only when both conditions hold; otherwise
     * the message is dropped without notice.
     */
    public static void notifyNewMessage(int unReadNum, String message) {
        Context context = App.getAppContext();
        if (isEnabledNotify() && AppRunState.isBackground(context)) {
            NotificationUtil.notify(unReadNum, null, message);
        }
    }

    private static class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra turns notifications back on.
            int state = intent.getIntExtra(EXTRA_STATE, 1);
            mState = state;
        }
    }
}
