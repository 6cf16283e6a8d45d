package com.lanratix.common;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共用的线程池（按需建线程）
 */
public class CachedThreadPool {
	private static CachedThreadPool sInstance;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized CachedThreadPool getInstance() {
		if (sInstance == null) {
			sInstance = new CachedThreadPool();
		}
		return sInstance;
	}

	public <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> task, Params... params) {
		task.executeOnExecutor(mExecutor, params);
	}

	public void execute(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
