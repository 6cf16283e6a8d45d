/*
 * Shows a paged list of questions fetched with getMyQuestionListAsync, ten per page, in a
 * pull-to-refresh list with four tabs chosen from a bar. Pulling down, switching tab and some
 * activity results reload from page 0. Reaching the last row either appends the next page or, when
 * none remain, shows a footer. getQuestionList notes the page and tab when it sends a request and
 * ignores replies that no longer match them. Results go into the shared adapter and messages to
 * UIHandler, which redraws the list and closes the refresh indicator 300 ms later.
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
import com.ixrorex.shouxiner.activity.NewAskAnswerEditActivity;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionList;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;

import java.util.ArrayList;
import java.util.List;

public class AskMineQuestionFragment extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener
{
	/**
	 * Message codes for UIHandler: one redraws the adapter, the other ends the pull-to-refresh
	 * animation.
	 */
	private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;

	private static final String UID = "UID";
	private PullToRefreshListView mPullToRefreshListView = null;
	private LinearLayoutAskBarView mAskBarView = null;
	private QuestionItemAdapter mListViewAdapter = null;
	private EmptyAdapter mEmptyAdapter = null;
	private View mHeaderView = null;
	private View mFooterView = null;
	private int mPageIndex = 0;
	private int mPageSize = 10;
	private boolean mListViewScrollState = false;// false:以刷新方式更新Adapter true:以append方式更新Adapter
	/**
	 * Row count before an append; UIHandler selects this row so the list lands on the first new
	 * item.
	 */
	private int mPosition = 0;
	/**
	 * Page count reported by the server; stays 0 until a page arrives, and paging compares against
	 * it.
	 */
	private long mTotalPageCount = 0;
	/**
	 * Set while a last-item load is pending so repeated scroll events don't send more requests;
	 * success, null data or failure clear it.
	 */
	private boolean mIsOnLastItemLoad = false;
	private int mType = 1;//1,2,3,4
	private List<Question> mQuestions = new ArrayList<Question>();
	private Activity mActivity;
	private UIHandler mUIHandler = new UIHandler();
	private long mUid;

	/**
	 * Stores uid in the argument bundle; onCreateView reads it back with the same key.
	 */
	public static AskMineQuestionFragment newInstance(long uid)
	{
		final AskMineQuestionFragment fragment = new AskMineQuestionFragment();

		final Bundle args = new Bundle();
		args.putLong(UID, uid);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_ask_mine_question, null);
		initView(view);
		setListener();

		// Read before the adapter is built because the adapter takes the uid.
		mUid = getArguments().getLong(UID);
		mListViewAdapter = new QuestionItemAdapter(mActivity, mQuestions, mUid);
		mEmptyAdapter = new EmptyAdapter(mActivity, 2);
		// Resets paging to page 0 and tab 1 before the first fetch.
		initData();
		getQuestionList();
		return view;
	}

	private void initData()
	{
		mPageIndex = 0;
		mPageSize = 10;
		mListViewScrollState = false;
		mPosition = 0;
		mTotalPageCount = 0;
		mIsOnLastItemLoad = false;
		mType = 1;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Drops the activity reference only when the host is AskPlazaActivity.
		if (getActivity() != null)
		{
			if (getActivity() instanceof AskPlazaActivity)
			{
				mActivity = null;
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Passes the bundle to the superclass only when it is non-null.
		if (outState != null)
		{
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that arrive after the fragment is detached are ignored.
		if(isAdded()) {
			switch (requestCode) {
				case 0:
					if (resultCode == Activity.RESULT_OK) {
						mListViewAdapter.updateItem();
						mListViewAdapter.notifyDataSetChanged();
					}
					break;
				case 200:
					if (resultCode == Activity.RESULT_OK) {
						// refresh list
						refreshList();
					}
					break;
				// RESULT_OK or -100 removes the item; any other result code redraws it from cached
				// data.
				case 2:
					if(resultCode == Activity.RESULT_OK || resultCode == -100){
						//删除列表中的某一项
						mListViewAdapter.deleteItem();
						mListViewAdapter.notifyDataSetChanged();
					}else{
						//使用缓存数据刷新UI列表
						mListViewAdapter.updateItemData();
					}
					break;
			}

			// Runs after the switch for every request code, so a result handled above can be
			// redrawn a second time here.
			if (NewAskAnswerEditActivity.checkNeedFlushResult(requestCode, resultCode))
			{
				mListViewAdapter.updateItemData();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Unlike refreshList, this leaves mIsOnLastItemLoad and mPosition unchanged; the scroll
		// flag is cleared so UIHandler won't jump to mPosition.
		mPageIndex = 0;
		mTotalPageCount = 0;
		mListViewScrollState = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
	}

	@Override
	public void onLastItemVisible()
	{
		if (!mIsOnLastItemLoad && DeviceHelper.networkConnected())
		{
			mIsOnLastItemLoad = true;
			// With 3 pages (0 to 2), mPageIndex 2 gives 2 >= 2, so the footer shows. The load flag
			// stays set, so no further loads start until a refresh. Before any reply, 0 >= -1 also
			// shows the footer.
			if (mPageIndex >= mTotalPageCount - 1)
			{
				mFooterView.setVisibility(View.VISIBLE);
			}
			else
			{
				mListViewScrollState = true;
				if (mListViewAdapter != null)
				{
					mPageIndex++;
					// Records the row count before the append so the list can scroll to the first
					// new row.
					mPosition = mListViewAdapter.getCount();
				}
				getQuestionList();
			}
		}
	}

	private void initView(View view)
	{
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView_AskList);
		mAskBarView = (LinearLayoutAskBarView) view.findViewById(R.id.mLBV_ToolBar);
		// Highlights tab 1 to match the starting mType of 1.
		mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
		mAskBarView.showItem4(true);
		mAskBarView.showItem1Image(false);
		mAskBarView.showItem2Image(false);
		mAskBarView.showItem3Image(false);
		mAskBarView.showItem4Image(false);

		addHeaderView();
		addFooterView();
	}

	private void setListener()
	{
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		setAskBarListener();
	}

	private void setAskBarListener()
	{
		if (mAskBarView != null)
		{
			mAskBarView.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener()
			{
				@Override
				public void onItem1Click()
				{
					// Each tab listener does the same thing: it ignores the tab already selected,
					// highlights only its own label, and reloads from page 0.
					if (mType != 1)
					{
						mType = 1;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.gray9));
						refreshList();
					}
				}
			});
			mAskBarView.setOnItem2ClickListener(new LinearLayoutAskBarView.OnItem2ClickListener()
			{
				@Override
				public void onItem2Click()
				{
					if (mType != 2)
					{
						mType = 2;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.orange5));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.gray9));
						refreshList();
					}
				}
			});
			mAskBarView.setOnItem3ClickListener(new LinearLayoutAskBarView.OnItem3ClickListener()
			{
				@Override
				public void onItem3Click()
				{
					if (mType != 3)
					{
						mType = 3;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.orange5));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.gray9));
						refreshList();
					}
				}
			});
			mAskBarView.setOnItem4ClickListener(new LinearLayoutAskBarView.OnItem4ClickListener()
			{
				@Override
				public void onItem4Click()
				{
					if (mType != 4)
					{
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
	 * Resets every paging field, including the load flag. mListViewScrollState keeps its value;
	 * with mPosition 0, any selection UIHandler makes lands on the top row.
	 */
	private void refreshList()
	{
		mPageIndex = 0;
		mPosition = 0;
		mTotalPageCount = 0;
		mIsOnLastItemLoad = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
	}

	private void addHeaderView()
	{
	}

	private void addFooterView()
	{
		// Hidden until onLastItemVisible finds no pages left.
		mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
		mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
	}

	private void getQuestionList()
	{
		// Snapshot of the request's page and tab, which the callback compares with the current
		// fields.
		final int pageIndex = mPageIndex;
		final int type = mType;
		AppService.getInstance().getMyQuestionListAsync(mPageIndex, mPageSize, mType, new AsyncCallbackWrapper<ApiDataResult<QuestionList>>()
		{
			@Override
			public void onComplete(final ApiDataResult<QuestionList> result)
			{
				if(isAdded()) {
					// A response for a page or tab that is no longer current is dropped.
					if (pageIndex != mPageIndex || type != mType)
						return;
					// A nonzero code shows the server message and steps back the page so it can be
					// fetched again.
					if (result.resultCode != 0) {
						Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
						onPageLoadFailed();
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
					} else {
						// Null data clears the load flag but, unlike a failure, does not step back
						// the page index.
						if (result.data == null || result.data.questions == null) {
							mIsOnLastItemLoad = false;
							mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
							return;
						}

						mTotalPageCount = result.data.totalPageCount;
						mIsOnLastItemLoad = false;

						// Page 0 replaces the whole list and sets the adapter again, which also
						// removes EmptyAdapter. Tab 4 passes true to setData.
						if (mPageIndex == 0) {
							mPosition = 0;
							mQuestions = result.data.questions;
							mListViewAdapter.setData(mQuestions, mType == 4);
							mPullToRefreshListView.setAdapter(mListViewAdapter);
						} else {
							// Later pages are appended after the rows already loaded.
							mListViewAdapter.appendData(result.data.questions);
						}
						// The redraw is queued right away; closing the indicator is delayed 300
						// ms.
						mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						super.onComplete(result);
					}
				}
			}

			@Override
			public void onError(IAsyncCallback.ErrorInfo error)
			{
				// Errors close the refresh indicator. For the current request they also step back
				// the page index and clear the load flag, so the page can be requested again.
				if (pageIndex == mPageIndex && type == mType)
				{
					onPageLoadFailed();
				}
				// Sent even for stale requests, so the indicator always closes.
				mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
				super.onError(error);
			}
		});
	}

	/**
	 * For example, a failed page 2 brings mPageIndex back to 1, and the next last-item event asks
	 * for page 2 again. Page 0 is never stepped below 0.
	 */
	private void onPageLoadFailed()
	{
		if (mPageIndex > 0)
		{
			mPageIndex--;
		}
		mIsOnLastItemLoad = false;
	}

	/**
	 * Created when the fragment is constructed, so it handles messages on that thread's Looper.
	 */
	private class UIHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_MESSAGE_UPDATE_ADAPTER:
				{
					// An empty result switches the list to EmptyAdapter.
					if (mListViewAdapter.getCount() > 0)
					{
						mListViewAdapter.notifyDataSetChanged();
						if (mListViewScrollState)
						{
							((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(mPosition);
						}
					}
					else
					{
						mPullToRefreshListView.setAdapter(mEmptyAdapter);
					}

					break;
				}
				case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
				{
					// Closes the pull-to-refresh header.
					mPullToRefreshListView.onRefreshComplete();
					break;
				}
				default:
					break;
			}
		}
	}
}
