/*
 * Shows a paged list of questions for one user and sorts them by four category tabs. The user id
 * comes from a command argument or an intent extra. Each load calls AppService.getAsksListAsync
 * with mPageIndex, mPageSize, the uid and mType. The callback either replaces the list (page 0) or
 * appends to it, then posts messages to UIHandler to refresh or scroll the list and end the pull
 * indicator. Pull-down, tab clicks and a successful new-question result all reset paging to page
 * 0; pull-up advances it. onBackPressed reports whether a question was launched.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxinparent.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.adapter.AskItemAdapter;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.module.ask.model.VoteList;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView.OnItem1ClickListener;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView.OnItem2ClickListener;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView.OnItem3ClickListener;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView.OnItem4ClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问中心
 */
public class AskCenterActivity extends ActivityBase {

	/**
	 * Intent extra key for the user id, read only when no command argument is present.
	 */
	public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";
	// UI Message
	private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
	private static final int HANDLER_MESSAGE_UPDATE_EMPTY_UI = 1;
	private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 2;
	private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;

	private static final int REQUEST_CODE_UPDATE = 1;

	private TitleView mTitleView = null;

	private PullToRefreshListView mPullToRefreshListView = null;

	private LinearLayoutAskBarView mAskBarView = null;
	private ImageView mIV_LaunchVote;

	private AskItemAdapter mListViewAdapter = null;

	private EmptyAdapter mEmptyAdapter = null;

	/**
	 * Zero-based page index sent to the server; pull-up increments it before the request and a
	 * failed request decrements it back so the same page can be retried.
	 */
	private int mPageIndex = 0;
	private int mPageSize = 10;

	/**
	 * True after a pull-up load, so the handler scrolls to mPosition; only pull-down resets it to
	 * false.
	 */
	private boolean mListViewScrollState = false;
	/**
	 * Set when a page comes back short; the next pull-up then narrows the mode to PULL_FROM_START.
	 */
	private boolean mIsLastItem = false;

	/**
	 * -1 means no uid could be resolved, in which case onCreate finishes immediately.
	 */
	private long mLong_Ext_UID = -1;

	private UIHandler mUIHandler = new UIHandler();

	/**
	 * Row to scroll to after an append: with one full page of 10 shown, pull-up sets it to 10 so
	 * the list lands on the first new row.
	 */
	private int mPosition = 0;

	/**
	 * Category sent to the server; RefreshDataList copies mChooseIndex (1 to 4) into it.
	 */
	private int mType = 1;
	private boolean mIsLaunchVote = false; // 是否有发布问题

	/**
	 * Highlighted tab; clicking the already selected tab does nothing.
	 */
	private int mChooseIndex = 1;

	List<Vote> mVotes = new ArrayList<Vote>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_center);

		// The uid comes from the command argument "uid" if there is one, else from EXTRA_DATA_UID.
		// Both default to the current user's uid, and with no current user it stays -1.
		CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
		if (arg != null) {
			mLong_Ext_UID = arg.getArg("uid", AppService.getInstance().getCurrentUser() != null
					? AppService.getInstance().getCurrentUser().uid : -1);
		} else {
			if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
				mLong_Ext_UID = getIntent().getLongExtra(EXTRA_DATA_UID,
						AppService.getInstance().getCurrentUser().uid);
			}
		}

		// Finishing before views are bound means no listener or request is ever set up.
		if (mLong_Ext_UID == -1) {
			finish();
			return;
		}

		bindView();
		setTitle();
		setListener();

		// The adapter must exist before the first request because the callback calls setData and
		// appendData on it.
		mListViewAdapter = new AskItemAdapter(this, mVotes, mLong_Ext_UID, mPageSize);
		// Swapped in by UIHandler when a load leaves the list with no items.
		mEmptyAdapter = new EmptyAdapter(this, 2); // 空状态占位图
		getVoteList(mType);
	}

	private void bindView() {
		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_AskList);
		mAskBarView = (LinearLayoutAskBarView) findViewById(R.id.mLBV_ToolBar);
		mIV_LaunchVote = (ImageView) findViewById(R.id.ask_btn);

		mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
		mAskBarView.showItem4(true);
		mAskBarView.showItem1Image(false);
		mAskBarView.showItem2Image(false);
		mAskBarView.showItem3Image(false);
		mAskBarView.showItem4Image(false);
	}

	private void setTitle() {
		mTitleView.setTitle(R.string.activity_ask_my_ask_title);
		mTitleView.setLeftButtonAsFinish(this);

		mTitleView.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private void setListener() {
		// BOTH enables both pull-down refresh and pull-up paging.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageIndex = 0;
				mIsLastItem = false;
				mPullToRefreshListView.setMode(Mode.BOTH);
				mListViewScrollState = false;
				getVoteList(mType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The request below is still sent even when the last page was already reached;
				// only later pulls are limited.
				if (mIsLastItem) {
					mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
				}

				mListViewScrollState = true;
				// The adapter count is captured before the request so it marks where the next
				// page's rows will begin.
				if (mListViewAdapter != null) {
					mPageIndex++;
					mPosition = mListViewAdapter.getCount();
				}

				getVoteList(mType);
			}
		});

		mIV_LaunchVote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps so SendAskActivity is not opened twice.
				if (DeviceHelper.isFastDoubleClick()) {
					return;
				}
				Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
				// With no selected group or a memberType of 0, a toast is shown instead of opening
				// the question screen.
				if (group == null || group.memberType == 0) {
					Toast.makeText(AskCenterActivity.this, getString(R.string.activity_ask_launch_cant),
							Toast.LENGTH_SHORT).show();
					return;
				}
				IntentUtil.newIntentForResult(AskCenterActivity.this, SendAskActivity.class, REQUEST_CODE_UPDATE);
			}
		});

		if (mAskBarView != null) {
			mAskBarView.setOnItem1ClickListener(new OnItem1ClickListener() {

				@Override
				public void onItem1Click() {
					// Each tab handler follows the same steps: color the chosen label orange and
					// the other three gray, then reload from page 0 with the new category.
					if (mChooseIndex != 1) {
						mChooseIndex = 1;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.gray9));
						RefreshDataList();
					}
				}
			});

			mAskBarView.setOnItem2ClickListener(new OnItem2ClickListener() {

				@Override
				public void onItem2Click() {
					if (mChooseIndex != 2) {
						mChooseIndex = 2;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.orange5));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.gray9));
						RefreshDataList();
					}
				}
			});

			mAskBarView.setOnItem3ClickListener(new OnItem3ClickListener() {

				@Override
				public void onItem3Click() {
					if (mChooseIndex != 3) {
						mChooseIndex = 3;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.orange5));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.gray9));
						RefreshDataList();
					}
				}
			});

			mAskBarView.setOnItem4ClickListener(new OnItem4ClickListener() {

				@Override
				public void onItem4Click() {
					if (mChooseIndex != 4) {
						mChooseIndex = 4;
						mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
						mAskBarView.setText4FontColor(getResources().getColor(R.color.orange5));
						RefreshDataList();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 with OK refreshes one adapter item. REQUEST_CODE_UPDATE with OK reloads from the
		// top. Code 2 deletes the item on OK, and refreshes its data for any other result except
		// -100.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				mListViewAdapter.updateItem(); // 更新item
				mListViewAdapter.notifyDataSetChanged();
			}

			break;
		// 更新问题列表
		case REQUEST_CODE_UPDATE:
			// 更新时，把界面中间list置为最上方
			if (resultCode == RESULT_OK) {
				// Paging is reset so the new question appears at the top; mIsLaunchVote carries
				// that fact back through onBackPressed.
				mPosition = 0;
				mPageIndex = 0;
				mIsLastItem = false;
				mPullToRefreshListView.setMode(Mode.BOTH);
				getVoteList(mType);
				mIsLaunchVote = true;
			}
			break;
		case 2:
			// 说明删除了此项投票
			if (resultCode == RESULT_OK) {
				mListViewAdapter.deleteItem(); // 删除item
				mListViewAdapter.notifyDataSetChanged();
			} else if (resultCode != -100) {
				mListViewAdapter.updateItemData(); // 更新数据
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The result code is always RESULT_CANCELED, so the caller has to read this extra to learn
		// whether to reload.
		intent.putExtra("EXTRA_DATA_NEED_UPDATE", mIsLaunchVote);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Handler is created with the activity, so its messages run on the thread that built it.
	 */
	class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_UPDATE_ADAPTER:
				// An empty adapter is replaced by the placeholder. Otherwise the list is redrawn
				// and, after a pull-up, scrolled to the first appended row.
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
				// Stops the pull indicator; the callback posts this with a 300 ms delay on
				// success, failure and error alike.
				mPullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Tab switch resets the page and last-page flag; mPosition is reset by the page-0 branch of
	 * the callback.
	 */
	private void RefreshDataList() {
		mType = mChooseIndex;
		mPageIndex = 0;
		mIsLastItem = false;
		mPullToRefreshListView.setMode(Mode.BOTH);
		getVoteList(mType);
	}

	// type 为列表分类查询
	private void getVoteList(int type) {
		AppService.getInstance().getAsksListAsync(mPageIndex, mPageSize, mLong_Ext_UID, type,
				new AsyncCallbackWrapper<ApiDataResult<VoteList>>() {
					@Override
					public void onComplete(ApiDataResult<VoteList> result) {
						// A nonzero resultCode shows the server message and undoes the page
						// increment from pull-up.
						if (result.resultCode != 0) {
							Toast.makeText(AskCenterActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
							if (mPageIndex > 0) {
								mPageIndex--;
							}
						} else {
							if (result.data != null && result.data.votes != null) {

								// With a page size of 10, a reply of 4 items marks the last page.
								// An empty reply marks it only if rows are already shown, so an
								// empty first load is not flagged.
								if ((result.data.votes.size() != 0 && result.data.votes.size() < mPageSize)
										|| (result.data.votes.size() == 0 && mVotes.size() != 0)) {
									mIsLastItem = true;
								}
								// Page 0 replaces the list and reattaches the adapter, which also
								// removes a placeholder, with max set to one page. A later page
								// appends and raises max, e.g. page 2 gives 30.
								if (mPageIndex == 0) {
									mPosition = 0;
									mVotes = result.data.votes;
									mListViewAdapter.setData(mVotes);
									mListViewAdapter.setMax(mPageSize);
									mPullToRefreshListView.setAdapter(mListViewAdapter);
								} else {
									mListViewAdapter.appendData(result.data.votes);
									mListViewAdapter.setMax((mPageIndex + 1) * mPageSize);
									// On the last page the adapter is told to check its items once
									// more.
									if (mIsLastItem) { // 如果是最后一页，就刷新一遍
										mListViewAdapter.shouldCheck(true);
									}
								}
								mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
								super.onComplete(result);
							}
						}
						// Posted even when the reply had no data, so the pull indicator always
						// ends.
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
					}

					@Override
					public void onError(IAsyncCallback.ErrorInfo errorInfo) {
						// Network or call errors undo the page increment just like a failed
						// resultCode.
						if (mPageIndex > 0) {
							mPageIndex--;
						}
						mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
						super.onError(errorInfo);
					}
				});
	}

}
