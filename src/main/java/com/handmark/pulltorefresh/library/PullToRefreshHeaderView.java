package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 带头部的下拉刷新容器。第一个子view是头部：内容向上滑动时头部先滚出屏幕（通过OnScrollListener回报滚动位置），
 * 头部完全滚出后再把滑动交给当前的可滚动容器（ScrollHelper）；头部在顶端且内容也在顶端时可以下拉刷新。
 * 设置了头部滚动偏移时，头部滚到该偏移处会先停下，让头部里的可滚动容器滚到底（向下时滚到顶）后再继续。
 */
public class PullToRefreshHeaderView extends PullToRefreshBase<LinearLayout> {

	private ScrollHelper mScrollable;//当前内容容器的ScrollHelper
	private ScrollHelper mHeaderScrollable;//头部里可滚动容器的ScrollHelper
	private boolean mHasHeaderScrollable;
	private int mHeaderScrollOffset;//头部滚动的中途停顿位置，0表示不停顿
	private int maxY = 0;//头部最大滚动高度
	private Scroller mScroller;
	private int mTouchSlop;//能够识别为滑动的最短距离
	private int mMinimumVelocity;//能够识别为滑动的最小速度
	private int mMaximumVelocity;//能够识别为滑动的最大速度
	private VelocityTracker mVelocityTracker;
	private float mDownX;//手指按下的位置
	private float mDownY;
	private float mLastY;
	private boolean verticalScrollFlag;
	private boolean mHeaderDragging;//本次手势是否由头部接管
	private boolean mHeaderDragged;//本次手势中头部是否滚动过
	private int mLastScrollerY;//上次滚动的Y点
	private OnScrollListener mScrollListener;//滑动监听器

	public PullToRefreshHeaderView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshHeaderView(Context context, Mode mode) {
		super(context, mode);
		init(context);
	}

	public PullToRefreshHeaderView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mScrollable = new ScrollHelper();
		mHeaderScrollable = new ScrollHelper();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected LinearLayout createRefreshableView(Context context, AttributeSet attrs) {
		LinearLayout layout = new HeaderLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// 头部完全显示且内容在顶端时才能下拉刷新
		return getHeaderScroll() <= 0 && mScrollable.isTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return false;
	}

	/** 设置当前内容的可滚动容器，头部滚出后滑动交给它 */
	public void setCurrentScrollableContainer(ScrollHelper.ScrollableContainer scrollableContainer) {
		mScrollable.setCurrentScrollableContainer(scrollableContainer);
	}

	/** 设置头部里的可滚动容器，头部滚到偏移位置时先让它滚动 */
	public void setHeaderScrollableContainer(ScrollHelper.ScrollableContainer scrollableContainer) {
		mHeaderScrollable.setCurrentScrollableContainer(scrollableContainer);
		mHasHeaderScrollable = scrollableContainer != null;
	}

	/** 设置头部滚动的停顿位置，0表示不停顿 */
	public void setHeaderScrollOffset(int offset) {
		mHeaderScrollOffset = offset;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	/** 头部当前的滚动位置 */
	public int getHeaderScroll() {
		return mRefreshableView.getScrollY();
	}

	/** 把头部滚动到y */
	public void scrollTo(int y) {
		mScroller.abortAnimation();
		setHeaderScrollY(y);
	}

	@Override
	public void scrollBy(int x, int y) {
		// 滚动的是头部，不是下拉刷新的位置
		scrollTo(getHeaderScroll() + y);
	}

	private void setHeaderScrollY(int y) {
		if (y >= maxY) {
			y = maxY;
		}
		if (y <= 0) {
			y = 0;
		}
		mRefreshableView.scrollTo(0, y);
		if (mScrollListener != null) {
			mScrollListener.onScroll(y, maxY);
		}
	}

	private boolean useHeaderScrollable() {
		return mHasHeaderScrollable && mHeaderScrollOffset > 0 && mHeaderScrollOffset < maxY;
	}

	/**
	 * 计算头部按dy滑动后的位置（dy>0手指向上），头部不接管时返回-1
	 */
	private int headerTarget(int dy) {
		int cur = getHeaderScroll();
		int y = cur + dy;
		if (dy > 0) {
			if (cur >= maxY) {
				return -1;
			}
			if (useHeaderScrollable()) {
				if (cur < mHeaderScrollOffset) {
					return Math.min(y, mHeaderScrollOffset);
				}
				if (cur == mHeaderScrollOffset && !mHeaderScrollable.isBottom()) {
					return -1;
				}
			}
			return Math.min(y, maxY);
		} else if (dy < 0) {
			if (cur <= 0 || !mScrollable.isTop()) {
				return -1;
			}
			if (useHeaderScrollable()) {
				if (cur > mHeaderScrollOffset) {
					return Math.max(y, mHeaderScrollOffset);
				}
				if (cur == mHeaderScrollOffset && !mHeaderScrollable.isTop()) {
					return -1;
				}
			}
			return Math.max(y, 0);
		}
		return -1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float curX = ev.getX();
		float curY = ev.getY();
		obtainVelocityTracker(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				verticalScrollFlag = false;
				mHeaderDragging = false;
				mHeaderDragged = false;
				mDownX = curX;
				mDownY = mLastY = curY;
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE: {
				float deltaX = Math.abs(curX - mDownX);
				float deltaY = Math.abs(curY - mDownY);
				int dy = (int) (mLastY - curY);
				if (!verticalScrollFlag && deltaY > mTouchSlop && deltaY > deltaX) {
					verticalScrollFlag = true;
				}
				// 正在下拉刷新时由PullToRefreshBase处理
				if (!verticalScrollFlag || getScrollY() != 0 || isRefreshing()) {
					mLastY = curY;
					break;
				}
				if (dy == 0) {
					if (mHeaderDragging) {
						return true;
					}
					break;
				}
				mLastY -= dy;
				int y = headerTarget(dy);
				if (y >= 0) {
					if (!mHeaderDragging) {
						// 头部接管滑动，子view收到取消事件
						mHeaderDragging = true;
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					mHeaderDragged = true;
					setHeaderScrollY(y);
					return true;
				}
				if (mHeaderDragging) {
					// 头部滚到停顿处，把滑动交还给子view，从当前位置重新开始
					mHeaderDragging = false;
					MotionEvent down = MotionEvent.obtain(ev);
					down.setAction(MotionEvent.ACTION_DOWN);
					super.dispatchTouchEvent(down);
					down.recycle();
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				if (mHeaderDragged) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int velocity = -(int) mVelocityTracker.getYVelocity();
					if (Math.abs(velocity) > mMinimumVelocity) {
						mLastScrollerY = getHeaderScroll();
						mScroller.fling(0, mLastScrollerY, 0, velocity, 0, 0,
								-Integer.MAX_VALUE, Integer.MAX_VALUE);
						postInvalidate();
					}
				}
				recycleVelocityTracker();
				if (mHeaderDragging) {
					mHeaderDragging = false;
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				recycleVelocityTracker();
				if (mHeaderDragging) {
					mHeaderDragging = false;
					return true;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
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
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			int curY = mScroller.getCurrY();
			int dy = curY - mLastScrollerY;
			mLastScrollerY = curY;
			if (dy == 0) {
				postInvalidate();
				return;
			}
			int y = headerTarget(dy);
			if (y >= 0 && y != getHeaderScroll()) {
				setHeaderScrollY(y);
				postInvalidate();
				return;
			}
			// 头部停住了，剩下的惯性交给对应的可滚动容器
			if (dy > 0) {
				int remainDistance = mScroller.getFinalY() - curY;
				int duration = mScroller.getDuration() - mScroller.timePassed();
				int velocity = (int) mScroller.getCurrVelocity();
				if (getHeaderScroll() >= maxY) {
					mScrollable.smoothScrollBy(velocity, remainDistance, duration);
				} else if (useHeaderScrollable() && getHeaderScroll() == mHeaderScrollOffset) {
					mHeaderScrollable.smoothScrollBy(velocity, remainDistance, duration);
				}
			}
			mScroller.abortAnimation();
		}
	}

	public interface OnScrollListener {
		/**
		 * 头部滚动时的回调方法
		 *
		 * @param scrollY 头部滚动的距离
		 * @param headerMinScroll 头部完全滚出时的滚动距离
		 */
		public void onScroll(int scrollY, int headerMinScroll);
	}

	/**
	 * 放头部和内容的布局：按可见高度加上头部高度来测量子view，头部滚出后内容仍然占满整个可见区域
	 */
	private class HeaderLayout extends LinearLayout {

		public HeaderLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (getChildCount() > 1 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				int height = MeasureSpec.getSize(heightMeasureSpec);
				View header = getChildAt(0);
				int headerHeight = header.getVisibility() == View.GONE ? 0 : header.getMeasuredHeight();
				super.onMeasure(widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(height + headerHeight, MeasureSpec.EXACTLY));
				setMeasuredDimension(getMeasuredWidth(), height);
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			View header = getChildCount() > 1 ? getChildAt(0) : null;
			maxY = header == null || header.getVisibility() == View.GONE ? 0 : header.getHeight();
			if (getScrollY() > maxY) {
				setHeaderScrollY(maxY);
			}
		}
	}
}
