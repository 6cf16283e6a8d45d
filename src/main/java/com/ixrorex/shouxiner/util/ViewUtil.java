package com.ixrorex.shouxiner.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 视图的常用操作
 */
public class ViewUtil {

	public static void hideView(View view) {
		if (view != null)
			view.setVisibility(View.GONE);
	}

	public static void showView(View view) {
		if (view != null)
			view.setVisibility(View.VISIBLE);
	}

	/**
	 * visible 为 false 时隐藏（GONE）
	 */
	public static void setVisibility(View view, boolean visible) {
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * visible 为 false 时不可见但保留位置（INVISIBLE）
	 */
	public static void setInvisible(View view, boolean visible) {
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 光标移到文字末尾
	 */
	public static void setCursorLocation(EditText editText) {
		CharSequence text = editText.getText();
		if (text != null)
			editText.setSelection(text.length());
	}

	/**
	 * 提示文字由两段组成：hint 用 hintSize(sp)，sizeHint 用 sizeHintSize(sp)
	 */
	public static void setTestViewHintSize(EditText editText, String hint, String sizeHint, int hintSize, int sizeHintSize) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (!TextUtils.isEmpty(hint)) {
			SpannableString s1 = new SpannableString(hint);
			s1.setSpan(new AbsoluteSizeSpan(hintSize, true), 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(s1);
		}
		if (!TextUtils.isEmpty(sizeHint)) {
			SpannableString s2 = new SpannableString(sizeHint);
			s2.setSpan(new AbsoluteSizeSpan(sizeHintSize, true), 0, s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(s2);
		}
		editText.setHint(ssb);
	}

	/**
	 * 显示 start + middle + end，middle 用 color 颜色
	 */
	public static void setTestViewStyle(TextView textView, String start, String middle, String end, int color) {
		if (start == null) start = "";
		if (middle == null) middle = "";
		if (end == null) end = "";
		SpannableString ss = new SpannableString(start + middle + end);
		ss.setSpan(new ForegroundColorSpan(color), start.length(), start.length() + middle.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
	}
}
