/*
 * Shows a paged, pull-to-refresh list of questions loaded from AppService. onCreate configures the
 * adapter, shows the refresh indicator and requests the first page. Pulling down resets to page 0;
 * pulling up advances the page. The async callback replaces or appends adapter data depending on
 * mPageIndex, then posts messages to UIHandler. UIHandler notifies the adapter, closes the
 * indicator, or limits the list to pull-down once a short page marks the end. mPageIndex is shared
 * between the listener and the callback, so it must be set before getQuestionList is called.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.module.ask.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.QuestionList;
import com.ixrorex.shouxiner.view.TitleView;

public class AskDaoActivity extends ActivityBase
{
    /**
     * Message codes posted by the load callback and handled in UIHandler, so list and refresh-view
     * changes happen in handleMessage.
     */
    private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
    private static final int HANDLER_MESSAGE_UPDATE_EMPTY_UI 		  = 1;
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER           = 2;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER    = 3;
    private static final int HANDLER_MESSAGE_UPDATE_LASTDATA          = 4;

    public static final int RESULT_CODE_PERSONAL_INFO_SETTINGS        = 101; //用户信息设置
    /**
     * Compared with the request code, not the result code, in onActivityResult; when a screen
     * started with 201 returns RESULT_OK, an adapter item is deleted.
     */
    public static final int RESULT_CODE_DELETETOPICINFO               = 201; //话题信息

    private TitleView mTitleView         					           = null;
    private LinearLayout mTitleRightArea 					           = null;
    private PullToRefreshListView mPullToRefreshListView               = null;
    private QuestionItemAdapter mQuestionItemAdapter                   = null;

    private EmptyAdapter mEmptyAdapter                                 = null;
    /**
     * Zero-based page sent to the service; 0 makes the callback replace the list, any other value
     * makes it append.
     */
    private int mPageIndex                                             = 0;
    /**
     * Also the end-of-data threshold: a page with fewer than 10 items is treated as the last one.
     */
    private int mPageSize                                              = 10;

    /**
     * Created during field initialisation with the no-argument Handler constructor, so it uses the
     * looper of the thread that constructs the activity.
     */
    private UIHandler mUIHandler                                       = new UIHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask_index);
        bindView();
        setTitle();
        setListener();
        mQuestionItemAdapter = new QuestionItemAdapter(this);
        mQuestionItemAdapter.setShowFromBtn(false);
        mQuestionItemAdapter.setShowDaoListBtn(false);
        mQuestionItemAdapter.setShowForwardBtn(false);
        mQuestionItemAdapter.setShowFollowBtn(false);
        mQuestionItemAdapter.setShowAgreeMeCount(true);
        mEmptyAdapter = new EmptyAdapter(this, 1);
        mPullToRefreshListView.setAdapter(mQuestionItemAdapter);
        // Shows the indicator for the first load; the FINISH_UPDATE_ADAPTER or UPDATE_LASTDATA
        // message closes it.
        mPullToRefreshListView.setRefreshing(true);
        getQuestionList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void bindView()
    {
        mTitleView = (TitleView)findViewById(R.id.askindex_titlebar);
        mTitleRightArea = (LinearLayout)mTitleView.findViewById(R.id.askindex_titlebar_right);
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.askindex_listview);
    }

    private void setTitle()
    {
        mTitleView.setTitle(R.string.activity_ask_dao_title);
        mTitleRightArea.setVisibility(View.GONE);
        mTitleView.setLeftButtonAsFinish(this);
    }

    private void setListener(){
        //设置上拉加载和下拉刷新
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Restarting at page 0 makes the callback replace the data. Mode is set back to
                // BOTH because an earlier last page may have left only pull-down enabled.
                mPageIndex = 0;
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                getQuestionList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Incremented before the request so the callback, which reads mPageIndex when it
                // completes, appends the new page.
                if (mQuestionItemAdapter != null) {
                    //上拉加载，页码加一
                    mPageIndex++;
                }
                getQuestionList();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case RESULT_CODE_DELETETOPICINFO:
                if (resultCode == RESULT_OK) {
                    mQuestionItemAdapter.deleteItem();
                    // deleteItem takes no argument, so the adapter itself decides which item to
                    // remove; the notify call redraws the list.
                    mQuestionItemAdapter.notifyDataSetChanged();

                }
                break;
        }
    }

    //加载数据
    private void getQuestionList(){
        AppService.getInstance().getAskDaoListAsync(mPageIndex, mPageSize, new AsyncCallbackWrapper<ApiDataResult<QuestionList>>()
        {
            @Override
            public void onComplete(ApiDataResult<QuestionList> result) {
                // Data is handled only when both the result and its data are non-null.
                if (result != null && result.data != null) {
                    //加载成功
                    if(mPageIndex == 0){
                        //如果是第一页信息，则清空后加载
                        mQuestionItemAdapter.setData(result.data.questions);
                    } else {
                        //如果是上拉加载数据，则结果加入列表中
                        mQuestionItemAdapter.appendData(result.data.questions);
                    }
                    // The adapter is notified through the handler, not directly from this
                    // callback.
                    mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);

                    // With mPageSize 10, a page of 7 posts UPDATE_LASTDATA and stops pull-up
                    // loading, and a page of 10 closes the indicator after 300 ms so more pages
                    // can be requested.
                    if(result.data.questions.size() == 0 || (result.data.questions.size() < mPageSize)){
                        // 如果最后一页没有数据或数据长度小于分页长度，则不再允许上拉加载
                        mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_LASTDATA);
                    } else {
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                    }
                    super.onComplete(result);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                // On error only the refresh indicator is closed, after the same 300 ms delay; the
                // adapter is left as it was.
                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                super.onError(error);
            }
        });
    }


    //处理UI变更
    class UIHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    mQuestionItemAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    //刷新完毕关闭刷新
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case HANDLER_MESSAGE_UPDATE_LASTDATA:
                    //先结束刷新，再改为最后一页模式（仅允许下拉刷新）
                    mPullToRefreshListView.onRefreshComplete();
                    // The refresh is completed before the mode changes, as the existing comment
                    // requires; PULL_FROM_START leaves only pull-down enabled until
                    // onPullDownToRefresh restores BOTH.
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    break;
            }
        }
    }
}
