package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle (head pictures). setCircleWidth and setLevel add a ring around it:
 * the level picks the ring color, 0 draws none. setColorFilter(true) darkens it while pressed.
 */
public class RoundImageView extends ImageView {

    private static final int[] LEVEL_COLORS = {
            Color.TRANSPARENT, Color.parseColor("#e5e5e5"), Color.WHITE, Color.parseColor("#ffb400"), Color.parseColor("#fe7e2d")
    };

    private final Path mClipPath = new Path();
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCircleWidth = 0;
    private int mLevel = 0;
    private boolean mPressedFilter = false;

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRingPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param width ring width in px
     */
    public void setCircleWidth(int width) {
        mCircleWidth = width;
        invalidate();
    }

    public void setLevel(int level) {
        mLevel = level;
        invalidate();
    }

    /**
     * With the filter on, the picture darkens while it is pressed.
     */
    public void setColorFilter(boolean pressedFilter) {
        mPressedFilter = pressedFilter;
        if (!pressedFilter) {
            clearColorFilter();
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mPressedFilter) {
            if (pressed) {
                setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
            } else {
                clearColorFilter();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        float radius = Math.min(w, h) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (mCircleWidth > 0 && mLevel > 0) {
            mRingPaint.setColor(LEVEL_COLORS[Math.min(mLevel, LEVEL_COLORS.length - 1)]);
            mRingPaint.setStrokeWidth(mCircleWidth);
            canvas.drawCircle(w / 2f, h / 2f, radius - mCircleWidth / 2f, mRingPaint);
        }
    }
}
