package com.ixrorex.shouxiner.view.wheelview;

import com.ixrorex.shouxiner.view.WheelView;

/**
 * Interface for wheel scrolling listener 
 * Wheel进行滑动的时候会执行该Listener里的方法
 */
public interface OnWheelScrollListener {
	/** Callback method to be invoked when scrolling started. */
	void onScrollingStarted(WheelView wheel);
    
    
	/** Callback method to be invoked when scrolling ended. */
	void onScrollingFinished(WheelView wheel);
}
