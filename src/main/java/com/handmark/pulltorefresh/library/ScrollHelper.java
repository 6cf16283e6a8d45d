/*
 * Decides whether the view supplied by a registered ScrollableContainer is scrolled to its top or
 * bottom, and forwards fling requests to it. A caller must first set the container; isTop and
 * isBottom then fetch its view on every call and dispatch by type. AdapterViews are judged by
 * child positions and edges, while ScrollView, WebView and any other ViewGroup are judged by
 * scrollY. Because the view is re-read each time, the container can swap which view it returns
 * between calls.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.ixrorex.shouxiner.util.UnitUtil;

public class ScrollHelper {

	/**
	 * Null until setCurrentScrollableContainer is called; consulted afresh by every query and by
	 * smoothScrollBy.
	 */
	private ScrollableContainer mCurrentScrollableContainer;
	/**
	 * SDK level read once in the constructor; smoothScrollBy uses it to choose between fling and
	 * smoothScrollBy for lists.
	 */
	private int sysVersion;

	public ScrollHelper() {
		sysVersion = Build.VERSION.SDK_INT;
	}

	/** 设置当拖拽时，view抽象容器 */
	public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
		mCurrentScrollableContainer = scrollableContainer;
	}

	/**
	 * A null result here makes isTop and isBottom throw, while smoothScrollBy just does nothing
	 * because null fails every instanceof check.
	 */
	private ViewGroup getScrollableView() {
		if (mCurrentScrollableContainer == null) {
			return null;
		} else {
			return mCurrentScrollableContainer.getScrollableView();
		}
	}

	/**
	 * 是否滑到顶部。 如果对应的view没有item,返回true; 只有view已经item，且第一个item已经显示出来,返回true
	 * 
	 * @return true：已经滑动到顶部 false：还没有滑动到顶部
	 */

	public boolean isTop() {
		ViewGroup scrollableView = getScrollableView();
		if (scrollableView == null) {
			throw new NullPointerException("You should call ScrollableHelper.setCurrentScrollableContainer() to set ScrollableContainer.");
		} else if (scrollableView instanceof AdapterView) {
			return isAdapterViewTop((AdapterView<?>) scrollableView);
		} else if (scrollableView instanceof ScrollView) {
			return isScrollViewTop((ScrollView) scrollableView);
		} else if (scrollableView instanceof WebView) {
			return isWebViewTop((WebView) scrollableView);
		} else {
			return isViewTop(scrollableView);
		}
	}

	/**
	 * 是否滑到底部。 如果对应的view没有item，返回true; 只有view已经item，且最后一个item已经显示出来,返回ture
	 * 
	 * @return true：已经滑动到底部 false：还没有滑动到底部
	 */
	public boolean isBottom() {
		ViewGroup scrollableView = getScrollableView();
		if (scrollableView == null) {
			throw new NullPointerException("You should call ScrollableHelper.setCurrentScrollableContainer() to set ScrollableContainer.");
		} else if (scrollableView instanceof AdapterView) {
			return isAdapterViewBottom((AdapterView<?>) scrollableView);
		} else if (scrollableView instanceof ScrollView) {
			return isScrollViewBottom((ScrollView) scrollableView);
		} else if (scrollableView instanceof WebView) {
			return isWebViewBottom((WebView) scrollableView);
		} else {
			return isViewBottom(scrollableView);
		}
	}

	private boolean isAdapterViewTop(AdapterView<?> adapterView) {
		if (adapterView != null) {
			int firstVisiblePosition = adapterView.getFirstVisiblePosition();
			View firstVisibleChild = adapterView.getChildAt(0);
			// True when no child is laid out, or when position 0 is the first visible item and its
			// top sits flush at 0; with position 0 visible but its top at -12 (partly scrolled
			// off) the result is false.
			if (firstVisibleChild == null || firstVisiblePosition == 0 && firstVisibleChild.getTop() == 0) {
				return true;
			}
		}
		return false;
	}

	private boolean isScrollViewTop(ScrollView scrollView) {
		if (scrollView != null) {
			// Using <= rather than == also treats a negative, overscrolled scrollY as being at the
			// top.
			return scrollView.getScrollY() <= 0;
		}
		return false;
	}

	private boolean isWebViewTop(WebView webView) {
		if (webView != null) {
			return webView.getScrollY() <= 0;
		}
		return false;
	}

	private boolean isViewTop(ViewGroup viewGroup) {
		if (viewGroup != null) {
			return viewGroup.getScrollY() <= 0;
		}
		return false;
	}

	private boolean isAdapterViewBottom(AdapterView<?> adapterView) {
		if (adapterView != null) {
			int count = adapterView.getCount();
			int lastVisiblePosition = adapterView.getLastVisiblePosition();
			int lastVisiblePositionIndex = count - 1;
			// If no child exists at index getChildCount() - 1, the view counts as at the bottom; an
			// empty view asks for index -1 and lands here.
			View lastVisibleChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
			// Example: with 20 items, last visible position 19 and the last child's bottom equal
			// to the view height, this is true; if that bottom were 1010 against a height of 1000,
			// part of the item is still hidden and it is false.
			if (lastVisibleChild == null || lastVisiblePosition == lastVisiblePositionIndex && lastVisibleChild.getBottom() == adapterView.getHeight()) {
				return true;
			}
		}
		return false;
	}

	private boolean isScrollViewBottom(ScrollView scrollView) {
		if (scrollView != null) {
			return isViewBottom(scrollView);
		}
		return false;
	}

	private boolean isWebViewBottom(WebView webView) {
		if (webView != null)
		{
			// The WebView's content height minus 2 is passed through UnitUtil.dip2px, and the
			// view's own height is subtracted; the page counts as at the bottom once scrollY
			// reaches that value.
			return webView.getScrollY() >= UnitUtil.dip2px(webView.getContentHeight()-2) - webView.getHeight();
		}
		return false;
	}

	private boolean isViewBottom(ViewGroup viewGroup) {
		if (viewGroup != null) {
			// Needs at least one child, since the last child's bottom is read directly. Example:
			// child bottom 2400 and view height 800 give bottom when scrollY is 1600 or more.
			return viewGroup.getScrollY() >= viewGroup.getChildAt(viewGroup.getChildCount() - 1).getBottom() - viewGroup.getHeight();
		}
		return false;
	}

	/** 可能拖拽时执行滚动 */
	@SuppressLint("NewApi")
	public void smoothScrollBy(int velocityY, int distance, int duration) {
		// A null view or a type matched by none of the branches below leaves this call with no
		// effect.
		ViewGroup scrollView = getScrollableView();
		if (scrollView instanceof AbsListView) {
			// AbsListView.fling exists only from API 21, hence the lint suppression; older devices
			// fall back to smoothScrollBy using distance and duration instead of velocity.
			if (sysVersion >= 21) {
				((AbsListView) scrollView).fling(velocityY);
			} else {
				((AbsListView) scrollView).smoothScrollBy(distance, duration);
			}
		} else if (scrollView instanceof ScrollView) {
			((ScrollView) scrollView).fling(velocityY);
		} else if (scrollView instanceof WebView){
			((WebView) scrollView).flingScroll(0, velocityY);
		}
	}

	/** 定义可以滚动的容器 */
	public interface ScrollableContainer {
		/**
		 * May return null, which isTop and isBottom treat the same as having no container set.
		 */
		public ViewGroup getScrollableView();
	}

}
