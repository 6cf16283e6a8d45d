/*
 * A pull-to-refresh container for a web view that also slides itself vertically to show or hide
 * header views stacked above the web view. Touches pass through dispatchTouchEvent, which decides
 * whether a drag is vertical and, when it is, scrolls the container between minY (0) and maxY (the
 * summed header height set in onMeasure) instead of passing the move on. On release a Scroller
 * fling starts, and computeScroll steps it each frame: it either scrolls the container or, once
 * stuck at maxY, hands the remaining distance to the ScrollHelper. scrollTo records mCurY, which
 * isStickied and isHeadTop read, and reports in-range positions to an optional listener.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.ixrorex.shouxiner.webview.ShouxinerWebView;

public class PullToRefreshShouxinerWebView extends
		PullToRefreshBase<ShouxinerWebView> implements ScrollHelper.ScrollableContainer{

	/**
	 * Shared by every instance; a pull simply reloads the web view's current page.
	 */
	private static final OnRefreshListener<ShouxinerWebView> defaultOnRefreshListener = new OnRefreshListener<ShouxinerWebView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ShouxinerWebView> refreshView) {
			refreshView.getRefreshableView().reload();
		}
	};
	private static final int DIRECTION_UP = 1;//手指向上
	private static final int DIRECTION_DOWN = 2;//手指向下
	/**
	 * Becomes true once a move passes the touch slop mostly along Y; only then do moves scroll the
	 * container and a release start a fling.
	 */
	private boolean verticalScrollFlag = false;
	private RelativeLayout mRefreshlayout;
	private float mDownX;//手指按下的位置
	private float mDownY;
	private float mLastY;
	private int maxY = 0;//最大滚动高度
	private int minY = 0;//最小滚动高度
	private int mCurY;//当前滚动的Y点
	private int mLastScrollerY;//上次滚动的Y点
	private int mDirection;//滚动方向
	private ScrollHelper mScrollable;//外部容器的ScrollHelper
	private Scroller mScroller;
	private int mTouchSlop;//能够识别为滑动的最短距离
	private int mMinimumVelocity;//能够识别为滑动的最小速度
	private int mMaximumVelocity;//能够识别为滑动的最大速度
	private VelocityTracker mVelocityTracker;
	private boolean mDisallowIntercept;
	private int mHeadHeight;
	/**
	 * Ends the refresh indicator when page progress reaches 100, so a reload started by the
	 * default listener stops once loading finishes.
	 */
	private final WebChromeClient defaultWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100)
				onRefreshComplete();
		}
	};
	private OnScrollListener mScrollListener;//滑动监听器

	public PullToRefreshShouxinerWebView(Context context) {
		super(context);
		init(context);
		setOnRefreshListener(defaultOnRefreshListener);
		mRefreshableView.setWebChromeClient(defaultWebChromeClient);
	}

	public PullToRefreshShouxinerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setOnRefreshListener(defaultOnRefreshListener);
		mRefreshableView.setWebChromeClient(defaultWebChromeClient);
	}

	public PullToRefreshShouxinerWebView(Context context, Mode mode) {
		super(context, mode);
		init(context);
		setOnRefreshListener(defaultOnRefreshListener);
		mRefreshableView.setWebChromeClient(defaultWebChromeClient);
	}

	public PullToRefreshShouxinerWebView(Context context, Mode mode,
			AnimationStyle animStyle) {
		super(context, mode, animStyle);
		init(context);
		setOnRefreshListener(defaultOnRefreshListener);
		mRefreshableView.setWebChromeClient(defaultWebChromeClient);
	}

	/**
	 * 初始化滚动器和滑动参数
	 *
	 * @param context 上下文
	 */
	private void init(Context context) {
		mScroller = new Scroller(context);
		mScrollable = new ScrollHelper();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// Registers this view as the helper's current container, whose view getScrollableView
		// returns.
		mScrollable.setCurrentScrollableContainer(this);
	}

	@Override
	protected void addRefreshableView(Context context, ShouxinerWebView refreshableView) {
		// The web view sits bottom-aligned in a RelativeLayout inside a FrameLayout, so header
		// views added later can be placed above it in the same RelativeLayout.
		mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshlayout = new RelativeLayout(context);
		mRefreshableViewWrapper.addView(mRefreshlayout, -1, -1);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部对齐
		mRefreshlayout.addView(refreshableView, layoutParams);
		addViewInternal(mRefreshableViewWrapper, new LinearLayout.LayoutParams(-1,-1));
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Only the first child added while mInitFinish is false goes into the RelativeLayout as a
		// header; every later child goes to the base class.
		if (!mInitFinish) {
            mRefreshlayout.addView(child, index, params);
            mInitFinish = true;
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//修改RefreshableView的姿势，使头部内容也能显示出来
		mHeadHeight = 0;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRefreshableView.getLayoutParams();

		// Each non-web-view child is counted as header height, and the web view is ruled below it.
		// Example: container 800 px with one 200 px header gives a 1000 px web view and maxY 200,
		// so scrolling up 200 px lets the web view fill the screen.
		for (int i = 0; i < mRefreshlayout.getChildCount(); i++) {
			View view = mRefreshlayout.getChildAt(i);
			if (view != mRefreshableView) {
				params.addRule(RelativeLayout.BELOW,view.getId());
				mHeadHeight += view.getHeight();
			}
		}
		params.height = getHeight() + mHeadHeight;
		maxY = mHeadHeight;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ShouxinerWebView createRefreshableView(Context context,
			AttributeSet attrs) {
		ShouxinerWebView webView = new InternalWebViewSDK9(context, attrs);
		webView.setId(com.lanratix.shouxinparent.R.id.webview);
		return webView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Pulling down to refresh starts only when the page is scrolled to its top.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Content height is scaled to screen pixels. Example: content 1000 at scale 1.5 is 1500
		// px; with an 800 px view, pull-up is ready once scrollY reaches 700.
		double webViewHeight = Math.floor(mRefreshableView.getContentHeight()
				* mRefreshableView.getScale());
		double h = mRefreshableView.getScrollY()
				+ (mRefreshableView.getHeight());

		return h >= webViewHeight;
	}

	@Override
	protected void onPtrRestoreInstanceState(Bundle savedInstanceState) {
		super.onPtrRestoreInstanceState(savedInstanceState);
		// Web view history is saved and restored in the same bundle as the base class state.
		mRefreshableView.restoreState(savedInstanceState);
	}

	@Override
	protected void onPtrSaveInstanceState(Bundle saveState) {
		super.onPtrSaveInstanceState(saveState);
		mRefreshableView.saveState(saveState);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float curX = ev.getX();
		float curY = ev.getY();
		// Distances are measured from the last down point, before the switch updates it.
		float deltaX = Math.abs(curX - mDownX);
		float deltaY = Math.abs(curY - mDownY);
		// Every event, including the down, is fed to the tracker so the release velocity covers
		// the whole gesture.
		obtainVelocityTracker(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDisallowIntercept = false;
				verticalScrollFlag = false;
				mDownX = curX;
				mDownY = mLastY = curY;
				// A new touch stops any fling still running.
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_UP:
				if (verticalScrollFlag) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);//初始化速度，单位为1000毫秒
					float initialVelocity = mVelocityTracker.getYVelocity();//获取上下滑动的速度
					// Positive Y velocity means the finger moved down the screen.
					mDirection = initialVelocity > 0 ? DIRECTION_DOWN : DIRECTION_UP;//获取手指滑动方向（快速滑动时）
					// Velocity is negated because a finger moving down should lower scrollY; the Y
					// bounds are effectively unlimited, so computeScroll clamps to minY..maxY.
					mScroller.fling(0, getScrollY(), 0, -(int) initialVelocity, 0, 0,
							-Integer.MAX_VALUE, Integer.MAX_VALUE);//参数依次是初始的X、Y坐标，X、Y方向的滑动速度，X坐标范围，Y坐标范围
					mLastScrollerY = getScrollY();
					postInvalidate();//进行重绘，会调用computeScroll方法进行滑动。
					//如果有Touch事件，且移动一定距离，修改事件传递方式，让子view不接受该事件
					if ((deltaX > mTouchSlop || deltaY > mTouchSlop) && mScroller.getFinalY() - mLastScrollerY != 0) {
						int action = ev.getAction();
						ev.setAction(MotionEvent.ACTION_CANCEL);
						boolean b = super.dispatchTouchEvent(ev);
						ev.setAction(action);
						return b;
					}
				}
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDisallowIntercept) {
					break;
				}
				// Positive dy means the finger moved up since the previous move.
				float dy = (mLastY - curY);
				mLastY = curY;
				//根据x和y方向的移动距离判断是否为垂直滚动。
				if (deltaX > mTouchSlop && deltaX > deltaY) {
					verticalScrollFlag = false;
				} else if(deltaY > mTouchSlop && deltaY > deltaX) {
					verticalScrollFlag = true;
				}
				boolean stickied = isStickied();
				boolean isHeadTop = isHeadTop();
				boolean isTop = mScrollable.isTop();
				// The container moves when the drag is vertical and either the header is not fully
				// hidden and the finger moves up, or the helper reports its content at top, the
				// header is not fully shown and the finger moves down.
				if ((verticalScrollFlag && getScrollY() >= 0
				   && ((!stickied && (dy > 0)) || (isTop && !isHeadTop && (dy < 0))))) {
					// Adding 0.5 rounds a positive dy (3.6 gives 4); a negative one is truncated
					// toward zero (-3.6 gives -3).
					int y = (int) (dy + 0.5);
					y += getScrollY();
					//超出最大或最小值时，限制在边界上。
					if (y >= maxY) {
						y = maxY;
					} else if (y <= minY) {
						y = minY;
					}
					scrollBy(0, y - getScrollY());
					postInvalidate();
					// Consuming the move keeps the web view from also scrolling by this drag.
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				recycleVelocityTracker();
				break;
			default:
				break;
		}
		// Every unconsumed event still reaches the children, and true is always returned so the
		// gesture stays with this view.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void obtainVelocityTracker(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset() && getScrollY() >= 0) {//检测当前你滚动是否在进行之中，如果滚动未结束，返回true
			int curY = mScroller.getCurrY();
			if (mDirection == DIRECTION_UP) {
				//根据不同情况设置滑动事件的分布
				if (isStickied()) {
					int remainDistance = mScroller.getFinalY() - curY;
					int duration = calcDuration(mScroller.getDuration(), mScroller.timePassed());
					mScrollable.smoothScrollBy(getScrollerVelocity(remainDistance, duration), remainDistance, duration);
					mScroller.abortAnimation();
					return;
				}
				//x始终为零，y为动态计算
				if (curY >= maxY) {
					curY = maxY;
				} else if (curY <= minY) {
					curY = minY;
				}
				scrollTo(0, curY);
				postInvalidate();
			} else {
				if (mScrollable.isTop()) {
					// A downward fling moves the container by the scroller's step since the last
					// frame, and only while the inner content is at its top.
					int deltaY = curY - mLastScrollerY;
					int y = getScrollY() + deltaY;
					if (y >= maxY) {
						y = maxY;
					} else if (y <= minY) {
						y = minY;
					}
					scrollTo(0, y);
					// mCurY was just set by scrollTo; at minY the header is fully shown, so the
					// fling ends.
					if (mCurY <= minY) {
						mScroller.abortAnimation();
						return;
					}
				}
				postInvalidate();
			}
			// Remembers this frame's scroller position so the next frame's delta is one step.
			mLastScrollerY = curY;
		}
	}

	/**
	 * 获得滚动器剩余的滚动时长
	 * @param duration 计算的持续时长
	 * @param passed 经过时间
	 * @return 剩余时长
	 */
	private int calcDuration(int duration, int passed) {
		return duration - passed;
	}

	/**
	 * 获得滚动的速度
	 * @param dis 滚动的距离
	 * @param duration 滚动的时间
	 * @return 滚动的速度
	 */
	private int getScrollerVelocity(int dis, int duration) {
		if (mScroller == null) {
			return 0;
		}
		// API 14 and above report the scroller's own velocity; below that, distance over duration
		// in integer division is used, e.g. 600 / 750 gives 0.
		if (Build.VERSION.SDK_INT >= 14 ) {
			return (int)mScroller.getCurrVelocity();
		} else {
			return dis / duration;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// The listener only hears positions within minY..maxY, but mCurY records every position.
		if (y >= minY && y <= maxY && mScrollListener != null) {
			mScrollListener.onScroll(y, maxY);
		}
		mCurY = y;
		super.scrollTo(x, y);
	}

	public boolean isStickied() {
		// At or past maxY the header is fully scrolled off.
		return mCurY >= maxY;
	}

	public int getMaxY() {
		return maxY;
	}

	public boolean isHeadTop() {
		// At minY the header is fully visible.
		return mCurY == minY;
	}



	/**
	 * WebView that forwards over-scroll to the pull-to-refresh container
	 */
	@TargetApi(9)
	final class InternalWebViewSDK9 extends ShouxinerWebView {

		static final int OVERSCROLL_FUZZY_THRESHOLD = 2;
		static final float OVERSCROLL_SCALE_FACTOR = 1.5f;

		public InternalWebViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			if (scrollY > 0 && !isStickied() && !mScrollable.isTop())
				OverscrollHelper.overScrollBy(PullToRefreshShouxinerWebView.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(),
						OVERSCROLL_FUZZY_THRESHOLD, OVERSCROLL_SCALE_FACTOR, isTouchEvent);

			return returnValue;
		}

		/**
		 * Scrollable distance in pixels, never negative. Example: 1500 px of content in an 800 px
		 * view with no padding gives 700.
		 */
		private int getScrollRange() {
			double webViewHeight = Math.floor(mRefreshableView.getContentHeight()
					* mRefreshableView.getScale());
			double webViewHeightFinal = getHeight() - getPaddingBottom() - getPaddingTop();
			double scrollRange = webViewHeight - webViewHeightFinal;
			return (int) Math.max(0, scrollRange);
		}
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	public interface OnScrollListener {
		/**
		 * 滑动时的回调方法
		 *
		 * @param scrollY 上下滑动的距离
		 * @param maxY  最大Y值
		 */
		public void onScroll(int scrollY, int maxY);
	}

	@Override
	public ViewGroup getScrollableView() {
		return this;
	}
}
