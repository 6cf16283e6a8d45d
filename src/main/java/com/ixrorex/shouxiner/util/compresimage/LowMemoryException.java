package com.ixrorex.shouxiner.util.compresimage;

/**
 * 内存不足，无法处理图片
 */
public class LowMemoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public LowMemoryException(String message) {
		super(message);
	}

	public LowMemoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
