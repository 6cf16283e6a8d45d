/*
 * Shows a paged, pull-to-refresh list of questions filtered by a category id and a sort type,
 * under a toolbar of three sort buttons that slides up out of view as the list moves forward and
 * back down as it moves back. onCreateView binds views, installs listeners and creates the
 * animator sets, then starts a refresh and requests the category list. Refreshes from either end
 * go through getQuestionList, whose callback fills the adapter and posts messages to UIHandler;
 * the handler sets the pull mode and footer and closes the refresh indicator. Paging, category and
 * sort state is shared between these callbacks, the toolbar clicks and the category popup.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.module.ask.activity.AskTopicActivity;
import com.ixrorex.shouxiner.module.ask.activity.SendAnswerActivity;
import com.ixrorex.shouxiner.module.ask.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.view.AskListItemPopupWindowView;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RippleView;
import com.ixrorex.shouxiner.view.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：question topic
 */
public class QuestionTopicFragment extends FragmentBase implements GestureDetector.OnGestureListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Argument key under which newInstance stores the category id that onCreateView reads back.
     */
    private final static String CATEGORYID = "CATEGORYID";
    /**
     * Message codes handled by UIHandler: update the list mode and footer, or end the refresh
     * indicator.
     */
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;

    @BindView(R.id.qatopic_toolbar_sort_text_1)
    TextView mToolbarSortText1;

    @BindView(R.id.qatopic_titleview)
    TitleView mTitleView;

    @BindView(R.id.qatopic_toolbar_sort_1)
    RippleView mToolbarSort1;

    @BindView(R.id.qatopic_toolbar_sort_text_2)
    TextView mToolbarSortText2;

    @BindView(R.id.qatopic_toolbar_icon_down_2)
    IcomoonTextView mQatopicToolbarIconDown2;

    @BindView(R.id.qatopic_toolbar_sort_2)
    RippleView mToolbarSort2;

    @BindView(R.id.qatopic_toolbar_sort_text_3)
    TextView mToolbarSortText3;

    @BindView(R.id.qatopic_toolbar_sort_3)
    RippleView mToolbarSort3;

    @BindView(R.id.qatopic_toolbar_icon_up_1)
    IcomoonTextView mQatopicToolbarIconUp1;

    @BindView(R.id.qatopic_toolbar_icon_down_1)
    IcomoonTextView mQatopicToolbarIconDown1;

    @BindView(R.id.qatopic_toolbar_icon_down_3)
    IcomoonTextView mQatopicToolbarIconDown3;

    private GestureDetector mGestureDetector;
    private PullToRefreshListView mPullToRefreshListView;
    private RelativeLayout mHiddenShowView;
    private QuestionItemAdapter mListViewAdapter = null;
    private EmptyAdapter mEmptyAdapter = null;
    private View mFooterView = null;

    /**
     * Zero-based page requested next; reset to 0 on pull-down, incremented on pull-up, and stepped
     * back when a later page fails or comes back empty.
     */
    private int mPageIndex = 0;
    private int mPageSize = 10;

    private boolean mListViewScrollState = false;
    private int mPosition = 0;
    /**
     * Page count from the last non-empty response, compared with mPageIndex to detect the last
     * page.
     */
    private long mTotalPageCount = 0;
    private boolean mIsOnLastItemLoad = false;

    private Activity mActivity = null;
    private UIHandler mUIHandler = new UIHandler(this);

    private AnimatorSet mAppShowAction;
    private AnimatorSet mAppHiddenAction;
    AskListItemPopupWindowView mListItem1Window = null;
    private List<AskCategory> mCategoryList = new ArrayList<>();
    private OnMenuItemClick mCategoryItemClick = new OnMenuItemClick();
    private OnMenuDismiss mCategoryDismiss = new OnMenuDismiss();
    /**
     * -1 selects all categories and matches the synthetic first entry that the category callbacks
     * put at index 0 of mCategoryList.
     */
    private int mCategoryId = -1;
    /**
     * Records the last scroll direction, so the toolbar only moves on the second consecutive
     * scroll step in the same direction.
     */
    private boolean isUp = false;
    /**
     * Set by a very slow scroll step so that the next fling is ignored once.
     */
    private boolean ignoreFling = false;
    /**
     * Sort type sent with every list request; 3 matches the third button and the second button
     * sets 2, while the first button leaves it unchanged.
     */
    private int mSortType = 3;
    private boolean mExpanded = false;//标记排序框展开状态

    /**
     * Must be set through setCanFinish before onCreateView runs for the title's left button to
     * finish the activity.
     */
    private boolean canFinish = false;
    private MediaPlayerUtil.PlayReceiver playReceiver;

    /**
     * 创建questiontopic，传入categoryid
     *
     * @param CategoryId
     */
    public static QuestionTopicFragment newInstance(int CategoryId) {
        // onCreateView reads the category id from these arguments, so the fragment expects to be
        // created through this method.
        QuestionTopicFragment fragment = new QuestionTopicFragment();
        Bundle args = new Bundle();
        args.putInt(CATEGORYID, CategoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the gesture detector, adapters, popup and window dimming; initView creates the
        // popup only when this is set.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Views are bound before initView and setListener, and setListener must run before
        // refreshList, because the first refresh calls showFilterBar, which needs the animator
        // sets created there.
        ButterKnife.bind(this, rootView);
        initView(rootView);
        setListener();

        // Read before the category list is requested; that callback passes it to changeCategory,
        // which applies it only if the id is -1 or appears in the loaded list.
        mCategoryId = getArguments().getInt(CATEGORYID);

        mTitleView.setTitle(R.string.activity_ask_all_title);

        if (canFinish) {
            mTitleView.setLeftButtonAsFinish(getActivity());
        }

        mGestureDetector = new GestureDetector(mActivity, this);
        mListViewAdapter = new QuestionItemAdapter(mActivity);
        mEmptyAdapter = new EmptyAdapter(mActivity, 2);
        mTitleView.setListView(mPullToRefreshListView.getRefreshableView());
        // Starts the first load of page 0 through a pull-from-start refresh.
        refreshList();
        // The category callback calls changeCategory with change set to true, which starts a
        // second refresh once the categories are known.
        getQuestionCategoryList();
        //广播receiver
        startReceiver();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sends the same action that playReceiver is registered for in startReceiver.
        stopPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playReceiver != null) {
            // Pairs with the registration in startReceiver; nulling the field lets a later call
            // skip unregistering.
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
            playReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity reference is dropped only when the host is an AskTopicActivity.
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
        // Request codes: 0 bumps the forward count, 200 and 300 (the latter only when the extra
        // flag is set) show the toolbar and reload, and 2 deletes the item on OK or -100 and
        // otherwise refreshes its data.
        if (isAdded()) {
            switch (requestCode) {
                case 0:
                    if (resultCode == Activity.RESULT_OK) {
                        mListViewAdapter.incrForwardCount();
                        mListViewAdapter.notifyDataSetChanged();
                    }
                    break;
                case 200:
                    if (resultCode == Activity.RESULT_OK) {
                        mHiddenShowView.setVisibility(View.VISIBLE);
                        refreshList();// 刷新列表
                    }
                    break;
                case 2:
                    if (resultCode == Activity.RESULT_OK || resultCode == -100) {
                        mListViewAdapter.deleteItem();
                        // 删除问题回退
                        mListViewAdapter.notifyDataSetChanged();
                    } else {
                        mListViewAdapter.updateItemData();
                    }
                    break;
                case 300:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null && extras.getBoolean("EXTRA_DATA_NEED_UPDATE_QUESTION", false)) {
                            mHiddenShowView.setVisibility(View.VISIBLE);
                            refreshList();// 刷新列表
                        }

                    }
                    break;

            }
            // Checked for every request code after the switch, so an answer result can also
            // refresh the item.
            if (SendAnswerActivity.checkNeedFlushResult(requestCode, resultCode)) {
                mListViewAdapter.updateItemData();
            }
        }
    }

    public void setCanFinish() {
        this.canFinish = true;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting the paging state makes getQuestionList ask for page 0, which replaces the
        // adapter's data instead of appending.
        mPageIndex = 0;
        mPosition = 0;
        mTotalPageCount = 0;
        mIsOnLastItemLoad = false;
        mFooterView.setVisibility(View.GONE);

        showFilterBar();
        getQuestionList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When offline no request is made, but the refresh indicator is still closed after 300 ms
        // so the pull-up does not stay open.
        if (!DeviceHelper.networkConnected()) {
            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
            return;
        }
        if (null != mListViewAdapter && mListViewAdapter != null) {
            // The page advances before the request; the callback steps it back on an error or an
            // empty page.
            mPageIndex++;
        }
        getQuestionList();
    }

    /**
     * Holds only a weak reference, so delayed messages do not keep a destroyed fragment alive, and
     * messages that arrive after the list view is gone are dropped.
     */
    private static class UIHandler extends Handler {
        WeakReference<QuestionTopicFragment> mFragment;

        UIHandler(QuestionTopicFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            QuestionTopicFragment fragment = mFragment.get();
            if (fragment == null || fragment.mPullToRefreshListView == null)
                return;
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    if (fragment.mListViewAdapter.getCount() > 0) {
                        fragment.mListViewAdapter.notifyDataSetChanged();
                        // Page indexes are zero-based, so with totalPageCount 3 the last page is
                        // reached at mPageIndex 2. At that point the end-of-list footer is shown
                        // and only pulling from the start stays enabled.
                        if ((fragment.mTotalPageCount - 1 == fragment.mPageIndex)) {
                            fragment.mFooterView.setVisibility(View.VISIBLE);
                            fragment.mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            fragment.mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    } else {
                        // With no rows, the empty adapter replaces the question adapter and only
                        // pulling from the end stays enabled; the next page-0 load puts the
                        // question adapter back.
                        fragment.mPullToRefreshListView.setAdapter(fragment.mEmptyAdapter);
                        fragment.mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    // Closes the refresh indicator; getQuestionList posts this 300 ms after a
                    // load.
                    fragment.mPullToRefreshListView.onRefreshComplete();
                    break;
            }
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
        // distanceY above 2 is a move forward through the list and below -2 a move back. For
        // example, steps of 5 then 5 first set isUp and then hide the bar; steps of -5 then -5
        // after that clear isUp and then show it.
        if (distanceY > 2) { //upScroll
            if (!isUp) {
                isUp = true;
            } else {
                hideFilterBar();
            }
        } else if (distanceY < -2) { //downScroll
            if (isUp) {
                isUp = false;
            } else {
                showFilterBar();
            }
        }

        // A step under 2 px in either direction means the drag ended slowly, so the following
        // fling is skipped.
        if (Math.abs(distanceY) < 2) {
            ignoreFling = true;
        }

        return false;
    }

    private void showFilterBar() {
        // Cancelling the hide first stops the two animations fighting over translationY.
        if (mAppHiddenAction.isRunning()) {
            mAppHiddenAction.cancel();
        }
        if (!mAppShowAction.isRunning()) {
            List<Animator> animators = new ArrayList<>();
            // Animates from the current translation back to 0 over 400 ms, so a hide that was
            // cancelled halfway returns smoothly from where it stopped.
            ObjectAnimator toolTotationYShow = ObjectAnimator.ofFloat(mHiddenShowView, "translationY", mHiddenShowView.getTranslationY(), 0f);
            animators.add(toolTotationYShow);
            mAppShowAction.setDuration(400);
            mAppShowAction.playTogether(animators);
            mAppShowAction.start();
        }

    }

    private void hideFilterBar() {
        if (mAppShowAction.isRunning()) {
            mAppShowAction.cancel();
        }

        if (!mAppHiddenAction.isRunning()) {
            // The target is minus the view's height, which moves the bar fully above its own top;
            // a height of 0 before layout gives no movement.
            ObjectAnimator toolTotationYHidden = ObjectAnimator.ofFloat(mHiddenShowView, "translationY", mHiddenShowView.getTranslationY(), -mHiddenShowView.getHeight());
            List<Animator> animators = new ArrayList<>();
            animators.add(toolTotationYHidden);
            mAppHiddenAction.setDuration(400);
            mAppHiddenAction.playTogether(animators);
            mAppHiddenAction.start();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Positive vertical velocity shows the bar and negative velocity hides it; zero changes
        // nothing.
        if (ignoreFling) {
            ignoreFling = false;
            return false;
        }
        if (velocityY > 0) {
            showFilterBar();
        } else if (velocityY < 0) {
            hideFilterBar();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    private void initView(View rootView) {
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.qatopic_listView);
        mHiddenShowView = (RelativeLayout) rootView.findViewById(R.id.qatopic_toolbar_layout);
        // Without an attached activity the popup is not created, and the first sort button then
        // only refreshes.
        if (mActivity != null) {
            mListItem1Window = new AskListItemPopupWindowView(mActivity);
        }
        addHeaderView();
        addFooterView();
    }

    private void addHeaderView() {
    }

    private void setListener() {
        mPullToRefreshListView.setOnRefreshListener(this);
        ListView curListView = mPullToRefreshListView.getRefreshableView();
        curListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture callbacks here return false, so the list still gets these touches
                // for its own scrolling.
                return mGestureDetector.onTouchEvent(event);
            }
        });
        //listView顶部留空
        curListView.setClipToPadding(false);
        // The extra 51 dp keeps the first row clear of the toolbar, and because clipToPadding is
        // false, rows still draw in that area when scrolled.
        curListView.setPadding(
                curListView.getPaddingLeft(),
                curListView.getPaddingTop() + UnitUtil.dip2px(51),
                curListView.getPaddingRight(),
                curListView.getPaddingBottom());
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastposition = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the top of the list, when the first child's top is 0 or there is no child,
                // the bar is shown.
                View firstView = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                    showFilterBar();
                }
                // lastposition holds the previous first visible row; moving from row 3 to 4 hides
                // the bar, moving from 4 to 3 shows it, and staying on one row does neither.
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

        // Both sets must exist before any scroll or refresh calls showFilterBar or hideFilterBar.
        mAppShowAction = new AnimatorSet();
        mAppHiddenAction = new AnimatorSet();
    }

    private void refreshList() {
        // The mode is set to pull from start before setRefreshing, so the refresh runs from the
        // top and reaches onPullDownToRefresh.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setRefreshing();
    }

    private void addFooterView() {
        // The footer starts hidden; UIHandler shows it on the last page, and a pull-down hides it
        // again.
        mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
        mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * 切换标签
     */
    public void changeCategory(int categoryId, boolean change) {
        // Updates the label and selection first, then reloads only when change is true.
        changeCategory(categoryId);
        if (change) {
            refreshList();
        }
    }

    public void changeCategory(int categoryId) {
        // -1 is always accepted. Any other id is applied only when it is found in mCategoryList,
        // searching from the end; an unknown id leaves the label and mCategoryId unchanged. Either
        // way, the first button is marked selected.
        if (categoryId == -1) {
            mToolbarSortText1.setText(getResources().getString(R.string.activity_ask_catetory_all));
            mCategoryId = categoryId;
        } else if (isAdded()) {
            for (int i = mCategoryList.size() - 1; i >= 0; i--) {
                AskCategory category = mCategoryList.get(i);
                if (category.id == categoryId) {
                    mToolbarSortText1.setText(category.name);
                    mCategoryId = categoryId;
                    break;
                }
            }
        }
        setToolbarSelected(1);
    }

    private void getQuestionCategoryList() {
        AppService.getInstance().getAsksCategoryListAsync(1, new com.ixrorex.shouxiner.api.AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
            @Override
            public void onComplete(ApiDataResult<List<AskCategory>> result) {
                // Rebuilds the list as the synthetic all entry (id -1) followed by the server's
                // categories, so that popup index 0 means all.
                mCategoryList.clear();
                if (isAdded()) {
                    AskCategory category = new AskCategory();
                    category.id = -1;
                    category.name = getResources().getString(R.string.activity_ask_catetory_all);

                    mCategoryList.add(category);
                }
                if (result != null && result.data != null) {
                    mCategoryList.addAll(result.data);
                }
                if (isAdded()) {
                    // Reapplies the current id against the fresh list and reloads.
                    changeCategory(mCategoryId, true);
                }

                super.onComplete(result);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo ei) {
                // On error the list holds only the all entry, and the category falls back to -1
                // before reloading.
                mCategoryList.clear();
                if (isAdded()) {
                    AskCategory category = new AskCategory();
                    category.id = -1;
                    category.name = getResources().getString(R.string.activity_ask_catetory_all);
                    mCategoryList.add(category);
                }
                if (isAdded()) {
                    changeCategory(-1, true);
                }

                super.onError(ei);
            }
        });
    }


    private void getQuestionList() {
        // Requests page mPageIndex with 10 rows, using the current category and sort type.
        AskService.getInstance().getTopicQuestionListAsync(mPageIndex, mPageSize, mCategoryId, mSortType, new AsyncCallbackWrapper<ApiDataResult<List<Question>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Question>> result) {
                if (isAdded()) {
                    if (result.resultCode != 0) {
                        Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
                        // A non-zero result code undoes the page increment so the next pull-up
                        // asks for the same page again.
                        if (mPageIndex > 0) {
                            mPageIndex--;
                        }
                        return;
                    }
                    // A missing or empty later page keeps the current rows and adapter; an empty
                    // first page clears them.
                    if (result.data != null && result.data.size() != 0) {
                        mTotalPageCount = result.totalPageCount;
                        mIsOnLastItemLoad = false;
                        // Page 0 replaces the data and reattaches the question adapter in case the
                        // empty adapter was showing; later pages append.
                        if (0 == mPageIndex) {
                            mPosition = 0;
                            mListViewAdapter.setData(result.data);
                            mPullToRefreshListView.setAdapter(mListViewAdapter);
                        } else {
                            mListViewAdapter.appendData(result.data);
                        }
                        mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        super.onComplete(result);
                    } else if (0 == mPageIndex) {
                        // An empty first page clears the rows, so UIHandler sees a count of 0 and
                        // switches to the empty adapter.
                        mListViewAdapter.setData(new ArrayList<Question>());
                        mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                    } else {
                        // An empty later page keeps the rows but steps the page back, so the next
                        // pull-up retries the same page.
                        mPageIndex--;
                    }

                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo ei) {
                if (mPageIndex > 0) {
                    mPageIndex--;
                }
                super.onError(ei);
            }

            @Override
            public void onFinal() {
                // Posts the finish message 300 ms later, so the refresh indicator also closes on
                // error paths.
                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                super.onFinal();
            }
        });
    }

    @OnClick(R.id.qatopic_toolbar_sort_1)
    //课程表，科目
    public void onMToolbarSort1Clicked() {
        // The first button reloads, dims the window to 0.95 alpha and opens the category popup
        // anchored at the button; OnMenuDismiss restores full alpha.
        setToolbarSelected(1);
        refreshList();

        if (mActivity != null && mListItem1Window != null) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = 0.95f;
            mActivity.getWindow().setAttributes(lp);
            mListItem1Window.showTitleWindow(mToolbarSort1, mCategoryItemClick, mCategoryDismiss, mCategoryList);
        }

    }

    @OnClick(R.id.qatopic_toolbar_sort_2)
    //最新回答
    public void onMToolbarSort2Clicked() {
        setToolbarSelected(2);
        // The sort type is stored before refreshList, so the reload requests the newly selected
        // order.
        mSortType = 2;
        refreshList();
    }

    @OnClick(R.id.qatopic_toolbar_sort_3)
    //高效解决
    public void onMToolbarSort3Clicked() {
        setToolbarSelected(3);
        mSortType = 3;
        refreshList();
    }

    private void setToolbarSelected(int position) {
        mQatopicToolbarIconUp1.setSelected(position == 1);
        mQatopicToolbarIconDown1.setSelected(position == 1);

        // Tapping the first button while expanded collapses it; every other call expands it. For
        // example, first tap gives true (up icon visible), a second tap gives false, and a dismiss
        // resets it to false.
        mExpanded = (position == 1 && mExpanded ? false : true);

        ViewUtil.setVisibility(mQatopicToolbarIconUp1, mExpanded);
        ViewUtil.setVisibility(mQatopicToolbarIconDown1, !mExpanded);

        mQatopicToolbarIconDown2.setSelected(position == 2);
        mQatopicToolbarIconDown3.setSelected(position == 3);

        mToolbarSortText1.setSelected(position == 1);
        mToolbarSortText2.setSelected(position == 2);
        mToolbarSortText3.setSelected(position == 3);
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_question_topic;
    }


    /**
     * Index 0 is the synthetic all entry; other indexes are used directly as positions in
     * mCategoryList, so the popup must list mCategoryList in the same order.
     */
    class OnMenuItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            if (!isAdded()) {
                return;
            }
            if (index == 0) {
                mCategoryId = -1;
            } else {
                mCategoryId = mCategoryList.get(index).id;
            }
            changeCategory(mCategoryId);
            refreshList();
        }
    }

    class OnMenuDismiss implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Resets mExpanded so the next tap on the first button expands it again, and undoes
            // the dimming set in onMToolbarSort1Clicked.
            mExpanded = false;

            if (mActivity != null) {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        }
    }

    private void startReceiver() {
        // Registered on the local broadcast instance for the same action that stopPlayer sends in
        // onStop.
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, filter);
    }

    private void stopPlayer() {
        Intent stopIntent = new Intent();
        stopIntent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(stopIntent);
    }

}
