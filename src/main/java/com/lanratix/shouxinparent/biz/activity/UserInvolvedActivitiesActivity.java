/*
 * Shows the activities a user took part in: a header with activity and topic counts and ranks, and
 * below it a paged list of activities, each of which opens its page in WebViewActivity. onCreate
 * resolves the user id, then runs bindView, initView and setLinstener in that order. initView
 * starts one summary request and one list request, and each pull-down or pull-up starts both
 * again. The tasks share the activity's fields: mDataList collects the loaded items,
 * mDataList_Index is the next page to ask for, and mRefreshDataList marks a pull-down, so the list
 * request asks for page 0 and merges by url instead of appending.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.shouxinparent.ui.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.common.myspace.view.LinearLayoutListItemView;
import com.lanratix.common.myspace.view.LinearLayoutUserInvolvedActivitiesView;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInvolvedActivitiesActivity extends BaseActivity
{
    /**
     * Intent extra key for the user id, read only when there is no command_argument extra.
     */
    public static final String EXTRA_CODE_UID = "EXTRA_CODE_UID";

    /**
     * GetActivitiesInfoTask posts the uid here, and the reply fills the header's counts and ranks.
     */
    public static final String URL_GET_USER_VISITOR_INFO = "http://www.app.example/mapi/getUserActivityInfo";

    /**
     * GetActivitiesListTask posts uid, pageIndex and pageSize here to get one page of activities.
     */
    public static final String URL_GET_USER_VISITOR_LIST = "http://www.app.example/mapi/getUserActivityList";

    public final String TAG = getClass().getSimpleName();

    private ImageView mIv_Back;

    private TitleView mTitleBar;

    /**
     * Inflated in bindView and added as the list's header, so it scrolls with the rows.
     */
    private View mLL_DataList_HeaderView = null;

    private LinearLayoutUserInvolvedActivitiesView mUIAV_ActivitiesInfo;

    private PullToRefreshListView mLv_DataList;

    private ListViewAdapter mListViewAdapter;

    /**
     * User whose activities are shown; a value of -1 makes onCreate finish at once.
     */
    private long mLong_Ext_UID;

    /**
     * Items loaded so far, in arrival order; after each successful load a new adapter is built
     * around this same list.
     */
    private ArrayList<ActivitiesInfo> mDataList = new ArrayList<ActivitiesInfo>();

    /**
     * Set by a pull-down, so the next list request asks for page 0 and merges by url. It is
     * cleared only after a successful response that has a list, so after a failure it stays set
     * and the next request, in either direction, again asks for page 0.
     */
    private boolean mRefreshDataList = false;

    /**
     * Next page to request on the first load or a pull-up. It starts at 0 and rises by one for
     * each appended page that had items; for example, after a first page of 10 items it is 1, so
     * the next pull-up asks for page 1.
     */
    private long mDataList_Index = 0;

    /**
     * Items per page, sent as pageSize.
     */
    private final long mDataList_PageSize = 10;

    /**
     * Size of mDataList taken just before a pull-up; after the load the list scrolls to this
     * position, which is near the first new row.
     */
    private int mInt_ListView_Position = 0;

    /**
     * Holds the row's one custom view. Because it is a member class, it takes precedence over the
     * package-level ViewHolder of the same name inside this activity.
     */
    private class ViewHolder
    {
        private LinearLayoutListItemView mLIV_Activities;
    }

    /**
     * Binds ActivitiesInfo items to rows. A null list gives zero rows, which is how initView and
     * the failure path show an empty list without touching mDataList.
     */
    private class ListViewAdapter extends BaseAdapter
    {
        private Context mContext;

        private ArrayList<ActivitiesInfo> mList;

        /**
         * Holder of the row bound most recently; it is reassigned at the start of every getView
         * call, so it only has meaning inside that call.
         */
        private ViewHolder mViewHolder;

        public ListViewAdapter(Context context, ArrayList<ActivitiesInfo> dataList)
        {
            mContext = context;
            mList = dataList;
        }

        @Override
        public int getCount()
        {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public ActivitiesInfo getItem(int position)
        {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            // The row position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated and its holder stored in the tag; a recycled row gets its
            // holder back from the tag, which skips findViewById.
            if (convertView == null)
            {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_activities_info, null);
                mViewHolder.mLIV_Activities = (LinearLayoutListItemView)convertView.findViewById(R.id.mLIV_Activities);
                convertView.setTag(mViewHolder);
            }
            else
            {
                mViewHolder = (ViewHolder)convertView.getTag();
            }

            final ActivitiesInfo bean = mList.get(position);
            if (bean != null && mViewHolder.mLIV_Activities != null)
            {
                mViewHolder.mLIV_Activities.setLeftText(bean.name);

                // Ongoing activities show the in-progress label in blue2 and the others show the
                // finished label in gray05. Both branches set the text and the colour, so a
                // recycled row never keeps the previous item's state.
                if (bean.is_activity == true)
                {
                    mViewHolder.mLIV_Activities.setRightText(getString(R.string.activity_user_involved_activities_in_progress));
                    mViewHolder.mLIV_Activities.setRightTextFontColor(getResources().getColor(R.color.blue2));
                }
                else
                {
                    mViewHolder.mLIV_Activities.setRightText(getString(R.string.activity_user_involved_activities_finished));
                    mViewHolder.mLIV_Activities.setRightTextFontColor(getResources().getColor(R.color.gray05));
                }

                // A new listener is set on each bind, so a recycled row opens the item it now
                // shows; bean is final so the inner class can capture it.
                mViewHolder.mLIV_Activities.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener()
                {
                    @Override
                    public void onLinearLayoutListItemClick(Object object)
                    {
                        Intent intent = new Intent(UserInvolvedActivitiesActivity.this, WebViewActivity.class);
                        intent.putExtra("webview_title", bean.name);
                        intent.putExtra("webview_url", bean.url);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_involved_activities);
        setTitle(R.string.activity_user_involved_activities_title);

        // A command_argument extra, when present, takes precedence over EXTRA_CODE_UID; both fall
        // back to App.getUid().
        CommandArgument argument = (CommandArgument)getIntent().getSerializableExtra("command_argument");

        if (argument != null)
        {
            mLong_Ext_UID = argument.getArg("uid", App.getUid());
        }
        else
        {
            mLong_Ext_UID = getIntent().getLongExtra(EXTRA_CODE_UID, App.getUid());
        }

        // finish() only schedules the close, so the method returns at once and no view is bound
        // and no request is started.
        if (mLong_Ext_UID == -1)
        {
            // 无效用户ID
            finish();
            return;
        }

        // Paging starts from page 0 each time the activity is created.
        mDataList_Index = 0;

        bindView();
        initView();
        setLinstener();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Sets RESULT_CANCELED and finishes after the default back handling.
        onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by the back key and mIv_Back.
     */
    private void onBack()
    {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Must run before initView, which uses these fields. The header is added here, before initView
     * sets the adapter, because ListView on older platform releases throws if a header is added
     * after setAdapter.
     */
    protected void bindView()
    {
        mIv_Back = (ImageView)findViewById(R.id.mIv_Back);
        mTitleBar = (TitleView)findViewById(R.id.mTitleBar);

        mLL_DataList_HeaderView = LayoutInflater.from(this).inflate(R.layout.view_activities_info_header_view, null);
        mUIAV_ActivitiesInfo = (LinearLayoutUserInvolvedActivitiesView)mLL_DataList_HeaderView.findViewById(R.id.mUIAV_ActivitiesInfo);
        
        mLv_DataList = (PullToRefreshListView)findViewById(R.id.mLv_DataList);
        mLv_DataList.getRefreshableView().addHeaderView(mLL_DataList_HeaderView);
    }

    /**
     * 初始化view
     */
    protected void initView()
    {
        if (mTitleBar != null)
        {
            // When the shown id is the current user's own, the title is the "me" one; any other id
            // gets the general title.
            if (mLong_Ext_UID == App.getUid())
            {
                mTitleBar.setTitle(getString(R.string.activity_user_involved_activities_title_me));
            }
            else
            {
                mTitleBar.setTitle(getString(R.string.activity_user_involved_activities_title));
            }

            mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
            mTitleBar.setTitleSize(22);
            mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener()
            {
                @Override
                public void onClick(View button)
                {
                    // The title bar's left arrow only finishes, without the RESULT_CANCELED that
                    // onBack sets.
                    finish();
                }
            });
        }

        if (mLv_DataList != null)
        {
            // BOTH turns on pull-down (reload page 0) and pull-up (next page).
            mLv_DataList.setMode(PullToRefreshBase.Mode.BOTH);
        }

        // Starts with a null list, so no rows show until the first load succeeds.
        mListViewAdapter = new ListViewAdapter(this, null);
        mLv_DataList.setAdapter(mListViewAdapter);

        // First load: mRefreshDataList is false, so the list request asks for page
        // mDataList_Index, which is 0.
        new GetActivitiesInfoTask().execute();
        new GetActivitiesListTask().execute();
    }

    /**
     * 设置监听器
     */
    protected void setLinstener()
    {
        if (mIv_Back != null)
        {
            mIv_Back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBack();
                }
            });
        }

        mLv_DataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Set before the task starts so that doInBackground asks for page 0; the summary
                // header is reloaded as well.
                mRefreshDataList = true;

                new GetActivitiesInfoTask().execute();
                new GetActivitiesListTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull Up To Refresh
                mInt_ListView_Position = mDataList.size();

                // The summary header is reloaded on every pull-up as well, not only the list.
                new GetActivitiesInfoTask().execute();
                new GetActivitiesListTask().execute();
            }
        });
    }

    /**
     * One activity from the list response; its url is also the key used to skip duplicates on a
     * pull-down.
     */
    private class ActivitiesInfo
    {
        private String id;

        private String name;

        private String url;

        private boolean is_activity;
    }

    /**
     * Response of the list endpoint; errno from the base Result decides success, and error holds
     * the message shown on failure.
     */
    private class ActivitiesListResult extends com.lanratix.bean.Result
    {
        private ArrayList<ActivitiesInfo> list;

        public String error;
    }

    /**
     * Response of the summary endpoint; counts and ranks are strings and are shown as received,
     * with a percent sign added to the ranks.
     */
    private class ActivitiesInfoResult extends com.lanratix.bean.Result
    {
        public String activityCount;

        public String topicCount;

        public String activityCountRank;

        public String topicCountRank;

        public String error;
    }

    /**
     * Fetches the summary for mLong_Ext_UID and fills the header view; it shows no progress dialog
     * and leaves the list alone.
     */
    private class GetActivitiesInfoTask extends AsyncTask<String, Void, ActivitiesInfoResult>
    {
        private boolean isCancel = false;

        @Override
        protected ActivitiesInfoResult doInBackground(String... arg0)
        {
            Map<String, Long> data = new HashMap<String, Long>();
            data.put("uid", mLong_Ext_UID);

            // onPostExecute treats a null result or a nonzero errno as failure.
            return HttpClient.postForm(URL_GET_USER_VISITOR_INFO, data, ActivitiesInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(ActivitiesInfoResult result)
        {
            super.onPostExecute(result);

            if (result != null && result.errno == 0)
            {
                if (mUIAV_ActivitiesInfo != null)
                {
                    mUIAV_ActivitiesInfo.setLeftText1(result.activityCount);
                    // The rank gets "%" added before it is formatted into common_text_percent; for
                    // example, a rank of "35" is passed as "35%".
                    mUIAV_ActivitiesInfo.setLeftText3(getString(R.string.common_text_percent, result.activityCountRank + "%"));

                    mUIAV_ActivitiesInfo.setRightText1(result.topicCount);
                    mUIAV_ActivitiesInfo.setRightText3(getString(R.string.common_text_percent, result.topicCountRank + "%"));
                }
            }
            else
            {
                // The get-data-failed toast shows the server's error text when there is a
                // response, and the generic unknown text otherwise.
                String s = result != null ? result.error : getResources().getString(R.string.common_text_unknow);
                Toast.makeText(UserInvolvedActivitiesActivity.this, getString(R.string.common_text_toast_get_data_fail, s), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled()
        {

        }
    }

    /**
     * Fetches one page of activities, merges or appends it into mDataList, then rebinds the list.
     * A progress dialog shows from onPreExecute until the end of onPostExecute.
     */
    private class GetActivitiesListTask extends AsyncTask<String, Void, ActivitiesListResult>
    {
        private boolean isCancel = false;

        @Override
        protected ActivitiesListResult doInBackground(String... arg0)
        {
            Map<String, Long> data = new HashMap<String, Long>();

            // A pull-down always asks for page 0 and leaves mDataList_Index unchanged.
            if (mRefreshDataList)
            {
                data.put("pageIndex", Long.parseLong("0"));
            }
            else
            {
                data.put("pageIndex", mDataList_Index);
            }

            data.put("uid", mLong_Ext_UID);
            data.put("pageSize", mDataList_PageSize);

            return HttpClient.postForm(URL_GET_USER_VISITOR_LIST, data, ActivitiesListResult.class, DefaultHttpErrorHandler.INSTANCE);
        }

        @Override
        protected void onPreExecute()
        {
            showProcessDialog(getResources().getString(R.string.common_text_get_date_please_wait));
        }

        @Override
        protected void onPostExecute(ActivitiesListResult result)
        {
            super.onPostExecute(result);

            // Stops the pull indicator first, whatever the outcome.
            mLv_DataList.onRefreshComplete();

            if (result != null && result.errno == 0)
            {
                if (result.list != null)
                {
                    // Pull-down merge: each item of page 0 is added at the end of mDataList only
                    // if no loaded item has the same url. For example, with a and b loaded, a page
                    // 0 of c and a adds only c, giving a, b, c.
                    if (mRefreshDataList)
                    {
                        for (ActivitiesInfo activitiesInfo : result.list)
                        {
                            boolean bolIsExists = false;
                            for (ActivitiesInfo aInfo : mDataList)
                            {
                                if (aInfo.url.equals(activitiesInfo.url))
                                {
                                    bolIsExists = true;
                                }
                            }

                            if (bolIsExists == false)
                            {
                                mDataList.add(activitiesInfo);
                            }
                        }

                        // Each time, a new adapter is set around mDataList instead of only
                        // notifying the old one, because initView built its adapter with a null
                        // list; the selection then moves to position 1, near the top.
                        mListViewAdapter = new ListViewAdapter(UserInvolvedActivitiesActivity.this, mDataList);
                        mLv_DataList.setAdapter(mListViewAdapter);
                        mListViewAdapter.notifyDataSetChanged();

                        ((ListView)mLv_DataList.getRefreshableView()).setSelection(1);
                    }
                    else
                    {
                        // addAll returns true only when result.list has items, so an empty page
                        // leaves mDataList_Index and the adapter unchanged. Otherwise the page
                        // index advances, and the list is rebound and scrolled to
                        // mInt_ListView_Position.
                        if (mDataList.addAll(result.list) == true)
                        {
                            mDataList_Index += 1;

                            mListViewAdapter = new ListViewAdapter(UserInvolvedActivitiesActivity.this, mDataList);
                            mLv_DataList.setAdapter(mListViewAdapter);
                            mListViewAdapter.notifyDataSetChanged();

                            ((ListView)mLv_DataList.getRefreshableView()).setSelection(mInt_ListView_Position);
                        }
                    }

                    mRefreshDataList = false;
                }
            }
            else
            {
                String s = result != null ? result.error : getResources().getString(R.string.common_text_unknow);
                Toast.makeText(UserInvolvedActivitiesActivity.this, getString(R.string.common_text_toast_get_data_fail, s), Toast.LENGTH_SHORT).show();

                // On failure the list shows no rows through a null-list adapter, while mDataList
                // keeps its items; the next successful load binds them again.
                mListViewAdapter = new ListViewAdapter(UserInvolvedActivitiesActivity.this, null);
                mLv_DataList.setAdapter(mListViewAdapter);
            }

            // mTv_DataNull is shown whenever mDataList holds no items, after success or failure
            // alike.
            if (mDataList.size() == 0 || mDataList == null)
            {
                findViewById(R.id.mTv_DataNull).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.mTv_DataNull).setVisibility(View.GONE);
            }

            // Closes the dialog opened in onPreExecute.
            dismissProcessDialog();
        }

        @Override
        protected void onCancelled()
        {

        }
    }
}
