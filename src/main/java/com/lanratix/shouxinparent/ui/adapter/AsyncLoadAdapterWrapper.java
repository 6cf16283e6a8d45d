/*
 * Base list adapter that holds items of a DataSupport subtype and pages more in when the list
 * comes to rest at its bottom. onScroll records whether the last row is visible. When scrolling
 * turns idle, onScrollStateChanged puts a signal on a queue; a daemon LoadThread takes it, calls
 * the subclass's appendCachedData with the current count and a batch size of LOAD_LIMIT, then
 * re-arms loading and has the Handler dismiss the pending view. mNeedLoad lets only one signal
 * through until that load ends. A lock keeps clear, add and reset from overlapping, and addData
 * re-posts itself so the list changes on the Handler's thread.
 */
package com.lanratix.shouxinparent.ui.adapter;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

import com.lanratix.shouxinparent.httpmsg.data.DataSupport;
import com.lanratix.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AsyncLoadAdapterWrapper<T extends DataSupport> extends BaseAdapter implements OnScrollListener {

    /**
     * Added to LOAD_LIMIT for every batch; at 0 each load asks for exactly 16 items.
     */
    private static final int PRE_LOAD_COUNT = 0; // 预加载数据

    public static final int LOAD_LIMIT = 16; // 预读取数据条数

    public static final int SORT_TYPE_NEWST = 0;

    public static final int SORT_TYPE_DISTRICT = 1;

    /**
     * Queue token; its value carries nothing, since taking it only wakes the load thread.
     */
    private static final String SIGNAL = "S";

    private static final String TAG = AsyncLoadAdapterWrapper.class.getSimpleName();

    private static final int MSG_NOTIFY = 0x01;

    private static final int MSG_DISMISS = 0x02;

    /**
     * Carries signals from onScrollStateChanged to LoadThread; it is cleared after each load, so
     * signals queued during a load do not start a second one.
     */
    private LinkedBlockingQueue<String> mQueue;

    /**
     * volatile because resetData(List) swaps in a new list that the load thread reads through
     * getCount.
     */
    private volatile List<T> mDatas;

    private int mVisibleItemCount; // 一屏可见的条目数
    private boolean mIsBottom; // 是否滑动到底部了
    /**
     * Starts true, is set false when a load is requested, and is set true again by the load thread
     * once appendCachedData returns.
     */
    private AtomicBoolean mNeedLoad; // 是否需要加载数据
    private Lock mLock; // 更新&加载锁，互斥
    private Handler mHandler;

    public AsyncLoadAdapterWrapper() {
        mQueue = new LinkedBlockingQueue<String>();
        mDatas = new ArrayList<T>();
        mNeedLoad = new AtomicBoolean(true);
        mLock = new ReentrantLock();
        // Handler(Callback) binds to the constructing thread's Looper, so the adapter must be
        // built on a thread with a Looper; addData compares against that Looper.
        mHandler = new Handler(new HandlerCallback());
        // The load thread starts with the adapter and waits on the queue until the first signal.
        initLoadThread();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected abstract void showPendingView(ViewGroup parent);

    /**
     * 附加数据至Adapter
     * 
     * @param offset
     * @param count
     */
    protected abstract void appendCachedData(int offset, int count);

    /**
     * 数据追加加载完成后，置消失前等状态
     */
    protected abstract void dismissPendingView();

    private void initLoadThread() {
        // Starts a thread only when none exists; LoadThread nulls the field when interrupted, so a
        // later call can start a fresh one.
        if (mLoadThread == null) {
            mLoadThread = new LoadThread();
            mLoadThread.setDaemon(true);
            mLoadThread.start();
        }
    }

    public T getItemByStringTag(String stringTag) {
        // Linear scan that returns the first match; each item's string tag is dereferenced, so
        // items must return a non-null tag.
        for (T t : mDatas)
            if (t.getStringTag().equals(stringTag))
                return t;
        return null;
    }

    public T getItemByNumericTag(long numericTag) {
        for (T t : mDatas)
            if (t.getNumericTag() == numericTag)
                return t;
        return null;
    }

    public void removeItemByStringTag(String stringTag) {
        // Removes only the first match and, unlike removeItemByNumericTag, sends no change
        // notification, so the caller must notify the list.
        Iterator<T> iter = mDatas.iterator();
        while (iter.hasNext()) {
            T item = iter.next();
            if (item.getStringTag().equals(stringTag)) {
                iter.remove();
                break;
            }
        }
    }

    public void removeItemByNumericTag(long numericTag) {
        Iterator<T> iter = mDatas.iterator();
        while (iter.hasNext()) {
            T item = iter.next();
            if (item.getNumericTag() == numericTag) {
                iter.remove();
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 添加数据
     * 
     * @param datas
     */
    public void addData(final T... datas) {
        // The list is changed only on the Handler's thread; from the load thread the add is
        // posted there.
        if (Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addData(datas);
                }
            });
            return;
        }
        // tryLock means that if another thread holds the lock in clearData or resetData, this
        // batch is dropped with a log line instead of waiting.
        if (mLock.tryLock()) {
            try {
                for (T t : datas) {
                    mDatas.add(t);
                }
                // The notify goes through MSG_NOTIFY, so it runs on a later pass of the Handler's
                // loop, after the add.
                mHandler.sendEmptyMessage(MSG_NOTIFY);
            } finally {
                mLock.unlock();
            }
        } else {
            LogUtil.d(TAG, "Ignore add option....");
        }
    }

    /**
     * 清除数据
     */
    public void clearData() {
        try {
            // lock() waits, unlike addData's tryLock, so a clear is never skipped.
            mLock.lock();
            mDatas.clear();
            mHandler.sendEmptyMessage(MSG_NOTIFY);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 重设数据
     * 
     * @param datas 数据
     */
    public void resetData(T... datas) {
        clearData();
        // Called off the Handler's thread, the clear happens at once but the add is posted and
        // runs after this method returns.
        addData(datas);
    }

    /**
     * 重设数据
     * 
     * @param datas
     */
    public void resetData(List<T> datas) {
        clearData();
        if (mLock.tryLock()) {
            try {
                // Copies into a new list instead of filling the old one; notifyDataSetChanged is
                // called directly here, so this overload must run on the UI thread.
                mDatas = new ArrayList<T>(datas);
                notifyDataSetChanged();
            } finally {
                mLock.unlock();
            }
        } else {
            LogUtil.d(TAG, "Ignore add option....");
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end return null instead of throwing; negative positions still
        // reach List.get.
        return position >= mDatas.size() ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Loads only when idle at the bottom, with at least a screenful of items and no load
            // pending; for example, 5 items with 8 visible rows fails the size check, so nothing
            // is fetched.
            if (mIsBottom && mDatas.size() >= mVisibleItemCount && mNeedLoad.get()) {
                mNeedLoad.set(false);
                // 此处显示更多数据加载提示
                showPendingView(view);
                if (mQueue == null) {
                    initLoadThread();
                } else {
                    mQueue.offer(SIGNAL);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 20 items, a first visible index of 12 and 8 visible rows give 12 + 8 == 20, so the
        // list counts as at the bottom.
        mIsBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
        mVisibleItemCount = visibleItemCount;
    }

    /**
     * The interrupt wakes take(), so LoadThread breaks out and clears its field, which lets a
     * later initLoadThread start a new thread.
     */
    public void shutDown() {
        if (mLoadThread != null) {
            mLoadThread.interrupt();
        }
    }

    private class LoadThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    // Blocks until a signal; appendCachedData runs on this thread, so subclasses
                    // must not touch views there and can add results through addData, which posts
                    // to the Handler.
                    mQueue.take();
                    LogUtil.d(TAG, "load data...");
                    appendCachedData(getCount(), LOAD_LIMIT + PRE_LOAD_COUNT);
                    mQueue.clear();
                    mNeedLoad.set(true);
                    // The dismiss is sent only after appendCachedData returns and runs on the
                    // Handler's thread.
                    mHandler.sendEmptyMessage(MSG_DISMISS);
                } catch (InterruptedException e) {
                    LogUtil.d(TAG, "load thread stoped....");
                    mLoadThread = null;
                    break;
                }
            }
        }
    };

    private LoadThread mLoadThread;

    /**
     * One-shot loader on an AsyncTask; it loads only when given at least one argument, and its
     * onPostExecute dismisses the pending view on the UI thread.
     */
    class AppendTask extends AsyncTask<T, Void, Void> {

        @Override
        protected Void doInBackground(T... params) {
            if (params != null && params.length != 0) {
                AsyncLoadAdapterWrapper.this.appendCachedData(getCount(), LOAD_LIMIT
                        + PRE_LOAD_COUNT);
                mNeedLoad.set(true);
            } else {
                Log.i(TAG, "in append ,what are u fucking do");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LogUtil.d(TAG, "paaend data finished...");
            dismissPendingView();
        }
    }

    private class HandlerCallback implements Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_NOTIFY:
                notifyDataSetChanged();
                break;

            case MSG_DISMISS:
                dismissPendingView();
                break;
            default:
                break;
            }
            // Returning true marks every message, known or not, as handled by this callback.
            return true;
        }

    }

}
