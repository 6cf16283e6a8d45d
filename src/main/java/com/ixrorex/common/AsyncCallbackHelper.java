/*
 * Static helpers that post an IAsyncCallback's onComplete or onError to the main thread through
 * ApplicationBase.runOnMainThread, so worker-thread code can report back safely; a null callback
 * is silently ignored.
 */
package com.ixrorex.common;

import com.ixrorex.common.view.ApplicationBase;

public class AsyncCallbackHelper {
	/**
	 * 在主线程回调onComplete
	 */
	public static <T> void setOnComplete(final IAsyncCallback<T> complete, final T result){
		if (complete == null)
			return;
		
		ApplicationBase.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				complete.onComplete(result);
			}
		});
	}

	/**
	 * 在主线程回调onError
	 */
	public static <T> void setOnError(final IAsyncCallback<T> complete, final IAsyncCallback.ErrorInfo error){
		if (complete == null)
			return;
		
		ApplicationBase.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				complete.onError(error);
			}
		});
	}
}
