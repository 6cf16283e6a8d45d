/*
 * Runs a search screen for questions and votes: it shows hot words fetched from AppService until a
 * search starts, then pages results into a pull-to-refresh list with matched keywords coloured in
 * each title. A search starts from the keyboard's search action or a touch on a hot word; research
 * resets the paging state and getSearchList requests the current page. Further pages are asked for
 * by onLastItemVisible, which the list and a custom scroll listener both call near the end. The
 * network callbacks change the adapter's rows and then post messages to UIHandler, which refreshes
 * the list, ends the refresh indicator and shows the end footer. mKeywords, mPageIndex,
 * mTotalPageCount and mIsOnLastItemLoad are shared by all these steps, and every touch on the
 * window decides whether the search input keeps focus and the keyboard.
 */
package com.ixrorex.shouxiner.activity;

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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.AskSearchItem;
import com.ixrorex.shouxiner.module.ask.model.Search;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.WarpLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the list's last-item listener, and its own scroll listener also calls onLastItemVisible
 * early, so that method may run many times per scroll and relies on mIsOnLastItemLoad to send one
 * request at a time.
 */
public class AskSearchActivity extends ActivityBase implements PullToRefreshBase.OnLastItemVisibleListener {
    public static final String LOG_TAG = "AskSearchActivity";
    /**
     * start launches this screen with REQUEST_CODE, and result rows open detail screens with
     * REQUEST_CODE_ITEM; onActivityResult here only passes both on to the superclass.
     */
    protected static final int REQUEST_CODE = 1;
    protected static final int REQUEST_CODE_ITEM = 2;
    /**
     * Intent extra key under which start stores the initial keywords.
     */
    protected static final String KEYWORDS = "keywords";
    /**
     * What UIHandler does for each code: notify the adapter, end the refresh indicator, or show
     * the end footer and then end the indicator.
     */
    protected static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    protected static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
    protected static final int HANDLER_MESSAGE_UPDATE_LASTDATA = 2;

    protected UIHandler mUIHandler;

    /**
     * Scratch buffer reused for each bounds test: left x and top y as filled by
     * getLocationInWindow, then bottom y and right x computed from the view's height and width.
     */
    private int[] searchInputPos = new int[]{0, 0, 0, 0};
    private InputMethodManager mIMM = null;

    protected LinearLayout mMainLaytout;
    protected TitleView mTitleView;

    protected TextView mViewSearchInputHolder;
    protected EditText mViewSearchInput;
    protected TextView mViewSearchInputClearBtn;
    protected LinearLayout mHotwordsLayout;
    protected WarpLinearLayout mHotWordsView;
    protected TextView mHotWordsRefresh;
    protected ListView mViewSearchHistory;
    protected PullToRefreshListView mPullToRefreshListView;
    protected SearchListViewAdapter mSearchListViewAdapter;
    /**
     * Current search text: replaced by the intent extra in onCreate, by research and by a touched
     * hot word, and reset to empty by clear; getSearchList sends nothing while it is empty.
     */
    protected String mKeywords = "";
    protected View mFooterView;
    protected View mEmptyView;
    /**
     * Zero-based index of the page last requested; onLastItemVisible advances it before a
     * load-more, and restorePaging steps it back if that request fails.
     */
    protected int mPageIndex;
    protected int mPageSize;
    /**
     * Number of pages, computed only when page 0 arrives; zero until then, and reset to zero by
     * research.
     */
    protected int mTotalPageCount;
    /**
     * Adapter row count when a next page was requested; reset to zero by research and by each
     * first page.
     */
    protected int mPosition;
    /**
     * Set only by onLastItemVisible, so while it is set any request in flight is a load-more;
     * cleared by research, by restorePaging and by any page that returns results.
     */
    protected boolean mIsOnLastItemLoad;
    protected boolean mListViewScrollState;

    /**
     * Title colours resolved once in onCreate and applied by makeHighlight to every bound row.
     */
    protected int searchResultDefault;
    protected int searchResultHighlight;

    /**
     * The caller gets a result back under REQUEST_CODE; the keywords travel as the KEYWORDS extra.
     */
    public static void start(Activity mActivity, String keywords) {
        Intent intent = new Intent(mActivity, AskSearchActivity.class);

        intent.putExtra(KEYWORDS, keywords);

        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The keywords are only stored here and no search is sent for them. The colours must be
     * resolved before any row is bound. initView must run before getHotWordsList, which writes to
     * mHotWordsRefresh and mHotWordsView. The soft keyboard is forced open as the screen appears.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mKeywords = getIntent().getStringExtra(KEYWORDS);

        mUIHandler = new UIHandler();
        mIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mIMM != null) {
            mIMM.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }

        searchResultDefault = getResources().getColor(R.color.srs_text);
        searchResultHighlight = getResources().getColor(R.color.orange_text_bg4);

        initData();
        initView();
        setListener();
        setTitle();

        getHotWordsList();
    }

    /**
     * Page size is fixed at 10, and paging starts at page 0 with no known page count.
     */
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

    /**
     * The bundle is handed to the superclass only when it is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLastItemVisible() {
        // Only one page load runs at a time. The flag is cleared when a page with results
        // arrives, when a page fails (restorePaging), or by research().
        if (mIsOnLastItemLoad) {
            return;
        }

        // Returning before the flag is set means the next scroll event tries again once the
        // network is back.
        if (DeviceHelper.networkConnected() == false) {
            return;
        }

        mIsOnLastItemLoad = true;
        // If the page loaded last is the last known page, the end footer is shown and no request
        // is sent. The flag stays set, so later scroll events return early until a new search.
        if (mPageIndex >= mTotalPageCount - 1) {
            showFooterView(true);

        } else {
            mListViewScrollState = true;

            // The index moves forward before the request, so getSearchList sends the next page
            // number.
            if (mSearchListViewAdapter != null) {
                mPageIndex++;
                mPosition = mSearchListViewAdapter.getCount();
            }
            // The end footer is taken off while a further page may still arrive.
            showFooterView(false);
            getSearchList();
        }

    }

    /**
     * The empty view and the footer are inflated without a parent. The list shows the empty view
     * by itself, while the footer is added only through showFooterView. changeView(false) runs
     * while the adapter is still empty, so the screen opens on the hot words with the list hidden.
     */
    private void initView() {
        mMainLaytout = (LinearLayout) findViewById(R.id.activity_search_layout);
        mTitleView = (TitleView) findViewById(R.id.mTitleBar);
        mHotWordsView = (WarpLinearLayout) findViewById(R.id.hotwords_container);
        mHotwordsLayout = (LinearLayout) findViewById(R.id.hotwords_layout);
        mHotWordsRefresh = (TextView) findViewById(R.id.hotwords_refresh);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        mEmptyView = layoutInflater.inflate(R.layout.view_search_empty, null);

        mViewSearchInputHolder = (TextView) findViewById(R.id.search_icon);
        mViewSearchInput = (EditText) findViewById(R.id.search_editText);
        mViewSearchInputClearBtn = (TextView) findViewById(R.id.search_clear);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_listview);
        // The adapter keeps this list and changes it in place through setData, appendData and
        // clearData.
        mSearchListViewAdapter = new SearchListViewAdapter(this, new ArrayList<AskSearchItem>());
        mPullToRefreshListView.setAdapter(mSearchListViewAdapter);
        // In MANUAL_REFRESH_ONLY mode the user can't pull to refresh; the indicator appears only
        // through setRefreshing calls in getSearchList.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        mPullToRefreshListView.setEmptyView(mEmptyView);
        mFooterView = layoutInflater.inflate(R.layout.view_last_item, null);

        focusSearchInput(true);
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
                // Fires when the list scrolls and is within max(2, visible/3) rows of its end:
                // with 9 rows visible out of 20 the margin is 3, so a first visible row of 9 gives
                // 9+9+3 = 21 > 20. The first test keeps a list that fits on screen from loading
                // more.
                if ((totalItemCount > visibleItemCount)
                        && (firstVisibleItem + visibleItemCount
                        + Math.max(2, visibleItemCount / 3) > totalItemCount)) {
                    onLastItemVisible();
                }
            }
        });

        // Only the IME search action is handled. Empty text is consumed but ignored, and other
        // actions return false so their default handling goes on.
        mViewSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                String search = mViewSearchInput.getText().toString();

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!search.isEmpty()) {
                        research(search);
                    }

                    handled = true;
                }

                return handled;
            }
        });

        // The clear button colour is updated in all three callbacks, so it follows every edit.
        mViewSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearBtn();

                String search = mViewSearchInput.getText().toString();
                // Only when both the typed text and the current search are empty does the screen
                // try to return to the hot words; changeView(false) still keeps results showing if
                // the adapter has rows.
                if (search.isEmpty() && mKeywords != null && mKeywords.isEmpty()) {
                    changeView(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setClearBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
                setClearBtn();
            }
        });


        // Fetches the hot words again; getHotWordsList blocks this button until the request ends.
        mHotWordsRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHotWordsList();
            }
        });

    }

    /**
     * Normal dispatch runs first and its result is returned unchanged. Each finger-down then
     * focuses the input if it falls on the input or on the clear button, and otherwise drops focus
     * and hides the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean re = super.dispatchTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Log.i(LOG_TAG, "dispatchTouchEvent: " + re + " touched");

            boolean should = isShouldShowIMM(ev);
            focusSearchInput(should);
        }

        return re;
    }

    /**
     * Tests the touch against the input first and then the clear button, using strict comparisons
     * so the edges don't count. For example, an input at (40, 100) sized 600 x 80 spans x 40–640
     * and y 100–180, so a touch at (300, 150) returns true.
     */
    public boolean isShouldShowIMM(MotionEvent event) {
        if (mViewSearchInput != null) {
            mViewSearchInput.getLocationInWindow(searchInputPos);

            searchInputPos[2] = searchInputPos[1] + mViewSearchInput.getHeight();
            searchInputPos[3] = searchInputPos[0] + mViewSearchInput.getWidth();
            if (event.getX() > searchInputPos[0] && event.getX() < searchInputPos[3]) {
                if (event.getY() > searchInputPos[1] && event.getY() < searchInputPos[2]) {
                    return true;
                }
            }
        }


        // The clear button's rectangle also counts as the input, so touching it doesn't drop
        // focus.
        if (mViewSearchInputClearBtn != null) {
            mViewSearchInputClearBtn.getLocationInWindow(searchInputPos);

            searchInputPos[2] = searchInputPos[1] + mViewSearchInputClearBtn.getHeight();
            searchInputPos[3] = searchInputPos[0] + mViewSearchInputClearBtn.getWidth();
            if (event.getX() > searchInputPos[0] && event.getX() < searchInputPos[3]) {
                if (event.getY() > searchInputPos[1] && event.getY() < searchInputPos[2]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The left button finishes the screen; the right button resets the search only when the input
     * holds text.
     */
    private void setTitle() {

        mTitleView.setLeftButtonAsFinish(AskSearchActivity.this);
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewSearchInput != null && !mViewSearchInput.getText().toString().isEmpty()) {
                    clear();
                }
            }
        });

        setClearBtn();
    }

    /**
     * The clear button is gray while the input is empty and uses the normal text colour otherwise.
     */
    private void setClearBtn() {
        if (mTitleView != null && mViewSearchInput != null) {
            String search = mViewSearchInput.getText().toString();
            if (search.isEmpty()) {
                mViewSearchInputClearBtn.setTextColor(getResources().getColor(R.color.gray2));
            } else {
                mViewSearchInputClearBtn.setTextColor(getResources().getColor(R.color.srs_text));
            }
        }
    }

    /**
     * The old results stay in the adapter but the list is hidden and the hot words come back,
     * whatever the adapter holds.
     */
    protected void clear() {
        mKeywords = "";
        mViewSearchInput.setText(mKeywords);

        focusSearchInput(true);

        mPullToRefreshListView.setVisibility(View.GONE);
        mHotwordsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any view in this window supplies the same token, so the list's token closes the keyboard
     * opened for the input.
     */
    protected void hideKeyboard() {
        if (mIMM != null) {
            mIMM.hideSoftInputFromWindow(mPullToRefreshListView.getWindowToken(), 0);
        }
    }

    /**
     * The keyboard is requested 500 ms later through a new Timer on every call. The task runs on
     * that Timer's own thread and finds the service through the input's context.
     */
    private void showKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mViewSearchInput.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(mViewSearchInput, 0);
            }
        }, 500);
    }

    /**
     * Focusing acts only when the input isn't focused yet: it hides the placeholder, makes the
     * input focusable again, takes focus and schedules the keyboard. Unfocusing shows the
     * placeholder only when the text is empty. A focused input also loses the keyboard and focus,
     * and then becomes unfocusable until the next touch on it.
     */
    protected void focusSearchInput(boolean focus) {
        if (focus) {
            if (!mViewSearchInput.isFocused()) {
                mViewSearchInputHolder.setVisibility(View.GONE);
                mViewSearchInput.setVisibility(View.VISIBLE);

                mViewSearchInput.setFocusable(true);
                mViewSearchInput.setFocusableInTouchMode(true);
                mViewSearchInput.requestFocus();
                mViewSearchInput.findFocus();

                showKeyboard();
            }
        } else {
            if (mViewSearchInput.getText().toString().isEmpty()) {
                mViewSearchInputHolder.setVisibility(View.VISIBLE);
            } else {
                mViewSearchInputHolder.setVisibility(View.GONE);
            }

            if (mViewSearchInput.isFocused()) {
                hideKeyboard();
                mViewSearchInput.clearFocus();
                mViewSearchInput.setFocusableInTouchMode(false);
                mViewSearchInput.setFocusable(false);
            }
        }
    }

    /**
     * Searching always switches to the list and drops input focus. The opposite switch happens
     * only while the adapter is empty, so existing results stay on screen.
     */
    protected void changeView(boolean searching) {
        if (searching) {
            focusSearchInput(false);
            mHotwordsLayout.setVisibility(View.GONE);
            mPullToRefreshListView.setVisibility(View.VISIBLE);

        } else if (mSearchListViewAdapter.getCount() == 0) {
            mPullToRefreshListView.setVisibility(View.GONE);
            mHotwordsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The footer is removed before it is added, so repeated calls never leave it on the list
     * twice.
     */
    private void showFooterView(boolean shown) {
        if (shown) {
            mPullToRefreshListView.getRefreshableView().removeFooterView(mFooterView);
            mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
        } else {
            mPullToRefreshListView.getRefreshableView().removeFooterView(mFooterView);
        }
    }

    /**
     * The refresh button is disabled during the request and enabled again on every completion
     * path. A failed result keeps the words already shown; a successful one rebuilds the container
     * from the returned strings.
     */
    protected void getHotWordsList() {
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        mHotWordsRefresh.setClickable(false);

        AppService.getInstance().getAskHotWordsList(new AsyncCallbackWrapper<ApiDataResult<List<String>>>() {
            @Override
            public void onComplete(ApiDataResult<List<String>> result) {
                if (result.resultCode != 0) {
                    mHotWordsRefresh.setClickable(true);
                    super.onComplete(result);
                    return;
                }

                int n = result.data.size();
                mHotWordsView.removeAllViews();

                for (int i = 0; i < n; i++) {
                    View view = layoutInflater.inflate(R.layout.view_hotwords_item, null);
                    TextView textView = (TextView) view.findViewById(R.id.hotwords_text);
                    textView.setText(result.data.get(i));
                    // Each word reacts on finger-down. It sets mKeywords before the input text, so
                    // the text watcher sees a non-empty search, and then starts a new search;
                    // returning true consumes the whole gesture.
                    textView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                mKeywords = ((TextView) v).getText().toString();
                                mViewSearchInput.setText(mKeywords);
                                focusSearchInput(false);

                                research(mKeywords);
                            }

                            return true;
                        }
                    });

                    mHotWordsView.addView(view);
                }

                mHotWordsRefresh.setClickable(true);
                super.onComplete(result);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {

                mHotWordsRefresh.setClickable(true);
                super.onError(error);
            }
        });
    }

    /**
     * All paging state goes back to the first page, and the load-more guard is cleared before the
     * request is sent.
     */
    private void research(String keywords) {
        mKeywords = keywords;
        // The list is emptied and told at once, so no layout before the response meets the old
        // rows.
        mSearchListViewAdapter.clearData(true);

        mPageIndex = 0;
        mPosition = 0;
        mTotalPageCount = 0;
        mIsOnLastItemLoad = false;

        getSearchList();
    }

    /**
     * Shows the refresh indicator, switches to the result list and takes off the end footer before
     * it requests the page at mPageIndex of size mPageSize.
     */
    protected void getSearchList() {
        if (mKeywords.isEmpty()) {
            return;
        }

        mPullToRefreshListView.setRefreshing(true);
        changeView(true);
        showFooterView(false);

        AppService.getInstance().getAskSearchList(mKeywords, mPageIndex, mPageSize, new AsyncCallbackWrapper<ApiDataResult<Search>>() {
            @Override
            public void onComplete(ApiDataResult<Search> result) {

                // A failed result shows the server message, undoes a load-more's page step, and
                // ends the indicator after 300 ms.
                if (result.resultCode != 0) {
                    Toast.makeText(AskSearchActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    restorePaging();
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                    super.onComplete(result);
                    return;
                }

                // A response without data is treated like a failure but shows no message.
                if (result.data == null || result.data.results == null) {
                    restorePaging();
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                    super.onComplete(result);
                    return;
                }

                // Any page with results lets the next end of the list request again.
                mIsOnLastItemLoad = false;

                if (mPageIndex == 0) {
                    // Computed from the first page only: 25 results in pages of 10 give ceil(2.5)
                    // = 3, and 0 results give 0.
                    mTotalPageCount = (int) Math.ceil(result.data.totalCount / (double) mPageSize);
                    mPosition = 0;

                    // The keywords in this first response colour every row, including rows
                    // appended by later pages, because setSearchData is called only here.
                    mSearchListViewAdapter.setData(result.data.results);
                    mSearchListViewAdapter.setSearchData(result.data);

                    // A new search scrolls back to the top.
                    mPullToRefreshListView.getRefreshableView().setSelection(0);
                } else {
                    mSearchListViewAdapter.appendData(result.data.results);
                }


                // setData and appendData don't notify the adapter, so the list is told through the
                // handler.
                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);

                // More pages may follow only when the index is below the page count and the page
                // came back full. With 25 results, page 2 returns 5 rows, so the footer shows at
                // once. With exactly 20 results, page 1 returns 10 rows and no footer is shown;
                // the next end of the list then finds 1 >= 1 and shows it.
                if ((mPageIndex < mTotalPageCount) && (mPageSize <= result.data.results.size()) && (result.data.results.size() != 0)) {

                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                } else {

                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_UPDATE_LASTDATA, 300);
                }

                super.onComplete(result);
            }

            // Errors take the same path as a failed result, but no message is shown.
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {

                restorePaging();
                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                super.onError(error);
            }
        });
    }

    /**
     * A failed load-more is asked for again at the next end of the list: the page index steps
     * back and the guard is cleared. A failed first page leaves both as they are.
     */
    private void restorePaging() {
        // A set guard means the failed request was a load-more whose page index had already been
        // advanced.
        if (mIsOnLastItemLoad) {
            mIsOnLastItemLoad = false;
            if (mPageIndex > 0) {
                mPageIndex--;
            }
        }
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
     * Created in onCreate, so its messages are handled on the thread that created the screen. The
     * result callbacks use it to notify the adapter right away and to end the indicator or show
     * the footer 300 ms later.
     */
    protected class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    mSearchListViewAdapter.notifyDataSetChanged();
                    if (mSearchListViewAdapter.getCount() > 0 && mListViewScrollState) {
                    }
                    break;

                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    mPullToRefreshListView.onRefreshComplete();
                    break;

                case HANDLER_MESSAGE_UPDATE_LASTDATA:
                    showFooterView(true);
                    mPullToRefreshListView.onRefreshComplete();
                    break;

                default:

                    break;
            }

        }
    }

    /**
     * Binds AskSearchItem rows. The row list is kept and changed in place, and searchData supplies
     * the keywords to colour. Until searchData is set, rows are inflated but never bound.
     */
    protected class SearchListViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<AskSearchItem> mDataList;
        private Search searchData = null;
        /**
         * Holds only the holder bound last; getView reassigns it for each row.
         */
        private ViewHolder mViewHolder;

        public SearchListViewAdapter(Context context, List<AskSearchItem> dataLsit) {
            mContext = context;
            mDataList = dataLsit;
        }

        public void setSearchData(Search data) {
            searchData = data;
        }

        /**
         * Only research passes true, so the list drops its old rows at once.
         */
        public void clearData(boolean notify) {
            mDataList.clear();

            if (notify) {
                notifyDataSetChanged();
            }
        }

        /**
         * Neither setData nor appendData notifies the list; the caller must post
         * HANDLER_MESSAGE_UPDATE_ADAPTER afterwards.
         */
        public void setData(List<AskSearchItem> dataList) {
            mDataList.clear();
            mDataList.addAll(dataList);
        }

        public void appendData(List<AskSearchItem> dataList) {
            if (mDataList != null) {
                mDataList.addAll(dataList);
            }
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public AskSearchItem getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        /**
         * A recycled view brings its holder back through the tag. A new view is inflated with its
         * holder stored as the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_ask_search_item, null);

                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            AskSearchItem dataModel = getItem(position);

            if (dataModel != null && searchData != null) {
                mViewHolder.setData(dataModel, searchData.keywords);
            }

            return convertView;
        }
    }

    /**
     * Inner class, so it can start detail screens and read the screen's colours and strings. The
     * click listener is set once per inflated row and reads mData only at click time, so a
     * recycled row opens the item it shows at that moment.
     */
    private class ViewHolder {
        private LinearLayout mItemTextView;
        private TextView mTitleTextView;
        private TextView mFollowTextView;
        private TextView mAnswerTextView;

        private AskSearchItem mData;


        public ViewHolder(View convertView) {
            mItemTextView = (LinearLayout) convertView.findViewById(R.id.ask_search_item);
            mTitleTextView = (TextView) convertView.findViewById(R.id.ask_search_title);
            mFollowTextView = (TextView) convertView.findViewById(R.id.ask_follow_count);
            mAnswerTextView = (TextView) convertView.findViewById(R.id.ask_answer_count);

            mItemTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click that follows the previous one too quickly is ignored.
                    if (DeviceHelper.isFastDoubleClick()) {
                        return;
                    }

                    if (mData != null) {
                        Intent intent = null;

                        // Only the types "ask" and "vote" open a detail screen, each with its id
                        // and a comment flag of false; any other type does nothing.
                        switch (mData.type) {
                            case "ask":
                                intent = new Intent(AskSearchActivity.this, AskQuestionDetailsActivity.class);
                                intent.putExtra("EXTRA_DATA_QUESTIONID", mData.id);
                                intent.putExtra("EXTRA_DATA_COMMENT", false);

                                startActivityForResult(intent, REQUEST_CODE_ITEM);
                                break;

                            case "vote":
                                intent = new Intent(AskSearchActivity.this, VoteDetailsActivity.class);
                                intent.putExtra("EXTRA_DATA_VOTEID", mData.id);
                                intent.putExtra("EXTRA_DATA_COMMENT", false);

                                startActivityForResult(intent, REQUEST_CODE_ITEM);
                                break;
                        }

                    }
                }
            });
        }


        /**
         * Stores the item for the click listener, colours the keywords in the title and formats
         * both counts into string resources.
         */
        public void setData(AskSearchItem data, List<String> keywords) {
            mData = data;

            mTitleTextView.setText(makeHighlight(data.title, keywords));

            mFollowTextView.setText(getString(R.string.ask_follow_count, String.valueOf(data.followCount)));
            mAnswerTextView.setText(getString(R.string.ask_answer_count, String.valueOf(data.answerCount)));
        }

        /**
         * The whole title first gets the default colour, then each match of each keyword gets a
         * highlight span over it. The search for a keyword resumes after each match, so its
         * matches never overlap: with title "abcab" and key "ab", spans cover 0–2 and 3–5.
         */
        private Spannable makeHighlight(String s, List<String> keys) {
            Spannable ss = new SpannableString(s);
            ForegroundColorSpan defColor = new ForegroundColorSpan(searchResultDefault);
            ss.setSpan(defColor, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            for (int i = 0; i < keys.size(); i++) {
                String k = keys.get(i);
                int pos = 0;

                while (true) {
                    pos = s.indexOf(k, pos);
                    if (pos < 0) {
                        break;
                    }

                    int len = k.length();
                    ForegroundColorSpan highColor = new ForegroundColorSpan(searchResultHighlight);
                    ss.setSpan(highColor, pos, pos + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pos += len;
                }
            }
            return ss;
        }
    }

}
