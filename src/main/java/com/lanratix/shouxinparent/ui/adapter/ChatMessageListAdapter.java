/*
 * Chat list adapter over AlravanMsg that picks one of nine bubble layouts per message, marks
 * unread messages as read in the background, and pages older history in at the top. Each getView
 * call queues unread messages for ChangeReadThread, which updates MessageCenter, and asks the
 * LoadRequest callback about day boundaries and whether older messages exist. When the list comes
 * to rest with its first row at the top, a single-thread executor runs LoadDataThread. That thread
 * asks LoadRequest for MAX_RESULT messages older than the first row and returns them through the
 * Handler, where handleMessage inserts them at the head in their order. release stops both workers
 * and drops the callback.
 */
package com.lanratix.shouxinparent.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import com.lanratix.shouxinparent.biz.activity.GroupTalkContactActivity;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.ui.command.BubbleCommandInkover;
import com.lanratix.shouxinparent.ui.command.CommandInterfaces.NotifyDataChange;
import com.lanratix.shouxinparent.ui.view.bubble.BubbleManager;
import com.lanratix.util.DateTimeUtil;
import com.lanratix.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;

public class ChatMessageListAdapter extends ArrayAdapter<AlravanMsg> implements OnScrollListener,
        Callback, NotifyDataChange {

    private final static String TAG = ChatMessageListAdapter.class.getSimpleName();

    public final static int MSG_INSERT = 1;

    public final static int MSG_LOAD = 2;

    /**
     * Batch size passed to both LoadRequest.loadRequest and hasMore.
     */
    public final static int MAX_RESULT = 12; // 单次加载数据量

    private boolean isBottom;

    private LoadRequest loadRequest;

    /**
     * Created without a Looper argument, so inserts and loaded pages are applied on the thread
     * that built the adapter.
     */
    private Handler handler = new Handler(this);

    private BubbleManager mBm;

    /**
     * Set on the UI thread before a load is queued and cleared in handleMessage once results
     * arrive, so at most one page load is pending.
     */
    private boolean mLoading; // 是否正在加载数据

    /**
     * Holds the first visible position from onScroll; 0 means the top row is showing, which is
     * what triggers paging.
     */
    private int mLoadingCount; // 顶部第一个可见索引
    private int mVisibleItemCount; // 一屏幕显示条目数

    private ScheduledExecutorService es = Executors.newSingleThreadScheduledExecutor();

    private ChangeReadThread changeReadThread;
    /**
     * Filled from getView; because rows are redrawn on every scroll, the same unread message may
     * be queued more than once.
     */
    private LinkedBlockingQueue<AlravanMsg> unreadTrigger = new LinkedBlockingQueue<AlravanMsg>(); // 更改阅读状态触发器
    private boolean threadRunning; // 线程运行标记

    public ChatMessageListAdapter(Context context, int textViewResourceId,
            List<AlravanMsg> objects, BubbleCommandInkover inkover) {
        super(context, textViewResourceId, objects);
        mBm = new BubbleManager(inkover, context);
        // The flag must be true before start so the read loop is entered; release clears it before
        // interrupting.
        threadRunning = true;
        changeReadThread = new ChangeReadThread();
        changeReadThread.setDaemon(true);
        changeReadThread.start();
    }

    public void setLoadRequest(LoadRequest loadRequest) {
        this.loadRequest = loadRequest;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlravanMsg thisChat = getItem(position);
        // 未读消息交给阅读状态更改线程处理
        checkReadable(thisChat);
        checkChatTime(thisChat, position);
        View view = mBm.getView(convertView, thisChat);
        // Rows whose text equals GroupTalkContactActivity.EMPTYMESSAGE keep their slot but render
        // GONE; VISIBLE is set again otherwise because a recycled convertView may come from a
        // hidden row.
        if (GroupTalkContactActivity.EMPTYMESSAGE.equals(thisChat.getMsgText())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * 判断消息是否阅读了
     * 
     * @param thisChat
     */
    private void checkReadable(AlravanMsg thisChat) {
        // Messages of type 3 are never queued; any other message with an isReaded of 0 is queued.
        if (thisChat.getMsgType() != 3 && thisChat.getIsReaded() == 0) {
            unreadTrigger.offer(thisChat);
        }
    }

    /**
     * 判断此处是否需要加载新的聊天数据
     * 
     * @param thisChat 一条聊天数据
     * @param position 当前聊天在列表的位置
     */
    private void checkChatTime(AlravanMsg thisChat, int position) {
        // Time-hint rows, content type 3, never trigger the day or paging checks.
        if (!isSystemTime(thisChat)) {
            // 判断此条消息来自于同一天
            // 这里可以用于判断是否添加时间提示
            if (position > 0) {
               
                int pervPos = position - 1;
                AlravanMsg pervChat = getItem(pervPos);
                // A time hint directly above already separates this row, so no day comparison is
                // made.
                if(isSystemTime(pervChat)){
                    return;
                }
                long thisChatZeroTime = DateTimeUtil.getZero(thisChat.getCreateTime());
                long pervChatZeroTime = DateTimeUtil.getZero(pervChat.getCreateTime());

                // 不是同一天，由于是由数据库的当前条目往前面查询的，所以当出现比前面的条目（时间更早）要新（时间更晚）则视为不同天
                if (thisChatZeroTime > pervChatZeroTime && loadRequest != null) {
                    loadRequest.dataTimeNotMatch(thisChat.getCreateTime(), position);
                }

            } else {
                // 这里更不同，它判断是是否需要加载更多了
                if (loadRequest != null) {
                    AlravanMsg chat = thisChat;
                    if (isSystemTime(chat)) {
                        chat = getItem(position - 1);
                    }

                    /**
                     * 说明此处需要加载数据
                     */
                    boolean hasMore = loadRequest.hasMore(chat.getCreateTime(),MAX_RESULT);
                    // When nothing older exists before the top row, its time is reported through
                    // dataTimeNotMatch as if it began a new day.
                    if (!hasMore) {
                        loadRequest.dataTimeNotMatch(thisChat.getCreateTime(), position);
                    }
                }
            }
        }
    }

    // 内容类型3为系统时间提示
    private boolean isSystemTime(AlravanMsg chat) {
        return chat.getContentType() == 3;
    }

    /**
     * 按发送方和内容类型区分气泡视图类型
     */
    @Override
    public int getItemViewType(int position) {
        AlravanMsg msg = getItem(position);
        boolean sender = msg.isSender();
        int contentType = getItem(position).getContentType();
        // Content 0 maps to 0 or 1, content 2 to 2 or 3, and content 1 to 4 or 5, for received or
        // sent; contents 3, 4 and 5 map to 6, 7 and 8 regardless of sender; any other content
        // falls back to 0.
        return !sender && contentType == 0 ? 0
                : sender && contentType == 0 ? 1
                        : !sender && contentType == 2 ? 2
                                : sender
                                        && contentType == 2 ? 3
                                        : !sender
                                                && contentType == 1 ? 4
                                                : sender
                                                        && contentType == 1 ? 5
                                                        : contentType == 3 ? 6
                                                                : contentType == 4 ? 7
                                                                        : contentType == 5 ? 8
                                                                                : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, 0 through 8, or view recycling
        // breaks.
        return 9;
    }

    @Override
    public boolean isEnabled(int position) {
        AlravanMsg chat = getItem(position);
        // Rows with content type 3 or 4 cannot be clicked or selected.
        switch (chat.getContentType()) {
        case 3:
            return false;
        case 4:
            return false;
        default:
            return true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mLoadingCount = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // For example, 30 items, a first visible index of 22 and 8 visible rows give 30, so both
        // bottom callbacks fire on every scroll event while the last row shows.
        isBottom = ((mVisibleItemCount + firstVisibleItem) == totalItemCount);
        if (isBottom && loadRequest != null) {
            loadRequest.onScrollToBottom();
        }

        if (isBottom && loadRequest != null) {
            loadRequest.notifyChangeTranscripTMode();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isBottom && loadRequest != null) {
            loadRequest.onScrollToBottom();
        }
        // Paging starts only when idle with row 0 at the top, no load pending, more items than fit
        // on one screen, and an executor that is still open; after release, scrolling starts
        // nothing.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mLoadingCount == 0 && !mLoading
                && getCount() > mVisibleItemCount && !es.isShutdown()) {
            // 开启子线程去加载下一页数据
            mLoading = true;
            // The message is obtained here on the UI thread, then filled and sent from the worker.
            es.execute(new LoadDataThread(handler.obtainMessage()));
        }
    }

    /**
     * synchronized on the adapter, like the two lookup methods, so those scans do not run while
     * this method inserts rows.
     */
    @Override
    synchronized public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_INSERT:
            int pos = msg.getData().getInt("pos");
            AlravanMsg cmm = (AlravanMsg) msg.obj;
            insert(cmm, pos);
            break;
        case MSG_LOAD:
            try {
                if (msg.obj != null) {
                    final List<AlravanMsg> data = (List<AlravanMsg>) msg.obj;
                    // Iterating from the end while inserting at 0 keeps the page's order: for [A,
                    // B, C], C goes in first, then B before it, then A, giving A, B, C ahead of
                    // the old rows.
                    for (int i = data.size() - 1; i >= 0; i--) {
                        AlravanMsg cm = data.get(i);
                        insert(cm, 0);
                    }
                    if (loadRequest != null) {
                        // Passes the number of rows just inserted above the old first row.
                        loadRequest.loadingFinished(this, data.size());
                    }
                }
            } finally {
                // Cleared in finally, which also covers a null msg.obj, so a failed lookup does
                // not block later paging.
                mLoading = false;
            }
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * Can be called from any thread: the insert is posted to the Handler and runs there in order
     * with loaded pages.
     */
    public void insertToPos(AlravanMsg chat, int pos) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);

        Message msg = new Message();
        msg.what = MSG_INSERT;
        msg.obj = chat;
        msg.setData(b);
        handler.sendMessage(msg);
    }

    public boolean isRemainBottom() {
        return isBottom;
    }

    /**
     * Linear scan that returns the first row with this id, or null.
     */
    synchronized public AlravanMsg getChatMessageModelById(long msgId) {
        AlravanMsg chat = null;

        for (int i = 0; i < getCount(); i++) {
            AlravanMsg cmm = getItem(i);
            if (cmm.getMsgID() == msgId) {
                chat = cmm;
                break;
            }
        }

        return chat;
    }

    synchronized public List<AlravanMsg> getChatMessageModelByUname(String uname) {
        ArrayList<AlravanMsg> list = new ArrayList<AlravanMsg>();

        // A null or empty name returns an empty list instead of matching rows.
        if (!TextUtils.isEmpty(uname)) {
            for (int i = 0; i < getCount(); i++) {
                AlravanMsg cmm = getItem(i);
                if (uname.equals(cmm.getUname())) {
                    list.add(cmm);
                }
            }
        }
        return list;
    }

    /*
     * 回调加载请求接口
     */
    public static interface LoadRequest {
        List<AlravanMsg> loadRequest(long startTime, int step);

        // 加载完毕
        void loadingFinished(Adapter adapter, int offset);

        // 判断指定时间聊天记录往前是否还有
        boolean hasMore(long startTime, int top);

        // 需要加载更多，当听到此回调的时候，要全局更新时间
        void dataTimeNotMatch(long startTime, int pos);

        // 底部回调
        void onScrollToBottom();

        /**
         * 通知子线程执行修改刷新模式
         */
        void notifyChangeTranscripTMode();
    }

    /**
     * Clears threadRunning before interrupting, so the read thread leaves its loop after catching;
     * a queued LoadDataThread that runs after this sees a null loadRequest and only clears
     * mLoading.
     */
    public void release() {
        loadRequest = null;
        threadRunning = false;
        es.shutdown();
        if (changeReadThread != null) {
            changeReadThread.interrupt();
            changeReadThread = null;
        }
    }

    private class LoadDataThread implements Runnable {

        private Message msg;

        public LoadDataThread(Message msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            if (loadRequest != null) {
                try {
                    mLoading = true;
                    msg.what = MSG_LOAD;
                    int i = 0;
                    // Uses the current first row's time as the bound; if that row is a time hint,
                    // the row below it is used instead.
                    AlravanMsg chat = getItem(i);
                    long time = chat.getCreateTime();
                    if (isSystemTime(chat)) {
                        chat = getItem(i + 1);
                        time = chat.getCreateTime();
                    }

                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    List<AlravanMsg> datas = loadRequest.loadRequest(time, MAX_RESULT);

                    msg.obj = datas;
                } finally {
                    // Sent in finally so handleMessage always runs and clears mLoading; if the
                    // lookup threw, obj stays null and nothing is inserted.
                    msg.sendToTarget();
                }
            } else {
                // Without a callback no message is sent, so the flag is cleared here instead.
                mLoading = false;
            }
        }

    }

    private class ChangeReadThread extends Thread {

        @Override
        public void run() {
            LogUtil.d(TAG, "change read Thread running .....");
            while (threadRunning) {
                try {
                    // Blocks until getView queues an unread message.
                    AlravanMsg chat = unreadTrigger.take();
                    LogUtil.d(TAG, "change chat to readed .........");
                    // 消息类型2为群消息
                    if (chat.getMsgType() == 2) {
                        MessageCenter.getInstance().changeGroupMessageToReaded(chat.getMsgID());
                    } else {
                        MessageCenter.getInstance().changeMessageToReaded(chat.getMsgID());
                    }
                } catch (InterruptedException e) {
                    LogUtil.d(TAG, "change read thread stoped ......");
                }
            }
        }

    }

    @Override
    public void notifyDataChange() {
        // Calls notifyDataSetChanged directly, so callers must invoke it on the UI thread.
        notifyDataSetChanged();
    }

}
