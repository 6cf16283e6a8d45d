/*
 * Helpers for view animation: a 300 ms accelerating rotation about the view's center that stays at
 * its end angle, and linear interpolation between two ints.
 */
package com.ixrorex.shouxiner.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtil {

	public static void startRotateAnimation(View v, int fromDegrees, int toDegrees){
		final RotateAnimation rotateAnim;
		rotateAnim = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setInterpolator(new AccelerateInterpolator());
		rotateAnim.setDuration(300);
		rotateAnim.setFillAfter(true);
		
		v.startAnimation(rotateAnim);
	}
	
	/**
	 * 根据百分比计算 起点值到终点值之前的值
	 */
	public static int percentValue(int start, int end, float percent){
		// The result is truncated toward zero: percentValue(10, 15, 0.5f) gives (int)12.5 = 12. A
		// percent outside 0..1 goes past either end.
		return (int)(start + (end-start)*percent);
	}


}
