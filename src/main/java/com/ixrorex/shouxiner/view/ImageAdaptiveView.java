/*
 * Sizes an image view so that one side follows the image's aspect ratio. The direction attribute
 * picks which side is derived, and the other side is fixed to its first measured value. onMeasure
 * records that measured side once, and setImageDrawable records the drawable. Whichever of the two
 * happens second calls setAutoWidth or setAutoHeight, which replace the layout params with
 * RelativeLayout params. The ratio comes from the scale attribute when it is positive, otherwise
 * from the drawable's minimum width over its minimum height.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixrorex.shouxiner.R;

/**
 * 长或高根据图片比例自适应
 */
public class ImageAdaptiveView extends AppCompatImageView {

    /**
     * Values of the direction attribute: DIRECT_WIDTH derives the width from the height, and
     * DIRECT_HEIGHT derives the height from the width.
     */
    public static final int DIRECT_WIDTH = 0X01;
    public static final int DIRECT_HEIGHT = 0X02;

    private Drawable mDrawable;
    private Context mContext = null;

    /**
     * Defaults to DIRECT_HEIGHT when the attribute is absent; any other value leaves the view
     * sized as normal.
     */
    private int mDirect = 0X00;
    /**
     * Width-to-height ratio from the scale attribute; zero or below means the drawable's own ratio
     * is used instead.
     */
    private float mScale = 0.0f;

    /**
     * The side captured from the first measure pass; zero means not yet measured, and once set it
     * is never refreshed, so later size changes do not alter it.
     */
    private int mWidth = 0X00;
    private int mHeight = 0X00;

    public ImageAdaptiveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;

        initView(attrs);
    }

    public ImageAdaptiveView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mContext = context;

        initView(attrs);
    }

    private void initView(AttributeSet attrs)
    {
        TypedArray t = mContext.obtainStyledAttributes(attrs, R.styleable.ImageAdaptiveView);
        // index 0: direction, index 1: scale
        mDirect = t.getInt(0, DIRECT_HEIGHT);
        mScale = t.getFloat(1, 0.0f);
        t.recycle();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);

        // Reads back through getDrawable, so the stored value is whatever the base class kept
        // rather than the argument itself.
        mDrawable = this.getDrawable();

        if(mDirect == DIRECT_WIDTH)
        {
            // Before the first measure the fixed side is unknown, so sizing waits for onMeasure to
            // do it.
            if(mHeight != 0X00)
            {
                setAutoWidth();
            }
        }
        else if(mDirect == DIRECT_HEIGHT)
        {
            if(mWidth != 0X00)
            {
                setAutoHeight();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(mDirect == DIRECT_WIDTH)
        {
            // Only the first pass captures the height; the new layout params cause another layout,
            // and this guard keeps that pass from recomputing.
            if(mHeight == 0X00)
            {
                mHeight = getMeasuredHeight();
                if(mDrawable != null)
                {
                    setAutoWidth();
                }
            }
        }
        else if(mDirect == DIRECT_HEIGHT)
        {
            if(mWidth == 0X00)
            {
                mWidth = getMeasuredWidth();
                if(mDrawable != null)
                {
                    setAutoHeight();
                }
            }
        }
    }

    private void setAutoWidth()
    {
        float scale = 0.0f;

        if(mScale > 0.0f)
        {
            scale = mScale;
        }
        else
        {
            // Example: a 400×300 drawable gives a ratio of 1.333, so a 150 px height yields a 200
            // px width.
            scale = (float)mDrawable.getMinimumWidth() / mDrawable.getMinimumHeight();
        }

        float width = scale * mHeight;

        // Always builds RelativeLayout params, so the parent is expected to be a RelativeLayout;
        // the other side fills the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int)width, RelativeLayout.LayoutParams.FILL_PARENT);

        setLayoutParams(params);
    }

    private void setAutoHeight()
    {
        float scale = 0.0f;

        if(mScale > 0.0f)
        {
            scale = mScale;
        }
        else
        {
            scale = (float)mDrawable.getMinimumWidth() / mDrawable.getMinimumHeight();
        }

        // Height is the width divided by the width-to-height ratio: a 720 px width with scale 1.5
        // gives 480 px, and the int cast drops any fraction.
        float height = mWidth / scale;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, (int)height);

        setLayoutParams(params);
    }

}
