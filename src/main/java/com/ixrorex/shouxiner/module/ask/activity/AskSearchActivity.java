/*
 * Runs the question search screen, which has a search box, a panel of hot words and recent
 * searches, and a paged result list that replaces that panel once a search starts. A search starts
 * from the keyboard's search action, a hot-word chip or a history row. research resets paging and
 * records the keyword, and getSearchList then asks AppService for one page at a time. Scrolling
 * near the end of the list calls onLastItemVisible, which advances mPageIndex and loads the next
 * page, while mIsOnLastItemLoad blocks a second load-more until the pending one finishes. Network
 * callbacks pass list refreshes, the end-of-results footer and the not-found panel to UIHandler as
 * messages. Touches are watched at the window level to move focus and the keyboard onto or off the
 * search box.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.module.ask.model.AskSearchItem;
import com.ixrorex.shouxiner.module.ask.model.Search;
import com.ixrorex.shouxiner.module.ask.model.SearchHistory;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.PagerSlidingTabStrip;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.WarpListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AskSearchActivity extends ActivityBase implements PullToRefreshBase.OnLastItemVisibleListener {

    public static final String LOG_TAG = "AskSearchActivity";
    protected static final String KEYWORDS = "keywords";
    /**
     * Message codes for UIHandler: refresh the list, end the refresh indicator, show the
     * end-of-results footer and then end the refresh, or show the not-found panel.
     */
    protected static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    protected static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
    protected static final int HANDLER_MESSAGE_UPDATE_LASTDATA = 2;
    protected static final int HANDLER_MESSAGE_NOTFOUND = 3;
    /**
     * start opens the screen under REQUEST_CODE, and REQUEST_CODE_ITEM is used when a result row
     * opens a detail screen. onActivityResult only passes both on to the superclass.
     */
    protected static final int REQUEST_CODE = 1;
    protected static final int REQUEST_CODE_ITEM = 2;
    @BindView(R.id.search_tab)
    PagerSlidingTabStrip mSearchTab;
    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mViewSearchHistory;
    protected SearchListViewAdapter mSearchListViewAdapter;
    protected SearchHistoryAdapter mSearchHistoryAdapter;
    protected View mFooterView;
    /**
     * Zero-based index of the page most recently requested. research sets it back to 0, and
     * restorePaging steps it back after a failed load-more.
     */
    protected int mPageIndex;
    protected int mPageSize;
    protected int mPosition;
    /**
     * Number of result pages, computed from the first page's totalCount. It stays 0 until that
     * page arrives.
     */
    protected int mTotalPageCount;
    protected TitleView mTitleView;
    protected EditText mViewSearchInput;
    protected TextView mViewSearchInputClearBtn;
    protected View mViewSearchHistoryLayout;
    protected View mViewSearchNotFound;
    protected TextView mViewSearchInputHolder;
    protected View mEmptyView;
    protected int searchResultDefault;
    protected int searchResultHighlight;
    protected boolean mListViewScrollState;
    protected UIHandler mUIHandler;
    protected RelativeLayout mMainLaytout;
    protected WarpListView mHotWordsView;
    protected RelativeLayout mHotwordsLayout;
    /**
     * True while a load-more started by onLastItemVisible is pending, so later end-of-list
     * callbacks return early.
     */
    protected boolean mIsOnLastItemLoad;
    /**
     * Current search text. getSearchList sends no request while it is empty.
     */
    protected String mKeywords;
    /**
     * Scratch rectangle for isShouldShowIMM, refilled for each view it checks, in the order left
     * x, top y, bottom y, right x.
     */
    private int[] searchInputPos = new int[]{0, 0, 0, 0};
    private InputMethodManager mIMM = null;

    public AskSearchActivity() {
        mKeywords = "";
    }

    /**
     * 启动Activity
     *
     * @param activity
     */
    public static void start(Activity activity, String keywords) {
        // The keyword goes in the KEYWORDS extra, which onCreate reads back into mKeywords.
        Intent intent = new Intent(activity, AskSearchActivity.class);
        intent.putExtra(KEYWORDS, keywords);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        mKeywords = getIntent().getStringExtra(KEYWORDS);
        // Created on the UI thread, so every message the network callbacks send is handled there.
        mUIHandler = new UIHandler();
        mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (mIMM != null) {
            mIMM.toggleSoftInput(0, 2);
        }
        searchResultDefault = getResources().getColor(R.color.srs_text);
        searchResultHighlight = getResources().getColor(R.color.orange_text_bg4);

        // initData runs first to zero the paging state. initView must run before setListener,
        // setTitle and the two loads, because they use the views it looks up and the adapters it
        // creates.
        initData();
        initView();
        setListener();
        setTitle();
        // 获取热词
        getHotWordsList();
        // 获取历史搜索
        getSearchHistory();
    }

    private void initData() {
        mPageIndex = 0;
        mPageSize = 10;
        mListViewScrollState = false;
        mPosition = 0;
        mTotalPageCount = 0;
        mIsOnLastItemLoad = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass call is skipped when no bundle is supplied.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the next result page when the list nears its end; it is called by the pull-to-refresh
     * callback and by onScroll. While mTotalPageCount is still 0, the test 0 >= -1 holds, so
     * before the first page arrives this only shows the footer. The flag it sets is cleared when
     * that page's response comes back.
     */
    @Override
    public void onLastItemVisible() {
        if (mIsOnLastItemLoad) {
            // 如果正在加载,返回
            return;
        }
        if (!DeviceHelper.networkConnected()) {
            // 加载时没有网络,返回
            return;
        }
        // In the no-more-pages branch nothing clears this, so paging stays blocked until
        // research() resets it. A failed page clears it in restorePaging.
        mIsOnLastItemLoad = true;
        // mPageIndex is zero-based and names the page loaded last, so at mTotalPageCount - 1 every
        // page has been requested.
        if (mPageIndex >= mTotalPageCount - 1) {
            // 如果已是放到底的情况,显示最后条目
            showFooterView(true);
        } else {
            // mPosition keeps the row count from before the new page is appended. Example: 23
            // results at 10 per page give 3 pages, so from page 0 this moves to page 1 with
            // mPosition 10.
            mListViewScrollState = true;
            if (mSearchListViewAdapter != null) {
                mPageIndex++;
                mPosition = mSearchListViewAdapter.getCount();
            }
            // The footer is taken off while the next page loads, and UIHandler puts it back once
            // the last page has arrived.
            showFooterView(false);
            /*
             * 加载数据
             */
            getSearchList();
        }
    }

    /**
     * Looks up the views, attaches both adapters, and starts in the hot-words state with the
     * search box focused.
     */
    private void initView() {
        mMainLaytout = (RelativeLayout) findViewById(R.id.activity_search_layout);
        mTitleView = (TitleView) findViewById(R.id.mTitleBar);
        mHotWordsView = (WarpListView) findViewById(R.id.hotwords_container);
        mHotwordsLayout = (RelativeLayout) findViewById(R.id.hotwords_layout);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        mEmptyView = layoutInflater.inflate(R.layout.view_search_empty, null);
        mViewSearchInputHolder = (TextView) findViewById(R.id.search_icon);
        mViewSearchInput = (EditText) findViewById(R.id.search_editText);
        mViewSearchInputClearBtn = (TextView) findViewById(R.id.search_clear);
        mViewSearchNotFound = findViewById(R.id.search_nofound_layout);
        mViewSearchHistory = (ListView) findViewById(R.id.search_history);
        mViewSearchHistoryLayout = findViewById(R.id.search_history_layout);
        // Search History Adapter
        mSearchHistoryAdapter = new SearchHistoryAdapter(this);
        mViewSearchHistory.setAdapter(mSearchHistoryAdapter);
        // Search Listview
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_listview);
        // The adapter keeps this list instance as its own store, so clearData, setData and
        // appendData all change it in place.
        mSearchListViewAdapter = new SearchListViewAdapter(this, new ArrayList<>());
        mPullToRefreshListView.setAdapter(mSearchListViewAdapter);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        // mEmptyView becomes the list's empty view but starts invisible, so it does not show
        // before any search.
        mPullToRefreshListView.setEmptyView(mEmptyView);
        mEmptyView.setVisibility(View.INVISIBLE);
        // The footer is inflated once here and is attached only by showFooterView.
        mFooterView = layoutInflater.inflate(R.layout.view_last_item, null);
        mViewSearchNotFound.setVisibility(View.GONE);
        // 设置搜索框
        focusSearchInput(true);
        // 切换视图
        changeView(false);
    }

    private void setListener() {
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /*
                 * 接近列表末尾时加载下一页
                 */
                if (totalItemCount > visibleItemCount) {
                    // Triggers a load once fewer than max(2, visible/3) rows remain below the
                    // screen. Example: with 9 of 30 rows visible the margin is 3, so first row 19
                    // (19+9+3=31 > 30) triggers and first row 18 (sum 30) does not. A list that
                    // fits on one screen never triggers.
                    if (firstVisibleItem + visibleItemCount + Math.max(2, (visibleItemCount) / 3) > totalItemCount) {
                        onLastItemVisible();
                    }
                }
            }
        });
        // 搜索框按键事件
        mViewSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyId, KeyEvent event) {
                String keyword = mViewSearchInput.getText().toString();
                // Only the search action is consumed. With an empty box the action is swallowed
                // without a search, and other actions return false so their default handling runs.
                if (keyId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!keyword.isEmpty()) {
                        // The tab strip becomes visible only when a real search starts.
                        ViewUtil.showView(mSearchTab);
                        research(keyword);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // 搜索框焦点变化事件
        mViewSearchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the box has focus the list has no empty view, so the empty-results
                // placeholder cannot appear during typing. UIHandler attaches it again when a
                // response leaves the list empty.
                if (hasFocus) {
                    mPullToRefreshListView.setEmptyView(null);
                }
            }
        });
        // change text listener
        mViewSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // change clear button color
                setClearBtn();
                // Clearing the box returns to hot words only while mKeywords is an empty, non-null
                // string, as clear leaves it. changeView(false) still keeps the results when the
                // list has rows.
                if (mViewSearchInput.getText().toString().isEmpty()) {
                    if (mKeywords != null && mKeywords.isEmpty()) {
                        changeView(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // change clear button color
                setClearBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // change clear button color
                setClearBtn();
            }
        });

        mViewSearchNotFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the not-found panel opens SendQuestionActivity.
                SendQuestionActivity.start(AskSearchActivity.this);
            }
        });
    }

    /**
     * Every press is first dispatched as usual and then moves focus. A press on the search box or
     * its clear button focuses the box and raises the keyboard; any other press unfocuses it and
     * hides the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // click down
            Log.i(LOG_TAG, "dispatchTouchEvent: " + ret + " touched");
            focusSearchInput(isShouldShowIMM(ev));
        }
        return ret;
    }

    /**
     * Tests whether the touch falls strictly inside the search box or the clear button, using each
     * view's window position and size. Example: a box at (40, 100) sized 600 by 80 fills
     * searchInputPos with 40, 100, 180, 640, so a press at (50, 150) counts and a press exactly on
     * an edge does not.
     */
    public boolean isShouldShowIMM(MotionEvent ev) {
        if (mViewSearchInput != null) {
            mViewSearchInput.getLocationInWindow(searchInputPos);
            searchInputPos[2] = searchInputPos[1] + mViewSearchInput.getHeight();
            searchInputPos[3] = searchInputPos[0] + mViewSearchInput.getWidth();
            if (ev.getX() > searchInputPos[0] && ev.getX() < searchInputPos[3]
                    && ev.getY() > searchInputPos[1] && ev.getY() < searchInputPos[2]) {
                return true;
            }
        }
        if (mViewSearchInputClearBtn != null) {
            mViewSearchInputClearBtn.getLocationInWindow(searchInputPos);
            searchInputPos[2] = searchInputPos[1] + mViewSearchInputClearBtn.getHeight();
            searchInputPos[3] = searchInputPos[0] + mViewSearchInputClearBtn.getWidth();
            if (ev.getX() > searchInputPos[0] && ev.getX() < searchInputPos[3]
                    && ev.getY() > searchInputPos[1] && ev.getY() < searchInputPos[2]) {
                return true;
            }
        }
        return false;
    }

    private void setTitle() {
        // left button
        mTitleView.setLeftButtonAsFinish(this);
        // The right title button clears the search only when there is text to clear.
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewSearchInput != null) {
                    if (!mViewSearchInput.getText().toString().isEmpty()) {
                        // clear input param
                        clear();
                    }
                }
            }
        });
        setClearBtn();
    }

    /**
     * Grays the clear button when the box is empty and uses the normal text color otherwise. The
     * text watcher calls this before, during and after every edit.
     */
    private void setClearBtn() {
        if (mTitleView != null && mViewSearchInput != null) {
            if (mViewSearchInput.getText().toString().isEmpty()) {
                mViewSearchInputClearBtn.setTextColor(getResources().getColor(R.color.gray2));
            } else {
                mViewSearchInputClearBtn.setTextColor(getResources().getColor(R.color.srs_text));
            }
        }
    }

    /**
     * Returns to the starting state: empty keyword and box, keyboard up, hot words shown and
     * history reloaded. The result rows stay in the adapter; only the list is hidden.
     */
    protected void clear() {
        mKeywords = "";
        mViewSearchInput.setText(mKeywords);
        focusSearchInput(true);
        mPullToRefreshListView.setVisibility(View.GONE);
        mHotwordsLayout.setVisibility(View.VISIBLE);
        getSearchHistory();
    }

    protected void hideKeyboard() {
        if (mIMM != null) {
            mIMM.hideSoftInputFromWindow(mPullToRefreshListView.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        // Asks for the keyboard 500 ms later from a Timer thread, and each call creates its own
        // Timer.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mViewSearchInput.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mViewSearchInput, 0);
            }
        }, 500);
    }

    /**
     * focus search input box or not
     */
    protected void focusSearchInput(boolean isFocus) {
        if (isFocus) {
            // Returning when the box is already focused keeps repeated presses on it from
            // scheduling the keyboard request again.
            if (mViewSearchInput.isFocused()) {
                // same with now status
                return;
            }
            // The holder icon and the edit box swap, so the icon is hidden while the box is being
            // edited.
            mViewSearchInputHolder.setVisibility(View.GONE);
            mViewSearchInput.setVisibility(View.VISIBLE);
            mViewSearchInput.setFocusable(true);
            mViewSearchInput.setFocusableInTouchMode(true);
            mViewSearchInput.requestFocus();
            mViewSearchInput.findFocus();
            showKeyboard();
        } else {
            // The holder's visibility follows the text before the focus check, so it stays correct
            // even when the box is already unfocused.
            if (mViewSearchInput.getText().toString().isEmpty()) {
                mViewSearchInputHolder.setVisibility(View.VISIBLE);
            } else {
                mViewSearchInputHolder.setVisibility(View.GONE);
            }
            if (!mViewSearchInput.isFocused()) {
                // same with now status
                return;
            }
            hideKeyboard();
            mViewSearchInput.clearFocus();
            // The box is made non-focusable so a touch cannot focus it on its own. Focus returns
            // only through the true branch, which makes it focusable again.
            mViewSearchInput.setFocusableInTouchMode(false);
            mViewSearchInput.setFocusable(false);
        }
    }

    /**
     * switch between the result list and the hot words view
     */
    protected void changeView(boolean isSearch) {
        if (isSearch) {
            // show result list
            focusSearchInput(false);
            mHotwordsLayout.setVisibility(View.GONE);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
        } else {
            // show hot words only when there is no result
            if (mSearchListViewAdapter.getCount() == 0) {
                mPullToRefreshListView.setVisibility(View.GONE);
                mHotwordsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showFooterView(boolean isshow) {
        // Removing before adding keeps the footer attached at most once. Removing it when it is
        // not attached has no effect.
        if (isshow) {
            mPullToRefreshListView.getRefreshableView().removeFooterView(mFooterView);
            mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
        } else {
            mPullToRefreshListView.getRefreshableView().removeFooterView(mFooterView);
        }
    }

    /**
     * 查找热词
     */
    protected void getHotWordsList() {
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        ViewUtil.showView(mHotWordsView);
        // Each successful response rebuilds the whole chip panel. A nonzero resultCode goes
        // straight to the wrapper and leaves the current chips in place.
        AppService.getInstance().getAskHotWordsList(new AsyncCallbackWrapper<ApiDataResult<List<String>>>() {
            @Override
            public void onComplete(final ApiDataResult<List<String>> apiDataResult) {
                if (apiDataResult.resultCode != 0) {
                    super.onComplete(apiDataResult);
                    return;
                }
                final int count = apiDataResult.data.size();
                mHotWordsView.removeAllViews();
                for (int index = 0; index < count; index++) {
                    View convertView = layoutInflater.inflate(R.layout.view_hotwords_item, null);
                    TextView itemTextView = (TextView) convertView.findViewById(R.id.hotwords_text);
                    itemTextView.setText(apiDataResult.data.get(index));
                    itemTextView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // A press on a chip puts its text in the box, unfocuses the box and
                            // searches at once. Returning true consumes the touch, so no click
                            // follows.
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                // send research
                                mKeywords = ((TextView) view).getText().toString();
                                mViewSearchInput.setText(mKeywords);
                                focusSearchInput(false);
                                research(mKeywords);
                            }
                            return true;
                        }
                    });
                    mHotWordsView.addView(convertView);
                }
                // add refresh btn
                addRefreshBtn();
                super.onComplete(apiDataResult);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo info) {
                super.onError(info);
            }
        });
    }

    /**
     * Appends a chip that fetches the hot words again. That fetch clears the panel before adding a
     * new refresh chip, so each successful load leaves exactly one.
     */
    private void addRefreshBtn() {
        View refreshView = LayoutInflater.from(this).inflate(R.layout.view_hotwords_item, null);
        TextView itemTextView = (TextView) refreshView.findViewById(R.id.hotwords_text);
        itemTextView.setText(R.string.search_hotwords_refresh);
        itemTextView.setBackgroundResource(R.drawable.btn_circleline_orange_radiuslarge);
        itemTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    getHotWordsList();
                }
                return true;
            }
        });
        mHotWordsView.addView(refreshView);
    }

    /**
     * research
     */
    private void research(String keywords) {
        // Starts a new search from page 0. The old rows and paging state are dropped before the
        // first page is requested, and the keyword is queued for saving to history without waiting
        // for the search result.
        mKeywords = keywords;
        // Cleared and notified at once, so no layout before the response meets the old rows.
        mSearchListViewAdapter.clearData(true);
        mPageIndex = 0;
        mPosition = 0;
        mTotalPageCount = 0;
        mIsOnLastItemLoad = false;
        // save to history
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null) {
            SearchHistory item = new SearchHistory();
            item.type = SearchHistory.Type.ASK;
            item.text = keywords;
            userDbService.saveSearchHistoryAsync(item, null);
        }
        // search
        getSearchList();
    }

    /**
     * 查找
     */
    protected void getSearchList() {
        // Returns at once for an empty keyword, so paging cannot start before a search.
        if (mKeywords.isEmpty()) {
            return;
        }

        // From the third page on, the not-found panel is also shown before the request goes out.
        if (mPageIndex >= 2) {
            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_NOTFOUND);
        }
        // The refresh indicator, the switch to the result list and the hidden footer are all set
        // before the request, and every completion path ends the refresh through UIHandler.
        mPullToRefreshListView.setRefreshing(true);
        changeView(true);
        showFooterView(false);
        AppService.getInstance().getAskSearchList(mKeywords, mPageIndex, mPageSize, new AsyncCallbackWrapper<ApiDataResult<Search>>() {
            @Override
            public void onComplete(ApiDataResult<Search> apiDataResult) {
                // A nonzero resultCode is shown as a toast, and paging is rolled back so the same
                // page can be requested again.
                if (apiDataResult.resultCode != 0) {
                    Toast.makeText(AskSearchActivity.this, apiDataResult.resultMsg, Toast.LENGTH_SHORT).show();
                    restorePaging();
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                    super.onComplete(apiDataResult);
                    return;
                }
                if (apiDataResult.data == null || apiDataResult.data.results == null) {
                    restorePaging();
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                    super.onComplete(apiDataResult);
                    return;
                }
                // Cleared when a usable page arrives. Errors and empty data clear it in
                // restorePaging, so the next end of the list asks for the page again.
                mIsOnLastItemLoad = false;
                if (mPageIndex == 0) {
                    // The page count comes from the first page only. Example: totalCount 23 with
                    // mPageSize 10 gives ceil(2.3) = 3 pages, indexes 0 to 2. The first page
                    // replaces the rows and the highlight keywords and scrolls to the top; later
                    // pages only append.
                    mTotalPageCount = (int) (Math.ceil(apiDataResult.data.totalCount / (double) mPageSize));
                    mPosition = 0;
                    mSearchListViewAdapter.setData(apiDataResult.data.results);
                    mSearchListViewAdapter.setSearchData(apiDataResult.data);
                    mPullToRefreshListView.getRefreshableView().setSelection(0);
                } else {
                    mSearchListViewAdapter.appendData(apiDataResult.data.results);
                }
                // The list refresh is queued at once and the refresh end 300 ms later, so
                // UIHandler notifies the adapter before the indicator stops.
                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                // The page counts as the last one when the index reaches the page count, when the
                // page is short, or when it is empty. Example: with 23 results, page 2 returns 3
                // rows, and since 10 > 3, LASTDATA is sent and the footer shows.
                if (mPageIndex >= mTotalPageCount ||
                        mPageSize > apiDataResult.data.results.size() || apiDataResult.data.results.size() == 0) {
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_UPDATE_LASTDATA, 300);
                } else {
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                }
                super.onComplete(apiDataResult);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo info) {
                restorePaging();
                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                super.onError(info);
            }
        });
    }

    /**
     * A failed load-more is asked for again at the next end of the list: the page index steps
     * back and the guard is cleared. A failed first page leaves both as they are.
     */
    private void restorePaging() {
        // Only a pending load-more is undone. Example: page 2 fails, so mPageIndex goes back to 1,
        // and the next end-of-list moves it to 2 again. Page 0 is never stepped below 0.
        if (mIsOnLastItemLoad) {
            mIsOnLastItemLoad = false;
            if (mPageIndex > 0) {
                mPageIndex--;
            }
        }
    }

    /**
     * 查找历史
     */
    protected void getSearchHistory() {
        // Loads the current user's ASK-type history. The history panel shows only when that list
        // is non-empty.
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        userDbService.getSearchHistoryListAsync(SearchHistory.Type.ASK, new AsyncCallbackWrapper<List<SearchHistory>>() {
            @Override
            public void onComplete(List<SearchHistory> searchHistories) {
                if (searchHistories != null && searchHistories.size() != 0) {
                    ViewUtil.showView(mViewSearchHistoryLayout);
                } else {
                    ViewUtil.hideView(mViewSearchHistoryLayout);
                }
                // A null list keeps the adapter's old rows but still refreshes the view, while an
                // error clears them.
                if (searchHistories != null) {
                    mSearchHistoryAdapter.setData(searchHistories);
                }
                mSearchHistoryAdapter.notifyDataSetChanged();
                super.onComplete(searchHistories);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo info) {
                mSearchHistoryAdapter.clearData(true);
                super.onError(info);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Binds one result row: the highlighted title and the follow and answer counts. Tapping the
     * row opens the matching detail screen.
     */
    private class ViewHolder {
        private TextView mTitleTextView, mFollowTextView, mAnswerTextView;
        private LinearLayout mItemTextView;
        private AskSearchItem mData;

        public ViewHolder(View view) {
            mItemTextView = (LinearLayout) view.findViewById(R.id.ask_search_item);
            mTitleTextView = (TextView) view.findViewById(R.id.ask_search_title);
            mFollowTextView = (TextView) view.findViewById(R.id.ask_follow_count);
            mAnswerTextView = (TextView) view.findViewById(R.id.ask_answer_count);
            mItemTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that follows another too quickly is dropped. Type ask opens question
                    // details, type vote opens vote details, and any other type does nothing.
                    if (DeviceHelper.isFastDoubleClick()) {
                        return;
                    }
                    if (mData != null) {
                        switch (mData.type) {
                            case "ask":
                                Intent intent = new Intent(AskSearchActivity.this, AskQuestionDetailsActivity.class);
                                intent.putExtra("EXTRA_DATA_QUESTIONID", mData.id);
                                intent.putExtra("EXTRA_DATA_COMMENT", false);
                                AskSearchActivity.this.startActivityForResult(intent, REQUEST_CODE_ITEM);
                                break;
                            case "vote":
                                Intent intentVote = new Intent(AskSearchActivity.this, VoteDetailsActivity.class);
                                intentVote.putExtra("EXTRA_DATA_VOTEID", mData.id);
                                intentVote.putExtra("EXTRA_DATA_COMMENT", false);
                                AskSearchActivity.this.startActivityForResult(intentVote, REQUEST_CODE_ITEM);
                                break;
                        }
                    }
                }
            });
        }

        /**
         * keywords is the list from the first page's Search data, which the adapter keeps.
         */
        public void setData(AskSearchItem item, List<String> keywords) {
            mData = item;
            mTitleTextView.setText(makeHighlight(item.title, keywords));
            mFollowTextView.setText(getString(R.string.ask_follow_count, String.valueOf(item.followCount)));
            mAnswerTextView.setText(getString(R.string.ask_answer_count, String.valueOf(item.answerCount)));
        }

        /**
         * Colors the whole title with the default color, then every match of each key with the
         * highlight color. Matching is case-sensitive, and each key's search resumes after its
         * previous match. Example: "abcab" with key "ab" gets highlights at 0 to 2 and 3 to 5.
         */
        private Spannable makeHighlight(String source, List<String> keys) {
            Spannable spText = new SpannableString(source);
            spText.setSpan(new ForegroundColorSpan(searchResultDefault), 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // highlight
            for (int i = 0; i < keys.size(); i++) {
                int start = 0;
                int end = 0;
                String key = keys.get(i);
                while (true) {
                    start = source.indexOf(key, end);
                    if (start >= 0) {
                        end = start + key.length();
                        spText.setSpan(new ForegroundColorSpan(searchResultHighlight), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        break;
                    }
                }
            }
            return spText;
        }
    }

    /**
     * Lists saved searches. Tapping a row searches it again, and the remove button asks for
     * confirmation in a dialog.
     */
    public class SearchHistoryAdapter extends BaseAdapter {

        private List<SearchHistory> mDataList = new ArrayList<>();
        private Context mContext;
        private ViewHolder mViewHolder;

        public SearchHistoryAdapter(Context context) {
            this.mContext = context;
        }

        public void clearData(boolean isNotify) {
            mDataList.clear();
            if (isNotify) {
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces the rows without notifying; getSearchHistory calls notifyDataSetChanged
         * afterwards.
         */
        public void setData(List<SearchHistory> list) {
            mDataList.clear();
            mDataList.addAll(list);
        }

        public void appendData(List<SearchHistory> list) {
            if (mDataList != null) {
                mDataList.addAll(list);
            }
        }

        @Override
        public int getCount() {
            if (mDataList != null) {
                return mDataList.size();
            } else {
                return 0;
            }
        }

        @Override
        public SearchHistory getItem(int position) {
            if (mDataList != null) {
                return mDataList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_search_history_item, null);
                // A holder is made once per inflated row and reused through the view's tag, and
                // setData rebinds it to the row's current item.
                mViewHolder = new ViewHolder(convertView, position);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final SearchHistory item = getItem(position);
            if (item != null) {
                mViewHolder.setData(item);
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView mItemTextView;
            private IcomoonTextView mRemoveBtn;
            private SearchHistory mData;

            public ViewHolder(View view, final int position) {
                mItemTextView = (TextView) view.findViewById(R.id.search_history_text);
                mRemoveBtn = (IcomoonTextView) view.findViewById(R.id.search_history_remove);

                mRemoveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DeviceHelper.isFastDoubleClick()) {
                            return;
                        }
                        List<String> btnStrings = new ArrayList<>();
                        btnStrings.add(mContext.getString(R.string.alert_dialog_ok));
                        // The dialog has a single option, at index 0, which confirms the removal.
                        SelectDialog dialog = new SelectDialog((Activity) mContext,
                                R.style.transparentFrameWindowStyle, new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                                switch (index) {
                                    case 0:
                                        // delete the entry this row shows
                                        mDataList.remove(mData);
                                        // The entry is removed from mDataList, the adapter's own
                                        // copy of the rows, and the list is then redrawn.
                                        notifyDataSetChanged();
                                        break;
                                }
                            }
                        }, btnStrings);
                        dialog.show();
                    }
                });
                mItemTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyword is the row's displayed text. research also queues another
                        // history save for it.
                        String keywords = mItemTextView.getText().toString();
                        // send research
                        research(keywords);
                    }
                });
            }

            public void setData(SearchHistory data) {
                mData = data;
                mItemTextView.setText(data.text);
            }
        }
    }

    /**
     * Holds the search result rows. A row binds only after setSearchData has supplied the keywords
     * used for highlighting.
     */
    protected class SearchListViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<AskSearchItem> mDataList;
        private ViewHolder mViewHolder;
        private Search searchData = null;

        public SearchListViewAdapter(Context context, List<AskSearchItem> list) {
            this.mContext = context;
            this.mDataList = list;
        }

        public void setSearchData(Search data) {
            searchData = data;
        }

        public void clearData(boolean isNotify) {
            mDataList.clear();
            if (isNotify) {
                notifyDataSetChanged();
            }
        }

        /**
         * setData and appendData do not notify; getSearchList posts HANDLER_MESSAGE_UPDATE_ADAPTER
         * for that.
         */
        public void setData(List<AskSearchItem> list) {
            mDataList.clear();
            mDataList.addAll(list);
        }

        public void appendData(List<AskSearchItem> list) {
            if (mDataList != null) {
                mDataList.addAll(list);
            }
        }

        @Override
        public int getCount() {
            if (mDataList != null) {
                return mDataList.size();
            } else {
                return 0;
            }
        }

        @Override
        public AskSearchItem getItem(int position) {
            if (mDataList != null) {
                return mDataList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_ask_search_item, null);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final AskSearchItem item = getItem(position);
            // Until the first page sets searchData, each row view is returned without binding.
            if (item != null && searchData != null) {
                mViewHolder.setData(item, searchData.keywords);
            }
            return convertView;
        }
    }

    /**
     * Turns the messages queued by the search callbacks into view changes, in the order they were
     * posted.
     */
    protected class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    mSearchListViewAdapter.notifyDataSetChanged();
                    // When a response leaves no rows, the empty view removed on focus is attached
                    // again.
                    if (mSearchListViewAdapter.getCount() <= 0) {
                        mPullToRefreshListView.setEmptyView(mEmptyView);
                    }
                    break;
                case HANDLER_MESSAGE_UPDATE_LASTDATA:
                    showFooterView(true);
                    // falls through to finish the refresh
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    // 完成网络请求
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case HANDLER_MESSAGE_NOTFOUND:
                    // initView is the only place that sets this panel back to GONE.
                    mViewSearchNotFound.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
