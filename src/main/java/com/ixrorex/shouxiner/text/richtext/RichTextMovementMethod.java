package com.ixrorex.shouxiner.text.richtext;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixrorex.shouxiner.parser.ubb.RUrlSpan;

/**
 * 富文本中链接的点击：按下时链接显示为按下状态，抬起时执行链接；
 * 没有点中链接时不消费事件，点击交给 TextView 外层处理。
 */
public class RichTextMovementMethod extends LinkMovementMethod {
	private static RichTextMovementMethod sInstance;

	private android.text.style.ClickableSpan mPressedSpan;

	public static MovementMethod getInstance() {
		if (sInstance == null)
			sInstance = new RichTextMovementMethod();
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mPressedSpan = getSpan(widget, buffer, event);
			if (mPressedSpan != null) {
				setPressed(mPressedSpan, true);
				Selection.setSelection(buffer, buffer.getSpanStart(mPressedSpan), buffer.getSpanEnd(mPressedSpan));
				widget.invalidate();
				return true;
			}
			return false;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (mPressedSpan != null && getSpan(widget, buffer, event) != mPressedSpan) {
				setPressed(mPressedSpan, false);
				mPressedSpan = null;
				Selection.removeSelection(buffer);
				widget.invalidate();
			}
			return mPressedSpan != null;
		} else if (action == MotionEvent.ACTION_UP) {
			android.text.style.ClickableSpan span = mPressedSpan;
			if (span != null) {
				setPressed(span, false);
				mPressedSpan = null;
				Selection.removeSelection(buffer);
				widget.invalidate();
				if (getSpan(widget, buffer, event) == span)
					span.onClick(widget);
				return true;
			}
			return false;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			if (mPressedSpan != null) {
				setPressed(mPressedSpan, false);
				mPressedSpan = null;
				Selection.removeSelection(buffer);
				widget.invalidate();
			}
			return false;
		}
		return false;
	}

	private static void setPressed(android.text.style.ClickableSpan span, boolean pressed) {
		if (span instanceof RUrlSpan)
			((RUrlSpan) span).setPressed(pressed);
	}

	private static android.text.style.ClickableSpan getSpan(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		if (widget.getLayout() == null)
			return null;
		int line = widget.getLayout().getLineForVertical(y);
		if (x < 0 || x > widget.getLayout().getLineWidth(line))
			return null;
		int off = widget.getLayout().getOffsetForHorizontal(line, x);
		android.text.style.ClickableSpan[] spans = buffer.getSpans(off, off, android.text.style.ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
