/*
 * A pull-to-refresh list that can report how far its content has scrolled vertically. It supplies
 * its own inner ListView, which owns an AbsListViewScrollOffsetUtil. Whenever an adapter is set or
 * the adapter reports a change, an observer sends a message to a handler, and the handler asks the
 * util to recompute item heights so the offset follows the current rows. Over-scroll movement is
 * passed to the pull-to-refresh overscroll helper. The handler holds the inner list only through a
 * weak reference.
 */
package com.ixrorex.shouxiner.module.ask.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.util.AbsListViewScrollOffsetUtil;

import java.lang.ref.WeakReference;

public class DetailListView extends PullToRefreshListView {

    private static final String TAG = "com.ixrorex.shouxiner.module.ask.view.DetailListView";
    /**
     * Assigned in createListView; until then getListScrollY returns 0.
     */
    private InternalListView mListView;

    public DetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        mListView = new InternalListView(context, attrs);
        return mListView;
    }

    public int getListScrollY() {
        if (mListView != null) {
            return mListView.getListScrollY();
        } else {
            return 0;
        }
    }

    public class InternalListView extends PullToRefreshListView.InternalListView {

        private AbsListViewScrollOffsetUtil mUtil = null;
        /**
         * The no-argument Handler constructor binds it to the looper of the thread that builds the
         * view.
         */
        private UIHandler mUIHandler = new UIHandler(this);

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Field initializers such as the handler run before this line, so a message handled
            // while mUtil is still null is skipped by the handler's null check.
            mUtil = new AbsListViewScrollOffsetUtil(this);
        }

        private final DataSetObserver observer = new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                // Sending a message defers the height recompute to a later turn of the message
                // loop, instead of running it inside the change notification.
                mUIHandler.sendEmptyMessage(0);
            }
        };

        @Override
        public void setAdapter(ListAdapter adapter) {
            // unreg. the observer from the old adapter
            final Adapter lastAdapter = getAdapter();
            if (lastAdapter != null) {
                lastAdapter.unregisterDataSetObserver(observer);
            }

            // Reg. the observer with the new adapter
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
            // This runs after the unregister step, because getAdapter must still return the old
            // adapter there.
            super.setAdapter(adapter);

            // Called by hand so that the new adapter also gets a height recompute, even though it
            // has not reported a change yet.
            observer.onChanged();
        }

        public int getListScrollY() {
            if (mUtil != null) {
                return mUtil.getScrollY();
            } else {
                return 0;
            }
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Let the overscroll helper know what's going off
            OverscrollHelper.overScrollBy(DetailListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);

            // The parent's result is returned unchanged; the helper call only lets the
            // pull-to-refresh view react to the overscroll.
            return returnValue;
        }
    }

    /**
     * Static, holding the list weakly, so a queued message does not keep a discarded list view
     * alive. The message contents are ignored.
     */
    static class UIHandler extends Handler {
        WeakReference<InternalListView> mInstance = null;

        UIHandler(InternalListView instance) {
            mInstance = new WeakReference<DetailListView.InternalListView>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            InternalListView view = mInstance.get();
            if (view != null && view.mUtil != null) {
                view.mUtil.computeListItemsHeight();
            }
        }
    }
}
