package com.ixrorex.common;

/**
 * Base for the process-wide uncaught exception handler. Subclasses decide in handleException;
 * an exception they do not handle goes on to the handler that was the default before.
 */
public abstract class UncaughtExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	protected UncaughtExceptionHandlerImpl() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(thread, ex) && mDefaultHandler != null && mDefaultHandler != this)
			mDefaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * @return true when the exception was handled and must not reach the previous handler
	 */
	protected abstract boolean handleException(Thread thread, Throwable ex);
}
