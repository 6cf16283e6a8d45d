package com.ixrorex.common.net;

import com.ixrorex.common.CoderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP download over HttpURLConnection.
 */
public class WebClient {
	private int timeout = 100000;

	public void downloadForFile(String url, File file, IProgressChanged progressChanged) throws IOException {
		downloadForFile(url, file, progressChanged, null);
	}

	/**
	 * Saves the body of a GET to file. progressChanged (may be null) gets the content length
	 * (-1 when unknown) and then the bytes written so far. With a cookie store, its cookies for
	 * the url are sent and the cookies of the response are stored in it.
	 */
	public void downloadForFile(String url, File file, IProgressChanged progressChanged, CookieStore cookieStore) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setInstanceFollowRedirects(true);

		CookieManager cookieManager = null;
		URI uri = null;
		if (cookieStore != null) {
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
			cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
			Map<String, List<String>> cookieHeaders = cookieManager.get(uri, conn.getRequestProperties());
			for (Map.Entry<String, List<String>> entry : cookieHeaders.entrySet()) {
				for (String value : entry.getValue()) {
					conn.addRequestProperty(entry.getKey(), value);
				}
			}
		}

		InputStream is = null;
		OutputStream os = null;
		try {
			int statusCode = conn.getResponseCode();
			if (cookieManager != null)
				cookieManager.put(uri, conn.getHeaderFields());
			if (statusCode < 200 || statusCode >= 300)
				throw new IOException("HTTP " + statusCode + ": " + url);

			int length = conn.getContentLength();
			if (progressChanged != null)
				progressChanged.onMaxValue(length);

			is = conn.getInputStream();
			os = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int total = 0;
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
				total += n;
				if (progressChanged != null)
					progressChanged.onValueChanged(total);
			}
			os.flush();
		} finally {
			CoderHelper.close(is);
			CoderHelper.close(os);
			conn.disconnect();
		}
	}
}
