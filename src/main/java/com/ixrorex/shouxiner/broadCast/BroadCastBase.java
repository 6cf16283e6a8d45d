/*
 * Keeps one process-wide map from each listener to the local broadcast receiver created for it. A
 * subclass's register call wraps the listener in a receiver that passes each intent's action to
 * that subclass's onReceive. Unregistering looks the listener up, detaches its receiver from the
 * local broadcast instance and drops the entry, after which the same listener may register again.
 */
package com.ixrorex.shouxiner.broadCast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrorex.shouxiner.util.BroadcastUtil;

import java.util.HashMap;

public abstract class BroadCastBase {
    /**
     * Static, so every subclass shares it; lookups use the listener's equals and hashCode.
     */
    private static HashMap<ReceiverListener, BroadCastReceiver> mMap = new HashMap<ReceiverListener, BroadCastReceiver>();

    protected static void register(final BroadCastBase base, final ReceiverListener inter,
                                   IntentFilter intentFilter) {
        // A listener holds at most one receiver; registering it again before unregistering throws.
        if (mMap.get(inter) != null) {
            throw new RuntimeException(inter.getClass().getName() + " 已经注册过了");
        }

        BroadCastReceiver receiver = new BroadCastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // Intents with no action are dropped before reaching the subclass.
                if (intent == null || intent.getAction() == null) return;

                base.onReceive(intent.getAction(), inter, intent);
            }
        };

        mMap.put(inter, receiver);

        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(receiver, intentFilter);
    }

    /**
     * Does nothing for a listener that was never registered or is already removed; unRegister
     * behaves identically.
     */
    public static void unRegisterLocal(ReceiverListener inter) {
        BroadCastReceiver receiver = mMap.get(inter);
        if (receiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(receiver);
            mMap.remove(inter);
        }
    }

    public static void unRegister(ReceiverListener inter) {
        BroadCastReceiver receiver = mMap.get(inter);
        if (receiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(receiver);
            mMap.remove(inter);
        }
    }

    protected abstract void onReceive(String action, ReceiverListener inter, Intent intent);
}
