/*
 * Shows a user's invite statistics and invite list. onCreate resolves the uid, builds a
 * pull-to-refresh list with a header toolbar, and starts the first fetch. getListViewData asks
 * AppService for invite info asynchronously. On success it writes three counters into the header
 * and swaps in a fresh ListViewAdapter, or the EmptyAdapter when the list is empty. On error
 * UIHandler ends the refresh spinner after a 300 ms delay. Each pull-down gesture runs the same
 * fetch again.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.IAdapterView;
import com.ixrorex.shouxiner.adapter.view.MyInviteInfoItemView1;
import com.ixrorex.shouxiner.adapter.view.MyInviteInfoItemView2;
import com.ixrorex.shouxiner.adapter.view.MyInviteInfoItemView3;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.MyInviteInfo;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.view.LinearLayoutMyMemoeiesBarView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的邀请
 */
public class MyInviteActivity extends ActivityBase {
	// 数据ID
	public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";
	private TitleView mTitleView = null;
	// ListView Data
	private PullToRefreshListView mPLV_DataList = null;
	// ListView Data HeadView
	private View mHeadView = null;
	// head 工具条
	private LinearLayoutMyMemoeiesBarView mLBV_ToolBar = null;

	private RelativeLayout mDataLayout = null;
	// 数据适配器
	private ListViewAdapter mListViewAdapter = null;
	// 空数据适配器
	private EmptyAdapter mEmptyAdapter = null;
	// 是否刷新List
	private boolean mRefreshDataList = false;

	// 当前页
	private long mPageIndex = 0;
	// 每页条数
	private long mPageSize = 10;
	/**
	 * Size of the previous result, compared with the next result to decide whether mPageIndex
	 * advances.
	 */
	private int mDataList_Count = 0;
	// Message - 成功 Result0
	private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
	// Message - 失败 Result1
	private static final int HANDLER_MESSAGE_UPDATE_EMPTY_UI = 1;
	// Message - 接口错误
	private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 2;
	//刷新异常
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;
	// ListView当前刷新Position
	private int mListViewPosition = 0;
	// ListView当前刷新状态，在PULL_UP_TO_REFRESH时置true
	private boolean mListViewScrollState = false;

	/**
	 * Built during construction on the main thread, so its messages are handled on the UI thread.
	 */
	private UIHandler mUIHandler = new UIHandler();

	private MyInviteInfo mMyInviteInfo = new MyInviteInfo();
	private List<MyInviteInfo.InviteInfo> mDataList = new ArrayList<MyInviteInfo.InviteInfo>();

	// 刷新到指定position
	private int mPosition = 0;
	// 个人信息设置
	public static final int RESULT_CODE_PERSONAL_INFO_SETTINGS = 101;

	//删除临时沟通贴
	public static final int RESULT_CODE_DELETETOPICINFO = 201;
	//判断联系人是否更新

	private boolean isContact = false;
	//当前参数
	private long mLong_Ext_UID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invite);
		//增加调整功能页的入口参数
		CommandArgument mCommandArgument = (CommandArgument)getIntent().getSerializableExtra("command_argument");
		if(mCommandArgument!=null) {
			// The uid comes from the command argument, defaulting to the current user's uid (0 when no user).
			// Without an argument it comes from EXTRA_DATA_UID with the same default, and only
			// when a current user exists; otherwise it stays 0.
			LoginUser currentUser = AppService.getInstance().getCurrentUser();
			mLong_Ext_UID = mCommandArgument.getArg("uid", currentUser!=null ? currentUser.uid : 0L);
		} else {
			if(AppService.getInstance()!=null && AppService.getInstance().getCurrentUser()!=null){
				mLong_Ext_UID = this.getIntent().getLongExtra(EXTRA_DATA_UID, AppService.getInstance().getCurrentUser().uid);
			}
		}
		// A uid of -1 is treated as invalid, and the activity is asked to finish.
		if(mLong_Ext_UID==-1L)
			this.finish();

		bindView();
		setTitle();
		setListener();
		getListViewData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void bindView() {
		mTitleView = (TitleView)this.findViewById(R.id.mTitleBar);
		mPLV_DataList = (PullToRefreshListView)this.findViewById(R.id.mPLV_DataList);
		mDataLayout = (RelativeLayout)this.findViewById(R.id.mRL_DataList);

		// Inflated without a parent, so the list's header layout gives it its size.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_my_invite_headview, null);
		mLBV_ToolBar = (LinearLayoutMyMemoeiesBarView)mHeadView.findViewById(R.id.mLBV_ToolBar);
		// The header is added before any adapter is set, which ListView requires on older Android
		// versions.
		mPLV_DataList.getRefreshableView().addHeaderView(mHeadView);//增加Head事件
		mListViewAdapter = new ListViewAdapter(this, null);
		mEmptyAdapter = new EmptyAdapter(this, 1);
		// The empty adapter holds the list until the first result arrives.
		mPLV_DataList.setAdapter(mEmptyAdapter);
	}

	private void setTitle() {
		mTitleView.setTitle(R.string.my_invite_activity_title);
		mTitleView.setLeftButtonAsFinish(this);
	}

	private void setListener() {
		// Only the pull-down gesture is enabled, so in practice refreshes come through
		// onPullDownToRefresh.
		mPLV_DataList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPLV_DataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mListViewScrollState = false;
				getListViewData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mListViewScrollState = true;
				getListViewData();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取数据
	 */
	private void getListViewData() {
		long mRefreshPageIndex = mPageIndex;
		if(mRefreshDataList)
			mRefreshPageIndex = 0;

		AppService.getInstance().getCmGetMyInviteInfoAsync(new AsyncCallbackWrapper<ApiDataResult<MyInviteInfo>>() {
			public void onComplete(ApiDataResult<MyInviteInfo> result) {
				// The spinner is stopped before the result is checked, so it also stops when the
				// fetch fails.
				mPLV_DataList.onRefreshComplete();
				// A null result, null data or non-zero resultCode only shows a toast, and the list
				// keeps its current adapter. When the result itself is null, the message argument
				// is null.
				if(result== null || result.data ==null || result.resultCode != 0){
					Toast.makeText(MyInviteActivity.this,
							getString(R.string.activity_visitor_toast_get_visitor_list_fail, result == null ? null : result.resultMsg),
							Toast.LENGTH_SHORT).show();
					return;
				}
				mMyInviteInfo = result.data;
				// The three toolbar slots receive the invite count, the pass count and the total
				// reward count, in that order.
				if(mMyInviteInfo!=null && mLBV_ToolBar!=null){
					mLBV_ToolBar.setText11(String.valueOf(mMyInviteInfo.inviteCount));
					mLBV_ToolBar.setText21(String.valueOf(mMyInviteInfo.passCount));
					mLBV_ToolBar.setText31(String.valueOf(mMyInviteInfo.totalRewardCount));
				}
				// A null inviteList is replaced by an empty list, so the size checks and the
				// adapter never see null.
				mDataList = (mMyInviteInfo.inviteList!=null) ? mMyInviteInfo.inviteList : new ArrayList<MyInviteInfo.InviteInfo>();
				// 如果不为刷新或不为刷新方向为pullDownToRefresh模式，则判断是否大于当前值，如果大于当前值，则当前条数加1
				if(!mRefreshDataList)
					if(mDataList.size()>mDataList_Count)
						mPageIndex++;
				// Starting from 0, a first result of 10 items raises mPageIndex to 1, a second of
				// 15 raises it to 2, and a repeat of 15 leaves it at 2.
				mDataList_Count = mDataList.size();
				// A new adapter is built on each success instead of updating the old one.
				mListViewAdapter = new ListViewAdapter(MyInviteActivity.this, mDataList);
				//更新数据源
				if(mListViewAdapter.getCount()>0){
					// Position 0 of the wrapped ListView is the header, so selecting 1 lands on
					// the first invite row.
					mPLV_DataList.setAdapter(mListViewAdapter);
					if(mRefreshDataList)
						((ListView)mPLV_DataList.getRefreshableView()).setSelection(1);	// 更新后，选择第一条
					else
						((ListView)mPLV_DataList.getRefreshableView()).setSelection(mListViewPosition);
				}else{
					// An empty result shows the placeholder adapter rather than a list with only
					// the header.
					mPLV_DataList.setAdapter(mEmptyAdapter);
				}
				mRefreshDataList = false;

				super.onComplete(result);
			}

			public void onError(IAsyncCallback.ErrorInfo error) {
				// The delayed message lets UIHandler call onRefreshComplete once the error has
				// been handled.
				mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);// 发消息通知Adapter更新完成，页面暂停
				super.onError(error);
			}
		});

	}

	//描述：自定义Listview Adapter.
	public class ListViewAdapter extends BaseAdapter {
		private List<MyInviteInfo.InviteInfo> mDataList = null;
		private Context mContext;
		private boolean mShowTopLine = false;

		public ListViewAdapter(Context context, List<MyInviteInfo.InviteInfo> DataList) {
			this.mContext =  context;
			// A null list is replaced by an empty one, so getCount returns 0 and the constructor
			// with null in bindView is valid.
			mDataList = (null==DataList)?(new ArrayList<MyInviteInfo.InviteInfo>()):DataList;
		}

		@Override
		public int getCount() {
			if(mDataList!=null)
				return mDataList.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			if(mDataList!=null)
				return mDataList.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IAdapterView<MyInviteInfo.InviteInfo> itemView = null;
			// The row layout depends on the invite's progress value, 1, 2 or 3, and a new view is
			// built on every call because convertView is not reused.
			MyInviteInfo.InviteInfo myInviteInfo = mDataList.get(position);
			if(myInviteInfo.progress == 1){
				itemView = new MyInviteInfoItemView1(mContext);
			}else if(myInviteInfo.progress == 2){
				itemView = new MyInviteInfoItemView2(mContext);
			}else if(myInviteInfo.progress == 3){
				itemView = new MyInviteInfoItemView3(mContext);
			}
			// The item is wrapped in a one-element array to fit IAdapterView's bind signature.
			itemView.bind(position, new MyInviteInfo.InviteInfo[]{myInviteInfo});
			return (View)itemView;
		}
	}

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only the finish-refresh message is acted on; any other code is ignored.
			switch(msg.what){
			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER: {
				mPLV_DataList.onRefreshComplete();// 更新Adapter完成，页面暂停,更新失败缺失
				break;
			}
			}
		}
	}
}
