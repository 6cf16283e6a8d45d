package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.CircleListAdapter;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈话题列表（协议页面 group-topic-list，参数 id 为班级 id，title 为标题）
 */
public class VisitorTopicActivity extends ActivityBase {
    private static final int TOPIC_COUNT = 100;

    private TitleView mTitleView;
    private PullToRefreshListView mListView;
    private CircleListAdapter mAdapter;
    private EmptyAdapter mEmptyAdapter;
    private List<Topic> mTopics = new ArrayList<Topic>();

    private long mGroupId;
    private String mTitle;
    private boolean mIsLoading = false;
    private boolean mShowingTopics = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (argument != null) {
            mGroupId = argument.getArg("id", 0L);
            mTitle = argument.getArg("title", "");
        }

        mTitleView = (TitleView) findViewById(R.id.titleview);
        mTitleView.setTitle(TextUtils.isEmpty(mTitle) ? getResourceString(R.string.visitor_topic_title) : mTitle);
        mTitleView.setLeftButtonAsFinish(this);

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mAdapter = new CircleListAdapter(this, mTopics);
        mEmptyAdapter = new EmptyAdapter(this, EmptyAdapter.MODE_MEMORY);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getTopicList();
            }
        });

        if (mGroupId <= 0) {
            mListView.setAdapter(mEmptyAdapter);
            return;
        }
        showLoading(this);
        getTopicList();
    }

    /**
     * 先取班级最新的话题 id，再按 id 取话题内容
     */
    private void getTopicList() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        AppService.getInstance().getTopicIdListAsync(mGroupId, Topic.TOPIC_TYPE_ALL, TOPIC_COUNT, new AsyncCallbackWrapper<ApiDataResult<List<Long>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Long>> result) {
                if (result.resultCode != 0) {
                    showResult(null, result.resultMsg);
                } else if (result.data == null || result.data.size() == 0) {
                    showResult(new ArrayList<Topic>(), null);
                } else {
                    getTopicsInfo(TextUtils.join(",", result.data));
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                showResult(null, null);
            }
        });
    }

    private void getTopicsInfo(String tids) {
        AppService.getInstance().getTopicsInfoListAsync(tids, mGroupId, new AsyncCallbackWrapper<ApiDataResult<List<Topic>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Topic>> result) {
                if (result.resultCode == 0) {
                    showResult(result.data == null ? new ArrayList<Topic>() : result.data, null);
                } else {
                    showResult(null, result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                showResult(null, null);
            }
        });
    }

    /**
     * topics 为 null 表示请求失败，列表保持原样
     */
    private void showResult(List<Topic> topics, String errorMsg) {
        mIsLoading = false;
        if (!canUpdateUI()) {
            return;
        }
        stopLoading();
        mListView.onRefreshComplete();
        if (topics != null) {
            mTopics.clear();
            mTopics.addAll(topics);
        } else if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        }
        if (mTopics.size() > 0) {
            if (!mShowingTopics) {
                mShowingTopics = true;
                mListView.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            mShowingTopics = false;
            mListView.setAdapter(mEmptyAdapter);
        }
    }
}
