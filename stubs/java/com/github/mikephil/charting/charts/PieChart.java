// Stand-in for MPAndroidChart (not served): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * Draws the slices of a PieData set as a pie (or a ring when the hole is on), each slice labelled
 * with its value or, with percent values, its share of the total.
 */
public class PieChart extends View {
    private PieData mData;
    private Legend mLegend = new Legend();
    private boolean mUsePercentValues = false;
    private String mDescription = "";
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private CharSequence mCenterText = "";
    private int mCenterTextColor = Color.BLACK;
    private float mCenterTextSize = 12f;
    private boolean mDrawHole = true;
    private boolean mHoleTransparent = false;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private float mPhaseY = 1f;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    public void setDescription(String desc) { mDescription = desc; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) { mDragDecelerationFrictionCoef = coef; }

    public void setCenterText(CharSequence text) { mCenterText = text == null ? "" : text; }

    public void setCenterTextColor(int color) { mCenterTextColor = color; }

    /**
     * Size in dp.
     */
    public void setCenterTextSize(float size) { mCenterTextSize = size; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public void setHoleColorTransparent(boolean enable) { mHoleTransparent = enable; }

    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }

    /**
     * Percent of the pie radius.
     */
    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }

    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadiusPercent = percent; }

    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }

    public void setRotationAngle(float angle) { mRotationAngle = angle; }

    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }

    public Legend getLegend() { return mLegend; }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    /**
     * No slice is drawn highlighted; null (or anything) clears highlights.
     */
    public void highlightValues(Object[] highs) {
        invalidate();
    }

    /**
     * Grows the slices from nothing to their full size within durationMillis.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(Easing.getEasingFunctionFromOption(easing));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseY = 0f;
        animator.start();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet() == null)
            return;
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float sum = set.getYValueSum();
        if (entries.isEmpty() || sum <= 0)
            return;

        float left = getPaddingLeft() + dp(mOffsetLeft);
        float top = getPaddingTop() + dp(mOffsetTop);
        float right = getWidth() - getPaddingRight() - dp(mOffsetRight);
        float bottom = getHeight() - getPaddingBottom() - dp(mOffsetBottom);
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0)
            return;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        int layer = canvas.saveLayer(mRect, null);
        mPaint.setXfermode(null);
        mPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f * mPhaseY;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(mRect, angle, sweep, true, mPaint);
            angle += sweep;
        }

        float holeRadius = radius * mHoleRadiusPercent / 100f;
        if (mDrawHole) {
            float circleRadius = radius * mTransparentCircleRadiusPercent / 100f;
            if (circleRadius > holeRadius) {
                mPaint.setColor(mTransparentCircleColor);
                mPaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(cx, cy, circleRadius, mPaint);
                mPaint.setAlpha(255);
            }
            if (mHoleTransparent) {
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawCircle(cx, cy, holeRadius, mPaint);
                mPaint.setXfermode(null);
            } else {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, holeRadius, mPaint);
            }
        }
        canvas.restoreToCount(layer);

        // values at the middle of each slice, between hole and rim
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mData.getValueTextColor());
        mTextPaint.setTextSize(sp(mData.getValueTextSize()));
        float labelRadius = mDrawHole ? (radius + holeRadius) / 2f : radius * 0.6f;
        angle = mRotationAngle;
        List<String> xVals = mData.getXVals();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / sum * 360f * mPhaseY;
            float mid = (float) Math.toRadians(angle + sweep / 2f);
            float value = mUsePercentValues ? Math.abs(e.getVal()) / sum * 100f : e.getVal();
            String text = mData.getValueFormatter() != null ? mData.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
            float x = cx + (float) Math.cos(mid) * labelRadius;
            float y = cy + (float) Math.sin(mid) * labelRadius;
            if (sweep > 0) {
                canvas.drawText(text, x, y, mTextPaint);
                int xIndex = e.getXIndex();
                if (xIndex >= 0 && xIndex < xVals.size() && xVals.get(xIndex) != null && xVals.get(xIndex).length() > 0)
                    canvas.drawText(xVals.get(xIndex), x, y + mTextPaint.getTextSize(), mTextPaint);
            }
            angle += sweep;
        }

        if (mDrawCenterText && mCenterText.length() > 0) {
            mTextPaint.setColor(mCenterTextColor);
            mTextPaint.setTextSize(dp(mCenterTextSize));
            canvas.drawText(mCenterText.toString(), cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
        }

        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(sp(9f));
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(10), getHeight() - getPaddingBottom() - dp(10), mTextPaint);
        }
    }
}
