/*
 * Wraps a fluent HTTP request library so calls share one header set: Chinese locale, the device
 * user agent and a uss cookie from the app session, with gzip accepted and decompressed; all but
 * downloadFile also send a JSON content type. get and post read the whole response as UTF-8 text,
 * and the typed post parses that text from JSON. downloadFile streams the response into a file.
 * getPostRequest returns the request after writing its body, and getGetRequest before sending, so
 * callers can read or adjust them.
 */
package com.lanratix.shouxinparent.http;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.JsonUtils;
import com.lanratix.shouxinparent.App;
import com.lanratix.util.DeviceInfoManager;

import java.io.File;

public class HttpUtils {
	public static final String CHARSET = "UTF-8";
	public static final String CONTENT_TYPE = "application/json";
	
	public static String post(String url, String content) {
		// Writes content as the request body, then blocks until the full response is read as
		// UTF-8.
		return getPostRequest(url, content).body(CHARSET);
	}

	public static String get(String url) {
		return HttpRequest.get(url)
				.header("LANG", "zh_CN")
				.header("Content-Type", CONTENT_TYPE)
				.header("User-Agent", DeviceInfoManager.getUserAgent())
				.header("Cookie", "uss="+ App.getUss())
				.acceptGzipEncoding()
				.uncompress(true)
				.body(CHARSET);
	}
	
	public static HttpRequest getPostRequest(String url, String content) {
		return HttpRequest.post(url)
				.header("LANG", "zh_CN")
				.header("Content-Type", CONTENT_TYPE)
				.header("User-Agent", DeviceInfoManager.getUserAgent())
				.header("Cookie", "uss="+App.getUss())
				.acceptGzipEncoding()
				.uncompress(true)
				.send(content);
	}
	
	public static int logout() {
		 int code;
		try {
			code = HttpRequest.get("https://passport.service.example/logout")
					.header("LANG", "zh_CN")
					.header("Content-Type", CONTENT_TYPE)
					.header("User-Agent", DeviceInfoManager.getUserAgent())
					.header("Cookie", "uss="+App.getUss())
					.acceptGzipEncoding()
					.uncompress(true)
					.code();
		} catch (Exception e) {
			// Any failure, including network errors, is reported as status 500 instead of
			// propagating.
			code = 500;
			e.printStackTrace();
		}
		 return code;
	}
	
	
	public static <T> T post(String url, String content, Class<T> clazz) {
		String json = post(url, content);
		return JsonUtils.fromJson(json, clazz);
	}
	
	public static void downloadFile(String url, String path) {
		File output = new File(path);
		HttpRequest.get(url)
			.header("LANG", "zh_CN")
			.header("User-Agent", DeviceInfoManager.getUserAgent())
			.header("Cookie", "uss="+App.getUss())
			.acceptGzipEncoding()
			.uncompress(true)
			.receive(output);
	}
	public static HttpRequest getGetRequest(String uri) {
		return HttpRequest.get(uri)
				.header("LANG", "zh_CN")
				.header("Content-Type", CONTENT_TYPE)
				.header("User-Agent", DeviceInfoManager.getUserAgent())
				.header("Cookie", "uss="+App.getUss())
				.acceptGzipEncoding()
				.uncompress(true);
				
	}
	
}
