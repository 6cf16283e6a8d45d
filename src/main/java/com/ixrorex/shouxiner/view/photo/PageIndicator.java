package com.ixrorex.shouxiner.view.photo;

import android.support.v4.view.ViewPager;

/**
 * PageIndicator
 *
 * @ClassName: PageIndicator
 */

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * viewPager
     *
     * @param view            view
     * @param initialPosition initialPosition
     */
    void setViewPager(HackyViewPager view, int initialPosition);

    /**
     * viewPager
     *
     * @param view view
     */
    void setViewPager(HackyViewPager view);

    /**
     * CurrentItem
     *
     * @param item item
     */
    void setCurrentItem(int item);

    /**
     * listener
     *
     * @param listener listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * notifyDataSetChanged
     */
    void notifyDataSetChanged();

}
