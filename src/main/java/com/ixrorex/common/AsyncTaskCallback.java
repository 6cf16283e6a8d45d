/*
 * Records the outcome of one asynchronous task, either a result or an error plus a completion
 * flag, and lets waitAll fire a single callback once every task in a group has finished. Each task
 * notifies its registered listener when it completes, and registering on an already-finished task
 * fires immediately, so it does not matter whether registration or completion happens first. The
 * methods synchronize on the task so completion and registration cannot interleave.
 */
package com.ixrorex.common;

public class AsyncTaskCallback<T> implements
		IAsyncCallback<T> {
	public IAsyncCallback.ErrorInfo error;
	public T result;
	public volatile boolean isCompleted;

	IAsyncComplete<AsyncTaskCallback<?>> mComplete;
	
	public boolean hasError(){
		return error != null;
	}

	@Override
	public synchronized void onComplete(T result) {
		this.result = result;
		isCompleted = true;
		
		if (mComplete != null)
			mComplete.onComplete(this);
	}

	@Override
	public synchronized void onError(IAsyncCallback.ErrorInfo error) {
		this.error = error;
		isCompleted = true;
		
		if (mComplete != null)
			mComplete.onComplete(this);
	}

	private synchronized void registerCallback(IAsyncComplete<AsyncTaskCallback<?>> mComplete) {
		this.mComplete = mComplete;
		if (isCompleted)
			this.mComplete.onComplete(this);
	}

	/**
	 * 等所有异步任务完成
	 * 
	 * @param onAllComplete
	 * @param tasks
	 */
	public static void waitAll(
			final IAsyncComplete<AsyncTaskCallback<?>[]> onAllComplete,
			final AsyncTaskCallback<?>... tasks) {
		IAsyncComplete<AsyncTaskCallback<?>> o = new IAsyncComplete<AsyncTaskCallback<?>>() {
			private int mCompleteCount = 0;

			@Override
			public void onComplete(AsyncTaskCallback<?> task) {
				synchronized (this) {
					mCompleteCount++;

					// Completions are counted under the shared listener's own lock; with 3 tasks
					// the third call reaches 3 and hands the whole array to onAllComplete. With
					// zero tasks nothing is registered, so onAllComplete is never called.
					if (mCompleteCount >= tasks.length)
						onAllComplete.onComplete(tasks);
				}
			}
		};

		for (AsyncTaskCallback<?> t : tasks)
			((AsyncTaskCallback<?>) t).registerCallback(o);
	}

}
