/*
 * Handle for a running asynchronous operation, exposing cancel and waitResult without returning
 * the result itself.
 */
package com.ixrorex.common;

public interface IAsyncResult {
	public void cancel();
	public void waitResult(); 
}
