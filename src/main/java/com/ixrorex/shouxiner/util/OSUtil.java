/*
 * Process and device helpers. They tell which of the app's processes is running by comparing
 * process names against fixed names for the teacher and parent packages. getDeviceId derives and
 * persists a device ID. The class also declares native signing functions and reports the
 * foreground activity's simple class name and the current time in epoch seconds. The static
 * initializer loads nativeLib when the class is first initialized, so any use of the class, not
 * only the native methods, needs that library.
 */
package com.ixrorex.shouxiner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrorex.common.StringHelper;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.AppConfig;

import java.util.UUID;

import javax.annotation.Nullable;

public class OSUtil {
    @Nullable
    public static String getProcessName(Context context, int pid) {
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(mActivityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * Matches the main process of either package; the ":pushservice" and ":remote" suffixes
     * checked below name the secondary processes.
     */
    public static boolean isDefaultProcess(String processName) {
        return processName.equals("com.ixrorex.shouxinteacher") ||
                processName.equals("com.ixrorex.shouxinparent");
    }

    public static boolean isPushServiceProcess(String processName) {
        return processName.equals("com.ixrorex.shouxinteacher:pushservice") ||
                processName.equals("com.ixrorex.shouxinparent:pushservice");
    }

    public static boolean isLocationServiceProcess(String processName) {
        return processName.equals("com.ixrorex.shouxinteacher:remote") ||
                processName.equals("com.ixrorex.shouxinparent:remote");
    }

    /**
     * True if the main process of either package is among the running processes, whichever process
     * calls this.
     */
    public static boolean hasDefaultProcess(Context context) {
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(mActivityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.processName.equals("com.ixrorex.shouxinteacher") ||
                        appProcess.processName.equals("com.ixrorex.shouxinparent")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getDeviceId() {
        String deviceId = AppConfig.getInstance().getDeviceId();
        try {
            // A stored non-empty ID is returned as is, so the ID is computed at most once and then
            // stays stable.
            if(!TextUtils.isEmpty(deviceId)) return deviceId;

            TelephonyManager telephonyManager = (TelephonyManager)
                    App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

            // The telephony device ID and Build.SERIAL are joined into one string, which is then
            // hashed.
            deviceId = telephonyManager.getDeviceId() + Build.SERIAL;
            // MD5 失败时保留原始值
            String md5 = StringHelper.getMD5String(deviceId);
            if (md5 != null) {
                deviceId = md5;
            }
            // The result is saved right away, so the next call takes the early return above.
            AppConfig.getInstance().setDeviceId(deviceId);
            AppConfig.getInstance().save();
        }
        catch(SecurityException e) {
            e.printStackTrace();
            // 无法读取设备标识时生成随机 ID 并保存，保持后续调用一致
            deviceId = UUID.randomUUID().toString().replace("-", "");
            AppConfig.getInstance().setDeviceId(deviceId);
            AppConfig.getInstance().save();
        }
        return deviceId;
    }

    public static native String getSignNativeForMobile(String activity, String s_time, String action);

    public static native String getSignNativeForWeiXin(String appid, String noncestr, String timestamp);

    static {
        System.loadLibrary("nativeLib");
    }

    @NonNull
    public static String getRunningActivityName(){
        String runningActivity = "";
        // Returns "" when there is no App instance or no ActivityManager.
        if(App.getInstance() == null) return runningActivity;

        ActivityManager activityManager=(ActivityManager) App.getInstance().
                getSystemService(Context.ACTIVITY_SERVICE );
        if(activityManager == null) return runningActivity;

        runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        // Keeps the text after the last dot: "a.b.MainActivity" becomes "MainActivity"; a name
        // with no dot gives index 0 and is kept whole.
        runningActivity = runningActivity.substring(runningActivity.lastIndexOf(".") + 1);
        return runningActivity;
    }

    /***
     * 获取当前时间
     *
     * @return 单位：秒
     */
    @NonNull
    public static Long getCurrentTime() {
        // Integer division truncates: 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }
}
