/*
 * Wraps a click listener in a text span: a click on the span is passed to that listener, which
 * must be set before any click. The spanned text is drawn in a settable color (blue by default),
 * on a red background, with no underline.
 */
package com.ixrorex.shouxiner.text.richtext;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;

public class ClickableSpan extends android.text.style.ClickableSpan implements
		View.OnClickListener {
	View.OnClickListener mListenner;
	int mColor = Color.BLUE;

	public ClickableSpan() {
		super();
	}

	public ClickableSpan(View.OnClickListener l) {
		super();
		mListenner = l;
	}

	public ClickableSpan(View.OnClickListener l, int color) {
		super();
		mListenner = l;
		mColor = color;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setOnClickListener(View.OnClickListener l) {
		mListenner = l;
	}

	public void onClick(View widget) {
		mListenner.onClick(widget);
	}

	public void updateDrawState(TextPaint ds) {
		ds.bgColor = Color.RED;
		ds.setColor(mColor);
		ds.setUnderlineText(false);
	}

}
