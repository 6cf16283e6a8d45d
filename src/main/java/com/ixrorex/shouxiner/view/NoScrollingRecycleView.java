/*
 * RecyclerView that asks for a height bound large enough to hold every item, so it sizes to its
 * content and a scrolling parent does the scrolling.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class NoScrollingRecycleView extends RecyclerView
{
    public NoScrollingRecycleView(Context context)
    {
        super(context);
    }

    public NoScrollingRecycleView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoScrollingRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // MAX_VALUE >> 2 keeps the size within the 30 bits below MeasureSpec's two mode bits;
        // AT_MOST lets the layout shrink to what its items need.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

}
