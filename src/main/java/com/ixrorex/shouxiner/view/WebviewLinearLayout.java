/*
 * Makes a vertical layout with header views above a WebView scroll as one unit. Drags and flings
 * first move the whole layout until the headers are scrolled past, then scroll the WebView's
 * content. In reverse, they bring the WebView back to its top before moving the layout down. Touch
 * moves are intercepted once they pass the touch slop and turned into vertical deltas for
 * layoutScrollBy. On release, a Scroller fling keeps feeding deltas through computeScroll into the
 * same method. The velocity tracker, active pointer id and last Y are shared between interception
 * and touch handling.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 重写LinearLayout view，使 webview 可以 滑动
 */
public class WebviewLinearLayout extends LinearLayout {
  private static final String TAG = "CustomView";
  private static final boolean DEBUG_LOG = true;


  private Scroller mScroll;
  private VelocityTracker mVelocityTracker;
  private int mTouchSlop;
  private int mMaximumVelocity;
  private int mMinimumVelocity;
  /**
   * Y of the active pointer at the previous event, used to derive per-event deltas.
   */
  private float mTouchLastY;
  /**
   * Scroller position already applied; each fling starts at 0, so computeScroll applies only the
   * newly covered distance.
   */
  private int mLastFlingY;
  private int mPointerID;

  private WebView mWebView;
  /**
   * Summed height of the children before the WebView, which is how far the layout scrolls before
   * the WebView takes over.
   */
  private int mWebViewOffsetY;

  public WebviewLinearLayout(@NonNull Context context) {
    super(context);

    init(context);
  }

  public WebviewLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    init(context);
  }

  public WebviewLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                             @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context);
  }

  private void init(Context context) {
    // Skips setup in the layout editor, leaving mScroll null; stopFling and computeScroll check
    // for that.
    if (isInEditMode()) {
      return;
    }
    mScroll = new Scroller(context);

    ViewConfiguration configuration = ViewConfiguration.get(context);
    mTouchSlop = configuration.getScaledTouchSlop();
    mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();

    initChildView();
  }

  /**
   * Finds the first WebView child and adds the heights of the children before it, so the offset
   * depends on those children already having a height.
   */
  private void initChildView() {
    mWebViewOffsetY = 0;
    // 获取webview 和 偏移量
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof WebView) {
        mWebView = (WebView) child;
        mWebView.setFocusable(false);
        break;
      }
      mWebViewOffsetY += child.getHeight();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Re-scanned on every measure so the offset follows header height changes; a layout without a
    // WebView child throws here.
    initChildView();

    if (mWebView == null) {
      throw new NullPointerException("找不到 webview ");
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    int action = ev.getActionMasked();

    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        // stopfling if necessary
        boolean isFinish = stopFling();
        mTouchLastY = ev.getY();
        mPointerID = ev.getPointerId(0);

        // 等待fling 结束
        if (!isFinish) {
          // A down during a running fling is claimed, so it only stops the fling and does not
          // reach the children.
          return true;
        }
        addVelocityTracker(ev);
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        int pointerIndex = ev.findPointerIndex(mPointerID);

        if (pointerIndex >= 0) {
          // Positive dy means the finger moved up.
          int dy = (int) (mTouchLastY - ev.getY(pointerIndex));
          mTouchLastY = ev.getY();

          // 滑动超过 touchslop 就拦截
          if (Math.abs(dy) >= mTouchSlop) {
            return true;
          }
        }
        break;
      }
      case MotionEvent.ACTION_POINTER_DOWN:
        // A second finger always makes this layout take over the gesture.
        return true;
    }

    return false;
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every event reaches the tracker, including moves that arrive after interception has taken
    // over.
    addVelocityTracker(event);

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE: {
        int pointId = event.findPointerIndex(mPointerID);
        float currentY = event.getY(pointId);
        int dy = (int) (mTouchLastY - currentY);
        mTouchLastY = event.getY(pointId);
        layoutScrollBy(0, dy);

        break;
      }
      // 处理多点触摸
      case MotionEvent.ACTION_POINTER_UP: {
        solvePointerUp(event);
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Negated because a finger moving down has positive velocity and must scroll content back
        // toward the top, i.e. negative scroll deltas.
        startFling(-(int) getScrollVelocityY());
        recycleVelocityTracker();
        break;
    }

    return true;
  }

  /**
   * 处理 pointer up 事件
   */
  private void solvePointerUp(MotionEvent event) {
    int pointerUpIndex = event.getActionIndex();
    int pointerUpId = event.getPointerId(pointerUpIndex);

    if (mPointerID == pointerUpId) {
      // Hands tracking to a remaining pointer: index 1 when the first pointer lifted, otherwise
      // index 0.
      int newIndex = pointerUpIndex == 0 ? 1 : 0;

      mPointerID = event.getPointerId(newIndex);
      mTouchLastY = event.getY(newIndex);
      // solve velocity track
      clearVelocity();
    }
  }

  /**
   * 获取滑动速度
   */
  private float getScrollVelocityY() {
    // Velocity in pixels per second, capped at the maximum; anything at or below the minimum fling
    // velocity returns 0, so a slow release does not fling.
    float velocity = 0;
    if (mVelocityTracker != null) {
      mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
      velocity = mVelocityTracker.getYVelocity(mPointerID);
      print("getScrollVelocityY : " + velocity);
    }

    return Math.abs(velocity) > mMinimumVelocity ? velocity : 0;
  }

  private void startFling(int velocityY) {
    mLastFlingY = 0;
    print(" startFling : " + velocityY);
    // Unbounded fling along Y from 0; only the velocity matters, since positions are turned into
    // deltas.
    mScroll.fling(0, 0, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
    postInvalidate();
  }

  /**
   * Returns false when a running fling was aborted, and true when nothing was moving.
   */
  private boolean stopFling() {
    if (mScroll != null && !mScroll.isFinished()) {
      mScroll.abortAnimation();
      return false;
    }
    return true;
  }

  @Override
  public void computeScroll() {
    // Each frame moves by the distance covered since the last frame, e.g. currY 120 after 80
    // applies 40, and requests another frame until the scroller finishes.
    if (mScroll != null && mScroll.computeScrollOffset()) {
      int currY = mScroll.getCurrY();
      int offsetY = currY - mLastFlingY;
      print(" offsetY : " + offsetY);

      layoutScrollBy(0, offsetY);
      mLastFlingY = currY;
      postInvalidate();
    }
  }

  /**
   * 处理滑动事件，判断是让 webview 滑动还是让 包含 webview 的 layout滑动
   */
  private void layoutScrollBy(int dx, int dy) {
    // Example: with headers totalling 300 px, scrolling up moves the layout until its scrollY
    // exceeds 300, then scrolls the WebView.
    if (dy > 0) {
      // 如果顶部滑出屏幕 就 滑动 webview
      if (getScrollY() > mWebViewOffsetY) {
        mWebView.scrollBy(0, dy);
      }
      // 否则滑动顶级 layout
      else {
        scrollBy(0, dy);
      }
    } else {
      // 如果 webView 顶部没有滑进屏幕 就 滑动 webview
      if (mWebView.getScrollY() > 0) {
        mWebView.scrollBy(0, dy);
      }
      // 如果webView 已经进去屏幕就 让上层布局移动
      else {
        scrollBy(0, dy);
      }
    }
  }

  private void addVelocityTracker(MotionEvent event) {
    if (mVelocityTracker == null) {
      mVelocityTracker = VelocityTracker.obtain();
    }

    mVelocityTracker.addMovement(event);
  }

  /**
   * Releases the tracker at the end of each gesture; addVelocityTracker obtains a fresh one next
   * time.
   */
  private void recycleVelocityTracker() {
    if (mVelocityTracker != null) {
      mVelocityTracker.clear();
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
  }

  private void clearVelocity() {
    if (mVelocityTracker != null) {
      mVelocityTracker.clear();
    }
  }

  private void print(String x) {
    if (DEBUG_LOG) {
      Log.d(TAG, x);
    }
  }
}
