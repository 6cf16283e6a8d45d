package com.ixrorex.shouxiner.threading;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共用的线程池（按需创建线程，空闲的线程会被回收）
 */
public class CachedThreadPool {
	private static CachedThreadPool mInstance;

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized CachedThreadPool getInstance() {
		if (mInstance == null)
			mInstance = new CachedThreadPool();
		return mInstance;
	}

	public Executor getExecutor() {
		return mExecutor;
	}

	public void execute(Runnable runnable) {
		mExecutor.execute(runnable);
	}

	/**
	 * 在这个线程池上执行 AsyncTask
	 */
	@SafeVarargs
	public final <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> task, Params... params) {
		task.executeOnExecutor(mExecutor, params);
	}
}
