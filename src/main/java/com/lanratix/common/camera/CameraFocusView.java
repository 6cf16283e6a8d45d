/*
 * Draws a focus marker made of four rounded corner brackets around a point. After each
 * setLocation, the marker shrinks in over 500 ms. init converts the sizes from dp, and getRectF
 * adds the Scroller's current offset to the half-size on each draw. computeScroll keeps
 * invalidating until the Scroller finishes, which drives the frames.
 */
package com.lanratix.common.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

class CameraFocusView extends View {
	private RectF rectF = new RectF();
	private RectF drawRect = new RectF();
	private int degree = 0;// 圆角
	private int size = 0;// 边角线长度

	private Paint mPaint;
	private float PaintWidth = 0;

	private float mViewSize;
	private float xPosition;
	private float yPosition;
	private Scroller scroller;

	public CameraFocusView(Context context) {
		super(context);
		init(context);
	}

	public CameraFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		PaintWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1.5f, context.getResources().getDisplayMetrics());
		mViewSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40.0f, context.getResources().getDisplayMetrics());
		degree = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				8, context.getResources().getDisplayMetrics());
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				35, context.getResources().getDisplayMetrics());

		scroller = new Scroller(getContext(), new DecelerateInterpolator(2));

		// Puts the marker's right and bottom edges at 0, so it stays off screen until the first
		// setLocation.
		xPosition = -mViewSize;
		yPosition = -mViewSize;

		mPaint = new Paint();
		// An alpha of 168 out of 255 gives a semi-transparent green stroke.
		mPaint.setARGB(168, 0, 241, 0);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(PaintWidth);
		mPaint.setAntiAlias(true);
	}

	public void setPaintColor(int paintColor) {
		mPaint.setColor(paintColor);
	}

	public void setLocation(float centerX, float centerY) {
		xPosition = centerX;
		yPosition = centerY;

		// Scroller x moves from 100 to 0 over 500 ms with deceleration. Added to mViewSize (40
		// dp), the half-width starts 100 px wider and settles at 40 dp.
		scroller.startScroll(100, 0, -100, 0, 500);

		invalidate();
	}

	public RectF getRectF() {
		float mLeftViewSize = mViewSize;
		// computeScrollOffset advances the animation and returns false once it ends, which leaves
		// the half-size at mViewSize.
		if (scroller.computeScrollOffset()) {
			mLeftViewSize += scroller.getCurrX();
		}
		drawRect.set(xPosition - mLeftViewSize, yPosition - mLeftViewSize,
				xPosition + mLeftViewSize, yPosition + mLeftViewSize);

		return drawRect;
	}

	protected void onDraw(Canvas canvas) {
		RectF drawRect = getRectF();

		if (drawRect == null) {
			return;
		}

		float left = drawRect.left;
		float top = drawRect.top;
		float right = drawRect.right;
		float bottom = drawRect.bottom;
		// Each corner is a quarter arc of radius degree plus two lines running along the edges
		// from the arc out to size from the corner.
		rectF.set(left, top, left + degree * 2, top + degree * 2);
		canvas.drawArc(rectF, 180, 90, false, mPaint);
		canvas.drawLine(left, top + degree, left, top + size, mPaint);
		canvas.drawLine(left + degree, top, left + size, top, mPaint);

		rectF.set(left, bottom - degree * 2, left + degree * 2, bottom);
		canvas.drawArc(rectF, 90, 90, false, mPaint);
		canvas.drawLine(left, bottom - size, left, bottom - degree, mPaint);
		canvas.drawLine(left + size, bottom, left + degree, bottom, mPaint);

		rectF.set(right - degree * 2, top, right, top + degree * 2);
		canvas.drawArc(rectF, 270, 90, false, mPaint);
		canvas.drawLine(right - size, top, right - degree, top, mPaint);
		canvas.drawLine(right, top + size, right, top + degree, mPaint);

		rectF.set(right - degree * 2, bottom - degree * 2, right, bottom);
		canvas.drawArc(rectF, 0, 90, false, mPaint);
		canvas.drawLine(right - size, bottom, right - degree, bottom, mPaint);
		canvas.drawLine(right, bottom - size, right, bottom - degree, mPaint);

		super.onDraw(canvas);
	}

	@Override
	public void computeScroll() {
		// Requests redraws only while the shrink runs, so drawing stops once it ends.
		if (scroller.computeScrollOffset()) {
			invalidate();
		}
	}
}
