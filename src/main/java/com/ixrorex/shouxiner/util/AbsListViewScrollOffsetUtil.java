/*
 * Estimates how far a list view has scrolled, in pixels. It measures every adapter item once,
 * records the top offset of each item, then combines the first visible item's offset with how far
 * that child sits above the top. getScrollY returns 0 until computeListItemsHeight has run, and
 * computeListItemsHeight must run again after the adapter's data changes.
 */
package com.ixrorex.shouxiner.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/*
 * 计算 ListView列表项显示的的偏移Y值
 */
public class AbsListViewScrollOffsetUtil {

	private AbsListView mListView = null;
	private int mHeight = 0;
	private int[] mItemOffsetY = null;
	
	public AbsListViewScrollOffsetUtil(AbsListView listView) {
		this.mListView = listView;
	}
	
	public int computeListItemsHeight() {
		ListAdapter adapter = mListView.getAdapter();
		mHeight = 0;
		mItemOffsetY = null;
		if (adapter == null) {
			return mHeight;
		}
		
		int count = adapter.getCount();
		mItemOffsetY = new int [count];
		for(int idx = 0; idx < count; ++ idx) {
			View view = adapter.getView(idx, null, mListView);
			// UNSPECIFIED specs let each item take its natural height, since the views are not
			// attached to the list.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mItemOffsetY[idx] = mHeight;
			mHeight += view.getMeasuredHeight();
		}
		return mHeight;
	}
	
	public int getScrollY() {
		if (mListView == null || mItemOffsetY == null) {
			return 0;
		}
		View item = mListView.getChildAt(0); 
		if (item != null) {
			// Example: items are 100 px tall, the first visible position is 3 and the child's top
			// is -40, so the result is 300 - (-40) = 340.
			return mItemOffsetY[mListView.getFirstVisiblePosition()] - item.getTop();
		}
		return 0;
	}

}
