/*
 * Single-method callback that receives a value of type T when an operation finishes.
 */
package com.ixrorex.common;

public interface IAsyncComplete<T> {
	public void onComplete(T result);
}
