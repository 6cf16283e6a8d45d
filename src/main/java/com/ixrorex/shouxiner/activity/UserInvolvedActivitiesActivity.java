/*
 * Lists the activities a user took part in, under a header with the user's activity and topic
 * counts and ranks. The user id comes from a CommandArgument, or else from the EXTRA_DATA_UID
 * extra, and defaults to the current user's id. Startup and each pull ask AppService for the
 * header info and for one page of the list. Pull-down sets mRefreshDataList, so the next list
 * request fetches page 0 and merges only unseen urls into mDataList. Pull-up requests mPageIndex
 * and appends. Each successful list response rebuilds ListViewAdapter over mDataList, or shows
 * EmptyAdapter when nothing is loaded.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.UserActivity;
import com.ixrorex.shouxiner.model.UserActivityInfo;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.LinearLayoutUserInvolvedActivitiesView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInvolvedActivitiesActivity extends ActivityBase
{
	/**
	 * The only message UIHandler acts on; it stops the refresh indicator.
	 */
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 0;
	
	private TitleView mTitleView;
	private View mDataListHeaderView;
	private PullToRefreshListView mPullToRefreshListView;
	private LinearLayoutUserInvolvedActivitiesView mUserInvolvedView;
	
	private UIHandler mUIHandler = new UIHandler();
	private ListViewAdapter mListViewAdapter;
	private EmptyAdapter mEmptyAdapter;

	/**
	 * Every loaded item across pages and refreshes; each new ListViewAdapter wraps this same list
	 * instance.
	 */
	private ArrayList<UserActivity> mDataList = new ArrayList<UserActivity>();
	/**
	 * Set by pull-down and cleared after every list response or error; while set, getInvolvedList
	 * asks for page 0 and merges instead of appending.
	 */
	private boolean mRefreshDataList = false;
	/**
	 * Next page to request on load-more; it advances only when a page actually adds items.
	 */
	private long mPageIndex = 0;
	private long mPageSize = 10;
	/**
	 * Item count taken before a load-more and used as the ListView selection once the new page is
	 * shown.
	 */
	private int mListView_Position = 0;
	
	private long mLong_Ext_UID;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_involved_activities);
		
		// check command argument
		CommandArgument argument = (CommandArgument)getIntent().getSerializableExtra("command_argument");
		if (argument != null)
		{
			// The uid argument falls back to the current user's id, or to 0 when no user is signed
			// in.
			mLong_Ext_UID = argument.getArg("uid", AppService.getInstance().getCurrentUser() != null ? AppService.getInstance().getCurrentUser().uid : 0L);
		}
		else if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null)
		{
			mLong_Ext_UID = getIntent().getLongExtra("EXTRA_DATA_UID", AppService.getInstance().getCurrentUser().uid);
		}

		// Only an explicit -1 closes the screen. With no uid given and no current user, the uid
		// is 0.
		if (mLong_Ext_UID == -1L)
		{
			finish();
			return;
		}

		bindView();
		setTitle();
		setListener();
		
		getInvolvedInfo();
		getInvolvedList();
	}

	private void bindView()
	{
		mTitleView = (TitleView)findViewById(R.id.mTitleBar);
		// Inflated without a parent, so layout attributes on the header layout's root are not
		// applied.
		mDataListHeaderView = LayoutInflater.from(this).inflate(R.layout.view_activities_info_header_view, null);
		mUserInvolvedView = (LinearLayoutUserInvolvedActivitiesView)mDataListHeaderView.findViewById(R.id.mUIAV_ActivitiesInfo);
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.mLv_DataList);
		// The header is part of the inner ListView's positions, ahead of the data rows.
		mPullToRefreshListView.getRefreshableView().addHeaderView(mDataListHeaderView);
		mListViewAdapter = new ListViewAdapter(this, null);
		mEmptyAdapter = new EmptyAdapter(this, 4);

		// EmptyAdapter stays in place until a list response brings at least one item.
		mPullToRefreshListView.setAdapter(mEmptyAdapter);
	}
	
	private void setTitle()
	{
		// The "me" title is used only when the shown uid equals the signed-in user's id.
		if (AppService.getInstance().getCurrentUser() != null && mLong_Ext_UID == AppService.getInstance().getCurrentUser().uid)
		{
			mTitleView.setTitle(R.string.activity_user_involved_activities_title_me);
		}
		else
		{
			mTitleView.setTitle(R.string.activity_user_involved_activities_title);
		}
		mTitleView.setLeftButtonAsFinish(this);
	}

	private void setListener()
	{
		// BOTH enables pull-down for refresh and pull-up for loading more.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Set before getInvolvedList, which reads it to choose page 0.
				mRefreshDataList = true;
				getInvolvedInfo();
				getInvolvedList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if(mDataList!=null){
					// Example: with 10 items loaded the position is 10; ListView positions also
					// count the header added in bindView.
					mListView_Position = mDataList.size();	
				}
				getInvolvedInfo();
				getInvolvedList();
			}
		});
	}

	private void getInvolvedInfo()
	{
		AppService.getInstance().getInvolvedInfoAsync(mLong_Ext_UID, new AsyncCallbackWrapper<ApiDataResult<UserActivityInfo>>() {
			@Override
			public void onComplete(ApiDataResult<UserActivityInfo> data)
			{
				// A missing body leaves the header unchanged and skips super.onComplete.
				if (data == null || data.data == null)
				{
					return;
				}
				
				UserActivityInfo userActivityInfo = data.data;
				
				// Counts become strings by concatenation; the rank lines are built from a format
				// string resource.
				mUserInvolvedView.setLeftText1("" + userActivityInfo.activityCount);
				mUserInvolvedView.setLeftText3(getResourceString(R.string.activity_user_involved_visitor_rank, userActivityInfo.activityCountRank));
				
				mUserInvolvedView.setRightText1("" + userActivityInfo.topicCount);
				mUserInvolvedView.setRightText3(getResourceString(R.string.activity_user_involved_visitor_rank, userActivityInfo.topicCountRank));
				
				super.onComplete(data);
			}
		});
	}
	
	private void getInvolvedList()
	{
		// A refresh always reloads the first page and leaves mPageIndex where it was.
		long page = mRefreshDataList ? 0 : mPageIndex;
		
		AppService.getInstance().getInvolvedListAsync(mLong_Ext_UID, page, mPageSize, new AsyncCallbackWrapper<ApiDataResult<List<UserActivity>>>() {
			@Override
			public void onComplete(ApiDataResult<List<UserActivity>> data)
			{
				// Stops the pull indicator first, so every path below, including the early return,
				// ends the refresh.
				mPullToRefreshListView.onRefreshComplete();
				if (data == null || data.data == null)
				{
					Toast.makeText(UserInvolvedActivitiesActivity.this, getString(R.string.activity_user_involved_text_unknow), Toast.LENGTH_SHORT).show();
					// Cleared here as well, so a failed refresh does not turn the next pull-up
					// into another refresh.
					mRefreshDataList = false;
					return;
				}
				
				List<UserActivity> dataVisitorList = data.data;
				
				boolean existence = false;// 是否已经存在
				// Refresh merge: each fetched item is compared by url with every loaded item and
				// appended only when none matches; loaded items are neither removed nor reordered.
				// Example: loaded urls a, b plus fetched c, a give a, b, c.
				if(mRefreshDataList){
					for (UserActivity visitor : dataVisitorList) {
						existence = false;
						for(UserActivity mvisitor : mDataList){
							if(mvisitor.url.equals(visitor.url)){
								existence = true;
							}
						}
						if(!existence){
							mDataList.add(visitor);
						}
					}
					mListViewAdapter = new ListViewAdapter(UserInvolvedActivitiesActivity.this, mDataList);
					if (mListViewAdapter.getCount() > 0)
					{
						// Selecting position 1 scrolls to the row just past the header.
						mPullToRefreshListView.setAdapter(mListViewAdapter);
						((ListView)mPullToRefreshListView.getRefreshableView()).setSelection(1);
					}
					else
					{
						mPullToRefreshListView.setAdapter(mEmptyAdapter);
					}
				}else{
					// addAll returns true only when the page had items. An empty page leaves
					// mPageIndex and the adapter unchanged, so the next pull-up asks for the same
					// page again.
					if (mDataList.addAll(dataVisitorList))
					{
						mPageIndex++;
						mListViewAdapter = new ListViewAdapter(UserInvolvedActivitiesActivity.this, mDataList);
						if (mListViewAdapter.getCount() > 0)
						{
							mPullToRefreshListView.setAdapter(mListViewAdapter);
							((ListView)mPullToRefreshListView.getRefreshableView()).setSelection(mListView_Position);
						}
						else
						{
							mPullToRefreshListView.setAdapter(mEmptyAdapter);
						}
					}	
				}
				// Reset after both branches, so the next request is a plain page load unless
				// pull-down sets it again.
				mRefreshDataList = false;
				
				super.onComplete(data);
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo ex)
			{
				mRefreshDataList = false;
				// The flag is cleared at once, but the refresh indicator is stopped through
				// UIHandler 300 ms later.
				mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);

				super.onError(ex);
			}
		});
	}
	
	/**
	 * Holds the given list by reference and swaps null for a new empty list; the constructor is
	 * the only writer of its mDataList, so the null checks below always find a list.
	 */
	private class ListViewAdapter extends BaseAdapter
	{
		private Context mContext;
		private ViewHolder mViewHolder;
		private List<UserActivity> mDataList;

		public ListViewAdapter(Context context, List<UserActivity> dataList)
		{
			mContext = context;
			mDataList = (dataList == null ? new ArrayList<UserActivity>() : dataList);
		}

		@Override
		public int getCount()
		{
			if (mDataList != null)
			{
				return mDataList.size();
			}

			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			if (mDataList != null)
			{
				return mDataList.get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A row is inflated only when no view is offered for reuse; its ViewHolder is kept as
			// the view's tag and read back on reuse, so findViewById runs once per row view.
			if (convertView == null)
			{
				// mViewHolder is an adapter field overwritten on each getView call, so it is valid
				// only during the current call.
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_involved_info, null);
				mViewHolder.mItemView = (LinearLayoutListItemView)convertView.findViewById(R.id.mLIV_Activities);

				convertView.setTag(mViewHolder);
			}
			else
			{
				mViewHolder = (ViewHolder)convertView.getTag();
			}

			final UserActivity involved =  mDataList.get(position);
			
			// A null item, or a row layout without the item view, leaves the row's contents as
			// they were.
			if (involved != null && mViewHolder.mItemView != null)
			{
				mViewHolder.mItemView.setLeftText(involved.name);
				// In-progress activities get blue status text, finished ones gray.
				if (involved.isActiviting)
				{
					mViewHolder.mItemView.setRightText(getString(R.string.activity_user_involved_activities_in_progress));
					mViewHolder.mItemView.setRightTextFontColor(getResources().getColor(R.color.blue2));
				}
				else
				{
					mViewHolder.mItemView.setRightText(getString(R.string.activity_user_involved_activities_finished));
					mViewHolder.mItemView.setRightTextFontColor(getResources().getColor(R.color.gray5));
				}
				// The listener is set again on every bind, so a recycled row opens the item now at
				// its position; it captures the final involved reference.
				mViewHolder.mItemView.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener()
				{
					@Override
					public void onLinearLayoutListItemClick(Object item)
					{
						HashMap<String, Object> params = new HashMap<String, Object>();
						// The activity name goes to the scheme handler as the title, alongside the
						// item's url.
						params.put("title", involved.name);
						SchemeParserManager.showScheme(UserInvolvedActivitiesActivity.this, involved.url, params);
					}
				});
			}

			return convertView;
		}
	}
	
	private class ViewHolder
	{
		private LinearLayoutListItemView mItemView;
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so the delayed
	 * message from onError is handled on the main thread.
	 */
	class UIHandler extends Handler
	{
		@Override
		public void handleMessage(Message message)
		{
			if (message.what == HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER)
			{
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	}
}
