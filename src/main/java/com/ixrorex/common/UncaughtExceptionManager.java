/*
 * Installs the given handler as the default for uncaught exceptions on every thread.
 */
package com.ixrorex.common;

public class UncaughtExceptionManager {

	public static void init(UncaughtExceptionHandlerImpl eh){
		Thread.setDefaultUncaughtExceptionHandler(eh);
	}
}
