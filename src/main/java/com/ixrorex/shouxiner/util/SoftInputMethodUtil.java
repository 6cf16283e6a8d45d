package com.ixrorex.shouxiner.util;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrorex.shouxiner.App;

/**
 * 软键盘的显示和隐藏
 */
public class SoftInputMethodUtil {

	public static void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void HideSoftInput(View view) {
		if (view != null)
			HideSoftInput(view.getWindowToken());
	}

	public static void ShowSoftInput(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager im = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 点击位置不在输入框 v 上时返回 true（此时应隐藏软键盘）
	 */
	public static boolean isHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText || v instanceof android.widget.TextView)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return false;
	}
}
