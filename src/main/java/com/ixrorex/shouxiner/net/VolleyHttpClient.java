package com.ixrorex.shouxiner.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有请求队列使用的 HttpStack：基于 HttpURLConnection，带 User-Agent、公共请求头和 Cookie。
 * 实现了 IOuterWriteRequest 的请求直接把请求体写到连接的输出流。
 */
public class VolleyHttpClient implements HttpStack {
	private static final String HEADER_CONTENT_TYPE = "Content-Type";

	private final Map<String, String> mHeaders = new HashMap<String, String>();
	private CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	private String mUserAgent;
	private String mLastModified;

	public CookieStore getCookieStore() {
		return mCookieManager.getCookieStore();
	}

	public void setCookieStore(CookieStore cookieStore) {
		mCookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
	}

	public void clearCookieStore() {
		getCookieStore().removeAll();
	}

	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}

	/**
	 * 每个请求都带的请求头；value 为 null 时去掉
	 */
	public void setHeader(String key, String value) {
		synchronized (mHeaders) {
			if (value == null)
				mHeaders.remove(key);
			else
				mHeaders.put(key, value);
		}
	}

	/**
	 * 作为 If-Modified-Since 请求头发送；null 时不发送
	 */
	public void setLastModified(String value) {
		mLastModified = value;
	}

	@Override
	public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		String url = request.getUrl();
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		int timeoutMs = request.getTimeoutMs();
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setUseCaches(false);
		connection.setDoInput(true);

		if (mUserAgent != null)
			connection.setRequestProperty("User-Agent", mUserAgent);
		synchronized (mHeaders) {
			for (Map.Entry<String, String> h : mHeaders.entrySet())
				connection.setRequestProperty(h.getKey(), h.getValue());
		}
		if (mLastModified != null)
			connection.setRequestProperty("If-Modified-Since", mLastModified);
		for (Map.Entry<String, String> h : request.getHeaders().entrySet())
			connection.setRequestProperty(h.getKey(), h.getValue());
		if (additionalHeaders != null) {
			for (Map.Entry<String, String> h : additionalHeaders.entrySet())
				connection.setRequestProperty(h.getKey(), h.getValue());
		}

		CookieManager cookieManager = mCookieManager;
		Map<String, List<String>> cookieHeaders = cookieManager.get(uri, connection.getRequestProperties());
		for (Map.Entry<String, List<String>> entry : cookieHeaders.entrySet()) {
			for (String value : entry.getValue())
				connection.addRequestProperty(entry.getKey(), value);
		}

		writeBody(connection, request);

		int responseCode = connection.getResponseCode();
		if (responseCode == -1)
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		cookieManager.put(uri, connection.getHeaderFields());

		ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
		StatusLine responseStatus = new BasicStatusLine(protocolVersion, responseCode, connection.getResponseMessage());
		BasicHttpResponse response = new BasicHttpResponse(responseStatus);
		if (request.getMethod() != Request.Method.HEAD && responseCode != HttpURLConnection.HTTP_NO_CONTENT
				&& responseCode != HttpURLConnection.HTTP_NOT_MODIFIED && !(100 <= responseCode && responseCode < 200))
			response.setEntity(entityFromConnection(connection));
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
				Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
				response.addHeader(h);
			}
		}
		return response;
	}

	private static void writeBody(HttpURLConnection connection, Request<?> request) throws IOException, AuthFailureError {
		switch (request.getMethod()) {
			case Request.Method.GET:
			case Request.Method.DEPRECATED_GET_OR_POST:
				if (request.getMethod() == Request.Method.GET || request.getPostBody() == null) {
					connection.setRequestMethod("GET");
					return;
				}
				connection.setRequestMethod("POST");
				writeBytes(connection, request.getPostBodyContentType(), request.getPostBody());
				return;
			case Request.Method.DELETE:
				connection.setRequestMethod("DELETE");
				return;
			case Request.Method.HEAD:
				connection.setRequestMethod("HEAD");
				return;
			case Request.Method.OPTIONS:
				connection.setRequestMethod("OPTIONS");
				return;
			case Request.Method.TRACE:
				connection.setRequestMethod("TRACE");
				return;
			case Request.Method.PUT:
				connection.setRequestMethod("PUT");
				break;
			case Request.Method.PATCH:
				connection.setRequestMethod("PATCH");
				break;
			default:
				connection.setRequestMethod("POST");
				break;
		}

		if (request instanceof IOuterWriteRequest) {
			connection.setDoOutput(true);
			String contentType = request.getBodyContentType();
			if (contentType != null)
				connection.addRequestProperty(HEADER_CONTENT_TYPE, contentType);
			OutputStream out = connection.getOutputStream();
			try {
				((IOuterWriteRequest) request).writeToStream(out);
				out.flush();
			} finally {
				out.close();
			}
		} else {
			writeBytes(connection, request.getBodyContentType(), request.getBody());
		}
	}

	private static void writeBytes(HttpURLConnection connection, String contentType, byte[] body) throws IOException {
		if (body == null)
			return;
		connection.setDoOutput(true);
		if (contentType != null)
			connection.addRequestProperty(HEADER_CONTENT_TYPE, contentType);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body);
			out.flush();
		} finally {
			out.close();
		}
	}

	private static HttpEntity entityFromConnection(HttpURLConnection connection) {
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream inputStream;
		try {
			inputStream = connection.getInputStream();
		} catch (IOException ioe) {
			inputStream = connection.getErrorStream();
		}
		entity.setContent(inputStream);
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		entity.setContentType(connection.getContentType());
		return entity;
	}
}
