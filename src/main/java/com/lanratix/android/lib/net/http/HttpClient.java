/*
 * Sends GET, JSON-body and form requests through the kevinsawicki HttpRequest library, downloads
 * files, and uploads one file as multipart/form-data over HttpURLConnection. Each request first
 * gets common headers from initHeaders or initHeaders_WithPHPSessionID, which add cookies read
 * from App. connect then opens the connection with up to three attempts, and getResult parses the
 * body into a Result subtype and saves cookies back to App. HTTP, business and exception outcomes
 * go to the caller's HttpErrorHandler, and the non-upload methods turn a RuntimeException into a
 * null or false return.
 */
package com.lanratix.android.lib.net.http;

import android.os.Build;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonSyntaxException;
import com.lanratix.android.lib.JsonUtils;
import com.ixrorex.common.CoderHelper;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.App;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP 客户端
 */
public class HttpClient
{
	public final static String TAG = HttpClient.class.getSimpleName();

	public final static String FAILURE = "0";

	public final static String SUCCESS = "1";

	/**
	 * User-Agent sent on every request: "FX Android " followed by the OS release string when the
	 * platform supplies one.
	 */
	private final static String USER_ANGET;

	private static final int CONNECT_TIMEOUT = 10000;// 连接超时
	private static final int READ_TIMEOUT = 30000;// 读取超时
	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * This is the total number of attempts in connect, not the number of extra retries after the
	 * first.
	 */
	private static final int RETY_TIMES = 3;
	
	static
	{
		String str = "FX Android ";
		if (Build.VERSION.RELEASE != null)
		{
			str += Build.VERSION.RELEASE;
		}

		USER_ANGET = str;
	}

	/**
	 * Shorthand for a GET with no query parameters, parsed into the base Result type.
	 */
	public static Result get(String url, HttpErrorHandler httpErrorHandler)
	{
		return get(url, null, Result.class, httpErrorHandler);
	}

	public static <T extends Result> T get(String url, Class<T> type, HttpErrorHandler httpErrorHandler)
	{
		return get(url, null, type, httpErrorHandler);
	}

	public static <T extends Result> T get(String url, Map<String, Object> paramsMap, Class<T> type,
			HttpErrorHandler httpErrorHandler)
	{
		T t = null;
		try
		{
			// The true flag makes HttpRequest URL-encode the query it builds from paramsMap and
			// appends to url.
			HttpRequest request = initHeaders(HttpRequest.get(url, paramsMap, true));

			connect(request);

			t = getResult(request, type, httpErrorHandler);
		} catch (RuntimeException e)
		{
			httpErrorHandler.handleException(url, e);
		}

		return t;
	}

	public static Result post(String url, Object paramsObject, HttpErrorHandler httpErrorHandler)
	{
		return post(url, paramsObject, Result.class, httpErrorHandler);
	}

	/**
	 * Sends paramsObject as a JSON body and returns null for every failure, including the non-200,
	 * empty and unparsable responses that getResult turns into null.
	 */
	public static <T extends Result> T post(String url, Object paramsObject, Class<T> type,
			HttpErrorHandler httpErrorHandler)
	{
		while (true)
		{
			try
			{
				HttpRequest request = initHeaders(HttpRequest.post(url)).contentType("application/json");

				// A String is taken to be JSON already and is sent unchanged, while any other
				// object is serialized by JsonUtils.
				String json = (paramsObject instanceof String) ? (String) paramsObject : JsonUtils.toJson(paramsObject);
				
				request.send(json);

				connect(request);

				T t = getResult(request, type, httpErrorHandler);

				return t;
			} catch (RuntimeException e)
			{
				httpErrorHandler.handleException(url, e);
			}

			return null;
		}
	}

	/**
	 * Same flow as get, but map is sent as a URL-encoded form body, and the SUID and PHPSESSID
	 * cookies are added when SUID is set.
	 */
	public static <T extends Result> T postForm(String url, Map<?, ?> map, Class<T> type,
			HttpErrorHandler httpErrorHandler)
	{
		T t = null;
		try
		{
			HttpRequest request = initHeaders(HttpRequest.post(url)).form(map);

			connect(request);

			t = getResult(request, type, httpErrorHandler);
		} catch (RuntimeException e)
		{
			httpErrorHandler.handleException(url, e);
		}

		return t;
	}
	
	/**
	 * Differs from postForm only in its headers: the Cookie header carries PHPSESSID alone,
	 * whether or not SUID is set.
	 */
	public static <T extends Result> T postForm_SessionId(String url, Map<?, ?> map, Class<T> type,
			HttpErrorHandler httpErrorHandler)
	{
		T t = null;
		try
		{
			HttpRequest request = initHeaders_WithPHPSessionID(HttpRequest.post(url)).form(map);

			connect(request);

			t = getResult(request, type, httpErrorHandler);
		} catch (RuntimeException e)
		{
			httpErrorHandler.handleException(url, e);
		}

		return t;
	}

	/**
	 * Streams the response straight into destinationFile with no JSON parsing and no cookie
	 * saving, and returns true only when the status is 200.
	 */
	public static boolean downloadFile(String url, File destinationFile, HttpErrorHandler httpErrorHandler)
	{
		boolean b = false;
		try
		{
			HttpRequest request = initHeaders(HttpRequest.get(url));

			connect(request);

			if (!request.ok())
			{
				httpErrorHandler.handleHttpError(request.url().toString(), request.code());
			} else
			{
				request.receive(destinationFile);
				b = true;
			}
		} catch (RuntimeException e)
		{
			httpErrorHandler.handleException(url, e);
		}

		return b;
	}

	/**
	 * Opens the connection early so that network failures surface before any body is read. Trace:
	 * failures at i = 0 and i = 1 log a warning and loop again, while a failure at i = 2 makes i +
	 * 1 equal RETY_TIMES and is rethrown inside a RuntimeException for the public method's catch
	 * block.
	 */
	private static void connect(HttpRequest request)
	{
		HttpURLConnection conn = request.getConnection();

		int i = 0;

		while (i < RETY_TIMES)
		{
			try
			{
				// conn.connect()方法不会读取HTTP请求的返回数据，因此也不会产生任何开销,但可以提前发现链接上的问题
				conn.connect();
				break;
			} catch (IOException e)
			{
				Log.w(TAG, "Connect to " + request.url() + " failed. times: " + i);

				if (i + 1 == RETY_TIMES)
					throw new RuntimeException(e);

				i++;
			}
		}

	}

	/**
	 * Returns null for a non-200 status (after handleHttpError), an empty body, or a body that is
	 * not valid JSON for type. A parsed result with a nonzero errno is still returned after
	 * handleBussinessError, so the caller receives both the object and the report.
	 */
	private static <T extends com.lanratix.bean.Result> T getResult(HttpRequest request, Class<T> type,
			HttpErrorHandler httpErrorHandler) throws com.github.kevinsawicki.http.HttpRequest.HttpRequestException
	{
		T t = null;

		if (!request.ok())
		{
			httpErrorHandler.handleHttpError(request.url().toString(), request.code());
		} else if (request.isBodyEmpty())
		{
			Log.d(TAG, "URL: " + request.url() + " Response is empty.");
		} else
		{
			String body = request.body();
			Log.d(TAG, "URL: " + request.url() + " Response: " + body);

			try
			{
				t = JsonUtils.fromJson(body, type);
			} catch (JsonSyntaxException e)
			{
				Log.e(TAG, e.getMessage(), e);
			}

			Result r = t;
			if (r != null && r.errno != 0)
			{
				httpErrorHandler.handleBussinessError(request.url().toString(), r.errno);
			}
			
			// Only responses with a non-empty 200 body reach App.saveCookie, so error and empty
			// responses do not update stored cookies.
			App.saveCookie(request);
		}

		return t;
	}

	/**
	 * 请求加头，有SUID时带上SUID和PHPSESSID Cookie
	 */
	private static HttpRequest initHeaders(HttpRequest request)
	{
		// SUID alone decides whether a Cookie header is added, and when it is, the PHPSESSID value
		// from App is appended as is. Both branches use a 10 s connect timeout and a 30 s read
		// timeout.
		if (App.getCookie("SUID") != null && !App.getCookie("SUID").equals(""))
			return request.acceptJson().acceptGzipEncoding().uncompress(true).header("LANG", "zh_CN")
					.userAgent(USER_ANGET).connectTimeout(CONNECT_TIMEOUT).readTimeout(READ_TIMEOUT)
					.header("Cookie", "SUID=" + App.getCookie("SUID") + ";" + "PHPSESSID=" + App.getCookie("PHPSESSID"));
		else
			return request.acceptJson().acceptGzipEncoding().uncompress(true).header("LANG", "zh_CN")
					.userAgent(USER_ANGET).connectTimeout(CONNECT_TIMEOUT).readTimeout(READ_TIMEOUT);
	}

	/**
	 * 请求加头，有PHPSESSID时带上PHPSESSID Cookie
	 */
	private static HttpRequest initHeaders_WithPHPSessionID(HttpRequest request)
	{
		// Same headers as initHeaders, except that the Cookie header both depends on PHPSESSID and
		// carries only PHPSESSID.
		if (App.getCookie("PHPSESSID") != null && !App.getCookie("PHPSESSID").equals(""))
			return request.acceptJson().acceptGzipEncoding().uncompress(true).header("LANG", "zh_CN")
					.userAgent(USER_ANGET).connectTimeout(CONNECT_TIMEOUT).readTimeout(READ_TIMEOUT)
					.header("Cookie", "PHPSESSID=" + App.getCookie("PHPSESSID"));
		else
			return request.acceptJson().acceptGzipEncoding().uncompress(true).header("LANG", "zh_CN")
					.userAgent(USER_ANGET).connectTimeout(CONNECT_TIMEOUT).readTimeout(READ_TIMEOUT);
	}

	/**
	 * 10 * 10000000 = 100,000,000 ms, about 27.8 hours. The upload methods use it for both the
	 * connect and read timeouts in place of the 10 s and 30 s request defaults.
	 */
	private final static int TIME_OUT = 10 * 10000000; // 超时时间
	
	/**
	 * Shape of the upload response: data holds string pairs from the server's JSON and error holds
	 * its message, next to the fields inherited from Result.
	 */
	public static class UploadResult extends Result
	{
		public Map<String, String> data;
		public String error;
	}

	/**
	 * 直接通过HTTP协议提交数据到服务器,实现如下面表单提交功能： 
	 * 
	 * <FORM METHOD=POST ACTION="http://upload.example/fileload/test.do"
	 * enctype="multipart/form-data"> 
	 *     <INPUT TYPE="text" NAME="FORM_FIELD">
	 *     <INPUT TYPE="file" NAME="FILE_1"> 
	 * </FORM>
	 * 
	 * result.data.get("path") --> /uploads/201211232341508905836.jpg
	 * result.data.get("url") --> http://files.example/uploads/201211232341508905836.jpg
	 * result.error --> 错误信息
	 * 
	 * Android客户端带文件的表单提交需要服务器端的表单数据解析功能的支持
	 * 
	 * @param file 上传的文件名称
	 * @param RequestURL 上传路径和参数
	 */
	public static UploadResult uploadFileWithResult(File file, String RequestURL)
	{
		// A random UUID is not expected to occur inside the file bytes, which lets it mark the
		// part boundaries.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream is = null;
		BufferedReader reader = null;
		try
		{
			URL url = new URL(RequestURL);
			// HttpRequest is used here only to obtain a connection that already carries the
			// PHPSESSID headers. Everything after this is plain HttpURLConnection, and these
			// setters must run before getOutputStream opens the connection.
			conn = initHeaders_WithPHPSessionID(HttpRequest.post(url)).getConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			// With a null file nothing is written or read, and the method falls through to return
			// null.
			if (file != null)
			{
				/**
				 * 当文件不为空，把文件包装并且上传
				 */
				OutputStream outputSteam = conn.getOutputStream();
				dos = new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"Filedata\"; filename=\"" + file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1)
				{
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write(LINE_END.getBytes());
				// The closing delimiter is the boundary with "--" on both sides. The whole body is
				// --B CRLF, two part headers, a blank line, the file bytes, CRLF, then --B-- CRLF.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应的流
				 */
				int res = conn.getResponseCode();
				Log.e(TAG, "response code:" + res);
				// Only a 200 response is read. Any other code is logged above and leads to return
				// null.
				if (res == 200)
				{

					InputStream inputStream = conn.getInputStream();

					reader = new BufferedReader(new InputStreamReader(inputStream));

					String sCurrentLine = "";
					StringBuffer sTotalString = new StringBuffer();

					while ((sCurrentLine = reader.readLine()) != null)
					{

						// Blank lines are dropped and the remaining lines are trimmed and joined
						// without separators, so JSON spread over several lines parses as one
						// string.
						if (sCurrentLine.length() > 0)
						{
							sTotalString.append(sCurrentLine.trim());
						}
					}

					Log.e(TAG, "response body:" + sTotalString.toString());
					UploadResult result = null;
					try
					{
						result = JsonUtils.fromJson((sTotalString.toString()), UploadResult.class);
					} catch (JsonSyntaxException e1)
					{

						Log.e(TAG, e1.getMessage(), e1);
					}
					// A null result here means the body was empty or could not be parsed, and in
					// both cases the method falls through to return null.
					if (result != null)
					{
						return result;
					}

				}
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			// Runs on every exit, including the early return. Streams that were never opened are
			// passed to CoderHelper.close as null.
			CoderHelper.close(reader);
			CoderHelper.close(is);
			CoderHelper.close(dos);
			if (conn != null)
				conn.disconnect();
		}

		// Reached for a null file, a non-200 status, an unparsable body, or a caught
		// MalformedURLException or IOException. The stack trace is printed and no handler is told.
		return null;
	}
	
	/**
	 * 带SUID Cookie的文件上传请求
	 */
	public static UploadResult uploadFileWithResult_SUID(File file, String RequestURL)
	{
		// Same multipart upload as uploadFileWithResult, except that headers come from
		// initHeaders, so the SUID and PHPSESSID cookie pair is sent when SUID is set.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型

		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream is = null;
		BufferedReader reader = null;
		try
		{
			URL url = new URL(RequestURL);
			conn = initHeaders(HttpRequest.post(url)).getConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			if (file != null)
			{
				/**
				 * 当文件不为空，把文件包装并且上传
				 */
				OutputStream outputSteam = conn.getOutputStream();
				dos = new DataOutputStream(outputSteam);
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"Filedata\"; filename=\"" + file.getName() + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1)
				{
					dos.write(bytes, 0, len);
				}
				is.close();
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应的流
				 */
				int res = conn.getResponseCode();
				Log.e(TAG, "response code:" + res);
				if (res == 200)
				{

					InputStream inputStream = conn.getInputStream();

					reader = new BufferedReader(new InputStreamReader(inputStream));

					String sCurrentLine = "";
					StringBuffer sTotalString = new StringBuffer();

					while ((sCurrentLine = reader.readLine()) != null)
					{

						if (sCurrentLine.length() > 0)
						{
							sTotalString.append(sCurrentLine.trim());
						}
					}

					Log.e(TAG, "response body:" + sTotalString.toString());
					UploadResult result = null;
					try
					{
						result = JsonUtils.fromJson((sTotalString.toString()), UploadResult.class);
					} catch (JsonSyntaxException e1)
					{

						Log.e(TAG, e1.getMessage(), e1);
					}
					if (result != null)
					{
						return result;
					}

				}
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			CoderHelper.close(reader);
			CoderHelper.close(is);
			CoderHelper.close(dos);
			if (conn != null)
				conn.disconnect();
		}

		// Returns null in the same cases as uploadFileWithResult.
		return null;
	}
	
}
