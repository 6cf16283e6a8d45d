// Stand-in for aSmack's SmackAndroid (not served: Smack 4.0 on Maven Central has no such class): only the members the app calls.
package org.jivesoftware.smack;

import android.content.Context;

/**
 * On Android, aSmack needed this call once before the first connection. Smack 4.0 on the JVM
 * works without it, so init only keeps the context.
 */
public class SmackAndroid {
    private static SmackAndroid sInstance;

    private final Context mContext;

    private SmackAndroid(Context context) {
        mContext = context;
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            sInstance = new SmackAndroid(context != null ? context.getApplicationContext() : null);
        }
        return sInstance;
    }
}
