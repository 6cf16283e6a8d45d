/*
 * Handles boot and shutdown broadcasts. After boot it schedules the push service's connect intent
 * through AlarmManager, and at shutdown it broadcasts the push disconnect intent.
 */
package com.lanratix.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.service.PushCommand;

public class BootReceiver extends BroadcastReceiver {
    static final String ACTION = "android.intent.action.BOOT_COMPLETED";
    static final String SHUTDOWN_ACTION = "android.intent.action.ACTION_SHUTDOWN";

    private long dellyTime = 60 * 1000;

    @Override
    public void onReceive(Context context, Intent bootIntent) {
        if (bootIntent.getAction().equals(ACTION)) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = PushCommand.getStartConnectInent(App.getInstance());
            // PendingIntent.getService, so the intent must target a service.
            PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
            // ELAPSED_REALTIME_WAKEUP measures from boot, so a trigger of 60 000 fires about one
            // minute after boot, waking the device if needed.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, dellyTime, pi);
        } else if (bootIntent.getAction().equals(SHUTDOWN_ACTION)) {
            Intent intent = PushCommand.getDisconnectIntent(App.getInstance());
            App.getInstance().sendBroadcast(intent);
        }
    }
}
