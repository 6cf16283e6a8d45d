/*
 * Static helpers for click throttling, network checks, audio-duration text and a network-error
 * notice.
 */
package com.lanratix.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lanratix.shouxinparent.R;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
    /**
     * Static and shared by every caller, so one accepted tap throttles checks from all screens.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        // Only accepted clicks update the stamp, so taps at 0, 600 and 1200 ms give false, true,
        // false.
        lastClickTime = time;
        return false;
    }

    public static boolean getNetworkStatus(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isAvailable() && info.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Only an Integer src is formatted; any other type, null included, returns def. With "ss",
     * values under 1000 give "1" and values from 60000 give "60". With "mm:ss", 30000 and above is
     * capped at "00:30".
     */
    public static String fmtAudioDurationFromMillSeconds(Object src, String def, String format) {
        if (TextUtils.isEmpty(format)) {
            format = "mm:ss";
        }
        String s = def;
        if (src instanceof Integer) {
            int duration = ((Integer) src).intValue();
            if (format.equals("ss")) {
                if (duration < 1000) {
                    return "1";
                } else if (duration >= 60000) {
                    return "60";
                }
            } else if (format.equals("mm:ss")) {
                if (duration >= 30000) {
                    return "00:30";
                }
            }
            Date date = new Date(duration);
            SimpleDateFormat sf = new SimpleDateFormat(format);
            s = sf.format(date);
            // Drops a leading zero from numeric output, so 4500 ms in "ss" formats as "04" and
            // becomes "4". Text like "00:12" fails to parse and is kept as is.
            try {
                int conert = Integer.parseInt(s);
                s = String.valueOf(conert);
            } catch (Exception e) {
            }
        }
        return s;
    }

    public static boolean noConnectionAndShowCrouton(Activity activity) {
        if (!getNetworkStatus(activity)) {
            // Returns true after showing the alert, so callers can stop early.
            Crouton.makeText(activity, R.string.network_error, Style.ALERT).show();
            return true;
        } else {
            return false;
        }
    }
}
