/*
 * Shows one question's answers as a paged pull-to-refresh list. A request to AskService fills or
 * extends the adapter one page at a time. The result is handed to a handler: message 1 picks the
 * adapter and the pull mode, and message 2 ends the refresh animation. Pulling from the top resets
 * paging to page 0, and pulling from the bottom asks for the next page until the adapter holds
 * totalListCount items. Local broadcasts replace an edited answer or reload the list. The
 * question, paging counters and sort survive in the saved-instance bundle.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ScrollHelper;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.WeakUIHandler;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.broadCast.BroadCastReceiver;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.module.ask.adapter.QuestionAnswerAdapter;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.listenter.QuestionAnswerCallback;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswerList;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.JavaUtil;

import java.util.ArrayList;

/**
 * 问答详情-普通详情
 */
public class AskDetailNormalFragment extends FragmentBase implements ScrollHelper.ScrollableContainer {

    /**
     * Keys shared by the fragment arguments and the saved-instance bundle; ARG_QUESTION is used by
     * both.
     */
    protected static final String ARG_QUESTION = "question";
    protected static final String BUNDLE_TOTALLIST = "totalListCount";
    protected static final String BUNDLE_TOTALPAGE = "totalPageCount";
    protected static final String BUNDLE_PAGEINDEX = "pageIndex";
    protected static final String BUNDLE_PAGESIZE = "pageSize";
    protected static final String BUNDLE_SORT = "sortType";

    @BindView(R.id.qaanswerlist_answer_list)
    PullToRefreshListView mQaanswerlistAnswerList;

    protected Question question;

    protected QuestionAnswerAdapter mListViewAdapter;
    protected EmptyAdapter mEmptyAdapter;
    protected QuestionAnswerCallback mCallback;
    protected UIHandler mUIHandler = null;

    /**
     * Sent to the service as the list type and reported back through the callback; nothing in this
     * class changes it from 0.
     */
    protected int mType = 0;
    protected int mPageIndex = 0;//页码
    protected int mPageSize = 20;//pagesize
    /**
     * Only reset here; totalListCount is the server's answer total and decides whether more pages
     * can be loaded.
     */
    protected long totalPageCount = 0;
    protected long totalListCount = 0;


    private int mScrollY = 0;
    private AbsListView.OnScrollListener mScrollListener = null;

    /**
     * Sort order sent with each request; it is kept across reloads and saved with the instance
     * state.
     */
    private int mSort;

    /**
     * Holds the fragment through WeakUIHandler, so a message that arrives after the fragment is
     * gone does nothing.
     */
    private static class UIHandler extends WeakUIHandler<AskDetailNormalFragment> {

        public UIHandler(AskDetailNormalFragment a) {
            super(a);
        }

        @Override
        public void handleMessage(Message msg) {
            AskDetailNormalFragment f = getTarget();
            // Also skips messages once the bound view has been cleared.
            if(f == null || f.mQaanswerlistAnswerList == null) return;

            PullToRefreshListView listView = f.mQaanswerlistAnswerList;

            switch (msg.what) {
                // Message 1 is sent after every load attempt. It shows the answers or the empty
                // adapter, then chooses the pull mode.
                case 1:
                    if(f.mListViewAdapter.getCount() > 0) {
                        // The answer adapter is swapped back in only on page 0, because an earlier
                        // empty result may have left mEmptyAdapter in place.
                        if(f.mPageIndex == 0)
                            f.mQaanswerlistAnswerList.setAdapter(f.mListViewAdapter);

                        f.mListViewAdapter.notifyDataSetChanged();
                    } else {
                        f.mQaanswerlistAnswerList.setAdapter(f.mEmptyAdapter);
                    }

                    // For example, with totalListCount 45 and 40 items loaded, the mode becomes
                    // BOTH so a pull from the bottom can fetch more. With 45 or more items loaded,
                    // only pull-from-top stays enabled.
                    if (f.mListViewAdapter.getCount() >= f.totalListCount) {
                        f.mQaanswerlistAnswerList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        f.mQaanswerlistAnswerList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                // Message 2 is always posted 300 ms after a result, and it stops the refresh
                // indicator.
                case 2:
                    listView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Listens for answer changes from other screens; onCreateView registers it with the local
     * broadcast manager.
     */
    private BroadcastReceiver mReceiver = new BroadCastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            final String ACTION_ANSWER_UP = "com.ixrorex.shouxiner.AnswerDetail.up";
            final String ACTION_ANSWER_DOWN = "com.ixrorex.shouxiner.AnswerDetail.down";
            final String ACTION_SENDANSWER_CREATE = "com.ixrorex.shouxiner.SendAnswer.create";
            final String ACTION_FORWARDASK_FORWARD = "com.ixrorex.shouxiner.ForwardAsk.forward";

            if(action == null)
                return;

            switch(action) {
                // Up and down actions carry the changed answer as an "answer" extra, and the
                // adapter's setItem takes that copy.
                case ACTION_ANSWER_UP:
                case ACTION_ANSWER_DOWN:
                    QuestionAnswer answer = JavaUtil.cast(intent.getSerializableExtra("answer"));
                    mListViewAdapter.setItem(answer);
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                case ACTION_SENDANSWER_CREATE:
                    // Puts the list into its refreshing state after a new answer is created.
                    mQaanswerlistAnswerList.setRefreshing();
                    break;
                case ACTION_FORWARDASK_FORWARD:
                    break;
            }
            super.onReceive(context, intent);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading the first page with the current sort as soon as the host activity is
        // ready.
        setRefreshing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(BUNDLE_TOTALLIST, totalListCount);
        outState.putLong(BUNDLE_TOTALPAGE, totalPageCount);
        outState.putInt(BUNDLE_SORT, mSort);
        outState.putInt(BUNDLE_PAGEINDEX, mPageIndex);
        outState.putInt(BUNDLE_PAGESIZE, mPageSize);
        outState.putSerializable(ARG_QUESTION, question);
    }

    /**
     * Runs after onAttach, so saved state, and then the arguments, only fill in what the callback
     * activity did not already supply.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        if(savedInstanceState != null) {
            // When a saved bundle exists, its question replaces any question taken from the
            // activity in onAttach.
            question = (Question) savedInstanceState.getSerializable(ARG_QUESTION);
            totalListCount = savedInstanceState.getLong(BUNDLE_TOTALLIST);
            totalPageCount = savedInstanceState.getLong(BUNDLE_TOTALPAGE);
            mSort = savedInstanceState.getInt(BUNDLE_SORT);
            mPageIndex = savedInstanceState.getInt(BUNDLE_PAGEINDEX);
            mPageSize = savedInstanceState.getInt(BUNDLE_PAGESIZE);
        }

        Bundle args = getArguments();
        if(question == null && args != null) {
            question = (Question) args.getSerializable(ARG_QUESTION);
        }

        mUIHandler = new UIHandler(this);
        mListViewAdapter = new QuestionAnswerAdapter(mActivity);
        mEmptyAdapter = new EmptyAdapter(mActivity, 2);

        mQaanswerlistAnswerList.setAdapter(mListViewAdapter);
        mQaanswerlistAnswerList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mQaanswerlistAnswerList.setOnRefreshListener(mListRefreshListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrorex.shouxiner.AnswerDetail.down");
        filter.addAction("com.ixrorex.shouxiner.AnswerDetail.up");
        filter.addAction("com.ixrorex.shouxiner.SendAnswer.create");
        filter.addAction("com.ixrorex.shouxiner.ForwardAsk.forward");
        // Unregistering first keeps the receiver from being registered twice when the view is
        // created again.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mReceiver);
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mReceiver, filter);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a host that implements QuestionAnswerCallback gets load events, and it also
        // supplies the question.
        if(activity instanceof QuestionAnswerCallback) {
            mCallback = (QuestionAnswerCallback)activity;
            this.question = mCallback.getQuestion();
        }
    }

    @Override
    public void onDestroy() {
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    public BaseAdapter getAdapter() {
        return mListViewAdapter;
    }

    /**
     * Starts a load only when the fragment is attached. The adapter gets the new question right
     * after that request is sent.
     */
    public void setQuestion(Question question) {
        this.question = question;
        if(isAdded()) {
            getQuestionNormalAnswer();
        }

        if(mListViewAdapter != null)
            mListViewAdapter.setQuestion(question);
    }


    /**
     * Resets paging and reloads from page 0 with the given sort. Before the view exists, only the
     * sort is stored.
     */
    public void setRefreshing(int sort) {
        mSort = sort;

        if(mQaanswerlistAnswerList != null) {
            PullToRefreshListView v = mQaanswerlistAnswerList;
            v.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPageIndex = 0;
            totalPageCount = 0;
            totalListCount = 0;

            getQuestionNormalAnswer();
        }
    }

    public void setRefreshing() {
        setRefreshing(mSort);
    }

    public int getSort() {return mSort;}

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        if(mQaanswerlistAnswerList != null) {
            mQaanswerlistAnswerList.setOnScrollListener(l);
        }
    }

    public void notifyDataSetChanged() {
        if(mListViewAdapter != null)
            mListViewAdapter.notifyDataSetChanged();
    }

    public ListView getListView() {
        if(mQaanswerlistAnswerList != null) {
            return mQaanswerlistAnswerList.getRefreshableView();
        }
        return null;
    }


    /*
     * 下啦刷新
     */
    private final PullToRefreshBase.OnRefreshListener<ListView> mListRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {

            // With no network the pull just ends; paging state stays as it was.
            if(!DeviceHelper.networkConnected()) {
                mQaanswerlistAnswerList.onRefreshComplete();
                return;
            }

            PullToRefreshBase.Mode curMode = refreshView.getCurrentMode();
            if(curMode == PullToRefreshBase.Mode.PULL_FROM_START) {
                mPageIndex = 0;
                totalPageCount = 0;
                totalListCount = 0;

                if(mCallback != null) {
                    mCallback.onRefresh();
                }
            } else {
                // For example, with 20 items out of 45, mPageIndex goes from 0 to 1. With 45 out
                // of 45, the pull is ended by dropping to top-only mode and no request is made.
                if(curMode == PullToRefreshBase.Mode.PULL_FROM_END) {
                    int itemCount = mListViewAdapter.getCount();
                    if (itemCount >= totalListCount) {
                        mQaanswerlistAnswerList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        return;
                    }

                    mPageIndex++;
                }
            }

            getQuestionNormalAnswer();
        }
    };

    /**
     * Requests page mPageIndex of size mPageSize for the current question. It fills the adapter,
     * notifies the callback, then posts messages 1 and 2. It returns silently when there is no
     * question.
     */
    private void getQuestionNormalAnswer() {

        if(question == null)
            return;

        AskService.getInstance().getQuestionAnswerListAsync(question.id, mType, mPageIndex, mPageSize, totalListCount, mSort, new AsyncCallbackWrapper<ApiDataResult<QuestionAnswerList>>(){
            @Override
            public void onComplete(ApiDataResult<QuestionAnswerList> res) {

                // A non-zero result code shows the server message and only ends the refresh; the
                // list and counters stay unchanged.
                if(res.resultCode != 0) {
                    Toast.makeText(mActivity, res.resultMsg, Toast.LENGTH_SHORT).show();
                    mUIHandler.sendEmptyMessageDelayed(2, 300);
                    return;
                }

                if(res.data == null) {
                    mUIHandler.sendEmptyMessageDelayed(2, 300);
                    return;
                }

                // Taken from each successful response, so message 1 compares the adapter size with
                // the latest total.
                totalListCount = res.data.totalListCount;

                if(res.data.answers != null && res.data.answers.size() > 0) {
                    if(mCallback != null) {
                        mCallback.onLoaded(mType);
                    }

                    // Page 0 replaces the list and later pages are appended.
                    if(mPageIndex == 0) {
                        mListViewAdapter.setData(res.data.answers);
                    } else {
                        mListViewAdapter.appendData(res.data.answers);
                    }
                } else {
                    // An empty first page clears the old answers and reports onEmpty. An empty
                    // later page leaves the list as it is.
                    if(mPageIndex == 0) {
                        mListViewAdapter.setData(new ArrayList<QuestionAnswer>());
                    }
                    if(mPageIndex == 0 && mCallback != null) {
                        mCallback.onEmpty(mType);
                    }
                }

                if(mCallback != null) {
                    mCallback.onCompleted(mType);
                }

                mUIHandler.sendEmptyMessage(1);
                mUIHandler.sendEmptyMessageDelayed(2, 300);

                super.onComplete(res);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo info) {

                // Undoes the page advance made by the bottom pull, so the next pull asks for the
                // same page again.
                if(mPageIndex > 0) {
                    mPageIndex--;
                }
                mUIHandler.sendEmptyMessage(1);
                mUIHandler.sendEmptyMessageDelayed(2, 300);

                super.onError(info);
            }
        });
    }

    /**
     * Throws if called before onCreateView has created the adapter.
     */
    public int getDataCount() {
        return mListViewAdapter.getCount();
    }

    /**
     * Gives ScrollHelper the inner ListView; it needs the view to be bound.
     */
    @Override
    public ViewGroup getScrollableView() {
        return mQaanswerlistAnswerList.getRefreshableView();
    }

    /**
     * Inflated by FragmentBase's onCreateView before ButterKnife binds the list.
     */
    @Override
    public
    @LayoutRes
    int getLayoutResId() {
        return R.layout.view_ask_answer_list;
    }
}
