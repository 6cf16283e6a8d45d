package com.ixrorex.shouxiner;

import android.content.Context;
import android.util.Log;

import com.ixrorex.common.UncaughtExceptionManager;

/**
 * 程序的全局未捕获异常处理：记录日志后交给系统默认的处理（结束进程）。
 */
public class UncaughtExceptionHandlerImpl extends com.ixrorex.common.UncaughtExceptionHandlerImpl {
	private static final String TAG = "UncaughtException";

	private static UncaughtExceptionHandlerImpl mInstance;

	private Context mContext;

	public static synchronized UncaughtExceptionHandlerImpl getInstance() {
		if (mInstance == null)
			mInstance = new UncaughtExceptionHandlerImpl();
		return mInstance;
	}

	private UncaughtExceptionHandlerImpl() {
	}

	public void init(Context context) {
		mContext = context;
		UncaughtExceptionManager.init(this);
	}

	@Override
	protected boolean handleException(Thread thread, Throwable ex) {
		Log.e(TAG, "线程 " + thread.getName() + " 发生未捕获的异常，版本：" + BuildConfig.VERSION_NAME
				+ "，进程：" + (mContext != null ? mContext.getPackageName() : ""), ex);
		return false;
	}
}
