/*
 * ListView that measures to the summed height of all its rows, so it never scrolls itself.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不拖动的ListView
 * 
 *
 */
public class NoScrollingListView extends ListView
{
    public NoScrollingListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The huge AT_MOST bound lets every row be measured; shifting right twice keeps it inside
        // the spec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
