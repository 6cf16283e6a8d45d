package com.ixrorex.shouxiner.view.photo;

import android.annotation.TargetApi;
import android.view.View;

/**
 * SDK16
 * @ClassName: SDK16 
 */
@TargetApi(16)
public class SDK16 {
    
    /**
     * Posts the runnable to run on the next animation frame
     * @param view
     * @param runnable
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        // View.postOnAnimation exists only from API 16, so callers must check the version first.
        view.postOnAnimation(runnable);
    }
}
