/*
 * Static helpers that run view animations: vertical slides up or down by a given distance and a
 * rotate animation loaded from resources, each kept at its end state.
 */
package com.lanratix.shouxinparent.biz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.lanratix.shouxinparent.R;

@SuppressLint("NewApi")
public class LoginAnimation {

	public static void moveUp(View view,float length,Context context) {
		// Moves from the current spot to length pixels above it over one second; for example
		// length 200 shifts the view 200 pixels up.
		Animation animation = new TranslateAnimation(0, 0, 0, -length);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	public static void movedown(View view,float length,Context context) {
		Animation translateAnimation = new TranslateAnimation(0, 0, -length, 0);
		translateAnimation.setDuration(1000);
		translateAnimation.setFillAfter(true);	//动画结束后停留在动画结束的位置
		view.startAnimation(translateAnimation);
	}

	public static void setscaleAnimation(View view, Context context) {
		Animation animation = AnimationUtils
				.loadAnimation(context, R.anim.rotate);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
