/*
 * Shows a paged, pull-to-refresh list of votes under a header with a rotating daily pager (at most
 * four entries) and a new-message banner, above a three-slot filter bar that slides out of the way
 * on vertical gestures. onCreateView wires the views, registers a local receiver and starts the
 * category, vote-list and daily requests in parallel. Vote-list callbacks fill VoteItemAdapter and
 * post to UIHandler, which refreshes the list and ends the pull-to-refresh spinner 300 ms later.
 * mPageIndex, mTotalPageCount and mIsOnLastItemLoad coordinate paging across onRefresh,
 * onLastItemVisible, refreshList and the callbacks. mChooseIndex tells the shared popup click and
 * dismiss handlers which filter slot is open.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.activity.AskPlazaActivity;
import com.ixrorex.shouxiner.activity.DailyActivity;
import com.ixrorex.shouxiner.activity.NewAskMessageListActivity;
import com.ixrorex.shouxiner.adapter.AskDailyAdapter;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.VoteItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.module.ask.model.AskDaily;
import com.ixrorex.shouxiner.module.ask.model.AskDailyList;
import com.ixrorex.shouxiner.model.NewMessageCount;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.module.ask.model.VoteList;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.AskGridItemPopupWindowView;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.PageIndicator;
import com.ixrorex.shouxiner.view.ViewAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * One object plays every listener role: gesture listener for showing or hiding the filter bar,
 * item-click and dismiss listener for all three filter popups, and refresh and last-item listener
 * for the list.
 */
public class AskPlazaVoteFragment extends FragmentBase implements GestureDetector.OnGestureListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener{

    /**
     * Argument key under which newInstance stores the user id that onCreateView reads back.
     */
    private static final String UID = "UID";
    /**
     * What the UIHandler messages do: UPDATE refreshes the adapter after new data, and FINISH
     * closes the refresh spinner. Callbacks post FINISH 300 ms after the data arrives.
     */
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;

    private PullToRefreshListView mPullToRefreshListView = null;
    private GestureDetector mGestureDetector;

    private LinearLayoutAskBarView mAskBarView = null;
    private RelativeLayout mHiddenShowView = null;

    private VoteItemAdapter mListViewAdapter = null;
    private EmptyAdapter mEmptyAdapter = null;

    private View mHeaderView = null;
    private View mFooterView = null;

    private ViewPager mAskDailyViewPager = null;
    private AskDailyAdapter mDailyAdapter = null;

    private PageIndicator mDailyPageIndicator = null;
    private LinearLayout mDailyLayout = null;
    private LinearLayout mDailyContainer = null;
    private RelativeLayout mMoreDaily = null;
    private LinearLayout mNewMessageLayout = null;
    private TextView mNewMessage = null;
    private ModifyReceiver mNewMessageReceiver;

    /**
     * Zero-based index of the page most recently requested. Each request asks for mPageSize rows.
     */
    private int mPageIndex = 0;
    private int mPageSize = 10;
    /**
     * Set when a later page is requested so UIHandler scrolls to mPosition once rows arrive.
     * onRefresh clears it.
     */
    private boolean mListViewScrollState = false;
    /**
     * Row index where the next appended page starts. With 20 rows loaded, the next page sets this
     * to 20, and that row is selected after the append.
     */
    private int mPosition = 0;
    /**
     * Page count reported by the last successful response. It stays 0 until then, so the last-page
     * check in onLastItemVisible cannot match before the first page arrives.
     */
    private long mTotalPageCount = 0;
    private boolean mIsOnLastItemLoad = false;

    /**
     * Starts as the list handed to the adapter and is replaced by the server list on every page-0
     * response.
     */
    private List<Vote> mVotes = new ArrayList<>();
    private Activity mActivity = null;
    private long mUid;

    private UIHandler mUIHandler = new UIHandler();
    /**
     * Created only when an activity is attached at initView time. The click handlers skip showing
     * a popup that is null.
     */
    AskGridItemPopupWindowView mGridItem1Window = null;
    ListItemPopupWindowView mListItem2Window = null;
    ListItemPopupWindowView mListItem3Window = null;

    /**
     * Option lists for the three popups. A click position indexes straight into the list of the
     * open slot.
     */
    private List<AskCategory> mCategoryList = new ArrayList<>();
    private List<String> mHotList = new ArrayList<>();
    private List<String> mSortList = new ArrayList<>();

    /**
     * -1 means no filter on that axis. Hot and sort values are 1-based, and choosing one resets
     * the other to -1.
     */
    private int mCategoryIndex = -1;
    private int mHotIndex = -1;
    private int mSortIndex = -1;

    /**
     * Direction of the previous scroll step. A step has to repeat the same direction before the
     * bar moves, so one jittery step is ignored.
     */
    private boolean isUp = false;
    /**
     * Set by a slow scroll step. It makes the next fling be ignored once, so the end of a slow
     * drag does not toggle the bar.
     */
    private boolean ignoreFling = false;
    /**
     * Cleared by the list scroll listener when all rows fit on screen or there are none, so the
     * bar never hides over a short list. refreshList and onActivityResult set it back to true.
     */
    private boolean mCanHideBar = true;
    /**
     * Slot of the popup opened last (1 category, 2 hot, 3 sort, 0 before any). It is not reset on
     * dismiss, because onDismiss and onItemClick use it to know which popup closed.
     */
    private int mChooseIndex = 0;
    /**
     * Whether the current slot's popup is being shown open. It toggles on repeated taps of the
     * same slot and is cleared on dismiss.
     */
    private boolean mExpanded = false;
    /**
     * Used both as the page size of the daily request and as the cap on pages put into the pager.
     */
    private static final int DAILY_MAX_SIZE = 4;

    /**
     * Stores the uid in the arguments bundle. onCreateView reads it with getArguments(), so a
     * fragment built another way has no bundle to read.
     */
    public static AskPlazaVoteFragment newInstance(long uid) {
        AskPlazaVoteFragment instance = new AskPlazaVoteFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(UID, uid);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because initView, the header inflation and the popups all need an activity, and
        // they run from onCreateView, which follows onAttach.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ask_plaza_vote, null);

        // initView must come first: setListener attaches click listeners to mMoreDaily and
        // mNewMessage, which addHeaderView creates.
        initView(rootView);
        setListener();

        mUid = getArguments().getLong(UID);
        mNewMessageReceiver = new ModifyReceiver();
        // The receiver updates the banner when the new-message count changes elsewhere. onDestroy
        // unregisters it.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mNewMessageReceiver, new IntentFilter("com.ixrorex.shouxiner.ask.new.message"));
        mGestureDetector = new GestureDetector(mActivity, this);
        // The adapter is attached to the list only when the first page-0 response arrives in
        // getVoteList.
        mListViewAdapter = new VoteItemAdapter(mActivity, mVotes, mUid);
        mEmptyAdapter = new EmptyAdapter(mActivity, 2);
        // The three requests run in parallel. The filter slots do nothing when tapped until the
        // category callback installs their listeners.
        getVoteCategoryList();
        // Synchronous, so the hot and sort lists are ready before any popup can open.
        initFilterData();
        getVoteList();
        getAskDailyList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the daily auto-scroll stopped in onPause, but only after setDailyAdapter has
        // given the pager an adapter.
        if (!mDailyPageIndicator.getPollingFlag() && mAskDailyViewPager.getAdapter() != null) {
            mDailyPageIndicator.startPolling();
        }
        // Counts over 99 are shown as "99+". For example, 150 shows "99+", 7 shows "7" and 0 hides
        // the banner.
        int newAskCount = RuntimeConfig.getInstance().getAskNewCount();
        if (newAskCount == 0) {
            mNewMessageLayout.setVisibility(View.GONE);
        } else {
            if (newAskCount > 99) {
                mNewMessage.setText(getString(R.string.activity_ask_new_message, "99+"));
            } else {
                mNewMessage.setText(getString(R.string.activity_ask_new_message, newAskCount + ""));
            }
            mNewMessageLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the daily auto-scroll while the fragment is not in the foreground. onResume
        // restarts it.
        mDailyPageIndicator.stopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mNewMessageReceiver);
        // mActivity is cleared only when the host is AskPlazaActivity. onDismiss and the popup
        // handlers check it for null.
        if (getActivity() != null && getActivity() instanceof AskPlazaActivity) {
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
        // Set back to true on any result so a bar locked by a short list can hide again after
        // returning.
        mCanHideBar = true;
        // The cases below touch the adapter and views, which are only usable while the fragment is
        // attached.
        if (!isAdded()) return;
        switch (requestCode) {
            // Code 0 with OK refreshes the adapter's current item. Code 2 with OK or -100 removes
            // it, and any other result reloads that item's data.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    mListViewAdapter.updateItem();
                    mListViewAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK || resultCode == -100) {
                    mListViewAdapter.deleteItem();
                    mListViewAdapter.notifyDataSetChanged();
                } else {
                    mListViewAdapter.updateItemData();
                }
                break;
            // Codes 100 and 300 (the latter only when its extra flag is true) show the bar and
            // reload from page 0 with the current filters.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    mHiddenShowView.setVisibility(View.VISIBLE);
                    refreshList();
                }
                break;
            case 300:
                if (data != null) {
                    Bundle extrasDialy = data.getExtras();
                    if (extrasDialy != null) {
                        boolean needUpdate = extrasDialy.getBoolean("EXTRA_DATA_NEED_UPDATE_VOTE", false);
                        if (needUpdate) {
                            mHiddenShowView.setVisibility(View.VISIBLE);
                            refreshList();
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down resets paging and also reloads the daily pager. The page-0 response clears
        // mIsOnLastItemLoad.
        mPageIndex = 0;
        mTotalPageCount = 0;
        mListViewScrollState = false;
        mFooterView.setVisibility(View.GONE);
        getVoteList();
        getAskDailyList();
    }

    @Override
    public void onLastItemVisible() {
        if (!mIsOnLastItemLoad && DeviceHelper.networkConnected()) {
            // This flag keeps repeated last-item callbacks from firing overlapping page requests.
            // A page response, a failed later page or refreshList clears it.
            mIsOnLastItemLoad = true;
            // With 3 pages (0 to 2) and page 2 loaded, the footer is shown instead of sending a
            // request. The flag stays set, so later calls do nothing until a refresh.
            if (mPageIndex == mTotalPageCount - 1) {
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                // Advances the page and records the current row count as the scroll target for the
                // rows that come back.
                mListViewScrollState = true;
                if (mListViewAdapter != null) {
                    mPageIndex += 1;
                    mPosition = mListViewAdapter.getCount();
                }
                getVoteList();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // All three popups report clicks here, so mChooseIndex tells which list the position
        // belongs to.
        switch (mChooseIndex) {
            case 1:
                if (isAdded()) {
                    // The "all" entry resets the label to the slot title and the category to -1.
                    // Any other entry sends its server id.
                    if (mCategoryList.get(position).name.equals(getResources().getString(R.string.activity_ask_catetory_all))) {
                        mAskBarView.setText1(getResources().getString(R.string.activity_ask_category));
                        mCategoryIndex = -1;
                    } else {
                        mAskBarView.setText1(mCategoryList.get(position).name);
                        mCategoryIndex = mCategoryList.get(position).id;
                    }
                }
                // Returns all three slots to the idle look, then reloads from page 0 with the new
                // filter.
                cleanAskFilterBar();
                refreshList();
                break;
            case 2:
                if (isAdded()) {
                    // Choosing a hot option clears the sort popup's selection and label and sets
                    // the sort index to -1, so only one of hot or sort is sent at a time.
                    if (mHotList.get(position).equals(getResources().getString(R.string.activity_ask_hot_no))) {
                        mAskBarView.setText2(getResources().getString(R.string.activity_ask_hot));
                        mHotIndex = -1;
                    } else {
                        mAskBarView.setText2(mHotList.get(position));
                        mListItem3Window.cleanItemState();
                        mAskBarView.setText3(getResources().getString(R.string.activity_ask_sort));
                        mHotIndex = position + 1;//hotIndex从1开始
                        mSortIndex = -1;
                    }
                }
                cleanAskFilterBar();
                refreshList();
                break;
            case 3:
                if (isAdded()) {
                    // Sort positions map the same way as hot: the first entry (position 0) sends
                    // 1. Choosing one clears any hot choice.
                    if (mSortList.get(position).equals(getResources().getString(R.string.activity_ask_sort_no))) {
                        mAskBarView.setText3(getResources().getString(R.string.activity_ask_sort));
                        mSortIndex = -1;
                    } else {
                        mAskBarView.setText3(mSortList.get(position));
                        mListItem2Window.cleanItemState();
                        mAskBarView.setText2(getResources().getString(R.string.activity_ask_hot));
                        mSortIndex = position + 1;
                        mHotIndex = -1;
                    }
                }
                cleanAskFilterBar();
                refreshList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Dims only the slot that was open, then restores full window alpha after the 0.95 dimming
        // set when the popup opened.
        switch (mChooseIndex) {
            case 1:
                mAskBarView.setIcon1FontColor(getResources().getColor(R.color.gray9));
                mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
                mAskBarView.setArrow1Resource(R.drawable.arrow_down);
                break;
            case 2:
                mAskBarView.setIcon2FontColor(getResources().getColor(R.color.gray9));
                mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
                mAskBarView.setArrow2Resource(R.drawable.arrow_down);
                break;
            case 3:
                mAskBarView.setIcon3FontColor(getResources().getColor(R.color.gray9));
                mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
                mAskBarView.setArrow3Resource(R.drawable.arrow_down);
                break;
            default:
                break;
        }
        // Cleared so that reopening the same slot starts again from the expanded state.
        mExpanded = false;
        if (mActivity != null) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 1f;
            mActivity.getWindow().setAttributes(lp);
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Every gesture handler returns false, and the touch listener returns the detector's
        // result, so the list still gets each touch and scrolls normally. The detector only
        // watches.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        // distanceY is the previous y minus the current y, so it is positive when the finger moves
        // up. Steps of +5 then +4 hide the bar on the second step. Steps of +5 then -3 only flip
        // isUp, and a second -3 shows it.
        if (distanceY > 2.0f) {
            if (!isUp) {
                isUp = true;
            } else {
                hideFilterBar();
            }
        } else if (distanceY < -2.0f) {
            if (isUp) {
                isUp = false;
            } else {
                showFilterBar();
            }
        }
        // A step under 2 px in either direction marks the drag as slow, so onFling ignores the
        // fling that may end it.
        if (Math.abs(distanceY) < 2.0f) {
            ignoreFling = true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // A positive velocityY means the finger is moving down, which shows the bar. Moving up
        // hides it, subject to mCanHideBar.
        if (ignoreFling) {
            ignoreFling = false;
            return false;
        }
        if (velocityY > 0.0f) {
            showFilterBar();
        } else if (velocityY < 0.0f) {
            hideFilterBar();
        }
        return false;
    }

    private void initView(View rootView) {
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listView_AskList);
        mAskBarView = (LinearLayoutAskBarView) rootView.findViewById(R.id.mLBV_ToolBar);
        mHiddenShowView = (RelativeLayout) rootView.findViewById(R.id.hiddenshowview);
        // Without an attached activity the popups stay null, and setFilterListener's handlers then
        // skip showing them.
        if (mActivity != null) {
            mGridItem1Window = new AskGridItemPopupWindowView(mActivity);
            mListItem2Window = new ListItemPopupWindowView(mActivity);
            mListItem3Window = new ListItemPopupWindowView(mActivity);
        }
        // Header and footer are added here, before getVoteList sets any adapter on the list.
        addHeaderView();
        addFooterView();
    }

    private void setListener() {

        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        // The detector is fed from the inner ListView's touches. mGestureDetector is assigned
        // later in onCreateView, before any touch can arrive.
        final ListView lv = mPullToRefreshListView.getRefreshableView();
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops at the top, the bar is shown. When it stops on the
                        // last row, the bar hides unless mCanHideBar blocks it. getCount includes
                        // the header and footer rows.
                        if (lv.getFirstVisiblePosition() == 0) {
                            showFilterBar();
                        } else if (lv.getLastVisiblePosition() == lv.getCount() - 1) {
                            hideFilterBar();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // visibleItemCount counts the header and footer. With 3 votes and all 5 rows on
                // screen, 4 > 3, so the bar is kept.
                if (visibleItemCount - 1 > mVotes.size() || mVotes.size() == 0) {
                    mCanHideBar = false;
                } else {
                    mCanHideBar = true;
                }
            }
        });
        mMoreDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because it uses mActivity, which may be gone after the fragment is
                // detached.
                if (!isAdded()) return;
                Intent intent = new Intent(mActivity, DailyActivity.class);
                mActivity.startActivity(intent);
            }
        });
        mNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) return;
                Intent intent = new Intent(mActivity, NewAskMessageListActivity.class);
                mActivity.startActivity(intent);
                // The count is read before it is zeroed so the tab badge can be lowered by the
                // same amount. For example, a count of 5 sends -5 for tab 3.
                int count = RuntimeConfig.getInstance().getAskNewCount();
                RuntimeConfig.getInstance().setAskNewCount(0);
                TabbarService.setTabItemNewCount(3, 0-count, false);
            }
        });
    }

    /**
     * Unlike onRefresh, this also resets mPosition, mCanHideBar and the last-item flag, and it
     * does not reload the daily pager.
     */
    private void refreshList() {
        mPageIndex = 0;
        mPosition = 0;
        mTotalPageCount = 0;
        mCanHideBar = true;
        mIsOnLastItemLoad = false;
        mFooterView.setVisibility(View.GONE);
        getVoteList();
    }

    private void showFilterBar() {
        // The visibility check keeps a shown bar from replaying its 500 ms animation on every
        // scroll step. The animation objects are static fields on ViewAnimation.
        if (mHiddenShowView.getVisibility() != View.VISIBLE) {
            ViewAnimation.mAppShowAction.setDuration(500L);
            mHiddenShowView.startAnimation(ViewAnimation.mAppShowAction);
            mHiddenShowView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFilterBar() {
        // Skipped while mCanHideBar is false or the bar is already gone.
        if (mCanHideBar && mHiddenShowView.getVisibility() != View.GONE) {
            ViewAnimation.mAppHiddenAction.setDuration(500L);
            mHiddenShowView.startAnimation(ViewAnimation.mAppHiddenAction);
            mHiddenShowView.setVisibility(View.GONE);
        }
    }

    private void addHeaderView() {
        // The header holds the daily pager with its "more" link and the new-message banner. Both
        // stay hidden until data arrives.
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.view_ask_header, null);
        mDailyContainer = (LinearLayout) mHeaderView.findViewById(R.id.ask_daily_layout);
        mMoreDaily = (RelativeLayout)mHeaderView.findViewById(R.id.more_daily);
        mDailyContainer.setVisibility(View.GONE);
        mAskDailyViewPager = (ViewPager) mHeaderView.findViewById(R.id.daily_viewpager);
        mDailyLayout    = (LinearLayout) mHeaderView.findViewById(R.id.daily_layout);
        mNewMessageLayout = (LinearLayout) mHeaderView.findViewById(R.id.new_message_layout);
        mNewMessage = (TextView) mHeaderView.findViewById(R.id.new_message_text);
        mNewMessageLayout.setVisibility(View.GONE);
        // The indicator drives the pager's auto-scroll (startPolling/stopPolling) and draws its
        // dots in mDailyLayout.
        mDailyPageIndicator = new PageIndicator(App.getAppContext(), mAskDailyViewPager, mDailyLayout);

        mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
    }

    private void addFooterView() {
        mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
        mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
        // Hidden until onLastItemVisible finds the last page already loaded.
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * Entry order matters: position + 1 is sent as the index, so vote = 1, comment = 2, follow = 3
     * and watch = 4. The trailing "no" entries are matched by text and send -1. Nothing is added
     * if the fragment is not attached.
     */
    private void initFilterData() {
        if (isAdded()) {
            mHotList.add(getResources().getString(R.string.activity_ask_hot_vote));
            mHotList.add(getResources().getString(R.string.activity_ask_hot_comment));
            mHotList.add(getResources().getString(R.string.activity_ask_hot_follow));
            mHotList.add(getResources().getString(R.string.activity_ask_hot_watch));
            mHotList.add(getResources().getString(R.string.activity_ask_hot_no));
            mSortList.add(getResources().getString(R.string.activity_ask_sort_newest));
            mSortList.add(getResources().getString(R.string.activity_ask_sort_oldest));
            mSortList.add(getResources().getString(R.string.activity_ask_sort_random));
            mSortList.add(getResources().getString(R.string.activity_ask_sort_no));
        }
    }

    /**
     * Resets all three slots to the gray, arrow-down state, without touching their labels.
     */
    private void cleanAskFilterBar() {
        mAskBarView.setIcon1FontColor(getResources().getColor(R.color.gray9));
        mAskBarView.setIcon2FontColor(getResources().getColor(R.color.gray9));
        mAskBarView.setIcon3FontColor(getResources().getColor(R.color.gray9));
        mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
        mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
        mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
        mAskBarView.setArrow1Resource(R.drawable.arrow_down);
        mAskBarView.setArrow2Resource(R.drawable.arrow_down);
        mAskBarView.setArrow3Resource(R.drawable.arrow_down);
    }

    private void getVoteCategoryList() {
        // The "all" entry with id -1 is always put first, then the server categories. On error
        // only "all" is added. The slot listeners are installed in both cases.
        AppService.getInstance().getAsksCategoryListAsync(1, new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>(){
            @Override
            public void onComplete(ApiDataResult<List<AskCategory>> result){
                if (isAdded()) {
                    AskCategory item = new AskCategory();
                    item.id = -1;
                    item.name = getResources().getString(R.string.activity_ask_catetory_all);
                    mCategoryList.add(item);
                }
                if (result != null && result.data != null) {
                    mCategoryList.addAll(result.data);
                }
                setFilterListener();
                super.onComplete(result);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                if (isAdded()) {
                    AskCategory item = new AskCategory();
                    item.id = -1;
                    item.name = getResources().getString(R.string.activity_ask_catetory_all);
                    mCategoryList.add(item);
                }
                setFilterListener();
                super.onError(error);
            }
        });
    }

    /**
     * Each slot handler highlights its own slot, dims the other two, updates the arrow and
     * mExpanded, dims the window to 0.95 and shows its popup with this fragment as click and
     * dismiss listener. mChooseIndex is set last, so the check still sees the slot opened before.
     */
    private void setFilterListener() {
        if (mAskBarView != null) {
            mAskBarView.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener() {
                @Override
                public void onItem1Click() {
                    mAskBarView.setIcon1FontColor(getResources().getColor(R.color.orange5));
                    mAskBarView.setIcon2FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setIcon3FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
                    mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setArrow1Resource(R.drawable.arrow_on_up);
                    mAskBarView.setArrow2Resource(R.drawable.arrow_down);
                    mAskBarView.setArrow3Resource(R.drawable.arrow_down);
                    if (mChooseIndex != 1) {
                        mExpanded = true;
                    } else {
                        // A repeat tap on the same slot flips mExpanded and picks the arrow from
                        // its old value: expanded shows arrow_on_down and collapsed shows
                        // arrow_on_up.
                        if (mExpanded) {
                            mAskBarView.setArrow1Resource(R.drawable.arrow_on_down);
                        } else {
                            mAskBarView.setArrow1Resource(R.drawable.arrow_on_up);
                        }
                        mExpanded = !mExpanded;
                    }
                    if (mActivity != null && mGridItem1Window != null) {
                        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                        lp.alpha = 0.95f;
                        mActivity.getWindow().setAttributes(lp);
                        mGridItem1Window.showTitleWindow(mAskBarView, AskPlazaVoteFragment.this, AskPlazaVoteFragment.this, mCategoryList);
                    }
                    mChooseIndex = 1;
                }
            });
            mAskBarView.setOnItem2ClickListener(new LinearLayoutAskBarView.OnItem2ClickListener() {
                @Override
                public void onItem2Click() {
                    mAskBarView.setIcon1FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setIcon2FontColor(getResources().getColor(R.color.orange5));
                    mAskBarView.setIcon3FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText2FontColor(getResources().getColor(R.color.orange5));
                    mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setArrow1Resource(R.drawable.arrow_down);
                    mAskBarView.setArrow2Resource(R.drawable.arrow_on_up);
                    mAskBarView.setArrow3Resource(R.drawable.arrow_down);
                    if (mChooseIndex != 2) {
                        mExpanded = true;
                    } else {
                        if (mExpanded) {
                            mAskBarView.setArrow2Resource(R.drawable.arrow_on_down);
                        } else {
                            mAskBarView.setArrow2Resource(R.drawable.arrow_on_up);
                        }
                        mExpanded = !mExpanded;
                    }
                    if (mActivity != null && mListItem2Window != null) {
                        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                        lp.alpha = 0.95f;
                        mActivity.getWindow().setAttributes(lp);
                        mListItem2Window.showTitleWindow(mAskBarView, AskPlazaVoteFragment.this, AskPlazaVoteFragment.this, mHotList);
                    }
                    mChooseIndex = 2;
                }
            });
            mAskBarView.setOnItem3ClickListener(new LinearLayoutAskBarView.OnItem3ClickListener() {
                @Override
                public void onItem3Click() {
                    mAskBarView.setIcon1FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setIcon2FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setIcon3FontColor(getResources().getColor(R.color.orange5));
                    mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText3FontColor(getResources().getColor(R.color.orange5));
                    mAskBarView.setArrow1Resource(R.drawable.arrow_down);
                    mAskBarView.setArrow2Resource(R.drawable.arrow_down);
                    mAskBarView.setArrow3Resource(R.drawable.arrow_on_up);
                    if (mChooseIndex != 3) {
                        mExpanded = true;
                    } else {
                        if (mExpanded) {
                            mAskBarView.setArrow3Resource(R.drawable.arrow_on_down);
                        } else {
                            mAskBarView.setArrow3Resource(R.drawable.arrow_on_up);
                        }
                        mExpanded = !mExpanded;
                    }
                    if (mActivity != null && mListItem3Window != null) {
                        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                        lp.alpha = 0.95f;
                        mActivity.getWindow().setAttributes(lp);
                        mListItem3Window.showTitleWindow(mAskBarView, AskPlazaVoteFragment.this, AskPlazaVoteFragment.this, mSortList);
                    }
                    mChooseIndex = 3;
                }
            });
        }
    }

    private void getVoteList() {
        // The page index is captured so stale responses are dropped. If a refresh resets
        // mPageIndex to 0 while page 2 is in flight, page 2's response no longer matches and is
        // ignored.
        final int pageIndex = mPageIndex;
        AppService.getInstance().getAsksListAsync(mPageIndex, mPageSize, 0L, 0, mCategoryIndex, mHotIndex, mSortIndex, new AsyncCallbackWrapper<ApiDataResult<VoteList>>() {
            @Override
            public void onComplete(ApiDataResult<VoteList> result) {
                if (isAdded() && pageIndex == mPageIndex) {
                    // A non-zero result code shows the server message. The list stays as it was,
                    // and a failed later page is given back so it is requested again.
                    if (result.resultCode != 0) {
                        Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
                        onVoteListFailed(pageIndex);
                    } else if (result.data != null && result.data.votes != null) {
                        mTotalPageCount = result.data.totalPageCount;
                        mIsOnLastItemLoad = false;
                        // Page 0 replaces the rows and re-sets the adapter, which also swaps out
                        // an EmptyAdapter shown earlier. Later pages append.
                        if (mPageIndex == 0) {
                            mPosition = 0;
                            mVotes = result.data.votes;
                            mListViewAdapter.setData(mVotes);
                            mPullToRefreshListView.setAdapter(mListViewAdapter);
                        } else {
                            mListViewAdapter.appendData(result.data.votes);
                        }

                        // The adapter update runs at once, and the spinner is closed 300 ms later.
                        mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        super.onComplete(result);
                    } else {
                        onVoteListFailed(pageIndex);
                    }
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                // A failed request goes through the same rollback as a bad result.
                onVoteListFailed(pageIndex);
                super.onError(error);
            }
        });
    }

    private void onVoteListFailed(int pageIndex) {
        // If page 3 fails, mPageIndex goes back to 2 and the flag is cleared, so the next
        // last-item callback asks for page 3 again. A failed page 0 changes nothing here.
        if (pageIndex > 0 && pageIndex == mPageIndex) {
            mPageIndex -= 1;
            mIsOnLastItemLoad = false;
        }
        // The spinner is closed whether or not the page was rolled back.
        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
    }

    /**
     * Runs list updates through messages, bound to the looper of the thread that constructs the
     * fragment.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    // With no rows, EmptyAdapter replaces the vote adapter. Otherwise, after a
                    // later page, the list jumps to the first new row.
                    if (mListViewAdapter.getCount() > 0) {
                        mListViewAdapter.notifyDataSetChanged();
                        if (mListViewScrollState) {
                            mPullToRefreshListView.getRefreshableView().setSelection(mPosition);
                        }
                    } else {
                        mPullToRefreshListView.setAdapter(mEmptyAdapter);
                    }
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies counts broadcast under the new-message action, with the same 99+ cap as onResume. A
     * count of 0 hides the banner.
     */
    class ModifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                String action = intent.getAction();
                if ("com.ixrorex.shouxiner.ask.new.message".equals(action)) {
                    // A missing extra reads as 0, which hides the banner.
                    int newCount = intent.getIntExtra("com.ixrorex.shouxiner.ask.data", 0);
                    if (newCount != 0) {
                        if (newCount > 99) {
                            mNewMessage.setText(getString(R.string.activity_ask_new_message, "99+"));
                        } else {
                            mNewMessage.setText(getString(R.string.activity_ask_new_message, newCount + ""));
                        }
                        mNewMessageLayout.setVisibility(View.VISIBLE);

                    } else {
                        mNewMessageLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Copies at most DAILY_MAX_SIZE entries. 6 entries give 4 pages and 2 give 2. The offscreen
     * limit equals the page count, so every page stays built, and the indicator gets one dot per
     * page.
     */
    private void setDailyAdapter(List<AskDaily> dailies) {
        int size = DAILY_MAX_SIZE;
        if (dailies.size() <= DAILY_MAX_SIZE) {
            size = dailies.size();
        }
        List<AskDaily> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            AskDaily item = dailies.get(i);
            items.add(item);
        }
        mDailyAdapter = new AskDailyAdapter(items, mActivity);
        mAskDailyViewPager.setOffscreenPageLimit(items.size());
        mAskDailyViewPager.setAdapter(mDailyAdapter);
        mDailyPageIndicator.setPoint(items.size());
    }

    private void getAskDailyList() {
        // Asks for page 0 with DAILY_MAX_SIZE entries.
        AppService.getInstance().getDailyListAsync(0, DAILY_MAX_SIZE, new AsyncCallbackWrapper<ApiDataResult<AskDailyList>>() {
            @Override
            public void onComplete(ApiDataResult<AskDailyList> result) {
                if (isAdded()) {
                    // An error code shows the server message and returns before super.onComplete.
                    if (result.resultCode != 0) {
                        Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (result.data != null && result.data.askDailies != null && result.data.askDailies.size() > 0) {
                        setDailyAdapter(result.data.askDailies);
                        mDailyContainer.setVisibility(View.VISIBLE);
                        mDailyPageIndicator.startPolling();
                    } else if (mDailyAdapter != null && mDailyAdapter.getCount() > 0) {
                        mDailyContainer.setVisibility(View.VISIBLE);
                    } else {
                        mDailyContainer.setVisibility(View.GONE);
                        mDailyPageIndicator.stopPolling();
                    }
                }
                super.onComplete(result);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                // On error, existing daily content stays visible. Otherwise the block is hidden
                // and the auto-scroll stopped.
                if (mDailyAdapter != null && mDailyAdapter.getCount() > 0) {
                    mDailyContainer.setVisibility(View.VISIBLE);
                } else {
                    mDailyContainer.setVisibility(View.GONE);
                    mDailyPageIndicator.stopPolling();
                }
                super.onError(error);
            }
        });
    }

    /**
     * Fetches the new-message count. When it is non-zero, it stores the count in RuntimeConfig,
     * broadcasts it under the action ModifyReceiver listens for and sets the badge of tab 3. A
     * count of 0 changes nothing.
     */
    private void getAskNewMessage() {
        AppService.getInstance().getNewMessageCountAsync(true, false, false, false, new AsyncCallbackWrapper<ApiDataResult<NewMessageCount>>(){
            @Override
            public void onComplete(ApiDataResult<NewMessageCount> result) {
                if (isAdded() && result != null && result.resultCode == 0 && result.data != null && result.data.asksCount != 0) {
                    RuntimeConfig.getInstance().setAskNewCount(result.data.asksCount);
                    Intent i = new Intent();
                    i.setAction("com.ixrorex.shouxiner.ask.new.message");
                    i.putExtra("com.ixrorex.shouxiner.ask.data", result.data.asksCount);
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(i);
                    TabbarService.setTabItemNewCount(3, result.data.asksCount);
                }
            }
        });
    }
}
