/*
 * Any broadcast this receiver gets restarts NettyPushService unless the user has stopped it.
 */
package com.ixrorex.shouxiner.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播后尝试恢复NettyPushService
 */
public class PreventKillBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NettyPushService.resume(context);
    }
}
