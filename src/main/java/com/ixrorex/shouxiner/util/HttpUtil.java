package com.ixrorex.shouxiner.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * 请求一次地址，返回响应的状态码；请求失败时返回 -1（不能在主线程调用）
	 */
	public static int getRespStatus(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
