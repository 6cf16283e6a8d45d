/*
 * Subclass of UncaughtExceptionHandlerImpl whose handleException writes one debug log line and
 * returns true for any thread and throwable.
 */
package com.ixrorex.shouxiner;

import android.util.Log;

import com.ixrorex.common.UncaughtExceptionHandlerImpl;

public class ExceptionHandler extends UncaughtExceptionHandlerImpl {

	@Override
	protected boolean handleException(Thread thread, Throwable ex) {
		Log.d("Frank", "捕获了异常！");
		//如果我们自己手动处理了,就返回true
		return true;
	}

}
