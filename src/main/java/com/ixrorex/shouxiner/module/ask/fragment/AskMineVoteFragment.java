/*
 * Shows a paged, pull-to-refresh list of votes for one user id, filtered by whichever of four tabs
 * is selected. Loading starts in getVoteList, which runs when the view is created, on pull-down,
 * on a tab change, after a vote is created and when the last row becomes visible. Its async
 * callback updates the shared paging fields (mPageIndex, mTotalPageCount, mIsOnLastItemLoad,
 * mPosition) and the adapter, then posts to UIHandler. UIHandler notifies the adapter, restores
 * the scroll position or swaps in an empty adapter, and 300 ms later closes the refresh indicator.
 * The fragment must be built through newInstance so the uid is in its arguments, and onAttach must
 * run before onCreateView because mActivity is used there.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.ixrorex.shouxiner.activity.StarListActivity;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.VoteItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.module.ask.activity.AskTopicActivity;
import com.ixrorex.shouxiner.module.ask.activity.SendVoteActivity;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.module.ask.model.VoteList;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的投票列表
 */
public class AskMineVoteFragment extends FragmentBase implements
  PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
  /**
   * Bundle key under which newInstance stores the user id and onCreateView reads it back.
   */
  private static final String UID = "UID";
  /**
   * Message codes for UIHandler: the first refreshes or replaces the adapter, the second closes
   * the pull-to-refresh indicator.
   */
  private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
  private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
  /**
   * 投票列表控件
   */
  private PullToRefreshListView mPullToRefreshListView = null;
  /**
   * 列表顶部ToolBar
   */
  private LinearLayoutAskBarView mAskBarView = null;

  /**
   * 发起投票按钮
   */
  private View mAskVoteCreateBtn = null;

  private TitleView mTitleBar = null;
  /**
   * ListView 适配器
   */
  private VoteItemAdapter mListViewAdapter = null;
  /**
   * Shown in place of mListViewAdapter whenever UIHandler finds the vote adapter has no items.
   */
  private EmptyAdapter mEmptyAdapter = null;

  /**
   * Header视图
   */
  private View mHeaderView = null;
  /**
   * Footer视图
   */
  private View mFooterView = null;

  /**
   * 上下文Activity
   */
  private Activity mActivity;
  /**
   * 获取数据的页码，从0开始
   */
  private int mPageIndex = 0;
  /**
   * 页码大小
   */
  private int mPageSize = 10;
  /**
   * 列表下拉状态 true 为下拉，false为初始刷新
   */
  private boolean mListViewScrollState = false;
  /**
   * 加载更多后列表定位的位置
   */
  private int mPosition = 0;
  /**
   * 总页数
   */
  private long mTotalPageCount = 0;
  /**
   * 最后一条的加载状态，防止重复加载
   */
  private boolean mIsOnLastItemLoad = false;
  /**
   * 当前选中的投票列表类型
   */
  private int mType = 1;
  /**
   * 用户的id
   */
  private long mUid;
  /**
   * 我的投票的列表的集合
   */
  private List<Vote> mVotes = new ArrayList<>();

  /**
   * UI主线程句柄
   */
  private UIHandler mUIHandler = new UIHandler();

  /**
   * The framework recreates fragments through this constructor, so the uid only arrives through
   * the arguments set by newInstance.
   */
  public AskMineVoteFragment() {
    // Required empty public constructor
  }

  /**
   * @param uid 用户ID
   * @return 一个新的AskMineVoteFragment
   */
  public static AskMineVoteFragment newInstance(long uid) {
    AskMineVoteFragment fragment = new AskMineVoteFragment();
    Bundle args = new Bundle();
    // The uid travels in the arguments Bundle, which the framework keeps when it recreates the
    // fragment.
    args.putLong(UID, uid);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Used for adapters, toasts and intents; onCreateView relies on it already being set.
    this.mActivity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    initView(view);
    setListener();
    // Read before the adapter is built because VoteItemAdapter receives the uid.
    mUid = getArguments().getLong(UID);

    mListViewAdapter = new VoteItemAdapter(mActivity, mVotes, mUid);
    mEmptyAdapter = new EmptyAdapter(mActivity, 2);

    // initData resets paging before getVoteList reads mPageIndex, mPageSize and mType for the
    // first request.
    initData();
    getVoteList();
    return view;
  }

  /**
   * 初始化数据
   */
  private void initData() {
    this.mPageIndex = 0; // GET接口页码从0开始
    this.mPageSize = 10;
    this.mListViewScrollState = false;
    this.mPosition = 0;
    this.mTotalPageCount = 0;
    this.mIsOnLastItemLoad = false;
    // Type 1 matches the first tab, which initView colors as selected.
    mType = 1;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The Activity reference is dropped only when the host is AskTopicActivity; under any other
    // host it stays set.
    if (getActivity() != null && getActivity() instanceof AskTopicActivity) {
      this.mActivity = null;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The superclass is only called with a non-null bundle.
    if (outState != null) {
      super.onSaveInstanceState(outState);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results can arrive after the fragment is removed; the adapter calls are skipped then.
    if (!isAdded()) {
      return;
    }
    switch (requestCode) {
      case 0://更新item
        if (resultCode == Activity.RESULT_OK) {
          mListViewAdapter.updateItem();
          mListViewAdapter.notifyDataSetChanged();
        }
        break;
      case 2://删除或编辑后更新item
        // -1 equals Activity.RESULT_OK, so OK and -100 both remove the item; any other code,
        // including 0 for a cancel, refreshes the item's data without notifyDataSetChanged.
        if (resultCode == -1 || resultCode == -100) {
          mListViewAdapter.deleteItem();
          mListViewAdapter.notifyDataSetChanged();
        } else {
          mListViewAdapter.updateItemData();
        }
        break;
      // Matches the request code used when the create button opens SendVoteActivity, so a
      // successful creation reloads from page 0.
      case 100://发起投票完毕后
        if (resultCode == Activity.RESULT_OK) {
          refreshList();
        }
        break;
    }
  }

  /**
   * 更新列表
   */
  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    // Unlike refreshList, this leaves mIsOnLastItemLoad unchanged. The response clears it.
    mPageIndex = 0;
    mTotalPageCount = 0;
    mListViewScrollState = false;
    // The footer marks the last page, and the reload may return a different page count.
    mFooterView.setVisibility(View.GONE);
    getVoteList();
  }

  @Override
  public void onLastItemVisible() {
    // Blocks repeat calls while a page request is outstanding; without it each bottom-of-list
    // event would send another request and advance mPageIndex again.
    if (mIsOnLastItemLoad) {
      return;
    }
    // Offline, the flag is left false so the next visibility event tries again.
    if (!DeviceHelper.networkConnected()) {
      return;
    }

    mIsOnLastItemLoad = true;

    // With totalPageCount 3 the pages are 0 to 2, so at index 2 the footer is shown and nothing is
    // sent; the flag stays true until a response or refreshList clears it.
    if (mPageIndex == mTotalPageCount - 1) {
      mFooterView.setVisibility(View.VISIBLE);
    } else {
      mListViewScrollState = true;
      if (mListViewAdapter != null) {
        mPageIndex++;
        // With 10 rows loaded, mPosition becomes 10, and after the append UIHandler selects that
        // row, the first of the new page.
        mPosition = mListViewAdapter.getCount();
      }
      getVoteList();
    }
  }

  /**
   * 初始化组件
   */
  private void initView(View view) {
    mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView_AskList);
    mTitleBar = (TitleView) view.findViewById(R.id.minevote_titleview);
    mAskVoteCreateBtn = view.findViewById(R.id.minevote_vote_btn);
    mAskBarView = (LinearLayoutAskBarView) view.findViewById(R.id.mLBV_ToolBar);
    // Colors the first tab as selected to match the initial mType of 1.
    mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
    mTitleBar.setLeftButtonAsFinish(mActivity);
    mTitleBar.setRightButtonText(R.string.activity_ask_mine_top_title);
    mTitleBar.setRightButtonTextSize(14);
    mTitleBar.setFixRightButtonPadding(-1, UnitUtil.dip2px(5),
            UnitUtil.dip2px(5), -1);
    mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.gray9));
    mTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IntentUtil.newIntent(mActivity, StarListActivity.class);
      }
    });

    // The fourth tab is shown and all four item images are hidden, so the selection is marked only
    // by text color.
    mAskBarView.showItem4(true);
    mAskBarView.showItem1Image(false);
    mAskBarView.showItem2Image(false);
    mAskBarView.showItem3Image(false);
    mAskBarView.showItem4Image(false);

    // addHeaderView has an empty body, so no header is added.
    addHeaderView();
    addFooterView();
  }

  /**
   * 监听设置
   */
  private void setListener() {
    // The fragment itself handles both pull-down and last-item events.
    mPullToRefreshListView.setOnRefreshListener(this);
    mPullToRefreshListView.setOnLastItemVisibleListener(this);
    setAskBarListener();

    mAskVoteCreateBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // onActivityResult looks for request code 100 to reload after a vote is created.
        IntentUtil.newIntentForResult(mActivity, SendVoteActivity.class, 100);
      }
    });
  }

  private void setAskBarListener() {
    if (mAskBarView != null) {
      // Each tab listener works the same way: on a change of type it colors its own text orange
      // and the other three gray, then reloads from page 0.
      mAskBarView.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener() {
        @Override
        public void onItem1Click() {
          // Tapping the tab already selected does nothing, so no duplicate request is sent.
          if (mType != 1) {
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
          if (mType != 2) {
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
          if (mType != 3) {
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
          if (mType != 4) {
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
   * Unlike onRefresh, this also clears mPosition and the last-item guard, so load-more works at
   * once on the new tab.
   */
  private void refreshList() {
    this.mPageIndex = 0; // GET接口页码从0开始
    this.mPosition = 0;
    this.mTotalPageCount = 0;
    this.mIsOnLastItemLoad = false;
    this.mFooterView.setVisibility(View.GONE);
    getVoteList();
  }

  /**
   * 添加Footer以显示是否已经加载所有数据
   */
  private void addFooterView() {
    // Added once and then only toggled by visibility: onLastItemVisible shows it on the last page
    // and both refresh paths hide it.
    mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
    mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
    mFooterView.setVisibility(View.GONE);
  }

  private void getVoteList() {
    // Each response handles the page in mPageIndex at the time it arrives. Page 0 replaces the
    // list and sets the adapter again, which also swaps out the EmptyAdapter. Later pages are
    // appended. A response for a tab no longer selected is dropped.
    final int type = mType;
    // The page index is read here when sending, but the callback reads mPageIndex again when the
    // response arrives.
    AppService.getInstance().getAsksListAsync(this.mPageIndex, this.mPageSize, mUid, mType, new AsyncCallbackWrapper<ApiDataResult<VoteList>>() {
      @Override
      public void onComplete(ApiDataResult<VoteList> apiDataResult) {
        // The response can arrive after the fragment is detached or the tab changed, so nothing
        // touches views, resources or paging then.
        if (!isAdded() || type != mType) {
          return;
        }
        // A nonzero result code is a server-side failure, and its message is shown to the user.
        if (apiDataResult.resultCode != 0) {
          Toast.makeText(mActivity, apiDataResult.resultMsg, Toast.LENGTH_SHORT).show();
          onVoteListFailed();
          return;
        }
        if (apiDataResult.data == null || apiDataResult.data.votes == null) {
          onVoteListFailed();
          return;
        }

        // onLastItemVisible compares against this count to detect the last page.
        mTotalPageCount = apiDataResult.data.totalPageCount;
        // This clears the guard set in onLastItemVisible, which lets the next page load. It is
        // cleared here, in onVoteListFailed and in refreshList.
        mIsOnLastItemLoad = false;

        if (mPageIndex == 0) {
          mPosition = 0;
          // mVotes is replaced by the response's list rather than filled from it.
          mVotes = apiDataResult.data.votes;
          mListViewAdapter.setData(mVotes);
          mPullToRefreshListView.setAdapter(mListViewAdapter);
        }else {
          mListViewAdapter.appendData(apiDataResult.data.votes);
        }

        // Both messages go through one Handler, so the adapter update runs before the indicator
        // closes.
        mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);

        super.onComplete(apiDataResult);
      }

      @Override
      public void onError(IAsyncCallback.ErrorInfo errorInfo) {
        // Errors for a tab no longer selected are ignored, so they do not touch the current tab's
        // paging.
        if (type == mType) {
          onVoteListFailed();
        }
        super.onError(errorInfo);
      }
    });
  }

  /**
   * On failure no data changes: the page is asked for again by the next load-more, and the
   * refresh indicator is closed.
   */
  private void onVoteListFailed() {
    // If a load-more moved mPageIndex from 1 to 2 and failed, it goes back to 1 and the next
    // onLastItemVisible asks for page 2 again; page 0 stays 0.
    if (mPageIndex > 0) {
      mPageIndex--;
    }
    mIsOnLastItemLoad = false;
    // Uses the same 300 ms delay as the success path, so the indicator closes either way.
    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
  }

  /**
   * UI主线程句柄
   */
  private class UIHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case HANDLER_MESSAGE_UPDATE_ADAPTER:
          // After a response leaves no items, mEmptyAdapter is set; the next page-0 success puts
          // mListViewAdapter back.
          if (mListViewAdapter.getCount() > 0) {
            mListViewAdapter.notifyDataSetChanged();
            // Only load-more sets this flag, and onRefresh clears it, so a page-0 reload leaves
            // the scroll position alone.
            if (mListViewScrollState) {
              ListView listView = mPullToRefreshListView.getRefreshableView();
              listView.setSelection(mPosition);
            }
          } else {
            mPullToRefreshListView.setAdapter(mEmptyAdapter);
          }
          break;
        case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
          // Runs for both success and failure, ending the pull-down animation.
          mPullToRefreshListView.onRefreshComplete();
          break;
      }
    }
  }

  @Override
  @LayoutRes
  public int getLayoutResId() {
    return R.layout.fragment_ask_mine_vote;
  }

  /**
   * 添加HeaderView
   */
 private void addHeaderView(){
  }
}
