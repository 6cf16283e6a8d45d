package com.ixrorex.shouxiner.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

	/**
	 * 系统的定位服务（GPS 或网络定位）是否打开
	 */
	public static boolean canLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return false;
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
