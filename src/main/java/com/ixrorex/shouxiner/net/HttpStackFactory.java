/*
 * Builds the default HTTP stack: a VolleyHttpClient whose User-Agent gives the app version, device
 * model and Android release, e.g. "shouxiner-android/<version> (<model>; <release>;)".
 */
package com.ixrorex.shouxiner.net;

import android.os.Build;

import com.android.volley.toolbox.HttpStack;
import com.ixrorex.common.Environment;

public final class HttpStackFactory {

	public static HttpStack newInstance() {
		String userAgent = String.format("shouxiner-android/%s (%s; %s;)",
				Environment.getPackageVersionName(), Build.MODEL,
				Build.VERSION.RELEASE);

		VolleyHttpClient httpClient = new VolleyHttpClient();
		httpClient.setUserAgent(userAgent);

		return httpClient;
	}
}
