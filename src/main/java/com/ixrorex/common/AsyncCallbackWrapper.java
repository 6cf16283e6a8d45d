/*
 * Adapts one IAsyncCallback to another whose type argument may differ, forwarding results and
 * errors to the wrapped callback; with nothing wrapped, results are dropped and errors only have
 * their stack trace printed.
 */
package com.ixrorex.common;

public class AsyncCallbackWrapper<T> implements IAsyncCallback<T> {
	IAsyncCallback<?> mNextAsync;
	
	public AsyncCallbackWrapper(){	
	}
	
	/**
	 * @param nextAsync 封装下一个IAsyncCallback
	 * 注意： 需要指定T的实际类型参数
	 */
	public AsyncCallbackWrapper(IAsyncCallback<?> nextAsync){
		mNextAsync = nextAsync;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onComplete(T result) {
		if (mNextAsync != null){
			// Because of erasure this cast never fails by itself; a ClassCastException can only
			// come from the wrapped callback's own use of the result.
			try {
				((IAsyncCallback<T>)mNextAsync).onComplete(result);
			}
			catch (ClassCastException ex){
				throw new RuntimeException("无法将类型 " +
						result.getClass().getName() + " 转换为被包装IAsyncCallback的参数类型！", ex);
			}
		}
	}

	@Override
	public void onError(ErrorInfo info) {
		if (mNextAsync != null)
			mNextAsync.onError(info);
		else{
			if (info.error != null)
				info.error.printStackTrace();
		}
	}

}
