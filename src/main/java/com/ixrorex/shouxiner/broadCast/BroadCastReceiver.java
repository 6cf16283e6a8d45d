/*
 * Concrete BroadcastReceiver whose onReceive does nothing, so anonymous subclasses can call super
 * safely.
 */
package com.ixrorex.shouxiner.broadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
