package com.lanratix.shouxinparent.http;

import android.content.Context;
import android.util.Log;

import com.lanratix.shouxinparent.httpmsg.interfaces.HttpPostUploadEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IM 消息走 HTTP 时用的请求：字符串实体的 POST（发消息）或 multipart 的 POST（上传附件），同步执行
 */
public class FxHttpMsgRequest {
	private static final String TAG = "FxHttpMsgRequest";
	private static final String BOUNDARY = "----FxHttpMsgBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	private final Context mContext;
	private final String mUrl;
	private final int mSeq;
	private final boolean mMultipart;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private String mEntity;
	private String mContentType;
	private String mCharset = "UTF-8";
	private List<HttpPostUploadEntity> mPostFiles = new ArrayList<HttpPostUploadEntity>();
	private int mTimeoutSecs = 30;

	private FxHttpMsgRequest(Context context, String url, boolean multipart, int seq) {
		mContext = context;
		mUrl = url;
		mMultipart = multipart;
		mSeq = seq;
	}

	public static class FxRequestFactory {

		/**
		 * gzip 为 true 时请求压缩的响应（本客户端不用）
		 */
		public static FxHttpMsgRequest createMultipartPostRequest(Context context, String url, boolean gzip, int seq) {
			return new FxHttpMsgRequest(context, url, true, seq);
		}

		public static FxHttpMsgRequest createPostStringEntityRequest(Context context, String url, boolean gzip, int seq,
				String entity, String contentType, String charset) {
			FxHttpMsgRequest req = new FxHttpMsgRequest(context, url, false, seq);
			req.mEntity = entity;
			req.mContentType = contentType;
			if (charset != null) {
				req.mCharset = charset;
			}
			return req;
		}
	}

	/**
	 * 同步执行的结果：状态码、响应文本和服务器下发的 token 头
	 */
	public static class FxHttpMsgResponse {
		private final FxHttpMsgRequest mRequest;
		private int mResponseCode = -1;
		private String mResponseText;
		private String mToken;
		private Exception mException;

		FxHttpMsgResponse(FxHttpMsgRequest request) {
			mRequest = request;
		}

		public FxHttpMsgRequest getRequest() {
			return mRequest;
		}

		public boolean wasSuccess() {
			return mException == null && mResponseCode >= 200 && mResponseCode < 300;
		}

		public int getResponseCode() {
			return mResponseCode;
		}

		public String getResponseText() {
			return mResponseText;
		}

		public String getToken() {
			return mToken;
		}

		public Exception getException() {
			return mException;
		}
	}

	public int getSeq() {
		return mSeq;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public void setPostFiles(ArrayList<HttpPostUploadEntity> files) {
		mPostFiles = files;
	}

	public void setTimeoutSecs(int secs) {
		mTimeoutSecs = secs;
	}

	public FxHttpMsgResponse executeInSync() {
		FxHttpMsgResponse response = new FxHttpMsgResponse(this);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(mTimeoutSecs * 1000);
			conn.setReadTimeout(mTimeoutSecs * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			for (Map.Entry<String, String> header : mHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (mMultipart) {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				OutputStream out = conn.getOutputStream();
				for (HttpPostUploadEntity file : mPostFiles) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(file.getParamName())
							.append("\"; filename=\"").append(file.getPostFileName()).append("\"").append(LINE_END);
					sb.append("Content-Type: ").append(file.getContentType()).append(LINE_END).append(LINE_END);
					out.write(sb.toString().getBytes(mCharset));
					InputStream in = file.getInputStream();
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes(mCharset));
				}
				out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes(mCharset));
				out.close();
			} else {
				if (mContentType != null && conn.getRequestProperty("Content-Type") == null) {
					conn.setRequestProperty("Content-Type", mContentType + "; charset=" + mCharset);
				}
				OutputStream out = conn.getOutputStream();
				if (mEntity != null) {
					out.write(mEntity.getBytes(mCharset));
				}
				out.close();
			}
			response.mResponseCode = conn.getResponseCode();
			response.mToken = conn.getHeaderField("token");
			InputStream in = response.mResponseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try {
					copy(in, body);
				} finally {
					in.close();
				}
				response.mResponseText = body.toString(mCharset);
			}
		} catch (IOException e) {
			Log.e(TAG, "request " + mUrl + " failed", e);
			response.mException = e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
