package com.lanratix.shouxinparent.biz.view;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 下拉刷新时那个小圆圈的转动动画
 */
public class CircleAnimation {

	/**
	 * 跟着手指顺时针从 fromDegrees 转到 toDegrees（停在终点）
	 */
	public static void startCWAnimation(ImageView view, int fromDegrees, int toDegrees) {
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(0);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * 刷新中一直转
	 */
	public static void startRotateAnimation(ImageView view) {
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		view.startAnimation(animation);
	}

	public static void stopRotateAnmiation(ImageView view) {
		view.clearAnimation();
	}
}
