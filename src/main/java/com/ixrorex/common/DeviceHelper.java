/*
 * Device and network queries through the application context: the active network type, whether
 * Wi-Fi or mobile data is connected, the telephony device id, and a one-second click debounce.
 */
package com.ixrorex.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class DeviceHelper {

	/**
	 * 返回网络连接类型 -1： 表示没有网络连接 否则参考ConnectivityManager.TYPE_MOBILE
	 */
	public static int getActiveNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) Environment
				.getAppContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		// Stays -1 when there is no active, connected network, or when reading it raises a
		// SecurityException.
		int type = -1;
		try {

			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnected())
				type = info.getType();
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
		return type;
	}

	private static long lastClickTime;
	/**
	 * Returns true for any call within 1000 ms of the last accepted one; rejected calls do not
	 * move lastClickTime, so calls at 0, 600 and 1100 ms give false, true, false. The timestamp is
	 * shared static state across all callers.
	 */
	public static boolean isFastDoubleClick() {   
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;   
	    if (timeD < 1000) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	}

	public static boolean networkConnected() {
		int i = getActiveNetworkType();
		// Connected networks of any other type count as not connected here.
		return i == ConnectivityManager.TYPE_WIFI
				|| i == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean wifiConnected() {
		int i = getActiveNetworkType();
		return i == ConnectivityManager.TYPE_WIFI;

	}

	 public static String getDeviceId(){  
	        // Stays "Unknow" only if the lookup throws; a null from getDeviceId is returned as is.
	        String deviceId = "Unknow";  
	        try{  
	            TelephonyManager telephonyManager = (TelephonyManager) Environment.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);  
	            deviceId = telephonyManager.getDeviceId();  
	        }catch(Throwable throwable){  
	             
	        }  
	        return deviceId;  
	    }  
}
