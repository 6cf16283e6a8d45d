package com.lanratix.shouxinparent.service;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the command intents PushService reads in its CommandHandler (connect / disconnect).
 * The service is named by class name, so this class does not depend on PushService itself.
 */
public class PushCommand {
	public static final String ACTION_CONNECT = "com.lanratix.shouxinparent.xmppush.connect";
	public static final String ACTION_DISCONNECT = "com.lanratix.shouxinparent.xmppush.disconnect";
	private static final String SERVICE_CLASS = "com.lanratix.shouxinparent.service.PushService";

	public static Intent getStartConnectInent(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, SERVICE_CLASS);
		intent.setAction(ACTION_CONNECT);
		return intent;
	}

	public static Intent getDisconnectIntent(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, SERVICE_CLASS);
		intent.setAction(ACTION_DISCONNECT);
		return intent;
	}
}
