package com.lanratix.android.lib.net.http;

/**
 * HttpClient reports failures through these callbacks instead of throwing to callers.
 */
public interface HttpErrorHandler
{

	/**
	 * 处理错误
	 * @param URL,
	 * @param statusCode 网络请求的错误码
	 */
	void handleHttpError(String URL, int statusCode);

	/**
	 *业务级错误 
	 * 
	 * @param URL,
	 * @param errno,业务级错误码
	 */
	void handleBussinessError(String URL, int errno);

	void handleException(String URL, Throwable e);
}
