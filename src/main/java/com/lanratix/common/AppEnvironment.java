/*
 * Holds process-wide environment values: the application context, the platform API level and the
 * screen size. init fills them once the ApplicationBase instance exists. Until then the fields
 * keep their defaults and getContext returns null.
 */
package com.lanratix.common;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * App环境信息
 */
public class AppEnvironment {
    private static Context context = null;

    public static int API_LEVEL = 3;

    public static int ScreenHeight = 480;

    public static int ScreenWidth = 320;

    public static void init() {
        context = ApplicationBase.getInstance().getApplicationContext();

        try {
            // SDK_INT is read by reflection; if that fails, the default of 3 remains.
            Field api_level = Build.VERSION.class.getField("SDK_INT");
            API_LEVEL = api_level.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        ScreenHeight = wm.getDefaultDisplay().getHeight();
        ScreenWidth = wm.getDefaultDisplay().getWidth();

        // Sizes are stored portrait-style with height never below width, so a 1920x1080 reading
        // becomes height 1920, width 1080.
        if (ScreenHeight < ScreenWidth) {
            int temp = ScreenHeight;
            ScreenHeight = ScreenWidth;
            ScreenWidth = temp;
        }
    }

    public static Context getContext() {
        return context;
    }
}
