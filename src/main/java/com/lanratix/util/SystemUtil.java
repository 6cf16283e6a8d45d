/*
 * Static helpers that read Android system state through the App singleton: network connectivity,
 * external storage state and root path, free internal storage, receiver enable state and the app
 * version. networkAvailable and isWifiEnabled both go through getNetworkInfo, which swallows every
 * failure and returns null, so callers must treat null as "no usable network".
 */
package com.lanratix.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.lanratix.common.Utility;
import com.lanratix.shouxinparent.App;

import java.io.File;
import java.net.URI;

public class SystemUtil {

	/**
	 * 判断是否有网络连接。
	 * 
	 * @return 返回true，表示连接可用；否则是断网或连接不可用。
	 */
	public static boolean networkAvailable() {
		// A null result, from a failed service lookup or no active network, makes this return
		// false before isConnected is called.
		NetworkInfo activeNetworkInfo = getNetworkInfo();
		return (activeNetworkInfo != null) && activeNetworkInfo != null
				&& activeNetworkInfo.isConnected();
	}

	/**
	 * 
	 * 获取当前网络信息
	 */
	public static NetworkInfo getNetworkInfo() {
		NetworkInfo activeNetworkInfo = null;
		try {
			// Any Throwable from the lookup is caught and ignored, so activeNetworkInfo stays null
			// instead of the error reaching callers.
			ConnectivityManager connectivity = (ConnectivityManager) App
					.getInstance().getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			activeNetworkInfo = connectivity.getActiveNetworkInfo();
		} catch (Throwable e) {

		}
		return activeNetworkInfo;
	}

	/**
	 * 判断SD卡是否可以用
	 */
	public static boolean isSdCardAvailable() {
		// Only MEDIA_MOUNTED counts as available, so a read-only mount returns false.
		String status = Environment.getExternalStorageState();
		return status != null ? status.equals(Environment.MEDIA_MOUNTED)
				: false;
	}

	/**
	 * 获取可用手机内存
	 */
	public static long getAvailableInternalMemorySize() {

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the byte count is computed without int overflow. For example,
		// 1000 free blocks of 4096 bytes give 4,096,000.
		return availableBlocks * blockSize;
	}

	/***
	 * 获取sdcard 根目录
	 * 
	 * @return root路径
	 */
	public static String getSDRootPath() {
		// URI.create throws IllegalArgumentException if the path holds characters that are illegal
		// in a URI, such as spaces.
		return URI.create(
				Environment.getExternalStorageDirectory().getAbsolutePath())
				.toString();
	}

	/**
	 * 启用或禁用广播接受者
	 */
	public static void enableBroadcastReceivers(Class<?> broadcastReceiver,
			boolean enabled) {

		PackageManager packageManager = App.getInstance()
				.getPackageManager();
		int i = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

		// DONT_KILL_APP applies the enable state without stopping the running process.
		packageManager.setComponentEnabledSetting(new ComponentName(
				App.getInstance(), broadcastReceiver), i,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * @Title: isWifiEnabled
	 * @Description: 检测当前是否已连接wifi
	 * 
	 */
	public static boolean isWifiEnabled() {
		NetworkInfo NetworkInfo = getNetworkInfo();
		if (NetworkInfo != null && NetworkInfo.isConnected()) {

			String name = NetworkInfo.getTypeName();
			// The type name must equal "WIFI" exactly; a connected mobile network returns false.
			return name.equals("WIFI");
		}
		return false;
	}
	
	/**
	 * 
	 * 获取版本号
	 */
	public static String getVersion(){
		return Utility.getPackageVersionName(App.getInstance());
	}

    //获取SD卡中的camera目录
    public static String getSDcardCameraPath(){
        // This appends "/DCIM" to the root path, so "/storage/emulated/0" becomes
        // "/storage/emulated/0/DCIM".
        return new StringBuilder(String.valueOf(getSDRootPath())).append("/DCIM").toString();
    }
}
