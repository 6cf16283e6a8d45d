/*
 * Posts and cancels status-bar notifications for new messages, built from extras carried by the
 * Intent that the notification later opens. Each call re-reads the ring and vibrate settings and
 * picks sound and vibration defaults from them. When ringing is on, it then either sets a sound
 * file from app storage or falls back to default sound plus vibration. The notification manager
 * and sound Uri are looked up once and cached in static fields.
 */
package com.lanratix.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;

import java.io.File;

public class NotificationUtil {

	public static final String EXTRA_NOTIFY_MSG_COUNT = "extra_messsage_count";
	public static final String EXTRA_NOTIFY_BODY_TEXT = "extra_body_text";
	public static final String EXTRA_NOTIFY_TICKER_TEXT = "extra_ticker_text";

	/**
	 * These ids serve both as the notify id and as the PendingIntent request code in
	 * notifyNewMessage, so posting again with the same id replaces the earlier notification.
	 */
	public static final int NOTIFY_ID_NEW_MESSAGE = 1;
	public static final int NOTIFY_ID_NEW_COMMENT = 2;
	public static final int NOTIFY_ID_NEW_ZAN = 3;
	public static final int NOTIFY_ID_NEW_RECOMMEND = 4;
	public static final int NOTIFY_ID_NEW_TCREATE = 5;

	private static NotificationManager notificationManager;
	private static Uri soundUri;
	private static SharedPreferences preferences;
	/**
	 * Overwritten from preferences on every notifyNewMessage call, so these initial values never
	 * affect a posted notification.
	 */
	private static boolean isRing = true;
	private static boolean isVibrate = true;

	public static void notifyNewMessage(Intent intent, int id) {
		if (intent != null) {
			int msgCont = intent.getIntExtra(EXTRA_NOTIFY_MSG_COUNT, 0);
			Context ctx = App.getInstance().getApplicationContext();

			// Read on every call so a settings change applies to the next notification; both flags
			// default to false when unset.
			preferences = ctx.getSharedPreferences("LOCAL_SETTINGS", Context.MODE_PRIVATE);
			isRing = preferences.getBoolean("Ring", false);
			isVibrate = preferences.getBoolean("Vibrate", false);

			String title = ctx.getString(R.string.receive_new_msg_title);
			String body = intent.getStringExtra(EXTRA_NOTIFY_BODY_TEXT);
			String ticker = intent.getStringExtra(EXTRA_NOTIFY_TICKER_TEXT);
			// A missing ticker extra falls back to the body text.
			if (ticker == null) {
				ticker = body;
			}

			long when = System.currentTimeMillis();

			// With FLAG_UPDATE_CURRENT and the same request code, an existing pending intent keeps
			// its identity but takes this intent's extras.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = null;
			// The four blocks cover every ring/vibrate combination exactly once, so builder is
			// never left null; they differ only in setDefaults. For example, ring true and vibrate
			// false gives DEFAULT_SOUND alone.
			if (isRing && isVibrate) {
				builder = new NotificationCompat.Builder(ctx)
						.setContentTitle(title)
						.setContentText(body)
						.setTicker(ticker)
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
						.setLights(Color.GREEN, 2000, 500)
						.setSmallIcon(R.drawable.ic_im_not).setWhen(when)
						.setAutoCancel(true).setNumber(msgCont)
						.setContentIntent(contentIntent);
			}
			if (!isRing && !isVibrate) {
				builder = new NotificationCompat.Builder(ctx)
						.setContentTitle(title)
						.setContentText(body)
						.setTicker(ticker)
						.setLights(Color.GREEN, 2000, 500)
						.setSmallIcon(R.drawable.ic_im_not).setWhen(when)
						.setAutoCancel(true).setNumber(msgCont)
						.setContentIntent(contentIntent);
			}
			if (isRing && !isVibrate) {
				builder = new NotificationCompat.Builder(ctx)
						.setContentTitle(title)
						.setContentText(body)
						.setTicker(ticker)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setLights(Color.GREEN, 2000, 500)
						.setSmallIcon(R.drawable.ic_im_not).setWhen(when)
						.setAutoCancel(true).setNumber(msgCont)
						.setContentIntent(contentIntent);
			}
			if (!isRing && isVibrate) {
				builder = new NotificationCompat.Builder(ctx)
						.setContentTitle(title)
						.setContentText(body)
						.setTicker(ticker)
						.setDefaults(Notification.DEFAULT_VIBRATE)
						.setLights(Color.GREEN, 2000, 500)
						.setSmallIcon(R.drawable.ic_im_not).setWhen(when)
						.setAutoCancel(true).setNumber(msgCont)
						.setContentIntent(contentIntent);
			}

			Uri soundUri = getSound();
			// If ringing and no sound Uri resolved, the defaults are replaced with sound plus
			// vibrate, so vibration turns on even when the vibrate setting is false.
			if (isRing && soundUri == null) {
				builder.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE);
			} else if (isRing) {
				builder.setSound(soundUri);
			}
			getNotificationManager().notify(id, builder.build());
		}
	}

	/**
	 * Resolves to the app-private "notification.mp3" path and caches it after the first non-null
	 * result; whether the file exists is not checked.
	 */
	private static Uri getSound() {
		if (soundUri == null) {
			Context ctx = App.getInstance().getApplicationContext();
			File file = ctx.getFileStreamPath("notification.mp3");
			if (file != null)
				soundUri = Uri.parse(file.getAbsolutePath());
		}
		return soundUri;
	}

	/**
	 * Looked up from the application context on first use and cached afterwards.
	 */
	private static NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) App.getInstance()
					.getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	public static void cancelNotification(int id) {
		getNotificationManager().cancel(id);
	}
}
