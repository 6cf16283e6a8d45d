/*
 * Application subclass that publishes itself as a static singleton, initializes AppEnvironment and
 * caches display metrics for density and width lookups. Subclasses must override getAppName.
 */
package com.lanratix.common;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ApplicationBase extends Application {
    private static final String TAG = ApplicationBase.class.getName();

    private DisplayMetrics mMetrics;
    private static ApplicationBase mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppEnvironment.init, because init reads the context through getInstance.
        mInstance = this;
        AppEnvironment.init();
        initMetrics();
    }

    public static ApplicationBase getInstance() {
        return mInstance;
    }

    private void initMetrics() {
        mMetrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);
    }

    public float getDensity() {
        return mMetrics.density;
    }

    /**
     * Raw pixel width from the cached metrics, not swapped to portrait as in AppEnvironment; needs
     * onCreate to have run.
     */
    public static int getScreenWidth() {
        DisplayMetrics metrics = ApplicationBase.getInstance().mMetrics;
        return metrics.widthPixels;
    }

    /**
     * 应用名
     */
    public String getAppName() {
        throw new RuntimeException("请重写此方法");
    }
}
