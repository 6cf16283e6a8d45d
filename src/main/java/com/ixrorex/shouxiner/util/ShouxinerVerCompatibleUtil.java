/*
 * Looks up another package's launch intent and starts it, returning true only when startActivity
 * returns without throwing, and false when no launch intent exists or starting fails.
 */
package com.ixrorex.shouxiner.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class ShouxinerVerCompatibleUtil {

    // 若已安装新版应用则启动它，并提示卸载当前版本
    public static boolean checkAndStartNewVersion(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (null == intent)
            return false;
        try {
            context.startActivity(intent);
            // The toast is shown only after the new app was started.
            Toast.makeText(context,"当前版本应用已废弃请卸载，已自动帮您启动了新版应用。", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
