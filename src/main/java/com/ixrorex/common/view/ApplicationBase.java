/*
 * Keeps a static reference to the Application, set in onCreate, and a static Handler, so other
 * code can reach the app context and post work to that Handler's thread.
 */
package com.ixrorex.common.view;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class ApplicationBase extends Application {
	private static final String TAG = "com.ixrorex.common.view.ApplicationBase";

	// 实例
	private static ApplicationBase mInstance = null;
	// Handler
	private static Handler mHandler = new Handler();

	/**
	 * 获取Application
	 */
	public static ApplicationBase getInstance() {
		// Null until onCreate has run.
		return mInstance;
	}

	public static Context getAppContext() {
		return getInstance().getApplicationContext();
	}

	public static void runOnMainThread(Runnable runnable) {
		mHandler.post(runnable);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
}
