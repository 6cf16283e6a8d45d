package com.ixrorex.shouxiner.module.ask.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.AskUser;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注问题的用户列表，分页加载，下拉刷新、上拉加载更多
 */
public class UserListActivity extends ActivityBase {
    private static final String EXTRA_DATA_QUESTIONID = "EXTRA_DATA_QUESTIONID";
    private static final String EXTRA_DATA_FOLLOWCOUNT = "EXTRA_DATA_FOLLOWCOUNT";

    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
    private static final int HANDLER_MESSAGE_UPDATE_LASTDATA = 2;

    private TitleView mTitleView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private UserAdapter mAdapter = null;

    private long mQuestionId;
    private int mPageIndex = 0;
    /**
     * 每页数量，不足一页即为最后一页
     */
    private int mPageSize = 20;

    private UIHandler mUIHandler = new UIHandler();

    public static void start(Activity activity, Question question) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra(EXTRA_DATA_QUESTIONID, question.id);
        intent.putExtra(EXTRA_DATA_FOLLOWCOUNT, question.followCount);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_user_list);

        mQuestionId = getIntent().getLongExtra(EXTRA_DATA_QUESTIONID, 0);

        mTitleView = (TitleView) findViewById(R.id.ask_user_list_titlebar);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ask_user_list_listview);

        mTitleView.setTitle(getString(R.string.activity_ask_follow,
                "" + getIntent().getIntExtra(EXTRA_DATA_FOLLOWCOUNT, 0)));
        mTitleView.setLeftButtonAsFinish(this);

        mAdapter = new UserAdapter(this);
        mPullToRefreshListView.setAdapter(mAdapter);
        setListener();

        mPullToRefreshListView.setRefreshing(true);
        getUserList();
    }

    private void setListener() {
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex = 0;
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                getUserList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex++;
                getUserList();
            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AskUser) {
                    // 进入用户主页
                    Intent intent = new Intent();
                    intent.setClass(UserListActivity.this, MyHomePageActivity.class);
                    intent.putExtra(MyHomePageActivity.EXTRA_DATA_UID, ((AskUser) item).uid);
                    startActivity(intent);
                }
            }
        });
    }

    private void getUserList() {
        final int pageIndex = mPageIndex;
        AskService.getInstance().getQuestionFollowerListAsync(mQuestionId, pageIndex, mPageSize,
                new AsyncCallbackWrapper<ApiDataResult<List<AskUser>>>() {

                    @Override
                    public void onComplete(final ApiDataResult<List<AskUser>> result) {
                        if (result == null || result.data == null) {
                            // 加载失败：页码退回，下次上拉重新加载这一页
                            if (mPageIndex > 0) {
                                mPageIndex--;
                            }
                            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER);
                            return;
                        }
                        mUIHandler.obtainMessage(HANDLER_MESSAGE_UPDATE_ADAPTER, pageIndex, 0, result.data).sendToTarget();
                        // 空页或不足一页即为最后一页
                        if (result.data.size() < mPageSize) {
                            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_LASTDATA);
                        } else {
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        }
                        super.onComplete(result);
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo info) {
                        if (mPageIndex > 0) {
                            mPageIndex--;
                        }
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        super.onError(info);
                    }
                });
    }

    class UIHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    // 第0页替换列表，之后的页追加
                    if (msg.arg1 == 0) {
                        mAdapter.mUsers.clear();
                    }
                    mAdapter.mUsers.addAll((List<AskUser>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case HANDLER_MESSAGE_UPDATE_LASTDATA:
                    mPullToRefreshListView.onRefreshComplete();
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    break;
                default:
                    break;
            }
        }
    }

    static class UserAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        final List<AskUser> mUsers = new ArrayList<>();

        UserAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public AskUser getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mUsers.get(position).uid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_ask_user_list_item, parent, false);
                holder = new ViewHolder();
                holder.mAvatar = (ImageView) convertView.findViewById(R.id.ask_user_item_avatar);
                holder.mName = (TextView) convertView.findViewById(R.id.ask_user_item_name);
                holder.mSign = (TextView) convertView.findViewById(R.id.ask_user_item_sign);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AskUser user = mUsers.get(position);
            ImageManager.displayImage(AttachHelper.getMmlogoUrl(user.icon), holder.mAvatar,
                    R.drawable.default_avatar, R.drawable.default_avatar);
            holder.mName.setText(user.userName);
            holder.mSign.setText(user.sign);
            holder.mSign.setVisibility(TextUtils.isEmpty(user.sign) ? View.GONE : View.VISIBLE);
            return convertView;
        }

        static class ViewHolder {
            ImageView mAvatar;
            TextView mName;
            TextView mSign;
        }
    }
}
