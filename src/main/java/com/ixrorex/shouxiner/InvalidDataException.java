package com.ixrorex.shouxiner;

/**
 * 接口返回了无法解析的数据，cause 为原始的 VolleyError。
 */
public class InvalidDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
