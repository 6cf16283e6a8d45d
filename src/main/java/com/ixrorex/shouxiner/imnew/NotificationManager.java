/*
 * Gates the app's notifications on an enabled flag that changes only through a local broadcast.
 * setNotifyEnable sends the new state, and the receiver registered by initialize writes it into
 * the shared static field, so initialize must run before any toggle takes effect. Until then the
 * flag stays enabled. Generic, chat and service notifications also require the app to be in the
 * background, while the shouxiner notification checks only the flag.
 */
package com.ixrorex.shouxiner.imnew;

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

    // 弹出新消息通知
    private static final String BROADCAST_ACTION_NOTIFY = "com.ixrorex.shouxiner.imnew.NotificationManager.notify";
    private static final String EXTRA_STATE = "state";

    /**
     * 1 means enabled and any other value means disabled; it starts enabled.
     */
    private static int mState = 1;

    private static BroadcastReceiver mNotifyReceiver;

    public static void setNotifyEnable(Context context, boolean enable) {
        Intent i = new Intent(BROADCAST_ACTION_NOTIFY);
        i.putExtra(EXTRA_STATE, (enable ? 1 : 0));
        // The state is not written here; it changes only when a registered NotifyReceiver handles
        // this broadcast.
        BroadcastUtil.getLocalBroadcastInstance(context).sendBroadcast(i);
    }

    public static void initialize(Context context) {
        // 注册广播
        LocalBroadcastManager lbm = BroadcastUtil.getLocalBroadcastInstance(context);
        try {
            // Unregistering the previous receiver first keeps repeated initialize calls from
            // leaving several receivers on the same action.
            if (mNotifyReceiver != null) {
                lbm.unregisterReceiver(mNotifyReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNotifyReceiver = new NotifyReceiver();
        lbm.registerReceiver(mNotifyReceiver, new IntentFilter(BROADCAST_ACTION_NOTIFY));
    }

    public static boolean isEnabledNotify() {
        return mState == 1;
    }

    public static void notifyNewMessage(int id, String text) {
        Context context = App.getAppContext();
        // 如果当前在后台，就弹出通知
        if (isEnabledNotify() && AppRunState.isBackground(context)) {
            NotificationUtil.notify(id, null, text);
        }
    }

    public static void notifyChatNewMessage(int id, String account, String name, String avatar, String msg) {
        Context context = App.getAppContext();
        // 如果当前在后台，就弹出通知
        if (isEnabledNotify() && AppRunState.isBackground(context)) {
            NotificationUtil.notify(id, null, account, name, avatar, msg);
        }
    }

    public static void notifyServiceNewMessage(int id, String account, long time, String name, String msg) {
        Context context = App.getAppContext();
        // 如果当前在后台，就弹出通知
        if (isEnabledNotify() && AppRunState.isBackground(context)) {
            NotificationUtil.notify(id, null, account, time, name, msg);
        }
    }

    public static void notifyShouxinerMessage(String title, String msg) {
        if (isEnabledNotify()) {
            // Uses the fixed id 1 and does not check whether the app is in the background.
            NotificationUtil.notifyShouxiner(1, null, title, msg);
        }
    }

    private static class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that lacks the extra falls back to 1, which re-enables notifications.
            mState = intent.getIntExtra(EXTRA_STATE, 1);
        }
    }
}
