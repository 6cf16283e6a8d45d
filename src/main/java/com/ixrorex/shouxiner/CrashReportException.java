package com.ixrorex.shouxiner;

/**
 * 提交给崩溃报告(CrashReport.postCatchedException)的异常，附带说明文字。
 */
public class CrashReportException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CrashReportException(String message) {
		super(message);
	}

	public CrashReportException(Throwable cause) {
		super(cause);
	}

	public CrashReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
