package com.ixrorex.shouxiner.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Shared slide animations for a bar that drops in from above its place and goes back up.
 * Callers set the duration before starting them.
 */
public class ViewAnimation {

    public static Animation mAppShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    public static Animation mAppHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
}
