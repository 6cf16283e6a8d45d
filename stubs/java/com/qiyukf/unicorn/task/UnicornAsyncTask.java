// Stand-in for the Qiyu (Unicorn) customer-service SDK (not served): only the members the app calls.
package com.qiyukf.unicorn.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * doInBackground runs on the single worker thread named by path (tasks of one path run in order),
 * onPostExecute then gets its result on the main thread.
 */
public abstract class UnicornAsyncTask {
	private static final Map<String, ExecutorService> executors = new HashMap<>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected final Context context;
	private final String path;

	public UnicornAsyncTask(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	public final void execute(Void... params) {
		executor(path).execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
	}

	private static synchronized ExecutorService executor(String path) {
		ExecutorService executor = executors.get(path);
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
			executors.put(path, executor);
		}
		return executor;
	}
}
