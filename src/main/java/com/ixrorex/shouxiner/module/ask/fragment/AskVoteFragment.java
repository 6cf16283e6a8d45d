/*
 * Shows a paged, pull-to-refresh list of votes that can be filtered by category, by a popularity
 * choice and by a sort choice, with a filter bar that slides out of view while the list scrolls
 * and a header line showing a new-message count. onCreateView builds the views and listeners,
 * registers a local broadcast receiver, starts the category request and loads page 0. getVoteList
 * sends the current page and the three filter values to AppService; its callback replaces or
 * appends adapter data, then posts messages to UIHandler, which notifies the adapter and ends the
 * refresh indicator. The three filter popups report picks to onItemClick, which sets the filter
 * values and calls refreshList. mPageIndex, mTotalPageCount and mIsOnLastItemLoad coordinate
 * paging between onLastItemVisible and the request callbacks, and mChooseIndex records which popup
 * was opened last for onItemClick and onDismiss.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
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
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.VoteItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.model.NewMessageCount;
import com.ixrorex.shouxiner.module.ask.activity.AskMineVoteActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskTopicActivity;
import com.ixrorex.shouxiner.module.ask.activity.NewAskMessageListActivity;
import com.ixrorex.shouxiner.module.ask.activity.SendVoteActivity;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.module.ask.model.VoteList;
import com.ixrorex.shouxiner.module.ask.view.AskListItemPopupWindowView;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is itself the gesture, list-refresh and last-item listener, and it is passed to
 * each filter popup as both the item-click listener and the dismiss listener.
 */
public class AskVoteFragment extends FragmentBase implements GestureDetector.OnGestureListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Message codes handled by UIHandler: 0 notifies the adapter or swaps in the empty adapter,
     * and 1 ends the pull-to-refresh indicator.
     */
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;

    /**
     * 投票
     */
    private PullToRefreshListView mPullToRefreshListView = null;
    /**
     * Three-item filter bar: item 1 opens the category popup, item 2 the popularity list and item
     * 3 the sort list.
     */
    private LinearLayoutAskBarView mAskBarView = null;
    private TitleView mAskTitleView = null;
    private View mAskTitleMineBtn = null;
    /**
     * Container that showFilterBar and hideFilterBar slide by translationY; it is also made
     * visible again after a vote is sent (request 100).
     */
    private RelativeLayout mHiddenShowView = null;
    private VoteItemAdapter mListViewAdapter = null;
    /**
     * Installed on the list by UIHandler when the vote adapter holds no rows after an update.
     */
    private EmptyAdapter mEmptyAdapter = null;
    private View mHeaderView = null;
    /**
     * Footer made visible only when the user reaches the end of the last page.
     */
    private View mFooterView = null;
    private LinearLayout mNewMessageLayout = null;
    private TextView mNewMessage = null;
    private View mAskVoteBtn = null;
    /**
     * Each AnimatorSet is reused; every show or hide call gives it a fresh translation animation
     * before starting it.
     */
    private AnimatorSet mAppShowAction;
    private AnimatorSet mAppHiddenAction;

    /**
     * Zero-based page index sent with each list request; mPageSize rows are asked for per page.
     */
    private int mPageIndex = 0;
    private int mPageSize = 10;
    /**
     * Set to true when a further page is requested, so that UIHandler scrolls to mPosition after
     * the append.
     */
    private boolean mListViewScrollState = false;
    /**
     * Adapter count taken just before a further page is requested, so that after the append the
     * list selects the row at that index; reset to 0 for page 0.
     */
    private int mPosition = 0;
    /**
     * Page count reported by the server; 0 until the first page arrives and after each reset.
     */
    private long mTotalPageCount = 0;
    private boolean mIsOnLastItemLoad = false;
    /**
     * Replaced by the server's list whenever page 0 arrives; later pages go to the adapter through
     * appendData.
     */
    private List<Vote> mVotes = new ArrayList<>();

    private Activity mActivity = null;
    private long mUid;
    private UIHandler mUIHandler = new UIHandler();
    private ModifyReceiver mNewMessageReceiver;
    /**
     * The popups are created in initView only when mActivity is set; window 1 shows mCategoryList,
     * window 2 mHotList and window 3 mSortList.
     */
    AskListItemPopupWindowView mListItem1Window = null;
    ListItemPopupWindowView mListItem2Window = null;
    ListItemPopupWindowView mListItem3Window = null;
    /**
     * Filled by the category request, with a local "all" entry of id -1 added first.
     */
    private List<AskCategory> mCategoryList = new ArrayList<>();
    private List<String> mHotList = new ArrayList<>();
    private List<String> mSortList = new ArrayList<>();
    /**
     * Filter values passed to getAsksListAsync; -1 means no filter. Hot and sort exclude each
     * other: picking one resets the other to -1.
     */
    private int mCategoryIndex = -1;
    private int mHotIndex = -1;
    private int mSortIndex = -1;

    private GestureDetector mGestureDetector;
    /**
     * Direction of the previous scroll step, so the bar moves only on the second step in the same
     * direction.
     */
    private boolean isUp = false;
    /**
     * Set by a scroll step shorter than 2 px; the next fling is then skipped.
     */
    private boolean ignoreFling = false;
    private boolean mCanHideBar = true;

    /**
     * 0 before any filter item is tapped, otherwise 1, 2 or 3 for the bar item opened last;
     * mExpanded flips when the same item is tapped again.
     */
    private int mChooseIndex = 0;
    private boolean mExpanded = false;

    /**
     * Argument keys used by newInstance; REQUEST_CODE_MINE marks the AskMineVoteActivity request,
     * whose return refreshes the list whatever its result code.
     */
    private static final String UID = "UID";
    private static final String CATEGORY = "CATEGORY";
    public static final int REQUEST_CODE_MINE = 300;

    /**
     * Stores the uid and category id in the arguments bundle; onCreateView reads the uid from it.
     */
    public static AskVoteFragment newInstance(long uid, int category) {
        AskVoteFragment fragment = new AskVoteFragment();
        Bundle args = new Bundle();
        args.putLong(UID, uid);
        args.putInt(CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building intents and popups and for changing the window alpha; onDestroy clears
        // it only when the host is AskTopicActivity.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // initView must run before setListener, because setListener attaches listeners to views it
        // finds, including mNewMessage from the header.
        initView(rootView);
        setListener();
        mUid = getArguments().getLong(UID);
        // 最新消息广播接收
        if (mNewMessageReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mNewMessageReceiver);
        }
        mNewMessageReceiver = new ModifyReceiver();
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(
                mNewMessageReceiver, new IntentFilter("com.ixrorex.shouxiner.ask.new.message"));

        // The touch listener set in setListener reads this field on each touch, so creating it
        // after setListener still works.
        mGestureDetector = new GestureDetector(mActivity, this);

        //获取数据
        mListViewAdapter = new VoteItemAdapter(mActivity, mVotes, mUid);
        mEmptyAdapter = new EmptyAdapter(mActivity, 2);
        mPullToRefreshListView.setRefreshing();

        // The category request runs in the background and installs the bar's click listeners when
        // it returns; initFilterData fills the hot and sort lists; getVoteList then loads page 0
        // with every filter at -1.
        getVoteCategoryList();
        initFilterData();
        getVoteList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored count in the header, capped as text: 150 becomes "99+", 5 becomes "5";
        // 0 hides the header line.
        int AskCount = RuntimeConfig.getInstance().getAskNewCount();

        if (AskCount != 0) {
            if (AskCount > 99) {
                mNewMessage.setText(this.getString(R.string.activity_ask_new_message, "99+"));
            } else {
                mNewMessage.setText(this.getString(R.string.activity_ask_new_message, AskCount + ""));
            }
            mNewMessageLayout.setVisibility(View.VISIBLE);
        } else {
            mNewMessageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mNewMessageReceiver);
        if (getActivity() != null && getActivity() instanceof AskTopicActivity) {
            mActivity = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null bundle is handed to the base class.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCanHideBar = true;// 启用隐藏

        // Result handling touches views and resources, so it runs only while the fragment is
        // added.
        if (isAdded()) {
            switch (requestCode) {
                // 100 is the SendVoteActivity request started by mAskVoteBtn; on success the bar
                // is shown and page 0 reloaded.
                case 100:
                    if (resultCode == Activity.RESULT_OK) {
                        mHiddenShowView.setVisibility(View.VISIBLE);
                        refreshList();
                    }
                    break;
                case 0:
                    if (resultCode == Activity.RESULT_OK) {
                        mListViewAdapter.updateItem();
                        mListViewAdapter.notifyDataSetChanged();
                    }
                    break;
                // Request 2 removes the item from the adapter on RESULT_OK or -100; any other
                // result has the adapter re-read the item's data.
                case 2:
                    if (resultCode == Activity.RESULT_OK ||
                            resultCode == -100) {
                        mListViewAdapter.deleteItem();
                        mListViewAdapter.notifyDataSetChanged();
                    } else {
                        mListViewAdapter.updateItemData();
                    }
                    break;
                case REQUEST_CODE_MINE:
                    refreshList();
                    break;
            }
        }
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_ask_vote_index;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down refresh resets the page state and hides the footer, then reloads page 0 with
        // the current filters; mIsOnLastItemLoad is cleared when that page arrives.
        mPageIndex = 0;
        mTotalPageCount = 0;
        mListViewScrollState = false;
        mFooterView.setVisibility(View.GONE);

        getVoteList();
    }

    @Override
    public void onLastItemVisible() {
        // Only one page request runs at a time: the flag is set here and cleared when a page
        // arrives, when its request fails, or in refreshList. With mTotalPageCount 3, pages are 0, 1 and 2, so at
        // mPageIndex 2 the footer is shown instead of another request, and the flag stays set
        // until a refresh.
        if (mIsOnLastItemLoad) {
            return;
        }
        if (!DeviceHelper.networkConnected()) {
            return;
        }
        mIsOnLastItemLoad = true;

        if (mPageIndex == mTotalPageCount - 1) {
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            // The next page index and the current row count are taken before the request so the
            // append can scroll to the first new row.
            mListViewScrollState = true;
            if (mListViewAdapter != null) {
                mPageIndex++;
                mPosition = mListViewAdapter.getCount();
            }
            getVoteList();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A positive distanceY means the finger moves up. Steps of 5 then 4 px: the first only
        // sets isUp, the second hides the bar; then -3 and -3 reset isUp and show it again.
        if (distanceY > 2) {
            if (!isUp) {
                isUp = true;
            } else {
                hideFilterBar();
            }
        } else if (distanceY < -2) {
            if (isUp) {
                isUp = false;
            } else {
                showFilterBar();
            }
        }
        if (Math.abs(distanceY) < 2){// 滑动距离过小时忽略随后的 fling
            ignoreFling = true;
        }

        // Returning false leaves the touch to the list so it still scrolls.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Consumes exactly one fling after a very short scroll step, then clears the flag.
        if (ignoreFling) {
            ignoreFling = false;
            return false;
        }

        // A downward fling (positive velocityY) shows the bar, an upward one hides it, and zero
        // does nothing.
        if (velocityY > 0) {
            showFilterBar();
        } else if (velocityY < 0){
            hideFilterBar();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes the list of the popup opened last, as recorded in mChooseIndex.
        switch (mChooseIndex) {
            case 1://1按钮
                if (isAdded()) {
                    // The "all" entry is found by comparing its name, and selecting it clears the
                    // category filter to -1.
                    if (mCategoryList.get(position).name.equals(
                            getResources().getString(R.string.activity_ask_catetory_all))) {
                        mAskBarView.setText1(getResources().getString(R.string.activity_ask_catetory_all));
                        mCategoryIndex = -1;
                    } else {
                        mAskBarView.setText1(mCategoryList.get(position).name);
                        mCategoryIndex = mCategoryList.get(position).id;
                    }
                }
                // Each branch resets the bar colours and arrows, then reloads from page 0 with the
                // new filters.
                cleanAskFilterBar();
                refreshList();
                break;
            case 2:
                if (isAdded()) {
                    // The "no" entry is matched by text; any other entry sends position + 1, so
                    // the second entry (position 1) sends 2, and the sort filter and its popup
                    // state are cleared.
                    if (mHotList.get(position).equals(
                            getResources().getString(R.string.activity_ask_hot_no))) {
                        mAskBarView.setText2(getResources().getString(R.string.activity_ask_hot));
                        mHotIndex = -1;
                    } else {
                        mAskBarView.setText2(mHotList.get(position));
                        mListItem3Window.cleanItemState();
                        mAskBarView.setText3(getResources().getString(R.string.activity_ask_sort));
                        mHotIndex = position + 1;
                        mSortIndex = -1;
                    }
                }
                cleanAskFilterBar();
                refreshList();
                break;
            case 3:
                if (isAdded()) {
                    // Same scheme as the hot list: the sort "no" entry clears the filter, any
                    // other entry sends position + 1 and clears the hot filter and its label.
                    if (mSortList.get(position).equals(
                            getResources().getString(R.string.activity_ask_sort_no))) {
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
        }
    }

    @Override
    public void onDismiss() {
        // Resets only the item opened last, because the other items were already greyed when it
        // was opened.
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
        }
        mExpanded = false;

        //设置屏幕蒙版
        if (mActivity != null) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 1f;
            mActivity.getWindow().setAttributes(lp);
        }
    }

    private void initView(View rootView) {
        //投票
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.avote_listView_AskList);
        mAskBarView = (LinearLayoutAskBarView) rootView.findViewById(R.id.avote_mLBV_ToolBar);
        mHiddenShowView = (RelativeLayout)rootView.findViewById(R.id.avote_hiddenshowview);
        mAskVoteBtn = rootView.findViewById(R.id.avote_vote_btn);
        mAskTitleView = (TitleView) rootView.findViewById(R.id.avote_mTitleBar);
        mAskTitleMineBtn = (View)rootView.findViewById(R.id.avote_titleview_myask);

        // onAttach runs before onCreateView, so mActivity is normally set here and the popups get
        // created.
        if (mActivity != null) {
            mListItem1Window = new AskListItemPopupWindowView(mActivity);
            mListItem2Window = new ListItemPopupWindowView(this.mActivity);
            mListItem3Window = new ListItemPopupWindowView(this.mActivity);
        }
        mAskTitleView.setLeftButtonAsFinish(getActivity());
        // The header must exist before setListener, which attaches a click listener to mNewMessage
        // inside it.
        addHeaderView();
        addFooterView();
    }

    private void setListener() {
        //投票
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        ListView listView = mPullToRefreshListView.getRefreshableView();
        // Every touch on the list also feeds the gesture detector, whose scroll and fling
        // callbacks move the filter bar.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        // Leaves 51 dp above the first row, and clipToPadding false lets rows draw into that space
        // while scrolling.
        listView.setClipToPadding(false);
        listView.setPadding(listView.getPaddingLeft(),
                listView.getPaddingTop() + UnitUtil.dip2px(51.0F),
                listView.getPaddingRight(), listView.getPaddingBottom());

        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastposition = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the very top (first item 0 with its top at 0, or no child) the bar is shown;
                // further down, a larger first visible index hides it and a smaller one shows it.
                View childAt = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (null == childAt || view.getChildAt(0).getTop() == 0)) {
                    showFilterBar();
                }
                if (firstVisibleItem > 0) {
                    if (firstVisibleItem > lastposition) {
                        hideFilterBar();
                    }
                    if (firstVisibleItem < lastposition) {
                        showFilterBar();
                    }
                }
                lastposition = firstVisibleItem;
            }
        });

        mAskVoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SendVoteActivity.class);
                // The result comes back to onActivityResult as request 100.
                startActivityForResult(intent, 100);
            }
        });

        mAskTitleMineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AskMineVoteActivity.class);
                intent.putExtra("EXTRA_DATA_UID", mUid);
                startActivityForResult(intent, REQUEST_CODE_MINE);
            }
        });

        mNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the message list, zeroes the stored count and subtracts the old count from
                // tab 3's badge: with 7 new messages it passes -7.
                if (isAdded()) {
                    Intent intent = new Intent(mActivity, NewAskMessageListActivity.class);
                    mActivity.startActivity(intent);
                    int askCount = RuntimeConfig.getInstance().getAskNewCount();
                    RuntimeConfig.getInstance().setAskNewCount(0);
                    TabbarService.setTabItemNewCount(3, 0 - askCount, false);
                }
            }
        });

        // Empty sets; showFilterBar and hideFilterBar add their animation on each run.
        mAppShowAction = new AnimatorSet();
        mAppHiddenAction = new AnimatorSet();
    }

    //刷新投票
    private void refreshList(){
        // Full reset used after filter changes and returning activities; unlike onRefresh it also
        // clears mPosition and the paging flag before loading page 0.
        mPageIndex = 0;
        mPosition = 0;
        mTotalPageCount = 0;
        mCanHideBar = true;
        mIsOnLastItemLoad = false;
        mFooterView.setVisibility(View.GONE);

        getVoteList();
    }

    // 显示筛选列表
    private void showFilterBar() {
        // A running hide is cancelled first, so the new animation starts from wherever the view
        // stopped, moving to 0 over 400 ms; a show already running is left alone.
        if (mAppHiddenAction.isRunning()){
            mAppHiddenAction.cancel();
        }
        if (!mAppShowAction.isRunning()) {
            ObjectAnimator showView = ObjectAnimator.ofFloat(mHiddenShowView, "translationY", mHiddenShowView.getTranslationY(), 0);
            ArrayList<Animator> animatorSet = new ArrayList<>();
            animatorSet.add(showView);

            mAppShowAction.setDuration(400);
            mAppShowAction.playTogether(animatorSet);
            mAppShowAction.start();
        }
    }

    // 隐藏筛选列表
    private void hideFilterBar() {
        if (mAppShowAction.isRunning()){
            mAppShowAction.cancel();
        }
        if (!mAppHiddenAction.isRunning()) {
            // Mirror of showFilterBar: moves the view up by its own height from its current
            // offset.
            ObjectAnimator hiddenView = ObjectAnimator.ofFloat(mHiddenShowView, "translationY", mHiddenShowView.getTranslationY(), -mHiddenShowView.getHeight());
            ArrayList<Animator> animatorSet = new ArrayList<>();
            animatorSet.add(hiddenView);

            mAppHiddenAction.setDuration(400);
            mAppHiddenAction.playTogether(animatorSet);
            mAppHiddenAction.start();
        }
    }

    // 添加表头
    private void addHeaderView() {
        // Inflated without a parent and added as the list header; the message line starts hidden
        // until a count is known.
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.view_ask_header, null);
        mNewMessageLayout = (LinearLayout)mHeaderView.findViewById(R.id.new_message_layout);
        mNewMessage = (TextView)mHeaderView.findViewById(R.id.new_message_text);
        mNewMessageLayout.setVisibility(View.GONE);
        mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
    }

    // 添加表尾
    private void addFooterView() {
        // Hidden until onLastItemVisible finds the last page already loaded.
        mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
        mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
    }

    // 数据源
    private void initFilterData() {
        // Entry order matters: onItemClick sends position + 1, so hot entries map to 1 to 4 and
        // sort entries to 1 to 3, and the final "no" entry of each list is matched by text. If the
        // fragment is not added both lists stay empty.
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

    // 清除筛选状态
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

    // 获取投票话题主题列表内容
    private void getVoteCategoryList() {
        // Both the success and the error path add the "all" entry and then install the bar
        // listeners, so the filter items do nothing until this request returns.
        AppService.getInstance().getAsksCategoryListAsync(1,
                new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<AskCategory>> obj) {
                        if (isAdded()) {
                            AskCategory categoryAll = new AskCategory();
                            categoryAll.id = -1;
                            categoryAll.name = getResources().getString(R.string.activity_ask_catetory_all);
                            mCategoryList.add(categoryAll);
                        }

                        // Server categories follow the "all" entry; a null result or null data
                        // leaves only that entry.
                        if (obj != null && obj.data != null) {
                            mCategoryList.addAll(obj.data);
                        }

                        setFilterListener();
                        super.onComplete(obj);
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        if (isAdded()) {
                            AskCategory categoryAll = new AskCategory();
                            categoryAll.id = -1;
                            categoryAll.name = getResources().getString(R.string.activity_ask_catetory_all);
                            mCategoryList.add(categoryAll);
                        }

                        setFilterListener();
                        super.onError(error);
                    }
                }
        );
    }

    //设置筛选监听
    private void setFilterListener() {
        if(mAskBarView != null) {
            mAskBarView.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener() {
                @Override
                public void onItem1Click() {
                    // The tapped item is highlighted and the others greyed. On a different item
                    // than last time mExpanded becomes true; on the same item the arrow reflects
                    // the previous state and mExpanded flips.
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
                        if (mExpanded) {
                            mAskBarView.setArrow1Resource(R.drawable.arrow_on_down);
                        } else {
                            mAskBarView.setArrow1Resource(R.drawable.arrow_on_up);
                        }
                        mExpanded = !mExpanded;
                    }

                    if (mActivity != null && mListItem1Window != null) {
                        //设置屏幕蒙版
                        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                        // Dims the whole window slightly while the popup is open; onDismiss sets
                        // it back to 1.
                        lp.alpha = 0.95f;
                        mActivity.getWindow().setAttributes(lp);
                        mListItem1Window.showTitleWindow(mAskBarView, AskVoteFragment.this, AskVoteFragment.this, mCategoryList);
                    }
                    // Set after the popup is shown, so the check above compares against the item
                    // opened previously.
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
                        //设置屏幕蒙版
                        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                        lp.alpha = 0.95f;
                        mActivity.getWindow().setAttributes(lp);
                        mListItem2Window.showTitleWindow(mAskBarView, AskVoteFragment.this, AskVoteFragment.this, mHotList);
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
                        //设置屏幕蒙版
                        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                        lp.alpha = 0.95f;
                        mActivity.getWindow().setAttributes(lp);
                        mListItem3Window.showTitleWindow(mAskBarView, AskVoteFragment.this, AskVoteFragment.this, mSortList);
                    }
                    mChooseIndex = 3;
                }
            });
        }
    }

    /**
     * Created with the fragment and bound to the looper of the thread that constructs it; it
     * serialises adapter updates and the end of the refresh indicator.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    // With no rows the empty adapter replaces the vote adapter; the next
                    // successful page 0 sets the vote adapter back.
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
                    mPullToRefreshListView.onRefreshComplete();
                    break;
            }
        }
    }

    private void getVoteList() {
        // The requested page is captured so onError can tell whether mPageIndex still points at
        // the failed page.
        final int requestPage = mPageIndex;
        AppService.getInstance().getAsksListAsync(mPageIndex, mPageSize, 0, 0,
                mCategoryIndex, mHotIndex, mSortIndex, new AsyncCallbackWrapper<ApiDataResult<VoteList>>() {
                    @Override
                    public void onComplete(ApiDataResult<VoteList> obj) {
                        if (isAdded()) {
                            // A non-zero result code shows the server message and stops the
                            // refresh indicator, leaving the list data unchanged.
                            if (obj.resultCode != 0) {
                                Toast.makeText(mActivity, obj.resultMsg, Toast.LENGTH_SHORT).show();
                                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                                return;
                            }
                            if (obj.data == null || obj.data.votes == null) {
                                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                                return;
                            }
                            // Clearing the flag here lets the next end-of-list event request
                            // another page.
                            mTotalPageCount = obj.data.totalPageCount;
                            mIsOnLastItemLoad = false;
                            // Page 0 replaces the data and re-sets the adapter, which also undoes
                            // a previous empty adapter; later pages are appended.
                            if (mPageIndex == 0) {
                                mPosition = 0;
                                mVotes = obj.data.votes;
                                mListViewAdapter.setData(mVotes);
                                mPullToRefreshListView.setAdapter(mListViewAdapter);
                            } else {
                                mListViewAdapter.appendData(obj.data.votes);
                            }

                            // The adapter is notified at once, and the refresh indicator is ended
                            // 300 ms later.
                            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                            super.onComplete(obj);
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        // Only a failed later page rolls back: requesting page 2 from 1 and
                        // failing returns mPageIndex to 1 and clears the flag so reaching the end
                        // retries; a failed page 0 changes nothing but the indicator.
                        if (requestPage > 0 && requestPage == mPageIndex) {
                            mPageIndex--;
                            mIsOnLastItemLoad = false;
                        }
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        super.onError(error);
                    }
                });
    }

    /**
     * Asks only for the first kind of new-message count; a non-zero asks count is stored,
     * broadcast to ModifyReceiver under the action it listens for, and shown on tab 3's badge.
     */
    private void getAskNewMessage() {
        AppService.getInstance().getNewMessageCountAsync(true, false, false, false,
                new AsyncCallbackWrapper<ApiDataResult<NewMessageCount>>() {
                    @Override
                    public void onComplete(ApiDataResult<NewMessageCount> obj) {
                        if (isAdded()) {
                            if (obj != null && obj.resultCode == 0 && obj.data != null) {
                                if (obj.data.asksCount != 0) {
                                    RuntimeConfig.getInstance().setAskNewCount(obj.data.asksCount);
                                    Intent intent = new Intent();
                                    intent.setAction("com.ixrorex.shouxiner.ask.new.message");
                                    intent.putExtra("com.ixrorex.shouxiner.ask.data", obj.data.asksCount);
                                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                                    TabbarService.setTabItemNewCount(3, obj.data.asksCount);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Applies the same 99+ cap as onResume to the count carried in the broadcast; a count of 0
     * hides the header line.
     */
    class ModifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                String action = intent.getAction();
                if ("com.ixrorex.shouxiner.ask.new.message".equals(action)) {
                    int newMessage = intent.getIntExtra("com.ixrorex.shouxiner.ask.data", 0);
                    if (newMessage != 0) {
                        if (newMessage > 99) {
                            mNewMessage.setText(AskVoteFragment.this.getString(R.string.activity_ask_new_message, "99+"));
                        } else {
                            mNewMessage.setText(AskVoteFragment.this.getString(R.string.activity_ask_new_message, newMessage + ""));
                        }
                        mNewMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNewMessageLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void changeCategory(int cateId) {
        if (isAdded()) {
            // Searches from the end for the category id; if none matches, or categories have not
            // loaded, the label and filter keep their previous values but the list is still
            // reloaded.
            for (int i = mCategoryList.size() - 1; i >= 0; i--) {
                AskCategory cate = mCategoryList.get(i);

                if (cate.id == cateId) {
                    mAskBarView.setText1(cate.name);
                    mCategoryIndex = cate.id;
                    break;
                }
            }
        }

        cleanAskFilterBar();
        refreshList();
    }
}
