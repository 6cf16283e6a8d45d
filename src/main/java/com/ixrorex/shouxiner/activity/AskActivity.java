/*
 * Shows a paged, filterable list of votes fetched from AppService, under a three-item filter bar
 * that slides in and out as the list is scrolled. onCreate resolves a user id from the intent,
 * builds the adapters, loads categories (whose callback attaches the filter bar listeners), fills
 * the fixed hot and sort options and requests page 0. Pull-down resets paging to page 0 while
 * pull-up advances mPageIndex; getVoteList sends the current page and filter indexes, and its
 * callback replaces or appends adapter data, then posts messages that UIHandler turns into list
 * refreshes and the end of the refresh animation. Popup selections come back through onItemClick,
 * which updates the filter indexes and reloads from page 0, while gesture and scroll callbacks
 * show or hide the filter area.
 */
package com.ixrorex.shouxiner.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.AskGridItemPopupWindowView;
import com.ixrorex.shouxiner.view.AskListItemPopupWindowView;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提问广场。
 */
public class AskActivity extends ActivityBase implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, GestureDetector.OnGestureListener{

    /**
     * Intent extra key for the user id, read when no command argument is present; the same key
     * passes the id on to AskCenterActivity.
     */
    public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";

    /**
     * Boolean extra read in onActivityResult from a non-OK result; true forces the list to reload
     * from page 0.
     */
    public static final String EXTRA_DATA_NEED_UPDATE = "EXTRA_DATA_NEED_UPDATE";

    /**
     * Request code used when starting both AskCenterActivity and SendAskActivity, so their results
     * share case 1 of onActivityResult.
     */
    private static final int REQUEST_CODE_UPDATE = 1;

    private static final int BAR_COUNT = 3;

    private static final int HANDLER_MESSAGE_UPDATE_UI = 0;

    private static final int HANDLER_MESSAGE_UPDATE_EMPTY_UI = 1;

    /**
     * Posted after each successful page load; UIHandler then notifies the adapter, or swaps in the
     * empty adapter when no rows remain.
     */
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 2;

    /**
     * Posted with a 300 ms delay from each branch of the vote-list callback, so UIHandler can
     * close the pull-to-refresh indicator.
     */
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;

    //UI
    private TitleView mTitleView = null;
    /**
     * Pull-to-refresh wrapper; its inner ListView receives the touch and scroll listeners in
     * setListener.
     */
    private PullToRefreshListView mPullToRefreshListView = null;
    /**
     * Three-item filter bar (category, hot, sort); its click listeners are attached only once the
     * category request has returned.
     */
    private LinearLayoutAskBarView mAskBarView = null;
    /**
     * Filter area that slides up out of view or down into view; its visibility (VISIBLE or
     * INVISIBLE) is the state that showFilterBar and hideFilterBar test before animating.
     */
    private RelativeLayout mHiddenShowView = null;
    private ImageView mIV_LaunchVote;

    //Data

    private AskItemAdapter mListViewAdapter = null;
    /**
     * Set on the list instead of the vote adapter when a successful load leaves the vote adapter
     * with zero rows.
     */
    private EmptyAdapter mEmptyAdapter = null;

    /**
     * Zero-based page sent by getVoteList; pull-up increments it, and a failed request decrements
     * it again so the same page is asked for next time.
     */
    private int mPageIndex = 0;
    /**
     * Page size; also the threshold for detecting the last page (a non-empty page with fewer than
     * 10 rows) and the unit of the adapter maximum.
     */
    private int mPageSize = 10;
    /**
     * True when the last load came from a pull-up, so UIHandler scrolls to mPosition after
     * appending; pull-down clears it.
     */
    private boolean mListViewScrollState = false;
    /**
     * Set once a short or empty page arrives; the next pull-up then narrows the list mode to
     * PULL_FROM_START.
     */
    private boolean mIsLastItem = false; //是否是最后一页

    /**
     * Stays -1 when AppService has no current user, and onCreate finishes the activity in that
     * case.
     */
    private long mLong_Ext_UID = -1;

    /**
     * Created during activity construction on the main thread, so its messages are handled on the
     * UI thread.
     */
    private UIHandler mUIHandler = new UIHandler();
    /**
     * Row count captured before a pull-up load and used as the scroll target after appending;
     * reset to 0 when page 0 is loaded.
     */
    private int mPosition = 0;

    private GestureDetector mGestureDetector;//定义手势
    /**
     * Cleared by the list's onScroll when all votes fit on screen, which stops hideFilterBar from
     * hiding the area; set back to true on each filter selection and on any activity result.
     */
    private boolean mCanHideBar = true;

    //筛选区域内容
    private List<AskCategory> mCategoryList = new ArrayList<AskCategory>();
    /**
     * Fixed hot options filled in initBarData; the last entry means no hot filter.
     */
    private List<String> mHotList = new ArrayList<String>();
    /**
     * Fixed sort options filled in initBarData; the last entry means no sort.
     */
    private List<String> mSortList = new ArrayList<String>();


    /**
     * Server category id sent with each list request; -1 when the "all" entry is chosen.
     */
    private int mCategoryIndex = -1; //分类
    /**
     * One-based position in mHotList sent to the server, -1 for none; choosing a hot option resets
     * mSortIndex, e.g. the second entry sends 2 and sets mSortIndex to -1.
     */
    private int mHotIndex = -1;  //热门
    /**
     * One-based position in mSortList sent to the server, -1 for none; choosing a sort option
     * resets mHotIndex.
     */
    private int mSortIndex = -1; //排序

    /**
     * Rows currently shown; page 0 replaces this reference with the server's list before handing
     * it to the adapter.
     */
    private List<Vote> mVotes = new ArrayList<Vote>();

    /**
     * Which bar item (1 to 3) opened the last popup, 0 until one is tapped; it routes both
     * onItemClick and onDismiss.
     */
    private int mChooseIndex = 0; //选中的筛选区域
    /**
     * Whether the current popup counts as open: tapping a different item sets it true, tapping the
     * same item toggles it, and onDismiss clears it.
     */
    private boolean mExpanded = false; //控件是否展开

    //顶部显示出来，隐藏的识图的动画效果
    Animation mAppHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
    /**
     * Slides the filter area down from one own-height above into place; the animation declared
     * just above does the reverse, moving it up by its full height.
     */
    Animation mAppShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    //各item弹出来的view
    AskGridItemPopupWindowView mGridItem1Window = new AskGridItemPopupWindowView(this);
    /**
     * Popups for the hot and sort lists; onItemClick clears one of them whenever an option is
     * chosen in the other, because only one of the two filters can be active.
     */
    AskListItemPopupWindowView mListItem2Window = new AskListItemPopupWindowView(this);
    AskListItemPopupWindowView mListItem3Window = new AskListItemPopupWindowView(this);
    /**
     * Direction of the previous gesture scroll step, true after a step with distanceY above 2; the
     * bar only moves on the second consecutive step in the same direction.
     */
    private boolean isUp = false;
    /**
     * Set when a gesture scroll step moves less than 2 pixels; the next fling is then skipped
     * without moving the bar.
     */
    private boolean ignoreFling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);

        // A serialized CommandArgument under "command_argument" takes precedence over the plain
        // EXTRA_DATA_UID extra; both fall back to the current user's uid.
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (arg != null) {
            if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
                mLong_Ext_UID = arg.getArg("uid", AppService.getInstance().getCurrentUser().uid).longValue();
            }
        } else {
            if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
                mLong_Ext_UID = getIntent().getLongExtra(EXTRA_DATA_UID, AppService.getInstance().getCurrentUser().uid);
            }
        }
        // Without a current user neither branch assigns the uid, so the activity closes before any
        // view work.
        if (mLong_Ext_UID == -1) {
            finish();
            return;
        }

        // Views must be bound before setTitle and setListener reference them.
        bindView();
        setTitle();
        setListener();

        mGestureDetector = new GestureDetector(this, this);

        // The adapter starts with the still-empty mVotes list; the page 0 callback later replaces
        // its data.
        mListViewAdapter = new AskItemAdapter(this, mVotes,mLong_Ext_UID, mPageSize);
        mEmptyAdapter = new EmptyAdapter(this, 2);
        // Categories load asynchronously and the bar listeners are attached inside that callback,
        // so the bar has no click listeners until it returns.
        getVoteCategoryList();
        // Hot and sort options are filled right away, before any popup can be opened.
        initBarData();
        // First request is page 0 with all three filter indexes at -1.
        getVoteList();

    }

    private void bindView() {
        mTitleView = (TitleView) findViewById(R.id.mTitleBar);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_AskList);
        mAskBarView = (LinearLayoutAskBarView) findViewById(R.id.mLBV_ToolBar);
        mHiddenShowView = (RelativeLayout) findViewById(R.id.hiddenshowview);
        mIV_LaunchVote = (ImageView) findViewById(R.id.ask_btn);
    }
    /**
     * 设置标题栏
     */
    private void setTitle() {
        mTitleView.setTitle(R.string.activity_ask_plaza_title);
        mTitleView.setLeftButtonAsFinish(this);
        mTitleView.setRightButtonText(getString(R.string.activity_ask_my_ask_title) + " ");
        mTitleView.setRightButtonTextSize(14);
        mTitleView.setRightButtonTextColor(getResources().getColor(R.color.gray9));
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps reported by DeviceHelper.isFastDoubleClick are ignored.
                if (DeviceHelper.isFastDoubleClick())
                    return;

                Intent intent = new Intent(AskActivity.this, AskCenterActivity.class);
                intent.putExtra(AskActivity.EXTRA_DATA_UID, mLong_Ext_UID);
                // Started for a result so returning with RESULT_OK or the update extra reloads the
                // list in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_UPDATE);
            }
        });
    }

    @SuppressLint("NewApi")
    private void setListener() {

        // BOTH enables pull-down refresh and pull-up paging; onPullUpToRefresh narrows it once the
        // last page has been reached.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                //筛选区域出现
                if(mHiddenShowView.getVisibility()!=View.VISIBLE){
                    // Brings the filter area back into view before reloading.
                    mAppShowAction.setDuration(500);
                    mHiddenShowView.startAnimation(mAppShowAction);
                    mHiddenShowView.setVisibility(android.view.View.VISIBLE);
                }
                // Pull-down restarts paging at page 0 and clears the last-page flag, the mode
                // restriction and the append flag.
                mPageIndex = 0;
                mIsLastItem = false;
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                mListViewScrollState = false;
                getVoteList(); //刷新是加载第一页
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once the end has been reached, further pull-ups are disabled; the request below
                // still goes out for the next page index.
                if (mIsLastItem) {
                    //已到最后一页不能再上拉加载
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Marks this load as an append so UIHandler scrolls to the first new row
                // afterwards.
                mListViewScrollState = true;
                if (mListViewAdapter != null) {
                    mPageIndex ++;
                    // Row count before appending, e.g. 10 after the first page, which is the index
                    // the first row of the next page will take.
                    mPosition = mListViewAdapter.getCount();
                }
                getVoteList();
            }
        });
        // Inner ListView of the pull-to-refresh wrapper.
        final ListView lv = mPullToRefreshListView.getRefreshableView();


        /**滑动处理*/
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is fed to mGestureDetector so this activity's onScroll and onFling
                // can move the filter area; the detector's result is returned as the consumed
                // flag.
                boolean result = mGestureDetector.onTouchEvent(event);

                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                }
                return result;
            }
        });


        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state acts: at rest with the first row visible the area is shown,
                // otherwise with the last row visible it is hidden, subject to mCanHideBar.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //淡入、显示
                        if (lv.getFirstVisiblePosition() == 0) {
                            showFilterBar();
                        } else if (lv.getLastVisiblePosition() == lv.getCount() - 1) {
                            hideFilterBar();
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //Item小于一屏幕时候，不需要显示、隐藏
                if(visibleItemCount -1 > mVotes.size()){
                    mCanHideBar = false;
                }
            }
        });
        mIV_LaunchVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceHelper.isFastDoubleClick()) {
                    return;
                }
                // Only a last selected group with a nonzero memberType may start a vote; otherwise
                // a toast says launching is not allowed.
                Group lastSelectedGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
                if(lastSelectedGroup != null && lastSelectedGroup.memberType !=0) {

                    // Started for a result under REQUEST_CODE_UPDATE so a sent vote can trigger a
                    // reload in onActivityResult.
                    IntentUtil.newIntentForResult(AskActivity.this, SendAskActivity.class, REQUEST_CODE_UPDATE);

                }else{
                    Toast.makeText(AskActivity.this, getString(R.string.activity_ask_launch_cant),Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    /**
     * 设置筛选条件 item 监听器
     */
    private void setAskBarListener() {
        // Called from the category callback, after mCategoryList holds at least the "all" entry.
        if(mAskBarView != null){
            // Tapping item 1 highlights it, resets the other two items and opens the category grid
            // popup.
            mAskBarView.setOnItem1ClickListener(new LinearLayoutAskBarView.OnItem1ClickListener() {
                public void onItem1Click() {
                    mAskBarView.setIcon1Resource(R.drawable.category_on);
                    mAskBarView.setIcon2Resource(R.drawable.like);
                    mAskBarView.setIcon3Resource(R.drawable.sort);
                    mAskBarView.setText1FontColor(getResources().getColor(R.color.orange5));
                    mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setArrow1Resource(R.drawable.arrow_on_up);
                    mAskBarView.setArrow2Resource(R.drawable.arrow_down);
                    mAskBarView.setArrow3Resource(R.drawable.arrow_down);

                    // Coming from another item always counts as opening; tapping the same item
                    // again flips mExpanded, and the arrow points down when it had been open.
                    if(mChooseIndex != 1){
                        mExpanded=true;
                    }else{
                        if(mExpanded){
                            mAskBarView.setArrow1Resource(R.drawable.arrow_on_down);
                        }else{
                            mAskBarView.setArrow1Resource(R.drawable.arrow_on_up);
                        }
                        mExpanded=!mExpanded;
                    }
                    // Dims the window to 0.95 alpha while a popup is shown; onDismiss restores
                    // 1.0.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha=0.95f;
                    getWindow().setAttributes(lp);
                    // The activity is passed twice and implements both OnItemClickListener and
                    // OnDismissListener, which is where selections and closing are handled in this
                    // class.
                    mGridItem1Window.showTitleWindow(mAskBarView, AskActivity.this, AskActivity.this,mCategoryList);
                    // Stored after showing so the next tap can compare against the item that
                    // opened this popup.
                    mChooseIndex = 1;
                }
            });
            // Same flow as item 1, for the hot-list popup.
            mAskBarView.setOnItem2ClickListener(new LinearLayoutAskBarView.OnItem2ClickListener() {
                public void onItem2Click() {
                    mAskBarView.setIcon1Resource(R.drawable.category);
                    mAskBarView.setIcon2Resource(R.drawable.like_on);
                    mAskBarView.setIcon3Resource(R.drawable.sort);
                    mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText2FontColor(getResources().getColor(R.color.orange5));
                    mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setArrow1Resource(R.drawable.arrow_down);
                    mAskBarView.setArrow2Resource(R.drawable.arrow_on_up);
                    mAskBarView.setArrow3Resource(R.drawable.arrow_down);
                    if(mChooseIndex != 2){
                        mExpanded=true;
                    }else{
                        if(mExpanded){
                            mAskBarView.setArrow2Resource(R.drawable.arrow_on_down);
                        }else{
                            mAskBarView.setArrow2Resource(R.drawable.arrow_on_up);
                        }
                        mExpanded=!mExpanded;
                    }
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha=0.95f;
                    getWindow().setAttributes(lp);
                    mListItem2Window.showTitleWindow(mAskBarView, AskActivity.this, AskActivity.this,mHotList);
                    mChooseIndex = 2;
                }
            });
            // Same flow as item 1, for the sort-list popup.
            mAskBarView.setOnItem3ClickListener(new LinearLayoutAskBarView.OnItem3ClickListener() {
                public void onItem3Click() {
                    mAskBarView.setIcon1Resource(R.drawable.category);
                    mAskBarView.setIcon2Resource(R.drawable.like);
                    mAskBarView.setIcon3Resource(R.drawable.sort_on);
                    mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
                    mAskBarView.setText3FontColor(getResources().getColor(R.color.orange5));
                    mAskBarView.setArrow1Resource(R.drawable.arrow_down);
                    mAskBarView.setArrow2Resource(R.drawable.arrow_down);
                    mAskBarView.setArrow3Resource(R.drawable.arrow_on_up);
                    if(mChooseIndex != 3){
                        mExpanded=true;
                    }else{
                        if(mExpanded){
                            mAskBarView.setArrow3Resource(R.drawable.arrow_on_down);
                        }else{
                            mAskBarView.setArrow3Resource(R.drawable.arrow_on_up);
                        }
                        mExpanded=!mExpanded;
                    }
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha=0.95f;
                    getWindow().setAttributes(lp);
                    mListItem3Window.showTitleWindow(mAskBarView, AskActivity.this, AskActivity.this,mSortList);
                    mChooseIndex = 3;
                }
            });
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes the list that the popup for mChooseIndex was showing.
        switch(mChooseIndex){
            case 1:
                // The "all" entry, matched by its display text, clears the category filter; any
                // other entry sends its server id.
                if(mCategoryList.get(position).name.equals(getString(R.string.activity_ask_catetory_all))){
                    mAskBarView.setText1(getString(R.string.activity_ask_category));
                    mCategoryIndex = -1;
                }else{
                    mAskBarView.setText1(mCategoryList.get(position).name);
                    mCategoryIndex = mCategoryList.get(position).id;
                }
                // Each selection resets the bar's icons and colours and reloads from page 0 with
                // the new filters; mCanHideBar is re-enabled because the new result may no longer
                // fit on one screen.
                cleanAskFilterBar();

                mPageIndex = 0;
                mIsLastItem = false;
                mCanHideBar = true;
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                getVoteList();
                break;
            case 2:
                // The "no hot filter" entry, matched by its text, clears the hot filter.
                if(mHotList.get(position).equals(getString(R.string.activity_ask_hot_no))){
                    //未选择
                    mAskBarView.setText2(getString(R.string.activity_ask_hot));
                    mHotIndex = -1;
                }else{
                    //已选择
                    mAskBarView.setText2(mHotList.get(position));
                    // Hot and sort are exclusive: choosing a hot option clears the sort popup's
                    // selection, label and index.
                    mListItem3Window.cleanItemState();
                    mAskBarView.setText3(getString(R.string.activity_ask_sort));
                    // Position 0 is sent as 1, position 1 as 2, and so on.
                    mHotIndex = position+1;
                    mSortIndex = -1;
                }
                cleanAskFilterBar();

                mPageIndex = 0;
                mIsLastItem = false;
                mCanHideBar = true;
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                getVoteList();
                break;
            case 3:
                if(mSortList.get(position).equals(getString(R.string.activity_ask_sort_no))){
                    //未选择
                    mAskBarView.setText3(getString(R.string.activity_ask_sort));
                    mSortIndex = -1;
                }else{
                    //已选择
                    mAskBarView.setText3(mSortList.get(position));
                    // Choosing a sort option clears the hot popup's selection, label and index.
                    mListItem2Window.cleanItemState();
                    mAskBarView.setText2(getString(R.string.activity_ask_hot));
                    // One-based, e.g. position 2 is sent as 3.
                    mSortIndex = position+1;
                    mHotIndex = -1;
                }
                cleanAskFilterBar();

                mPageIndex = 0;
                mIsLastItem = false;
                mCanHideBar = true;
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                getVoteList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Closing a popup points the arrow of the item that opened it downward.
        switch(mChooseIndex){
            case 1:
                mAskBarView.setArrow1Resource(R.drawable.arrow_on_down);
                break;
            case 2:
                mAskBarView.setArrow2Resource(R.drawable.arrow_on_down);
                break;
            case 3:
                mAskBarView.setArrow3Resource(R.drawable.arrow_on_down);
                break;
        }
        // Clearing the flag means the next tap on any item counts as opening again.
        mExpanded=false;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha=1.0f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning activity re-enables hiding of the filter area.
        mCanHideBar = true;

        switch (requestCode) {
            // Request code 0 with RESULT_OK updates the adapter's item and refreshes the list.
            case 0:
                if (resultCode == RESULT_OK) {
                    mListViewAdapter.updateItem();
                    mListViewAdapter.notifyDataSetChanged();
                }
                break;
            // REQUEST_CODE_UPDATE: RESULT_OK, or another result whose extras carry
            // EXTRA_DATA_NEED_UPDATE as true, reloads from page 0 with the filter area visible.
            case 1:
                if(resultCode == RESULT_OK ){
                    mPosition = 0;
                    mPageIndex = 0;
                    mIsLastItem = false;
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mHiddenShowView.setVisibility(android.view.View.VISIBLE);
                    getVoteList();
                }else{

                    if(data != null ){
                        Bundle bundle = data.getExtras();
                        if(bundle != null ){
                            boolean isSendAsk = bundle.getBoolean(AskActivity.EXTRA_DATA_NEED_UPDATE, false);
                            if(isSendAsk){//刷新界面
                                mPosition = 0;
                                mPageIndex = 0;
                                mIsLastItem = false;
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                mHiddenShowView.setVisibility(android.view.View.VISIBLE);
                                getVoteList();
                            }
                        }
                    }
                }

                break;
            // Request code 2: RESULT_OK removes the adapter's item and refreshes; any other result
            // calls updateItemData.
            case 2:

                if (resultCode == RESULT_OK) {
                    mListViewAdapter.deleteItem();
                    mListViewAdapter.notifyDataSetChanged();
                } else {
                    mListViewAdapter.updateItemData();
                }
                break;
            default:
                break;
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
    /**
     * distanceY is the previous minus the current Y, so a positive value means the finger moved
     * up; e.g. two successive steps of +5 first set isUp and then hide the area.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // The 2-pixel threshold ignores jitter in both directions.
        if(distanceY > 2){
            if (isUp ==false){
                isUp = true;
            } else {
                hideFilterBar();
            }

        } else if (distanceY < -2){
            if (isUp== true){
                isUp = false;
            } else{
                showFilterBar();
            }


        }

        // A near-still step marks the following fling to be ignored.
        if (Math.abs(distanceY) < 2){
            ignoreFling = true;
        }

        // Each gesture callback here returns false, none of them claiming the event.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A fling right after a sub-2-pixel step is skipped once; otherwise positive velocityY
        // (finger moving down) shows the area and negative hides it.
        if (ignoreFling){
            ignoreFling = false;
        } else if(velocityY > 0){
            //向下滑动
           showFilterBar();
        } else if (velocityY < 0) {
            //向上滑动
            hideFilterBar();
        }

        return false;
    }

    /**
     * show筛选区域
     */
    private void showFilterBar() {
        // Skips the animation when the area is already visible so it is not replayed.
        if(mHiddenShowView.getVisibility()!=View.VISIBLE){
            mAppShowAction.setDuration(500);
            mHiddenShowView.startAnimation(mAppShowAction);
            mHiddenShowView.setVisibility(android.view.View.VISIBLE);
        }
    }

    /**
     * hide筛选区域
     */
    private void hideFilterBar() {
        // Hiding is blocked while mCanHideBar is false, so a short list keeps its filter area;
        // INVISIBLE keeps the area's layout space.
        if(mCanHideBar){
            if(mHiddenShowView.getVisibility()!=View.INVISIBLE){
                mAppHiddenAction.setDuration(500);
                mHiddenShowView.startAnimation(mAppHiddenAction);
                mHiddenShowView.setVisibility(android.view.View.INVISIBLE);
            }
        }
    }


    /**
     * Order matters: onItemClick sends position plus one as the server index, so the third hot
     * entry goes out as 3; the "no" entries sit last and are matched by text instead.
     */
    private void initBarData(){
        //item1.所有分类不用添加，再根据返回值添加
        mHotList.add(getString(R.string.activity_ask_hot_vote));
        mHotList.add(getString(R.string.activity_ask_hot_comment));
        mHotList.add(getString(R.string.activity_ask_hot_follow));
        mHotList.add(getString(R.string.activity_ask_hot_watch));
        mHotList.add(getString(R.string.activity_ask_hot_no));


        mSortList.add(getString(R.string.activity_ask_sort_newest));
        mSortList.add(getString(R.string.activity_ask_sort_oldest));
        mSortList.add(getString(R.string.activity_ask_sort_random));
        mSortList.add(getString(R.string.activity_ask_sort_no));
    }

    /**
     * 将菜单栏中的文字归到默认的未选中状态
     */
    private void cleanAskFilterBar(){
        // Resets icons, colours and arrows only; the item labels set in onItemClick are kept.
        mAskBarView.setIcon1Resource(R.drawable.category);
        mAskBarView.setIcon2Resource(R.drawable.like);
        mAskBarView.setIcon3Resource(R.drawable.sort);
        mAskBarView.setText1FontColor(getResources().getColor(R.color.gray9));
        mAskBarView.setText2FontColor(getResources().getColor(R.color.gray9));
        mAskBarView.setText3FontColor(getResources().getColor(R.color.gray9));
        mAskBarView.setArrow1Resource(R.drawable.arrow_down);
        mAskBarView.setArrow2Resource(R.drawable.arrow_down);
        mAskBarView.setArrow3Resource(R.drawable.arrow_down);
    }

    /**
     * 获取分类数据，回调后设置筛选条件监听器
     */
    private void getVoteCategoryList(){
        AppService.getInstance().getAsksCategoryListAsync(1,
                new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>(){
                    @Override
                    public void onComplete(ApiDataResult<List<AskCategory>> data) {

                        // Both success and error add an "all" entry with id -1 and then attach the
                        // bar listeners, so the category popup has at least one entry either way.
                        AskCategory category =  new AskCategory();
                        category.id = -1;
                        category.name = getString(R.string.activity_ask_catetory_all);
                        mCategoryList.add(category);
                        // Server categories follow the "all" entry when the result carries them.
                        if (data != null  && data.data != null ) {
                            mCategoryList.addAll(data.data);
                        }
                        setAskBarListener();
                        super.onComplete(data);
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        AskCategory category =  new AskCategory();
                        category.id = -1;
                        category.name = getString(R.string.activity_ask_catetory_all);
                        mCategoryList.add(category);
                        setAskBarListener();
                        super.onError(error);
                    }
                });
    }

    private void getVoteList() {
        // Sends the current page, page size and the three filter indexes, where -1 means that
        // filter is unset.
        AppService.getInstance().getAsksListAsync(mPageIndex, mPageSize, 0, 0,mCategoryIndex,mHotIndex,mSortIndex,
                new AsyncCallbackWrapper<ApiDataResult<VoteList>>() {
                    @Override
                    public void onComplete(ApiDataResult<VoteList> data) {
                        // A nonzero resultCode shows the server message, rolls the page back so
                        // the same page is requested on the next pull-up, and closes the refresh
                        // indicator.
                        if (data.resultCode != 0) {
                            Toast.makeText(AskActivity.this, data.resultMsg, Toast.LENGTH_SHORT).show();
                            if (mPageIndex > 0) {
                                mPageIndex--;
                            }
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        } else {
                            if (data.data != null && data.data.votes != null) {
                                // The last page is detected when a page is non-empty but short
                                // (e.g. 7 of 10 rows), or empty while rows are already shown; the
                                // filter area is then pinned visible.
                                if ((data.data.votes.size() != 0 && data.data.votes.size() < mPageSize) ||// 第mPageIndex页加载但没满mPageSize条
                                        (data.data.votes.size() == 0 && mVotes.size() != 0)) {//新增加的
                                    //到最后一页时，定住筛选区域
                                    mIsLastItem = true;
                                    if(mHiddenShowView.getVisibility()!=View.VISIBLE){
                                        mAppShowAction.setDuration(500);
                                        mHiddenShowView.startAnimation(mAppShowAction);
                                        mHiddenShowView.setVisibility(android.view.View.VISIBLE);
                                    }

                                }
                                // Page 0 replaces the data and rebinds the adapter; later pages
                                // append and raise the adapter maximum to (mPageIndex + 1) *
                                // mPageSize, e.g. page 2 gives 30.
                                if (mPageIndex == 0) {//传递新数据 ， 新数据
                                    mPosition = 0;
                                    mVotes = data.data.votes;
                                    mListViewAdapter.setData(mVotes);
                                    mListViewAdapter.setMax(mPageSize);
                                    mPullToRefreshListView.setAdapter(mListViewAdapter);
                                } else {
                                    mListViewAdapter.appendData(data.data.votes);// 追加数据
                                    mListViewAdapter.setMax((mPageIndex + 1) * mPageSize);
                                    if (mIsLastItem) {
                                        mListViewAdapter.shouldCheck(true);
                                    }
                                }
                                // The adapter refresh and the delayed refresh completion go
                                // through UIHandler, after the data has been set.
                                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);// 发送ListView数据给Adapter
                                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                                super.onComplete(data);
                            } else {
                                // A successful result without a vote list still closes the refresh
                                // indicator.
                                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                            }
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        // Same rollback as a nonzero result code, so a failed pull-up does not
                        // skip a page.
                        if (mPageIndex > 0) {
                            mPageIndex--;
                        }
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        super.onError(error);
                    }
                });
    }


    /**
     * Handles two of the message codes on the main thread; messages with other codes fall through
     * to the default case.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    // With rows present the list is notified and, after a pull-up, jumps to
                    // mPosition; with none the empty adapter is shown instead.
                    if (mListViewAdapter.getCount() > 0) {
                        mListViewAdapter.notifyDataSetChanged();
                        //上拉加载更多后定位到新加载的数据
                        if (mListViewScrollState) {
                            ((ListView)mPullToRefreshListView.getRefreshableView()).setSelection(mPosition);
                        }
                    } else {
                        mPullToRefreshListView.setAdapter(mEmptyAdapter);
                    }
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    // Ends the pull-to-refresh state; this message arrives 300 ms after the
                    // request outcome.
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }
}
