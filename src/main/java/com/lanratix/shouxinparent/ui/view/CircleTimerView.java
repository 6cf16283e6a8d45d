package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 播放语音时的圆形倒计时：沿边画一圈进度，走完 intervalTime 毫秒后自动停止
 */
public class CircleTimerView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private long mIntervalTime = 60 * 1000L;
	private long mStartTime;
	private boolean mAnimating;

	public CircleTimerView(Context context) {
		this(context, null);
	}

	public CircleTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#ff8a00"));
		mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
	}

	public void setIntervalTime(long intervalTime) {
		mIntervalTime = intervalTime;
	}

	public boolean isAnimating() {
		return mAnimating;
	}

	public void startIntervalAnimation() {
		mStartTime = SystemClock.uptimeMillis();
		mAnimating = true;
		invalidate();
	}

	/**
	 * 换上 drawableRes（如播放中的图标）并开始计时
	 */
	public void startIntervalAnimation(int drawableRes) {
		setImageResource(drawableRes);
		startIntervalAnimation();
	}

	public void stopIntervalAnimation() {
		mAnimating = false;
		invalidate();
	}

	/**
	 * 停止计时并换回 drawableRes
	 */
	public void stopIntervalAnimation(int drawableRes) {
		stopIntervalAnimation();
		setImageResource(drawableRes);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mAnimating || mIntervalTime <= 0) {
			return;
		}
		long elapsed = SystemClock.uptimeMillis() - mStartTime;
		if (elapsed >= mIntervalTime) {
			mAnimating = false;
			return;
		}
		float half = mPaint.getStrokeWidth() / 2;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(mRect, -90, 360f * elapsed / mIntervalTime, false, mPaint);
		postInvalidateOnAnimation();
	}
}
