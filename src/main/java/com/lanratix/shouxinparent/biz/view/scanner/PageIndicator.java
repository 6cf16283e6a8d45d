package com.lanratix.shouxinparent.biz.view.scanner;

import android.support.v4.view.ViewPager;

/**
 * Besides being a page-change listener itself, an indicator passes the events it receives on to
 * the listener given to setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Set ViewPager for the indicator
	 * @param view
	 */
	public void setViewPager(HackyViewPager view);
	
	/**
	 * Set ViewPager for the indicator
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(HackyViewPager view, int initialPosition);
	
	/**
	 * Set the current page of the indicator
	 * @param item
	 */
	public void setCurrentItem(int item);
	
    /**
     * Set a page change listener which will receive forwarded events.
     * @param listener
     */ 
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	public void notifyDataSetChanged();
}
