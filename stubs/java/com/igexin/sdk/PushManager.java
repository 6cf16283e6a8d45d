// Stand-in for the Getui push SDK (not served): only the members the app calls.
// No push service runs here: initialize() only records that the app asked for it.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";
    private static PushManager sInstance;

    private Context mContext;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    private PushManager() {
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
        Log.i(TAG, "Getui push is not available in this build; initialize() ignored");
    }
}
