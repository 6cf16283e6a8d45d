package com.ixrorex.shouxiner;

/**
 * 网络错误，cause 为原始的 VolleyError。
 */
public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
