/*
 * Shows a paged question list fetched with AppService.getMyQuestionListAsync and filtered by
 * whichever of four ask-bar tabs is selected. Pull-to-refresh, a tab change and some activity
 * results restart the list at page 0 through onRefresh or refreshList, while onLastItemVisible
 * requests the next page. Every request carries a sequence number, so only the latest response
 * updates the paging fields and the adapter, and a failure rolls the page index back. Adapter
 * refreshes and the end of the refresh animation go through UIHandler messages. A local
 * PlayReceiver stays registered while the view exists, and onStop sends the action it listens for.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.module.ask.activity.AskTopicActivity;
import com.ixrorex.shouxiner.module.ask.activity.SendAnswerActivity;
import com.ixrorex.shouxiner.module.ask.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionList;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;

import java.util.ArrayList;
import java.util.List;

public class AskMineQuestionFragment extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Arguments key written by newInstance and read in onCreateView.
	 */
	private static final String UID = "UID";
	private Activity mActivity = null;

	private PullToRefreshListView mPullToRefreshListView = null;
	private LinearLayoutAskBarView mAskBarView = null;
	private QuestionItemAdapter mListViewAdapter = null;
	private EmptyAdapter mEmptyAdapter = null;

	private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;

	private View mHeaderView = null;
	private View mFooterView = null;

	/**
	 * Zero-based page that is shown or being requested; onLastItemVisible compares it with
	 * mTotalPageCount - 1 to detect the last page.
	 */
	private int mPageIndex = 0;
	private int mPageSize = 10;
	/**
	 * When true, the next adapter update scrolls to mPosition; only a page append sets it, and
	 * pull-to-refresh clears it.
	 */
	private boolean mListViewScrollState = false;
	/**
	 * Adapter count before the latest append, which is the position where the new page begins.
	 */
	private int mPosition = 0;
	private long mTotalPageCount = 0;
	private boolean mIsOnLastItemLoad = false;
	private long mUid = 0;
	
	/**
	 * Tab filter sent with each list request, with values 1 to 4 matching the ask-bar items; tab 1
	 * is selected when the view is created.
	 */
	private int mType = 1;

	/**
	 * Incremented by every getQuestionList call; a callback acts only if the value it captured
	 * still matches.
	 */
	private int mRequestSeq = 0;

	private MediaPlayerUtil.PlayReceiver playReceiver;
	
	/**
	 * Use this factory so the uid is stored in the arguments bundle that onCreateView reads; a
	 * fragment built without it has no arguments to read.
	 */
	public static AskMineQuestionFragment newInstance(long uid) {
		AskMineQuestionFragment fragment = new AskMineQuestionFragment();
		Bundle args = new Bundle();
		args.putLong(UID, uid);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here. The view must exist before initView looks up its children, the
		// adapters must exist before the first callback uses them, and initData must set mType
		// before getQuestionList sends it.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		initView(view);

		setListener();
		
		mUid = getArguments().getLong(UID);

		mListViewAdapter = new QuestionItemAdapter(mActivity);
		mEmptyAdapter = new EmptyAdapter(mActivity, 2);

		initData();

		getQuestionList();
		
		// Paired with the unregister in onDestroyView.
		startReceiver();

		return view;

	}

	/**
	 * Resets paging and tab state each time the view is created, so the state matches the first
	 * tab that initView highlights.
	 */
	private void initData() {
		mPageIndex = 0;
		mPageSize = 10;
		mListViewScrollState = false;
		mPosition = 0;
		mTotalPageCount = 0;
		mIsOnLastItemLoad = false;
		
		mType = 1;
	}

	@Override
	@LayoutRes
	public int getLayoutResId() {
		return R.layout.fragment_ask_mine_question;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Sends the action that the PlayReceiver from startReceiver listens for.
		stopPlayer();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the activity reference only when the host is an AskTopicActivity.
		if (getActivity() != null && getActivity() instanceof AskTopicActivity) {
			mActivity = null;
		}
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {

            super.onSaveInstanceState(outState);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results can arrive while the fragment is not added; it returns here before the adapter
		// or the list is touched.
		if (!isAdded()) {
			return;
		}

		switch (requestCode) {
            case 200: {
                if (Activity.RESULT_OK == resultCode) {
                    refreshList();
                }
            }
            break;
		case 2:
			// A result of OK or -100 removes the item. Every other result code refreshes the
			// item's data instead, and that branch does not call notifyDataSetChanged.
			if (Activity.RESULT_OK == resultCode || resultCode == -100) {
                // 删除留言成功
                mListViewAdapter.deleteItem();
                mListViewAdapter.notifyDataSetChanged();
			} else {
				// 修改留言成功
				mListViewAdapter.updateItemData();
			}
			
			break;
		case 0: {
			if (Activity.RESULT_OK == resultCode) {
				mListViewAdapter.incrForwardCount();
				mListViewAdapter.notifyDataSetChanged();
			}
		}
			break;
		}
		
		// This check runs independently of the switch, so both can act on the same result.
		if (SendAnswerActivity.checkNeedFlushResult(requestCode, resultCode)) {
			mListViewAdapter.updateItemData();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts at page 0 without touching mPosition or mIsOnLastItemLoad; the page-0 response
		// later clears the load flag and resets mPosition.
		mPageIndex = 0;
		mTotalPageCount = 0;
		mListViewScrollState = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
	}

	@Override
	public void onLastItemVisible() {
		// This blocks a second page request while one is pending. The flag is cleared when a
		// response arrives or the request fails, or by refreshList.
		if (mIsOnLastItemLoad) {
			return;
		}

		if (!DeviceHelper.networkConnected()) {
			return;
		}

		mIsOnLastItemLoad = true;

		// Before any response, mTotalPageCount is 0, so the test is 0 == -1 and the next page is
		// requested. With 3 pages and page 2 showing, the test matches: the footer is shown, and
		// the flag stays set until refreshList or a later response clears it.
		if (mPageIndex == (mTotalPageCount - 1)) {
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mListViewScrollState = true;
			if (null != mListViewAdapter) {
				mPageIndex++;
				// Example: with 10 items loaded, mPosition becomes 10, and the list jumps there
				// once page 1 is appended at positions 10 to 19.
				mPosition = mListViewAdapter.getCount();
			}
			getQuestionList();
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

	private UIHandler mUIHandler = new UIHandler();

	private List<Question> mQuestions = new ArrayList<Question>();

	private void setAskBarListener() {
		if (null != mAskBarView) {
			// Every tab click sets the adapter's display flags first, even when that tab is
			// already selected. Only a change of tab recolours the labels, updates mType and
			// reloads from page 0.
			mAskBarView.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener() {
				@Override
				public void onItem1Click() {
					mListViewAdapter.setShowDaoListBtn(false);
					mListViewAdapter.setShowAgreeMeCount(false);
					mListViewAdapter.setShowDeleteBtn(false);
					mListViewAdapter.setShowFromBtn(false);
					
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
				@Override
				public void onItem2Click() {
					mListViewAdapter.setShowDaoListBtn(false);
					mListViewAdapter.setShowAgreeMeCount(false);

					mListViewAdapter.setShowAnswerBtn(true);
					mListViewAdapter.setShowFollowBtn(true);
					mListViewAdapter.setShowForwardBtn(false);
					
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
				@Override
				public void onItem3Click() {
					mListViewAdapter.setShowDaoListBtn(false);
					mListViewAdapter.setShowAgreeMeCount(false);
					
					mListViewAdapter.setShowAnswerBtn(true);
					mListViewAdapter.setShowFollowBtn(false);
					mListViewAdapter.setShowForwardBtn(true);
					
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
					mListViewAdapter.setShowDaoListBtn(false);
					mListViewAdapter.setShowAgreeMeCount(true);
					mListViewAdapter.setShowAnswerBtn(false);
					mListViewAdapter.setShowFollowBtn(false);
					mListViewAdapter.setShowForwardBtn(false);
					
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
	 * Unlike onRefresh, this also clears mPosition and the load flag, which lifts the block that
	 * onLastItemVisible leaves on the last page; mListViewScrollState is left as it is.
	 */
	private void refreshList() {
		mPageIndex = 0;
		mPosition = 0;
		mTotalPageCount = 0;
		mIsOnLastItemLoad = false;
		mFooterView.setVisibility(View.GONE);
		getQuestionList();
	}
	
	private void addHeaderView() {

	}

	private void addFooterView() {
		// Inflated with mActivity, so onAttach must have run first. The footer starts hidden, and
		// onLastItemVisible shows it on the last page.
		mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
		mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs the fragment; the request callbacks post adapter updates and refresh completion
	 * through it.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_UPDATE_ADAPTER:
				// An empty first page leaves the count at 0, so the empty adapter replaces the
				// list adapter; the next successful page-0 load puts the list adapter back.
				if (mListViewAdapter.getCount() > 0) {
					mListViewAdapter.notifyDataSetChanged();
					if (mListViewScrollState) {
						((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(mPosition);
					}
				} else {
					mPullToRefreshListView.setAdapter(mEmptyAdapter);
				}
				break;
			case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
				// Ends the pull-to-refresh indicator; this message is posted 300 ms after every
				// completion, whether it succeeded or failed.
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}
	}

	private void getQuestionList() {
		// The page index is captured so that a failure rolls back exactly the page this request
		// asked for.
		final int requestSeq = ++mRequestSeq;
		final int pageIndex = mPageIndex;
		AppService.getInstance().getMyQuestionListAsync(mPageIndex, mPageSize, mType,
                new AsyncCallbackWrapper<ApiDataResult<QuestionList>>() {
				@Override
				public void onComplete(final ApiDataResult<QuestionList> result) {
					if (!isAdded()) {
						return;
					}

					// A response to a request that a later one has replaced is ignored.
					if (requestSeq != mRequestSeq) {
						return;
					}

					if (result.resultCode != 0) {
						onQuestionListFailed(pageIndex);
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
						return;
					}

					// A success code that comes without a question list is treated as a failure,
					// but no toast is shown.
					if (result.data == null || result.data.questions == null) {
						onQuestionListFailed(pageIndex);
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						return;
					}

					mTotalPageCount = result.data.totalPageCount;
					mIsOnLastItemLoad = false;

					// Page 0 replaces the data and sets the adapter again, which also swaps out
					// the empty adapter if it was showing; later pages are appended.
					if (0 == mPageIndex) {
						mPosition = 0;
						mQuestions = result.data.questions;
						mListViewAdapter.setData(mQuestions);
						mPullToRefreshListView.setAdapter(mListViewAdapter);
					} else {
						mListViewAdapter.appendData(result.data.questions);
					}

					mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
					mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);

					super.onComplete(result);
				}

				@Override
				public void onError(IAsyncCallback.ErrorInfo info) {
					// A stale error skips the rollback, but the refresh indicator is still
					// stopped.
					if (requestSeq == mRequestSeq) {
						onQuestionListFailed(pageIndex);
					}
					mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);

					super.onError(info);
				}
			});
	}
	
	/**
	 * Clears the load flag and steps back one page, so the next last-item event asks for the same
	 * page again. For example, a failed page 2 sets mPageIndex to 1, and the retry increments it
	 * back to 2. A failed page 0 stays at 0.
	 */
	private void onQuestionListFailed(int pageIndex) {
		mIsOnLastItemLoad = false;
		if (pageIndex > 0) {
			mPageIndex = pageIndex - 1;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check and the reset stop a second call from unregistering twice, and let
		// startReceiver register a fresh receiver when the view is rebuilt.
		if (playReceiver != null) {
			BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
			playReceiver = null;
		}
	}

	private void startReceiver() {
		playReceiver = new MediaPlayerUtil.PlayReceiver();
		IntentFilter filter = new IntentFilter();
		// Must match the action that stopPlayer sends.
		filter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, filter);
	}
	
	private void stopPlayer() {
		Intent intent = new Intent();
		intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
	}
}
