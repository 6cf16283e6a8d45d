/*
 * Declares two argument-free callbacks, onPlay and onFinish.
 */
package com.ixrorex.shouxiner.listenter;

public interface IPlayListener {
	public void onPlay();
	
	public void onFinish();
}
