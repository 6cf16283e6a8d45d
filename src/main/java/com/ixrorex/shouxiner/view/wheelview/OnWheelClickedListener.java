package com.ixrorex.shouxiner.view.wheelview;

import com.ixrorex.shouxiner.view.WheelView;

/**
 * Wheel click listener interface 
 * 如果轮子是可以点击的
 * 该listener的onItemClicked会被调用
 */
public interface OnWheelClickedListener {
	/** 
	 * Callback method to be invoked when current item clicked 
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
