/*
 * Base class for list screens built on a pull-to-refresh list view, holding paging counters and a
 * handler that applies loaded data to the list. A subclass supplies the adapter and the list view
 * and keeps mPageIndex and the total counts up to date. It then sends
 * HANDLER_MESSAGE_UPDATE_ADAPTER to show the data and HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER to end
 * the refresh indicator. The handler decides whether pulling up for more is allowed, based on
 * whichever total is known.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;

public abstract class ListActivityBase extends ActivityBase {

    public static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 1;
    public static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 2;

    protected PullToRefreshListView mListView;
    protected WeakListUIHandler mUIHandler;

    protected int mPageIndex;   //当前索引
    protected int mPageSize = 20;   //页面大小，默认为20
    protected int mTotalPageCount;  //总页面数，如果为0表示暂无法获取总页数，如果大于0表示能获取总页面数。
    protected int mTotalListCount;  //总列表数，默认为0，此时可能不支持。
    private EmptyAdapter mEmptyAdapter = new EmptyAdapter(this, 2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the handler already exists while the base class's
        // onCreate runs. Subclasses can override getUIHandler to supply their own handler.
        mUIHandler = getUIHandler();
        super.onCreate(savedInstanceState);
    }

    protected WeakListUIHandler getUIHandler() {
        return new WeakListUIHandler(this);
    }

    @NonNull
    protected abstract BaseAdapter getAdapter();


    public static class WeakListUIHandler extends WeakUIHandler<ListActivityBase> {

        WeakListUIHandler(ListActivityBase activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ListActivityBase listActivityBase = getTarget();
            // Messages that arrive before the list view is assigned, or after the activity is gone,
            // are dropped.
            if (listActivityBase == null || listActivityBase.mListView == null)
                return;

            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    BaseAdapter adapter = listActivityBase.getAdapter();
                    if (adapter.getCount() > 0) {
                        // Page 0 is a fresh load, so the adapter is set again. Later pages only
                        // notify the adapter, which keeps the list's scroll position.
                        if (listActivityBase.mPageIndex == 0)
                            listActivityBase.mListView.setAdapter(listActivityBase.getAdapter());
                        else
                            adapter.notifyDataSetChanged();

                        // Load-more (BOTH) is allowed only while more items may exist. With a
                        // total item count, 40 shown of 45 gives BOTH and 45 of 45 gives
                        // pull-from-start only. With a total page count of 3, index 1 gives BOTH
                        // and index 2 does not. Otherwise a full page is taken to mean there may
                        // be more: with page size 20 and index 1, 40 items give BOTH and 35 items
                        // do not.
                        PullToRefreshBase.Mode mode;
                        if (listActivityBase.mTotalListCount > 0) {
                            mode = adapter.getCount() < listActivityBase.mTotalListCount ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START;
                        } else if (listActivityBase.mTotalPageCount > 0) {
                            mode = listActivityBase.mPageIndex < listActivityBase.mTotalPageCount - 1 ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START;
                        } else {
                            mode = (listActivityBase.mPageIndex + 1) * listActivityBase.mPageSize <= adapter.getCount() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START;
                        }
                        listActivityBase.mListView.setMode(mode);
                    } else {
                        // An empty result shows the placeholder adapter and allows only
                        // pull-to-refresh from the top.
                        listActivityBase.mListView.setAdapter(listActivityBase.mEmptyAdapter);
                        listActivityBase.mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    break;

                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    // Ends the pull-to-refresh indicator. This is a separate message from the data
                    // update.
                    listActivityBase.mListView.onRefreshComplete();
                    break;


            }
        }
    }
}
