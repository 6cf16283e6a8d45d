/*
 * Static view helpers that recursively enable or disable a view tree, set alpha on both old and
 * new Android versions, and attach a looping blink animation to an image.
 */
package com.ixrorex.common.view;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class ViewHelper {
	/**
	 * 控制View是否可用
	 * @param view
	 * @param enabled
	 */
	public static void setEnable(ViewGroup view, boolean enabled) {
		view.setEnabled(enabled);
		// Recursion reaches every descendant, and each nested group gets its own setEnabled call
		// through the recursive step.
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if ((child instanceof ViewGroup))
				setEnable((ViewGroup) child, enabled);
			else
				child.setEnabled(enabled);
		}
	}
	/**
	 * 向下兼容，不同android版本下设置透明度
	 * @param target
	 * @param alpha
	 */
	public static void setAlpha(View target, float alpha)
	{
		// View.setAlpha exists only from Honeycomb on, so older versions go through the
		// NineOldAndroids helper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			target.setAlpha(alpha);

		else
		{
			com.nineoldandroids.view.ViewHelper.setAlpha(target, alpha);
		}
	}
	/**
	 * flicker动画（图片闪烁的动画）
	 * @param updateFlickerImage	图片
	 * @param startOffset	开始偏移量
	 */
	public static void setFlickerAnimation(ImageView updateFlickerImage,long startOffset){
		
		// Fades from opaque to transparent over 500 ms, reverses, and loops forever. For example,
		// a startOffset of 250 delays the first fade by 250 ms.
		Animation flickerAnim = new AlphaAnimation(1f,0.0f);
		flickerAnim.setDuration(500);
		flickerAnim.setInterpolator(new LinearInterpolator());
		flickerAnim.setRepeatCount(Animation.INFINITE);
		flickerAnim.setRepeatMode(Animation.REVERSE);
		flickerAnim.setStartOffset(startOffset);
		// setAnimation only attaches the animation, with no explicit start call here.
		updateFlickerImage.setAnimation(flickerAnim);
	
	}
	
}
