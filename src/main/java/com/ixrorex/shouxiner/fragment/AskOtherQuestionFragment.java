/*
 * Shows another user's questions in a pull-to-refresh list, with a header row showing a count
 * returned by the server. getQuestionList asks AppService for a page by uid, page index, page size
 * and the last known total record count. Its callback replaces or appends the adapter data and
 * posts to UIHandler, which refreshes the list or swaps in an empty adapter and ends the refresh
 * animation 300 ms later. The end of the list is found from the total record count, which is taken
 * from page-0 replies. Failures go through onLoadFailed, which rolls back a next-page increment.
 * The header count is also passed to the host activity when it implements
 * onGetSupportCountListener.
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.activity.AskOtherActivity;
import com.ixrorex.shouxiner.activity.NewAskAnswerEditActivity;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionOtherList;

import java.util.ArrayList;
import java.util.List;

public class AskOtherQuestionFragment extends FragmentBase implements
PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	private static final String UID = "UID";
	private Activity mActivity;

	private long mUid;
	
	private PullToRefreshListView mPullToRefreshListView = null;

	/**
	 * Stores the uid in the arguments bundle, which onCreateView reads back.
	 */
	public static AskOtherQuestionFragment newInstance(long uid){
		AskOtherQuestionFragment fragment = new AskOtherQuestionFragment();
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
		View view = inflater.inflate(R.layout.fragment_ask_other_ask,
				null);
		initView(view);
		setListener();

		mUid = getArguments().getLong(UID);

		// The adapter gets the same list instance and the uid; getQuestionList later replaces the
		// list through setData.
		mListViewAdapter = new QuestionItemAdapter(mActivity, mQuestions, mUid, false);
		mEmptyAdapter = new EmptyAdapter(mActivity, 2);
		getQuestionList();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null
				&& getActivity() instanceof AskOtherActivity) {
			mActivity = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 if (!isAdded()) {
		 return;
		 }
		// Code 0 with RESULT_OK updates an item. For code 2, RESULT_OK or -100 deletes the item
		// and other results refresh its data. Code 200 with RESULT_OK reloads from page 0.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				mListViewAdapter.updateItem();
				mListViewAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (resultCode != Activity.RESULT_OK && resultCode != -100) {
				mListViewAdapter.updateItemData();
			}else{
				mListViewAdapter.deleteItem();
				mListViewAdapter.notifyDataSetChanged();
			}
			break;
		case 200:
			if (resultCode == Activity.RESULT_OK) {
				refreshList();
			}
			break;
		}
		 // Runs after the switch for every request code, so one result can both go through a case
		 // above and refresh the item data here.
		 if (NewAskAnswerEditActivity.checkNeedFlushResult(requestCode,
				 resultCode)) {
			 mListViewAdapter.updateItemData();
		 }
	}

	private void initView(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listView_AskList);
		addHeaderView();
		addFooterView();
	}

	private void setListener() {
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
	}

	/** ask list **/
	private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
	private QuestionItemAdapter mListViewAdapter = null;
	private EmptyAdapter mEmptyAdapter = null;
	private View mHeaderView = null;
	private View mFooterView = null;
	private TextView mTv_SupportCount = null;
	private UIHandler mUIHandler = new UIHandler();
	private int mPageIndex = 0;
	private int mPageSize = 10;
	/**
	 * -1 means no page-0 reply yet. It is sent with each request and set from page-0 replies only.
	 */
	private int mTotalRecordCount = -1;
	private boolean mIsOnLastItemLoad = false;
	private int mRequestSeq = 0;
	private int mSuppoerCount = 0;
	private boolean mListViewScrollState = false;
	private int mPosition = 0;

	private List<Question> mQuestions = new ArrayList<Question>();
	/**
	 * Implemented by a host activity that wants the count shown in the header.
	 */
	public interface onGetSupportCountListener{
		public void onGetSuppoerCount(int suppoerCount);
	}
	
	private class UIHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_UPDATE_ADAPTER:
				if(mListViewAdapter.getCount()>0){
					mListViewAdapter.notifyDataSetChanged();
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

	@Override
	public void onLastItemVisible() {
		if (mIsOnLastItemLoad || !DeviceHelper.networkConnected()) {
			return;
		}
		mIsOnLastItemLoad = true;
		// For example, page 1 with size 10 and 20 records gives 20 >= 20, so the footer shows.
		// While the total is -1, any index passes, so the footer shows and no page is loaded.
		if ((mPageIndex + 1) * mPageSize >= mTotalRecordCount) {
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mListViewScrollState = true;
			if (mListViewAdapter != null) {
				mPageIndex++;
				mPosition = mListViewAdapter.getCount();
			}
			getQuestionList();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mPageIndex = 0;
		// Pull-down restarts at page 0 and marks the total as unknown, so the next reply sets it
		// again.
		mTotalRecordCount = -1;
		mListViewScrollState = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
	}
	
	private void refreshList(){
		mPageIndex = 0;
		mPosition = 0;
		mTotalRecordCount = -1;
		mIsOnLastItemLoad = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
	}

	private void addHeaderView() {
		 // The header holds the TextView that updateSupprtCount writes to.
		 mHeaderView = LayoutInflater.from(mActivity).inflate(
		 R.layout.view_support_answer, null);
		 mTv_SupportCount = (TextView) mHeaderView
		 .findViewById(R.id.support_count);
		 mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
	}

	private void addFooterView() {
		mFooterView = LayoutInflater.from(mActivity).inflate(
				R.layout.view_last_item, null);
		mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
	}

	private void getQuestionList() {
		// Only the latest request is applied; a reply or error of an older one that arrives late
		// is ignored.
		final int requestSeq = ++mRequestSeq;
		// Stale or detached replies are dropped the same way as in the callback check below.
		AppService.getInstance().getUserQuestionList(mUid, mPageIndex, mPageSize, mTotalRecordCount,
				new AsyncCallbackWrapper<ApiDataResult<QuestionOtherList>>(){
			@Override
			public void onComplete(ApiDataResult<QuestionOtherList> result) {
				if (!isAdded() || requestSeq != mRequestSeq) {
					return;
				}
				if (result.resultCode != 0) {
					Toast.makeText(mActivity, result.resultMsg,
							Toast.LENGTH_SHORT).show();
					onLoadFailed();
				} else {
					if (result.data != null && result.data.questions != null){
						mIsOnLastItemLoad = false;
						// The header count is refreshed on every successful page, not only on page
						// 0.
						updateSupprtCount(result.data.answerAgreeCount);
						// Update ListView data
						if (mPageIndex == 0) {
							mPosition = 0;
							// Only page-0 replies set the total, so appending pages keeps the
							// value from the first page.
							mTotalRecordCount = result.data.totalRecordCount;
							mQuestions = result.data.questions;
							mListViewAdapter.setData(mQuestions,false);
							mPullToRefreshListView.setAdapter(mListViewAdapter);
						} else {
							mListViewAdapter.appendData(result.data.questions);
						}
						// Update UI
						mUIHandler
								.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
						mUIHandler
								.sendEmptyMessageDelayed(
										HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,
										300);
						super.onComplete(result);
					} else {
						onLoadFailed();
					}
				}
			}
			@Override
			public void onError(IAsyncCallback.ErrorInfo error) {
				// onLoadFailed runs only for the current request, so a late error cannot undo
				// paging for a newer one.
				if (requestSeq == mRequestSeq) {
					onLoadFailed();
				}
				super.onError(error);
			}
		});
	}

	private void onLoadFailed() {
		// Rolls back only a next-page load. For example, index 2 fails and goes back to 1, so the
		// next scroll asks for page 2 again. A page-0 failure leaves the index at 0.
		if (mIsOnLastItemLoad && mPageIndex > 0) {
			mPageIndex--;
		}
		mIsOnLastItemLoad = false;
		mUIHandler.sendEmptyMessageDelayed(
				HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
	}

	/**
	 * Writes the count into the header TextView and passes the same value to the host activity
	 * when it implements the listener.
	 */
	private void updateSupprtCount(int supportCount) {
		 mSuppoerCount = supportCount;
		 mTv_SupportCount.setText(mSuppoerCount + "");
		 if(mActivity instanceof onGetSupportCountListener){
			 ((onGetSupportCountListener)mActivity).onGetSuppoerCount(mSuppoerCount);
		 }
	}
}
