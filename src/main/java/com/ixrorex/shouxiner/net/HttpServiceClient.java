/*
 * Base class for API clients that send JSON requests through a Volley RequestQueue backed by a
 * disk cache. Subclasses call getJsonObjectAsync: a null body gives a GET, and any other body
 * gives a POST whose content type and bytes depend on the body's type. parseNetworkResponse turns
 * responses into a JSONObject, which goes first to the request's callback and then to static
 * global listeners that every instance shares. On error, if the callback leaves ErrorInfo
 * unhandled, the instance's IErrorListener receives an InvalidDataException or a NetworkException
 * on the main thread.
 */
package com.ixrorex.shouxiner.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.ixrorex.common.CoderHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.net.WebFormData;
import com.ixrorex.common.view.ApplicationBase;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.IErrorListener;
import com.ixrorex.shouxiner.InvalidDataException;
import com.ixrorex.shouxiner.NetworkException;
import com.ixrorex.shouxiner.util.JavaUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieStore;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpServiceClient {

	private static final String TAG = HttpServiceClient.class.getName();
	/**
	 * Static, so every client instance notifies the same listeners.
	 */
	private static List<GlobalCallbackListener> mGlobalListener = new ArrayList<GlobalCallbackListener>();
	IErrorListener mErrorListener;
	/**
	 * Defaults to the VolleyHttpClient from HttpStackFactory, which the cookie and header methods
	 * below cast to or check for.
	 */
	HttpStack mHttpClient;
	RequestQueue mQueue;

	protected HttpServiceClient() {
		this((HttpStack) null);
	}

	protected HttpServiceClient(HttpStack httpClient) {
		this.mHttpClient = httpClient;

		if (this.mHttpClient == null)
			this.mHttpClient = HttpStackFactory.newInstance();

		// Each instance builds and starts its own queue over its stack.
		mQueue = RequestQueueFactory.newCacheRequestQueue(mHttpClient);
	}

	public static void addCallbackListener(GlobalCallbackListener listener) {
		mGlobalListener.add(listener);
	}

	/**
	 * Removes one occurrence; a listener that was never registered is ignored.
	 */
	public static void removeCallbackListener(GlobalCallbackListener listener) {
		int idx = mGlobalListener.indexOf(listener);
		if (idx >= 0) {
			mGlobalListener.remove(listener);
		}
	}

	public CookieStore getCookieStore() {
		// Requires mHttpClient to be a VolleyHttpClient, otherwise the cast throws
		// ClassCastException. setHeader and setLastModified instead do nothing for other stacks.
		return ((VolleyHttpClient) mHttpClient).getCookieStore();
	}

	public void setCookieStore(CookieStore value) {
		((VolleyHttpClient) mHttpClient).setCookieStore(value);
	}

	public void setHeader(String key, String value) {
		if (mHttpClient instanceof VolleyHttpClient) {
			((VolleyHttpClient) mHttpClient).setHeader(key, value);
		}
	}

	public void setLastModified(String value) {
		if (mHttpClient instanceof VolleyHttpClient) {
			((VolleyHttpClient) mHttpClient).setLastModified(value);
		}
	}

	public void clearCookieStore() {
		((VolleyHttpClient) mHttpClient).clearCookieStore();
	}

	public void setErrorListener(IErrorListener listener) {
		this.mErrorListener = listener;
	}

	/**
	 * The listener runs on the main thread; with no listener set, the exception is dropped.
	 */
	private void raiseErrorListener(final Exception ex) {
		if (mErrorListener != null) {
			ApplicationBase.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					mErrorListener.onError(ex);
				}
			});
		}
	}

	/**
	 * A parse failure carries the raw body, which is posted to crash reporting before the listener
	 * gets an InvalidDataException. Any other Volley error becomes a NetworkException whose
	 * message falls back to the class name, e.g. a TimeoutError without a message gives
	 * "TimeoutError".
	 */
	private void raiseErrorListenerByVolley(VolleyError e) {
		if (e instanceof ParseErrorEx) {
			String jsonString = ((ParseErrorEx) e).jsonString;
			CrashReport.postCatchedException(new CrashReportException(
					jsonString, e));

			raiseErrorListener(new InvalidDataException("接口返回无效数据", e));
		} else {
			String errorMessage = e.getMessage();

			if (TextUtils.isEmpty(errorMessage))
				errorMessage = e.getClass().getSimpleName();

			raiseErrorListener(new NetworkException("网络错误："
					+ errorMessage, e));
		}
	}

	protected String getUrlEncoderString(String value) {
		return getUrlEncoderString(value, "utf-8");
	}

	protected String getUrlEncoderString(String value, String charset) {
		try {
			// URLEncoder uses form encoding, so a space becomes '+'. An unknown charset is
			// rethrown unchecked.
			return URLEncoder.encode(value, charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	protected Request<JSONObject> getJsonObjectAsync(String url,
			IAsyncCallback<JSONObject> callback) {
		// The (Object) cast selects the general overload, and the null body makes this a GET.
		return getJsonObjectAsync(url, (Object) null, callback);
	}

	protected Request<JSONObject> getJsonObjectAsync(String url,
			Object postParams, IAsyncCallback<JSONObject> callback) {
		JSONObjectRequest request = new JSONObjectRequest(this, url,
				postParams, callback);
		// Stored in the queue's DiskBasedCache under the cache headers that parseNetworkResponse
		// extracts.
		request.setShouldCache(true);

		mQueue.add(request);

		// Returned so the caller can cancel the queued request.
		return request;
	}

	protected Request<JSONObject> getJsonObjectAsync(String url,
			Map<String, String> postParams, IAsyncCallback<JSONObject> callback) {
		return getJsonObjectAsync(url, (Object) postParams, callback);
	}

	protected Request<JSONObject> getJsonObjectAsync(String url, File file,
			IAsyncCallback<JSONObject> callback) {
		return getJsonObjectAsync(url, (Object) file, callback);
	}

	protected Request<JSONObject> getJsonObjectAsync(String url, WebFormData data,
			IAsyncCallback<JSONObject> callback) {
		return getJsonObjectAsync(url, (Object) data, callback);
	}

	protected Request<JSONObject> getJsonObjectAsync(String url,
			byte[] postParams, IAsyncCallback<JSONObject> callback) {
		return getJsonObjectAsync(url, (Object) postParams, callback);
	}

	private void onHttpClientComplete() {
		// Called after the request's own callback has run.
		for (GlobalCallbackListener listener : mGlobalListener) {
			listener.onHttpClientComplete();
		}
	}

	private void onHttpClientError(VolleyError e) {
		for (GlobalCallbackListener listener : mGlobalListener) {
			listener.onHttpClientError(e);
		}
	}

	/**
	 * An inner class, so it reaches its outer client through HttpServiceClient.this as well as
	 * through mHttpServiceClient, which getJsonObjectAsync sets to the same client.
	 */
	class JSONObjectRequest extends Request<JSONObject> implements
			IOuterWriteRequest {

		HttpServiceClient mHttpServiceClient;
		IAsyncCallback<JSONObject> mListener;
		Object mPostParams;
		String mContentType;
		RetryPolicy mRetryPolicy;
		private boolean mIsHijackRetry = false;

		public JSONObjectRequest(HttpServiceClient httpServiceClient,
				String url, Object postParams,
				IAsyncCallback<JSONObject> listener) {
			// A non-null body of any type makes this a POST. Volley's error listener is null
			// because deliverError is overridden.
			super(postParams != null ? Method.POST : Method.GET, url, null);

			this.mHttpServiceClient = httpServiceClient;
			this.mListener = listener;
			this.mPostParams = postParams;

			// Picks the content type by body type. For any other type the request stays a POST,
			// the type is reported to crash reporting and the content type stays null.
			if (postParams != null) {
				if (postParams instanceof WebFormData) {
					this.mContentType = ((WebFormData) postParams)
							.getContentType();
				} else if (postParams instanceof File
						|| postParams instanceof byte[]) {
					// Files and byte arrays are sent as JSON bodies.
					mContentType = "application/json";
				} else if (postParams instanceof Map) {
					mPostParams = postParams;
					// Maps use Volley's default form-urlencoded content type, and getParams
					// supplies their entries to getBody.
					mContentType = super.getBodyContentType();
				} else
					CrashReport.postCatchedException(new CrashReportException(
							"不支持的POST参数类型：" + postParams.getClass().getName(),
							new RuntimeException()));
			}

			commCons();
		}

		private void commCons() {
			// The first attempt gets 120 seconds with one retry. Volley adds timeout times
			// multiplier before the retry, so the retry waits up to 240 seconds.
			setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1f));
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			// Only map bodies expose params; for other bodies this returns null, and Volley's
			// getBody then gives null.
			return mPostParams instanceof Map ? JavaUtil
					.<Map<String, String>> cast(mPostParams) : null;
		}

		@Override
		public String getBodyContentType() {
			return mContentType;
		}

		public void setBodyContentType(String bodyContentType) {
			this.mContentType = bodyContentType;
		}

		/**
		 * Writes the body according to its type: files in 4096-byte chunks, byte arrays as they
		 * are, maps as their urlencoded getBody, and form data through its own writer. A null body
		 * writes nothing. Write errors are reported to crash reporting and are not rethrown.
		 */
		@Override
		public void writeToStream(OutputStream stream) {
			if (mPostParams != null) {
				if (mPostParams instanceof File) {
					FileInputStream fis = null;

					try {
						fis = new FileInputStream((File) mPostParams);

						final byte[] buf = new byte[4096];
						int length;
						while ((length = fis.read(buf)) > 0) {
							stream.write(buf, 0, length);
						}
					} catch (IOException e) {
						CrashReport.postCatchedException(new CrashReportException(e));
					}finally{
						// Closes the file whether or not reading failed.
						CoderHelper.close(fis);
					}
				} else if (mPostParams instanceof byte[]
						|| mPostParams instanceof Map) {
					try {
						stream.write(mPostParams instanceof byte[] ? (byte[]) mPostParams
								: getBody());
					} catch (Exception e) {
						CrashReport.postCatchedException(new CrashReportException(e));
					}
				} else if (mPostParams instanceof WebFormData) {
					((WebFormData) mPostParams).writeToStream(stream);
				}
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			// The request's callback runs before the global listeners.
			mListener.onComplete(response);
			HttpServiceClient.this.onHttpClientComplete();
		}

		@Override
		public void deliverError(VolleyError error) {

			// Through isHandled the callback can claim the error; the flag is read after onError
			// returns.
			IAsyncCallback.ErrorInfo info = new IAsyncCallback.ErrorInfo(error);

			try {
				// Global listeners go first here, the reverse of deliverResponse. An exception
				// from either skips the rest of this block but is swallowed, so the check below
				// still runs.
				HttpServiceClient.this.onHttpClientError(error);
				mListener.onError(info);
			} catch (Exception e) {
				// 忽略回调函数产生的异常。
				e.printStackTrace();
			}

			// Errors that stay unhandled fall through to the client's IErrorListener.
			if (!info.isHandled)
				mHttpServiceClient.raiseErrorListenerByVolley(error);
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(
				NetworkResponse response) {
			JSONObject json = null;
			String jsonString = null;
			try {
				try {
					// Uses the charset from Content-Type, or Volley's ISO-8859-1 default when none
					// is given. An unsupported charset falls back to the platform default.
					jsonString = new String(response.data,
							HttpHeaderParser.parseCharset(response.headers));
				} catch (UnsupportedEncodingException e) {
					jsonString = new String(response.data);
				}

				// 解析数据
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();

				// 无法解析为JSON时，附带原始内容返回解析错误。
				return Response.error(new ParseErrorEx(String.format(
						"url: %s \r\n json: %s", getUrl(), jsonString), e));
			} catch (Exception e) {
				// Any other failure, such as a response with no data, becomes a plain VolleyError
				// and so is reported as a NetworkException.
				return Response.error(new VolleyError(e));
			}

			// The cache entry follows the response's cache headers.
			return Response.success(json,
					HttpHeaderParser.parseCacheHeaders(response));
		}

	}

	/**
	 * Registered statically; it receives the outcome of every request from every client instance.
	 */
	public interface GlobalCallbackListener {
		public void onHttpClientComplete();
		public void onHttpClientError(VolleyError error);
	}

	/**
	 * jsonString holds the url and raw body as formatted by parseNetworkResponse, not the body
	 * alone.
	 */
	public static class ParseErrorEx extends ParseError {

		public String jsonString;

		public ParseErrorEx(String jsonString, Throwable e) {
			super(e);
			this.jsonString = jsonString;
		}

		/**
		 * True when the raw text contains an opening html tag, as when an HTML page came back
		 * instead of JSON.
		 */
		public boolean isHtml() {
			return !TextUtils.isEmpty(jsonString)
					&& jsonString.contains("<html");
		}
	}
}
