/*
 * Shows one user's votes in a pull-to-refresh list, filtered by one of four types picked from a
 * bar and loaded page by page from AppService. getVoteList sends the current page index, page
 * size, uid and type; its callback replaces or appends the adapter data, then posts to UIHandler,
 * which refreshes the list or swaps in an empty adapter and ends the refresh animation 300 ms
 * later. Pull-down, a bar click and result code 100 reset paging to page 0 and reload. Scrolling
 * to the last row loads the next page. mIsOnLastItemLoad keeps next-page loads from overlapping,
 * and mRequestSeq drops replies from superseded requests.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.activity.AskPlazaActivity;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.VoteItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.module.ask.model.VoteList;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;

import java.util.ArrayList;
import java.util.List;

public class AskMineVoteFragment extends FragmentBase implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	private static final String UID = "UID";
	private Activity mActivity;
	private PullToRefreshListView mPullToRefreshListView = null;

	private long mUid;
	/**
	 * The uid goes into the arguments bundle, and onCreateView reads it back with
	 * getArguments().getLong, so the fragment must be built here.
	 */
	public static AskMineVoteFragment newInstance(long uid){
		AskMineVoteFragment fragment = new AskMineVoteFragment();
		Bundle bundle = new Bundle();
		bundle.putLong(UID, uid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_mine_vote, null);
		initView(view);
		setListener();
		
		// The uid is read before the adapter is built because VoteItemAdapter takes it as a
		// constructor argument.
		mUid = getArguments().getLong(UID);
		
		mListViewAdapter = new VoteItemAdapter(mActivity, mVotes, mUid);
		mEmptyAdapter = new EmptyAdapter(mActivity, 2);
		
		// Resets paging and sets type 1 before the first load, which matches the first bar item
		// that initView colors orange.
		initData();
		getVoteList();
		return view;
	}
	
	private void initData(){
		mPageIndex = 0;
		mPageSize = 10;
		mListViewScrollState = false;
		mPosition = 0;
		mTotalPageCount = 0;
		mIsOnLastItemLoad = false;
		mType = 1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null
				&& getActivity() instanceof AskPlazaActivity) {
			mActivity = null;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The base class is called only when a bundle is given.
		if (savedInstanceState != null)
			super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!isAdded()) {
			return;
		}
		// Code 0 with RESULT_OK updates the item in place. For code 2, RESULT_OK or -100 deletes
		// the item and any other result refreshes its data. Code 100 with RESULT_OK reloads from
		// page 0.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				mListViewAdapter.updateItem();
				mListViewAdapter.notifyDataSetChanged();
			}
			break;
		case 2:{
			if (resultCode != Activity.RESULT_OK && resultCode != -100) {
				mListViewAdapter.updateItemData();
			}else{
				mListViewAdapter.deleteItem();
				mListViewAdapter.notifyDataSetChanged();
			}
		}
			break;
		case 100:{
			if (resultCode == Activity.RESULT_OK) {
				refreshList();
			}
		}
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts at page 0. mPosition is left as is, but the page-0 success path sets it to 0.
		mPageIndex = 0;
		mTotalPageCount = 0;
		mListViewScrollState = false;
		mFooterView.setVisibility(View.GONE);
		getVoteList();
	}

	@Override
	public void onLastItemVisible() {
		// Returns early while a next-page load is pending or the device is offline.
		if(mIsOnLastItemLoad || !DeviceHelper.networkConnected())
			return;
		mIsOnLastItemLoad = true;
		// The page index is zero-based and mTotalPageCount is a count. With 3 pages and index 2, 2
		// >= 2 shows the footer. With the initial count 0, 0 >= -1 also shows it. The flag stays
		// true on this branch, so later calls return early until refreshList or a successful load
		// clears it.
		if(mPageIndex >= mTotalPageCount -1){
			mFooterView.setVisibility(View.VISIBLE);
		}else{
			mListViewScrollState = true;
			if (mListViewAdapter != null) {
				mPageIndex++;
				// The old row count becomes the scroll target, so after the append UIHandler
				// selects the first new row.
				mPosition = mListViewAdapter.getCount();
			}
			getVoteList();
		}
	}

	private void initView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView_AskList);
		mAskBarView = (LinearLayoutAskBarView) view.findViewById(R.id.mLBV_ToolBar);
		mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
		mAskBarView.showItem4(true);
		mAskBarView.showItem1Image(false);
		mAskBarView.showItem2Image(false);
		mAskBarView.showItem3Image(false);
		mAskBarView.showItem4Image(false);
		addHeaderView();
		addFooterView();
	}

	private void setListener() {
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		setAskBarListener();
	}
	
	
	/** vote list **/
	private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
	/**
	 * Message codes for UIHandler: 0 applies new adapter data and 1 ends the pull-to-refresh
	 * animation.
	 */
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
	private LinearLayoutAskBarView mAskBarView = null;
	private VoteItemAdapter mListViewAdapter = null;
	private EmptyAdapter mEmptyAdapter = null;
	private View mHeaderView = null;
	private View mFooterView = null;
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that constructs the
	 * fragment.
	 */
	private UIHandler mUIHandler = new UIHandler();
	private int mPageIndex = 0;
	private int mPageSize = 10;
	private boolean mListViewScrollState = false;
	private int mPosition = 0;
	private long mTotalPageCount = 0;
	private boolean mIsOnLastItemLoad = false;
	private int mType = 1;
	private List<Vote> mVotes = new ArrayList<Vote>();
	/**
	 * Increments once per request. A callback whose captured value no longer equals it belongs to
	 * a superseded request.
	 */
	private int mRequestSeq = 0;
	
	private class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_UPDATE_ADAPTER:
				// With no rows, the EmptyAdapter is set on the list. The next page-0 success sets
				// the vote adapter back.
				if(mListViewAdapter.getCount()>0){
					mListViewAdapter.notifyDataSetChanged();
					// Scrolls only when the load came from onLastItemVisible, which sets
					// mListViewScrollState.
					if (mListViewScrollState) {
						((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(mPosition);
					}
				}else{
					mPullToRefreshListView.setAdapter(mEmptyAdapter);
				}
				break;
			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER: {
				mPullToRefreshListView.onRefreshComplete();
			}
				break;
			}

		}
	}
	
	/**
	 * All four listeners follow the same pattern: a click on the current type does nothing;
	 * otherwise they store the new type, color that item orange and the others gray, and reload
	 * from page 0.
	 */
	private void setAskBarListener(){
		if(mAskBarView != null){
			mAskBarView.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener(){
				@Override
				public void onItem1Click() {
					if(mType != 1){
						mType = 1;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.gray9));
						refreshList();
					}
				}
			});
			
			mAskBarView.setOnItem2ClickListener(new LinearLayoutAskBarView.OnItem2ClickListener() {
				public void onItem2Click() {
					if(mType != 2){
						mType = 2;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.orange5));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.gray9));
						refreshList();
					}
				}
			});
			mAskBarView.setOnItem3ClickListener(new LinearLayoutAskBarView.OnItem3ClickListener() {
				public void onItem3Click() {
					if(mType != 3){
						mType = 3;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.orange5));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.gray9));
						refreshList();
					}
				}
			});
			mAskBarView.setOnItem4ClickListener(new LinearLayoutAskBarView.OnItem4ClickListener() {
				
				@Override
				public void onItem4Click() {
					if(mType != 4){
						mType = 4;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.orange5));
						refreshList();
					}
				}
			});
		}
	}
	
	/**
	 * Clears paging and the pending-load flag, and hides the footer, so the new type or the
	 * reloaded data starts at page 0.
	 */
	private void refreshList(){
		mPageIndex = 0;
		mPosition = 0;
		mTotalPageCount = 0;
		mIsOnLastItemLoad = false;
		mFooterView.setVisibility(View.GONE);
		getVoteList();
	}
	

	/**
	 * Undoes the page increment only when the failed request was a next-page load. For example,
	 * index 1 goes to 2, the load fails, and the index returns to 1 so the next scroll retries
	 * page 2.
	 */
	private void restorePaging(){
		if (mIsOnLastItemLoad) {
			mIsOnLastItemLoad = false;
			if (mPageIndex > 0) {
				mPageIndex--;
			}
		}
	}

	private void addHeaderView() {
	}
	
	/**
	 * The footer shows an end-of-list row and stays hidden until onLastItemVisible finds no
	 * further page.
	 */
	private void addFooterView(){
		mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
		mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
	}

	private void getVoteList(){
		// Each callback captures its own sequence number so it can tell whether it is still the
		// latest request.
		final int requestSeq = ++mRequestSeq;
		AppService.getInstance().getAsksListAsync(mPageIndex, mPageSize, mUid, mType,
				new AsyncCallbackWrapper<ApiDataResult<VoteList>>(){
			@Override
			public void onComplete(ApiDataResult<VoteList> result) {
				// Ignores replies that arrive after the fragment is detached or after a newer
				// request was sent.
				if (!isAdded() || requestSeq != mRequestSeq) {
					return;
				}
				// A nonzero result code is a server-side failure: its message is shown, paging is
				// rolled back and the spinner is stopped.
				if(result.resultCode!=0){
					Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
					restorePaging();
					mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
				}else{
					if(result.data!=null && result.data.votes != null){
						mTotalPageCount= result.data.totalPageCount;
						mIsOnLastItemLoad = false;
						// Update ListView data
						if (mPageIndex == 0) {
							// Page 0 replaces the whole list and sets the adapter again, which
							// also replaces an EmptyAdapter set earlier.
							mPosition = 0;
							mVotes = result.data.votes;
							mListViewAdapter.setData(mVotes);
							mPullToRefreshListView.setAdapter(mListViewAdapter);
						}else{
							// Later pages are appended to the rows already in the adapter.
							mListViewAdapter.appendData(result.data.votes);
						}	
						// Update UI
						mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
						// The refresh animation ends 300 ms after the data update is posted.
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						super.onComplete(result);	
					}else{
						// A success code without a vote list is handled like a failure.
						restorePaging();
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
					}
				}
			}
			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				// Paging is restored only for the current request, but the spinner is stopped in
				// every case.
				if (requestSeq == mRequestSeq) {
					restorePaging();
				}
				mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
				super.onError(error);
			}
		});
	}


}
