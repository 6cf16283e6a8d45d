/*
 * Callback for an asynchronous operation: the inherited onComplete receives the result, and
 * onError receives an ErrorInfo wrapping the throwable plus a flag a handler can set once it has
 * dealt with it.
 */
package com.ixrorex.common;

public interface IAsyncCallback<T> extends IAsyncComplete<T> {
	public static class ErrorInfo
	{
		public ErrorInfo(Throwable error){
			this.error = error;
		}
		
		public Throwable error;
		public boolean isHandled;
	}
	/**
	 * 当error不为空，且isHandled属性为false，回调发起者将负责处理。
	 * 在异常没有处理的前提下，可设置isHandled属性为true表示已经处理。
	 * 在ErrorInfo为空时，表示异步操作已经正常完成
	 * @param info
	 */
	public void onError(ErrorInfo info);
}
