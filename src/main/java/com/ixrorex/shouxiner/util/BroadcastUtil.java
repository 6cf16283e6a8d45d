package com.ixrorex.shouxiner.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrorex.shouxiner.App;

import java.io.Serializable;

/**
 * 应用内的本地广播
 */
public class BroadcastUtil {

	public static LocalBroadcastManager getLocalBroadcastInstance() {
		return LocalBroadcastManager.getInstance(App.getAppContext());
	}

	public static LocalBroadcastManager getLocalBroadcastInstance(Context context) {
		return LocalBroadcastManager.getInstance(context);
	}

	public static void sendLocalBroadcast(String action) {
		getLocalBroadcastInstance().sendBroadcast(new Intent(action));
	}

	public static void sendLocalBroadcast(String action, String key, int value) {
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		getLocalBroadcastInstance().sendBroadcast(intent);
	}

	public static void sendLocalBroadcast(String action, String key, Serializable value) {
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		getLocalBroadcastInstance().sendBroadcast(intent);
	}
}
