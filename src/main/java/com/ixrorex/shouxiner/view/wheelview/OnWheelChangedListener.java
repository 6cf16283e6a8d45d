package com.ixrorex.shouxiner.view.wheelview;

import com.ixrorex.shouxiner.view.WheelView;

/**
 * Interface for wheel changing notifications 
 */
public interface OnWheelChangedListener {
	 /** Callback method to be invoked when current item changed 
	  * 当前Item值改变的时候的回调方法
	  * @param wheel
	  *            the wheel view whose state has changed
	  * @param oldValue
	  *            the old value of current item
	  * @param newValue
	  *            the new value of current item
	  */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
