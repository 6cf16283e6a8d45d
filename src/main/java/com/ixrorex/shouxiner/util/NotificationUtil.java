/*
 * Builds and posts status-bar notifications through one lazily fetched NotificationManager. The
 * four notify variants produce the same kind of notification: the app title, the body text, a
 * ticker that falls back to the body, a small icon, a green light and auto-cancel. They differ
 * only in what a tap opens: MessageActivity for a chat keyed by chat id, MessageActivity for a
 * service chat keyed by uid, or MainActivity carrying a scheme URI. Sound and vibration follow
 * AppConfig flags that are read on every call. The ID passed in decides replacement: posting again
 * with the same ID replaces the earlier notification, and cancelNotification removes it.
 */
package com.ixrorex.shouxiner.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.MessageActivity;
import com.ixrorex.shouxiner.model.User;

import java.io.File;

public class NotificationUtil {
    /**
     * Notification IDs passed as nDicatorID; each kind keeps a single slot, so a newer
     * notification of the same kind replaces the older one.
     */
    public static final int NOTIFY_ID_NEW_MESSAGE = 1;
    public static final int NOTIFY_ID_NEW_COMMENT = 2;
    public static final int NOTIFY_ID_NEW_ZAN = 3;
    public static final int NOTIFY_ID_NEW_RECOMMEND = 4;
    public static final int NOTIFY_ID_NEW_TCREATE = 5;
    public static final int NOTIFY_ID_NEW_SHOUXINER_MESSAGE = 6;

    public static final String EXTRA_NOTIFY_TICKER_TEXT = "extra_ticker_text";
    public static final String EXTRA_NOTIFY_BODY_TEXT = "extra_body_text";
    public static final String EXTRA_NOTIFY_MSG_COUNT = "extra_messsage_count";
    /**
     * The key is this class's fully qualified name, and its value (NOTIFICATION_TAG or
     * NOTIFICATION_SX_SCHEME_TAG) tells the opened activity which kind of notification launched
     * it.
     */
    public static final String EXTRA_CLASS_NAME = NotificationUtil.class.getName();
    public static final String EXTRA_SCHEME_URI = "extra_scheme_uri";

    public static final int NOTIFICATION_TAG = 10;//MESSGAGE
    public static final int NOTIFICATION_SX_SCHEME_TAG = 20;

    private static Uri soundUri;
    /**
     * Created on first use by getNotificationManager and shared by every post and cancel.
     */
    private static NotificationManager notificationManager;

    /**
     * This variant has no chat context, so a tap opens MessageActivity with empty chat id, title
     * and type.
     */
    public static void notify(int nDicatorID, String tickerText, String strBody) {
        Context context = App.getAppContext();
        // The flags are read on each call, so a settings change applies to the next notification
        // without any reset.
        Boolean soundOn = AppConfig.getInstance().getAlerting();
        Boolean vibrateOn = AppConfig.getInstance().getVibrate();

        String strTitle = context.getString(R.string.view_title);
        // A null ticker falls back to the body text.
        String strTickerText = tickerText != null ? tickerText : strBody;
        long when = System.currentTimeMillis();

        PendingIntent contentIntent = getIntent(context, "", "", "");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(strTitle)
                .setContentText(strBody)
                .setTicker(strTickerText)
                .setSmallIcon(R.drawable.ic_im_not_parent)
                .setWhen(when)
                .setAutoCancel(true)
                .setLights(0xff00ff00, 2000, 500)
                .setContentIntent(contentIntent)
        ;

        // Only DEFAULT_SOUND is ever put in the defaults, so lights and vibration come solely from
        // the explicit setters; with sound off the defaults are 0.
        int defaults = 0;
        if (soundOn) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        builder.setDefaults(defaults);
        if (vibrateOn) {
            // Vibration pattern: wait 0 ms, then vibrate for 500 ms, once.
            builder.setVibrate(new long[]{0, 500});
        }
        Notification notification = builder.build();

        // Posting under an ID that is already showing updates that notification in place.
        getNotificationManager().notify(nDicatorID, notification);
    }

    /**
     * Chat variant: the tap target carries this chat's id, title and type, and its request code
     * comes from the chat id.
     */
    public static void notify(int nDicatorID, String tickerText, String strBody,
                              String chatid, String title, String chat_type) {
        Context context = App.getAppContext();
        Boolean soundOn = AppConfig.getInstance().getAlerting();
        Boolean vibrateOn = AppConfig.getInstance().getVibrate();

        String strTitle = context.getString(R.string.view_title);
        String strTickerText = tickerText != null ? tickerText : strBody;
        long when = System.currentTimeMillis();
        PendingIntent contentIntent = getIntent(context, chatid, title, chat_type);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(strTitle)
                .setContentText(strBody)
                .setTicker(strTickerText)
                .setSmallIcon(R.drawable.ic_im_not_parent)
                .setWhen(when)
                .setAutoCancel(true)
                .setLights(0xff00ff00, 2000, 500)
                .setContentIntent(contentIntent);

        int defaults = 0;
        if (soundOn) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        builder.setDefaults(defaults);
        if (vibrateOn) {
            builder.setVibrate(new long[]{0, 500});
        }
        Notification notification = builder.build();

        getNotificationManager().notify(nDicatorID, notification);
    }

    /**
     * Service-chat variant: the tap target carries a User built from uid, name and icon, and
     * chat_type "1".
     */
    public static void notify(int nDicatorID, String tickerText, String strBody,
                              long uid, String name, String icon) {
        Context context = App.getAppContext();
        Boolean soundOn = AppConfig.getInstance().getAlerting();
        Boolean vibrateOn = AppConfig.getInstance().getVibrate();

        String strTitle = context.getString(R.string.view_title);
        String strTickerText = tickerText != null ? tickerText : strBody;
        long when = System.currentTimeMillis();

        PendingIntent contentIntent = getServiceIntent(context, uid, name, icon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(strTitle)
                .setContentText(strBody)
                .setTicker(strTickerText)
                .setSmallIcon(R.drawable.ic_im_not_parent)
                .setWhen(when)
                .setAutoCancel(true)
                .setLights(0xff00ff00, 2000, 500)
                .setContentIntent(contentIntent)
        ;

        int defaults = 0;
        if (soundOn) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        builder.setDefaults(defaults);
        if (vibrateOn) {
            builder.setVibrate(new long[]{0, 500});
        }
        Notification notification = builder.build();

        getNotificationManager().notify(nDicatorID, notification);
    }

    /**
     * A tap opens MainActivity with schemeUri under EXTRA_SCHEME_URI instead of a chat screen.
     */
    public static void notifyShouxiner(int nDicatorID, String tickerText, String strBody, String schemeUri) {
        Context context = App.getAppContext();
        Boolean soundOn = AppConfig.getInstance().getAlerting();
        Boolean vibrateOn = AppConfig.getInstance().getVibrate();

        String strTitle = context.getString(R.string.view_title);
        String strTickerText = tickerText != null ? tickerText : strBody;
        long when = System.currentTimeMillis();

        PendingIntent contentIntent = getSXIntent(context, schemeUri);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(strTitle)
                .setContentText(strBody)
                .setTicker(strTickerText)
                .setSmallIcon(R.drawable.ic_im_not_parent)
                .setWhen(when)
                .setAutoCancel(true)
                .setLights(0xff00ff00, 2000, 500)
                .setContentIntent(contentIntent)
        ;

        int defaults = 0;
        if (soundOn) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        builder.setDefaults(defaults);
        if (vibrateOn) {
            builder.setVibrate(new long[]{0, 500});
        }
        Notification notification = builder.build();

        getNotificationManager().notify(nDicatorID, notification);
    }

    /**
     * Resolves notification.mp3 in the app's private files directory once and caches the Uri for
     * later calls.
     */
    private static Uri getSound() {
        if (soundUri == null) {
            File file = App.getAppContext().getFileStreamPath("notification.mp3");
            if (file != null) {
                soundUri = Uri.parse(file.getAbsolutePath());
            }
        }
        return soundUri;
    }

    private static NotificationManager getNotificationManager() {
        if (null == notificationManager) {
            notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Removes only the notification posted under this ID.
     */
    public static void cancelNotification(int nDicatorID) {
        getNotificationManager().cancel(nDicatorID);
    }

    public static void cancelAllNotification() {
        getNotificationManager().cancelAll();
    }

    /**
     * All PendingIntents use FLAG_UPDATE_CURRENT. Chat intents use a request code derived from
     * chatid, service chat intents the uid; the others use request code 0. Intents for the same
     * activity compare equal regardless of extras, so with the same request code each new
     * notification overwrites the extras behind older ones for that activity.
     */
    private static PendingIntent getIntent(Context context, String chatid, String title, String chat_type) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, NOTIFICATION_TAG);
        intent.putExtra("chatid", chatid);
        intent.putExtra("chat_title", title);
        intent.putExtra("chat_type", chat_type);
        // String.valueOf turns a null chat id into "null" before hashing, so hashCode is never
        // called on null; different chats usually get different request codes and therefore
        // separate PendingIntents.
        PendingIntent pIntent = PendingIntent.getActivity(context, String.valueOf(chatid).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }

    private static PendingIntent getServiceIntent(Context context, long uid, String name, String icon) {
        User user = new User();
        user.uid = uid;
        user.userName = name;
        user.icon = icon;
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, NOTIFICATION_TAG);
        intent.putExtra("ServiceListData", user);
        intent.putExtra("chat_type", "1");
        // The cast keeps the low 32 bits of the uid; for example, uid 4294967297 (2^32 + 1) gives
        // request code 1.
        PendingIntent pIntent = PendingIntent.getActivity(context, (int) uid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }

    private static PendingIntent getSXIntent(Context context, String schemeUri) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_CLASS_NAME, NOTIFICATION_SX_SCHEME_TAG);
        intent.putExtra(EXTRA_SCHEME_URI, schemeUri);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }
}
