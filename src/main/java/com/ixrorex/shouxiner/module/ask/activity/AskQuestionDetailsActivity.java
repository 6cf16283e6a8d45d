/*
 * Shows one question and its answers. onCreate resolves the question id, binds the views, sets
 * listeners and then requests the question details asynchronously. On success the question is
 * handed to both answer pages, and a UIHandler message runs bindViewQuestion to fill the header.
 * The two answer pages (expert at index 0, normal at index 1) sit in a ViewPager inside a
 * PullToRefreshHeaderView. mFragment always tracks the selected page and receives sort changes
 * from the filter bar and pull-to-refresh. Follow, forward, share and answer results update
 * mQuestion in place and republish it through QuestionBroadCast.updateLocal.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderView;
import com.handmark.pulltorefresh.library.ScrollHelper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.ForwardAskActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.NoVoteDialog;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.model.AskShareInfo;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.module.ask.adapter.TopicItemAdapter;
import com.ixrorex.shouxiner.module.ask.adapter.holder.QuestionAnswerViewHolder;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.broadCast.QuestionBroadCast;
import com.ixrorex.shouxiner.module.ask.fragment.AskDetailExpertFragment;
import com.ixrorex.shouxiner.module.ask.fragment.AskDetailNormalFragment;
import com.ixrorex.shouxiner.module.ask.listenter.QuestionAnswerCallback;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.view.DetailViewPager;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.SoftInputMethodUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.util.ThemeURL;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.FilterBar;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.PagerSlidingTabStrip;
import com.ixrorex.shouxiner.view.ShareDialog;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.UserHeadView;
import com.ixrorex.shouxiner.view.WarpListView;
import com.ixrorex.shouxiner.webview.IWebViewClientCallback;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ScrollHelper.ScrollableContainer lets the header viewer ask for the web view through
 * getScrollableView. QuestionAnswerCallback carries load results (onCompleted, onLoaded, onEmpty),
 * refresh requests and getQuestion between the answer pages and this screen.
 */
public class AskQuestionDetailsActivity extends ActivityBase implements View.OnKeyListener,
        QuestionAnswerCallback, ScrollHelper.ScrollableContainer {

    static public final String TAG = AskQuestionDetailsActivity.class.getCanonicalName();

    /**
     * Key used to read the question id from a CommandArgument. EXTRA_DATA_QUESTIONID is the plain
     * intent-extra key used by start and OnClick.
     */
    public static final String ARG_QUESTIONID = "id";
    public static final String EXTRA_DATA_FROM_CIRCLE = "EXTRA_DATA_FROM_CIRCLE";
    public static final String EXTRA_DATA_QUESTIONID = "EXTRA_DATA_QUESTIONID";
    public static final String EXTRA_DATA_COMMENT = "EXTRA_DATA_COMMENT";

    /**
     * Message codes handled by UIHandler.handleMessage, so callback results are applied on the
     * handler's thread.
     */
    private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
    private static final int HANDLER_MESSAGE_UPDATE_ANSWERS = 1;
    private static final int HANDLER_MESSAGE_FINISH = 2;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;


    /**
     * 全局广播
     */
    public static final String BROADCAST_ACTION_QUESTION_FOLLOW = "com.ixrorex.shouxiner.AskQuestionDetails.follow";
    public static final String BROADCAST_ARG_QUESTION = "question";

    /**
     * Zero means no question id was supplied; onCreate finishes at once in that case.
     */
    private long mLong_Ext_QID = 0;
    private UIHandler mUIHandler = new UIHandler(this);
    private Question mQuestion = null;
    /**
     * Stays -1 when no user is logged in. bindViewFollow enables the follow button only for a
     * positive id.
     */
    private long mUID = -1;
    /**
     * Set only when the screen is opened through a command argument. It turns the right title
     * button into a link to MainActivity instead of sharing.
     */
    private boolean mIsFromCircleFowward = false;
    /**
     * -1 means no page has been chosen yet. onCompleted jumps to the expert page only while this
     * is -1, or when there are no normal answers.
     */
    private int currentTab = -1;
    private TopicItemAdapter mTopicAdapter = new TopicItemAdapter(this);

    /**
     * Result code from the details request meaning the question has been deleted. It leads to
     * showNoQuestionDialog instead of a toast.
     */
    private static final int ERRNO_NO_QUESTION = 28;//解题已被删除

    private long mReplyUid = 0l;

    @BindView(R.id.qainfo_webview)
    ShouxinerWebView mContentWebview;
    @BindView(R.id.qadetail_main_body)
    RelativeLayout mMainBody;
    /**
     * Set by the global layout listener while the keyboard seems open, so the first layout after
     * it closes can run hideSoftInput once.
     */
    private boolean mIsSKBPopup = false;
    @BindView(R.id.qainfo_userhead)
    UserHeadView mUserHead;


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
        }
    };


    /**
     * Click listener that opens this screen for a fixed question id. Using
     * REQUEST_CODE_DELETEQUESTION lets the caller learn that the question was deleted or is gone.
     */
    public static class OnClick implements View.OnClickListener {
        private long mQuestionId;
        private Activity mActivity;

        public OnClick(Activity activity, long questionId) {
            mActivity = activity;
            mQuestionId = questionId;
        }

        /**
         * Reads question.id at construction, so the question must be non-null and later changes to
         * it are not seen.
         */
        public OnClick(Activity activity, Question question) {
            mActivity = activity;
            mQuestionId = question.id;
        }

        @Override
        public void onClick(View v) {
            // Rapid repeated taps are dropped, so one tap opens one screen.
            if (DeviceHelper.isFastDoubleClick()) return;

            Intent intent = new Intent(mActivity, AskQuestionDetailsActivity.class);
            intent.putExtra(EXTRA_DATA_QUESTIONID, mQuestionId);
            mActivity.startActivityForResult(intent, REQUEST_CODE_DELETEQUESTION);
        }
    }

    /**
     * Same launch as OnClick, but without the double-click guard.
     */
    public static void start(Activity activity, long questionId) {
        Intent intent = new Intent(activity, AskQuestionDetailsActivity.class);
        intent.putExtra(EXTRA_DATA_QUESTIONID, questionId);
        activity.startActivityForResult(intent, REQUEST_CODE_DELETEQUESTION);
    }

    /**
     * Request code for callers of start and OnClick. RESULT_CODE_NOQUESTION is returned after the
     * deleted-question dialog is dismissed, and RESULT_OK after a successful delete.
     */
    public static final int REQUEST_CODE_DELETEQUESTION = 2;
    public static final int RESULT_CODE_NOQUESTION = -100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask_details);
        // Must run before any @BindView field is touched. Every helper below reads those fields.
        ButterKnife.bind(this);


        // A command argument takes precedence and marks the screen as opened from a circle
        // forward. Its id falls back to the current value 0 when missing.
        CommandArgument arguments = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (arguments != null) {
            mLong_Ext_QID = (long) arguments.getArg(ARG_QUESTIONID, mLong_Ext_QID);
            mIsFromCircleFowward = true;
        } else {
            mLong_Ext_QID = getIntent().getLongExtra(EXTRA_DATA_QUESTIONID, mLong_Ext_QID);
        }


        // With no id there is nothing to load. Returning here also skips listener setup and the
        // request.
        if (0 == mLong_Ext_QID) {
            finish();
            return;
        }
        if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
            mUID = AppService.getInstance().getCurrentUser().uid;
        }

        // Order matters. bindView builds the pager and its fragments, which setListener needs to
        // pick mFragment. The request comes last. The loading indicator stays until
        // HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER reaches stopLoading.
        bindView();
        setTitle();
        setListener();
        getQuestionDatailsById();
        showLoading(this);

    }

    @Override
    public void onBackPressed() {
        // A video in full-window mode consumes the back press first, leaving the activity open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * If this fires before any question has arrived, the screen has nothing to show and closes.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        if (mQuestion == null) finish();
    }

    @Override
    protected void onDestroy() {
        //释放所有
        mContentWebview.clean();
        // Audio and every video player are stopped along with the web view, so playback does not
        // outlive the screen.
        MediaPlayerUtil.getInstance().stop();
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Broadcasting the player action on stop lets the play receiver halt playback while the
        // screen is hidden.
        stopPlayer();
    }


    @BindView(R.id.qa_detail_titleview)
    TitleView mTitleView;
    @BindView(R.id.qadetail_titleview_forward)
    View mTitleForward;
    @BindView(R.id.qa_detail_titleview_title)
    TextView mTitleViewTitle;
    @BindView(R.id.qadetail_titleview_search)
    View mTitleViewSearch;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Relies on mFragment already being set by setListener in onCreate. The title view is tied
        // to the current page's list.
        mTitleView.setListView(mFragment.getListView());
    }

    private void bindView() {

        // The pager and both fragments are created first, because the listeners wired below and in
        // setListener refer to them.
        addHeaderView();

        // The bottom bar stays hidden until bindViewQuestion has a question to act on.
        mBottomLayout.setVisibility(View.GONE);

        // Tab indices equal FILTER_QUALITY (0) and FILTER_TIME (1), so the selected index maps
        // straight onto mSort. Selecting tab 0 matches mSort's initial value of 0.
        mQadetailFilterBar.addSingleTab(FILTER_QUALITY, R.string.activity_ask_sort_quality);
        mQadetailFilterBar.addSingleTab(FILTER_TIME, R.string.activity_ask_sort_time);
        mQadetailFilterBar.setCurrentTab(0);


        mQadetailFilterBar.setOnTabSelectedListener(new FilterBar.OnTabSelected() {
            @Override
            public void onSelected(int index, boolean isFromUser) {
                switch (index) {
                    case FILTER_QUALITY:
                        mSort = FILTER_QUALITY;
                        break;
                    case FILTER_TIME:
                        mSort = FILTER_TIME;
                        break;
                }
                // A sort change reloads only the visible page. The other page re-sorts when it is
                // selected, in setViewPageCurrentFragmentListener.
                if (mFragment != null) {
                    mFragment.setRefreshing(mSort);
                }
            }
        });
        // The header viewer asks this activity, through getScrollableView, for the web view as its
        // scrollable container.
        mHeaderViewer.setHeaderScrollableContainer(this);

        // Runs after the web view's first layout, giving the header viewer a zero-length scroll
        // once sizes are known.
        mContentWebview.post(new Runnable() {
            @Override
            public void run() {
                mHeaderViewer.scrollBy(0, 0);
            }
        });

        // All callbacks are empty. Returning false from shouldOverrideUrlLoading leaves link
        // loading to the web view itself.
        mContentWebview.setWebViewClientCallback(new IWebViewClientCallback() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {

            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int i, String s, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        // Posted so heights are measured after layout. The web view may not exceed the body minus
        // the title and bottom bars; for example 1800 - 150 - 120 gives a maximum of 1530.
        mMainBody.post(new Runnable() {
            @Override
            public void run() {
                int webviewHeight = mMainBody.getHeight() -
                        mTitleView.getHeight() - mBottomLayout.getHeight();
                mContentWebview.setMaxHeight(webviewHeight);
            }
        });

    }


    private void setTitle() {
        mTitleView.setTitle(R.string.activity_ask_question_details_title);
        mTitleView.setLeftButtonAsFinish(this);

        // Opened from a circle forward, the right title button becomes a text label styled here.
        if (mIsFromCircleFowward) {
            mTitleView.setRightButtonText(getResourceString(R.string.activity_ask_more_vote) + " ");
            mTitleView.setRightButtonTextSize(14);
            mTitleView.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
        }

        mTitleViewSearch.setVisibility(View.VISIBLE);
        mTitleViewTitle.setVisibility(View.VISIBLE);
        // The title text starts fully transparent. The header scroll listener fades it in.
        mTitleViewTitle.setAlpha(0);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape counts as full screen. The list scroll listener then keeps a video playing
        // even when its row scrolls away.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            //竖屏
            mFullScreen = false;

        } else {
            mFullScreen = true;
        }
    }

    @Override
    public ViewGroup getScrollableView() {
        // The container the header viewer scrolls is the question's web view.
        return mContentWebview;
    }


    @Override
    public void onLoaded(int count) {

    }

    @Override
    public void onEmpty(int count) {

    }

    @BindView(R.id.qadetail_answer_viewpager)
    DetailViewPager mViewPager;

    private AskDetailPagerAdapter myPagerAdapter;


    /**
     * Makes the page at position current. It re-sorts that page only if its sort differs from
     * mSort, points the title view and list scroll listener at it, records currentTab, and tells
     * the header viewer which container now scrolls. getFragment casts, so every page must be an
     * AskDetailNormalFragment.
     */
    private void setViewPageCurrentFragmentListener(int position) {

        mFragment = myPagerAdapter.getFragment(position);
        if (mFragment != null) {
            if (mSort != mFragment.getSort()) {
                mFragment.setRefreshing(mSort);
            }
            mTitleView.setListView(mFragment.getListView());
            mFragment.setOnScrollListener(onScrollListener);
        }
        currentTab = position;


        mHeaderViewer.setCurrentScrollableContainer(mFragment);
    }


    @BindView(R.id.qadetail_filterbar)
    FilterBar mQadetailFilterBar;
    @BindView(R.id.qainfo_topics_container)
    WarpListView mTopics;
    @BindView(R.id.qainfo_topics_scroll)
    HorizontalScrollView mTopicsScroll;

    private AskDetailNormalFragment mNormalFragment;
    private AskDetailExpertFragment mExpertFragment;

    private MediaPlayerUtil.PlayReceiver playReceiver;

    private void setListener() {
        // Topic chips are filled later by bindViewTopics through this adapter.
        mTopics.setAdapter(mTopicAdapter);

        // Every page change, by swipe or by setCurrentItem, goes through
        // setViewPageCurrentFragmentListener, which also updates currentTab.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                setViewPageCurrentFragmentListener(position);
            }
        });
        // initSlideView selects the normal page, and the next line binds it as mFragment.
        initSlideView();
        setViewPageCurrentFragmentListener(mViewPager.getCurrentItem());
        // No page has been chosen yet; onCompleted decides the first page.
        currentTab = -1;

        // Kept for text comparison, so the title is replaced only when it actually changes.
        final String originTitle = getString(R.string.activity_ask_question_details_title);

        mHeaderViewer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<LinearLayout>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<LinearLayout> refreshView) {

                if (mFragment != null) {
                    // Pull-down reloads only the current page with the current sort.
                    mFragment.setRefreshing(mSort);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<LinearLayout> refreshView) {
            }
        });
        // Crossfades the title bar. The limit is half the header title's height; for a 80px title
        // the limit is 40. scrollY 20 gives alpha 0.5: the generic title at 0.5 and search at 0.5.
        // scrollY 60 gives alpha 1.5: the question title at 0.5 and search at 0.5. scrollY 80
        // gives alpha 2: the question title at 0 and search at 1.
        mHeaderViewer.setOnScrollListener(new PullToRefreshHeaderView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY, int headerMinScroll) {
                // Nothing changes past the header's minimum scroll or before a question with a
                // title has loaded.
                if (scrollY > headerMinScroll || mQuestion == null || mQuestion.title == null)
                    return;
                float limit = mTv_Title.getHeight() / 2;
                float alpha = (float) scrollY / (float) limit;
                if (alpha < 1.0f) {
                    if (!mTitleViewTitle.getText().equals(originTitle)) {
                        mTitleViewTitle.setText(originTitle);
                    }
                    mTitleViewTitle.setAlpha(alpha);
                    mTitleViewSearch.setAlpha(1 - alpha);
                } else {
                    if (!mTitleViewTitle.getText().equals(mQuestion.title)) {
                        mTitleViewTitle.setText(mQuestion.title);
                    }
                    mTitleViewTitle.setAlpha(2 - alpha);
                    mTitleViewSearch.setAlpha(alpha - 1);
                }
            }
        });

        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only once a question is loaded, because the bottom layout holding this
                // button stays hidden until bindViewQuestion.
                SendAnswerActivity.start(AskQuestionDetailsActivity.this, mQuestion.id, mQuestion.title);
            }
        });


        mMainBody.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A root-to-body height gap above 100px is taken as the keyboard being up.
                        // The first layout after the gap closes runs hideSoftInput once.
                        int heightDiff = mMainBody.getRootView().getHeight() - mMainBody.getHeight();
                        if (heightDiff > 100) {
                            //如果高度差超过100像素，就很有可能是有软键盘...
                            mIsSKBPopup = true;
                        } else if (mIsSKBPopup) {
                            hideSoftInput();
                            mIsSKBPopup = false;
                        }


                        // Header and tab heights are cached on every layout for scrollHead. They
                        // stay 0 until the first layout pass.
                        mHeaderViewHeight = mHeaderView.getHeight();
                        mSliderBarHeight = mSliderTabs.getHeight();

                    }


                });


        mShowAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header scrolls back to the top first. The icon's selected state records
                // whether content is expanded, so its inverse toggles it.
                mHeaderViewer.scrollTo(0);
                showAllContent(mQuestion, !mShowAllIcon.isSelected());
            }
        });

        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From a circle forward, the button opens MainActivity with firstPage set to 2.
                // Otherwise it shares, but only once a question has loaded.
                if (mIsFromCircleFowward) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("firstPage", 2);
                    IntentUtil.newIntent(AskQuestionDetailsActivity.this, MainActivity.class, params);
                } else {
                    if (mQuestion == null) return;
                    shareAction(mQuestion);
                }
            }
        });
    }


    /**
     * Refuses to forward the user's own question with a toast. uid stays 0 without a logged-in
     * user. Request code 0 is the one onActivityResult treats as a finished forward.
     * question.sender must be non-null.
     */
    public static void forwardQuestion(Activity activity, Question question) {
        long uid = 0;
        if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
            uid = AppService.getInstance().getCurrentUser().uid;
        }

        if (question.sender.uid == uid) {
            Toast.makeText(activity, activity.getText(R.string.activity_ask_question_cannot_forward), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = new Intent(activity, ForwardAskActivity.class);
        i.putExtra("ask_id", question.id);
        i.putExtra("ask_title", question.title);
        i.putExtra("ask_type", 2);
        activity.startActivityForResult(i, 0);
    }


    /**
     * Lays out the header and tab strip shifted up by scroll, clamped at the header height. With a
     * 300px header and 48px tabs, scroll 100 places the header at -100..200 and the tabs at
     * 200..248. Scroll 400 clamps to 300: header at -300..0, tabs at 0..48.
     */
    private void scrollHead(int scroll) {
        int scrollY = scroll;
        if (scroll >= mHeaderViewHeight) {
            scrollY = mHeaderViewHeight;
        }
        mHeaderView.layout(0, -scrollY, mHeaderView.getRight(), mHeaderViewHeight - scrollY);
        mSliderTabs.layout(0, mHeaderViewHeight - scrollY,
                mSliderTabs.getRight(), mHeaderViewHeight + mSliderBarHeight - scrollY);
        Log.d(TAG, "scrollHead scrollY " + scrollY);

    }


    private void showAllContent(Question entity) {
        // Expands when the plain text fits in four lines or fewer. mContent must already be laid
        // out so that getLayout is non-null.
        showAllContent(entity, mContent.getLayout().getLineCount() <= 4);

    }

    /**
     * true shows the full content in the web view and hides the summary text, offsetting the
     * header to where the summary began. false shows the trimmed summary and the toggle, or hides
     * both when the question has no content, and hides the web view.
     */
    private void showAllContent(Question entity, boolean isShow) {
        if (isShow) {
            mContentWebview.setVisibility(View.VISIBLE);
            mContentWebview.scrollTo(0, 0);
            mShowAllView.setVisibility(View.VISIBLE);
            mShowAllText.setText(R.string.ask_show_all_revert);
            mShowAllIcon.setSelected(true);
            mContent.setVisibility(View.GONE);
            mHeaderViewer.setHeaderScrollOffset(mContent.getTop());
        } else {
            mHeaderViewer.setHeaderScrollOffset(0);
            if (mQuestion.content != null && mQuestion.content.length() > 0) {
                mContent.setVisibility(View.VISIBLE);
                mShowAllView.setVisibility(View.VISIBLE);
                mContent.setText(TextUtil.removeEmptyChar(entity.content));
            } else {
                mContent.setVisibility(View.GONE);
                mShowAllView.setVisibility(View.GONE);
            }
            mShowAllText.setText(R.string.ask_show_all);
            mShowAllIcon.setSelected(false);
            mContentWebview.setVisibility(View.GONE);

        }
    }

    @BindView(R.id.qadetail_question_info)
    View mHeaderView;

    private void addHeaderView() {
        ViewUtil.showView(mTv_AnswerCount);
        // addFragment inserts at an index, so the expert page (0) must be added before the normal
        // page (1). An ArrayList insert past its size throws.
        myPagerAdapter = new AskDetailPagerAdapter(this, getSupportFragmentManager());
        myPagerAdapter.addFragment(POSITION_EXPERT, mExpertFragment = new AskDetailExpertFragment());
        myPagerAdapter.addFragment(POSITION_NORMAL, mNormalFragment = new AskDetailNormalFragment());
        // The offscreen limit equals the page count, so both pages stay alive. Together with the
        // empty destroyItem, neither page is torn down.
        mViewPager.setOffscreenPageLimit(myPagerAdapter.getCount());
        mViewPager.setAdapter(myPagerAdapter);
        mSliderTabs.setViewPager(mViewPager);
    }

    @BindView(R.id.qainfo_answer_count)
    TextView mTv_AnswerCount;

    /**
     * Enter pressed down hides the keyboard and shows a sending toast. Returning false lets the
     * key event continue to other handlers.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //当在编辑框按下回车
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            View decorView = getWindow().peekDecorView();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {// 得到InputMethodManager的实例
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);// 隐藏软键盘
            }
            Toast.makeText(this, getString(R.string.activity_my_details_comment_sending), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void hideSoftInput() {
        // Acts only while a reply target is set. It then clears the target and shows the comment
        // button again.
        if (mReplyUid != 0) {
            View v = getCurrentFocus();
            if (v != null) {
                SoftInputMethodUtil.HideSoftInput(v.getWindowToken());
            }
            mReplyUid = 0;
            mCommentButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 with RESULT_OK is a forward started by forwardQuestion. The forward flag and
        // count are updated locally, then the header is rebound and the question republished.
        // mQuestion must be non-null here.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mQuestion.isForward = true;
            mQuestion.forwardCount++;
            bindViewQuestion();
            Toast.makeText(this, getString(R.string.activity_ask_forward_success), Toast.LENGTH_SHORT).show();
            QuestionBroadCast.updateLocal(mQuestion);
        }
        // After a new answer, the answer count goes up by one and both pages reload.
        if (SendAnswerActivity.checkNeedFlushResult(requestCode, resultCode)) {
            QuestionBroadCast.updateLocal(mQuestion);
            updateAnswers(mLong_Ext_QID, 0);
            myPagerAdapter.refresh();
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener mContentLayoutListener = null;
    private AskDetailNormalFragment mFragment = null;

    @Override
    public void onRefresh() {
        // A refresh request reloads the question details, not just the answers.
        getQuestionDatailsById();
    }

    @Override
    public Question getQuestion() {
        return mQuestion;
    }

    @Override
    public void onCompleted(int count) {
        // Decides tab layout from both pages' counts. With no answers at all, tabs and filter are
        // hidden and paging is locked. With expert answers, both are shown; the pager jumps to the
        // expert page only on the first result or when the normal page is empty. So expert 3 and
        // normal 5 after the user chose the normal tab stays put. With only normal answers, that
        // page shows with no tabs and paging locked.
        int expertAnswerCount = mExpertFragment.getDataCount();
        int normalAnswerCount = mNormalFragment.getDataCount();

        if (expertAnswerCount <= 0 && normalAnswerCount <= 0) {
            //没有数据时
            mSliderTabs.setVisibility(View.GONE);
            mQadetailFilterBar.setVisibility(View.GONE);
            mViewPager.setNoScroll(true);
        } else if (expertAnswerCount > 0) {
            //有权威回答
            mQadetailFilterBar.setVisibility(View.VISIBLE);
            mSliderTabs.setVisibility(View.VISIBLE);
            if (-1 == currentTab || normalAnswerCount == 0) {
                mViewPager.setCurrentItem(POSITION_EXPERT);
            }
            mViewPager.setNoScroll(false);
            mViewPager.requestLayout();
        } else {
            //只有普通回答
            mQadetailFilterBar.setVisibility(View.VISIBLE);
            //不显示标签条
            mSliderTabs.setVisibility(View.GONE);
            mViewPager.setCurrentItem(POSITION_NORMAL);
            mViewPager.setNoScroll(true);
        }
        // The header's refresh state ends after every result, whichever case ran.
        mHeaderViewer.onRefreshComplete();

    }


    /**
     * Starting state before any result: normal page, no tabs, paging locked until onCompleted
     * decides otherwise.
     */
    private void initSlideView() {
        mSliderTabs.setVisibility(View.GONE);
        mViewPager.setCurrentItem(POSITION_NORMAL);
        mViewPager.setNoScroll(true);
        mViewPager.setScrollEvent(true);
    }

    public class AskDetailPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private Activity mActivity = null;

        public AskDetailPagerAdapter(Activity activity, FragmentManager fm) {
            super(fm);
            mActivity = activity;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case POSITION_EXPERT:
                    return mActivity.getResources().getString(R.string.ask_expert_answer);
                case POSITION_NORMAL:
                    return mActivity.getResources().getString(R.string.ask_normal_answer);
                default:
                    return "";
            }

        }

        /**
         * Inserts at the given index, shifting later pages, so callers must add pages in index
         * order.
         */
        public void addFragment(int postion, Fragment fragment) {
            this.fragments.add(postion, fragment);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        /**
         * Skipping super keeps fragments attached when their page leaves the window, so the answer
         * lists are not rebuilt.
         */
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            //保留页面，不销毁
        }

        /**
         * Pushes the same question to every page. Each page is cast to AskDetailNormalFragment.
         */
        public void setQuestion(Question question) {
            for (Fragment fragment : fragments) {
                ((AskDetailNormalFragment) fragment).setQuestion(question);
            }
        }

        public AskDetailNormalFragment getFragment(int index) {
            return (AskDetailNormalFragment) fragments.get(index);
        }

        public List<Fragment> getFragments() {
            return this.fragments;
        }

        /**
         * Reloads every page using the no-argument setRefreshing of each.
         */
        public void refresh() {
            for (Fragment fragment : fragments) {
                ((AskDetailNormalFragment) fragment).setRefreshing();
            }
        }
    }

    private boolean mFullScreen = false;
    @BindView(R.id.qa_detail_buttom_button)
    LinearLayout mCommentButton;


    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView listView, int i) {

        }

        // Stops playback whose row has scrolled out of view. Positions are list-data indexes, so
        // header rows are subtracted. With 1 header, firstVisibleItem 5 and 4 visible rows, the
        // kept range is 4..8, and a video at 10 is released. Video is kept in full screen; audio
        // is checked only by tag and range.
        @Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int headerCount = ((ListView) listView).getHeaderViewsCount();
            //当前播放的位置
            int position = GSYVideoManager.instance().getPlayPosition();
            int mediaPlayerPosition = MediaPlayerUtil.getInstance().getPlayPosition();
            boolean hasNotifyDataChange = false;
            if (position >= 0) {
                Log.d(TAG, "PullToRefreshListView onScroll: GSYVideoManager position " + position);
                //对应的播放列表TAG
                if (GSYVideoManager.instance().getPlayTag().equals(QuestionAnswerViewHolder.TAG)) {
                    //滑动时，判断目前播放的视频和显示的列表是否一致，不一致则暂停
                    int firstItem = firstVisibleItem - headerCount;
                    if ((position < firstItem || position > (firstItem + visibleItemCount)) && !mFullScreen) {
                        GSYVideoManager.releaseAllVideos();
                        hasNotifyDataChange = true;
                    }
                }
            }

            if (mediaPlayerPosition >= 0 && MediaPlayerUtil.getInstance().getPlayTag().equals(QuestionAnswerViewHolder.TAG)) {
                //滑动时，判断目前播放的视频和显示的列表是否一致，不一致则暂停
                int firstItem = firstVisibleItem - headerCount;
                if (mediaPlayerPosition < firstItem || mediaPlayerPosition > (firstItem + visibleItemCount)) {
                    //没有播放列表显示
                    MediaPlayerUtil.getInstance().stop();
                    hasNotifyDataChange = true;
                }
            }

            // The list is redrawn at most once, after either player was stopped, so rows drop
            // their playing state.
            if (hasNotifyDataChange && mFragment != null) {
                mFragment.notifyDataSetChanged();
            }
        }
    };

    /**
     * Current answer sort, FILTER_QUALITY or FILTER_TIME. It starts at 0, matching the filter
     * bar's first tab.
     */
    private int mSort;
    private static final int FILTER_QUALITY = 0;
    private static final int FILTER_TIME = 1;

    /**
     * 高度默认为0
     */
    private int mHeaderViewHeight = 0;
    private int mSliderBarHeight = 0;

    /**
     * A nonzero result code either shows the deleted dialog or toasts the message and closes.
     * Success with data stores the question, hands it to both pages and posts a UI update. Success
     * with null data binds nothing. Every path, including onError, posts the message that stops
     * loading.
     */
    private void getQuestionDatailsById() {
        AskService.getInstance().getQuestionDetailsAsync(mLong_Ext_QID, new AsyncCallbackWrapper<ApiDataResult<Question>>() {

            @Override
            public void onComplete(ApiDataResult<Question> result) {
                super.onComplete(result);
                if (result.resultCode != 0) {
                    if (result.resultCode == ERRNO_NO_QUESTION) {//向用户提示解题已不存在
                        showNoQuestionDialog();
                    } else {
                        Toast.makeText(AskQuestionDetailsActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                        AskQuestionDetailsActivity.this.finish();
                    }
                } else if (result.data != null) {
                    mQuestion = result.data;
                    myPagerAdapter.setQuestion(mQuestion);
                    mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_UI);
                }
                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER);

            }

            @Override
            public void onError(ErrorInfo error) {
                super.onError(error);
                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER);
            }
        });
    }

    private void bindViewQuestion() {
        // Called again after a forward, so it must tolerate a missing question and rebind
        // everything idempotently.
        if (mQuestion == null) {
            return;
        }

        mTitleView.setTitle(TextUtil.removeEmptyChar(mQuestion.title));

        mBottomLayout.setVisibility(View.VISIBLE);
        mUserHead.setUser(mQuestion.sender);

        if (mQuestion.isDao()) {
            mCreateAnswerBtn.setText(R.string.activity_ask_answer_wendao);
        } else {
            mCreateAnswerBtn.setText(R.string.activity_ask_answer_other);
        }
        mTv_Title.setText(TextUtil.removeEmptyChar(mQuestion.title));

        int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_content_normal);
        // The content URL gets the normal content text size and text color added, so the page
        // matches native text.
        mContentWebview.loadUrl(
                new ThemeURL(mQuestion.contentUrl)
                        .addFontSize(textSize)
                        .addFontColor(getResources().getColor(R.color.srs_text))
                        .toString()
        );

        // Content always starts collapsed. The show-all toggle expands it later.
        showAllContent(mQuestion, false);
        bindViewTopics(mQuestion);
        bindViewAnswer(mQuestion);
        bindViewForward(mQuestion);
        bindViewFollow(mQuestion);
    }

    private static final int POSITION_EXPERT = 0;
    private static final int POSITION_NORMAL = 1;

    /**
     * The parameter shadows the field. The count is formatted into the string resource, for
     * example 12 answers.
     */
    private void bindViewAnswer(final Question mQuestion) {

        mTv_AnswerCount.setText(getString(R.string.activity_ask_answer_question, "" + mQuestion.answerCount));
        mTv_AnswerCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void bindViewForward(final Question mQuestion) {
        mForwardCount.setText(getString(R.string.activity_ask_forward, "" + mQuestion.forwardCount));
        mForwardCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the field, not the parameter, so the click shares whichever question is
                // current.
                shareAction(AskQuestionDetailsActivity.this.mQuestion);
            }
        });
    }


    private void shareAction(final Question mQuestion) {
        //获取分享信息，如果成功则组装成分享消息体serviceChatMessage进入分享框
        AppService.getInstance().getAskShareInfoAsync(mQuestion.id, new IAsyncCallback<ApiDataResult<AskShareInfo>>() {
            @Override
            public void onError(ErrorInfo error) {
                io.vov.vitamio.utils.Log.e("123" + error);
            }

            @Override
            public void onComplete(ApiDataResult<AskShareInfo> askShare) {
                io.vov.vitamio.utils.Log.e("Sahara", askShare == null ? null : askShare.data);
                if (askShare == null || askShare.resultCode != 0 || askShare.data == null
                        || askShare.data.classShare == null || askShare.data.shareRes == null) {
                    return;
                }
                ServiceChatMessage.Message serviceChatMessage = new ServiceChatMessage.Message();
                serviceChatMessage.isShareCircle = true;
                serviceChatMessage.canForward = true;
                serviceChatMessage.title = askShare.data.shareRes.title;
                serviceChatMessage.image = askShare.data.shareRes.avatar;
                serviceChatMessage.url = askShare.data.shareRes.url;
                serviceChatMessage.type = 1;
                serviceChatMessage.summary = askShare.data.shareRes.content;
                new ShareDialog(AskQuestionDetailsActivity.this, serviceChatMessage, askShare.data.classShare).show();
            }
        });
    }


    /**
     * Allows one follow request in flight at a time. Set before the request and cleared in
     * onFinal.
     */
    private boolean doingFollow = false;

    /**
     * The click listener captures the parameter, which is the same object as the field at bind
     * time. The follow button works only for a logged-in user. On one's own question it only
     * toasts when followed.
     */
    private void bindViewFollow(final Question mQuestion) {
        bindViewFollowState(mQuestion.isFollowed, mQuestion.followCount);
        mFollowCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.start(AskQuestionDetailsActivity.this, AskQuestionDetailsActivity.this.mQuestion);
            }
        });
        if (mUID > 0) {
            ViewUtil.showView(mBtn_Follow);
            mBtn_Follow.setEnabled(true);
            mBtn_Follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mQuestion.sender.uid == mUID) {
                        if (mQuestion.isFollowed) {
                            Toast.makeText(AskQuestionDetailsActivity.this,
                                    getString(R.string.activity_ask_question_cannot_follow), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Optimistic display: a followed question with 10 followers shows as
                        // unfollowed with 9 at once. The question itself changes only when the
                        // request succeeds, and onFinal redraws from it, so a failure shows the
                        // old state again.
                        bindViewFollowState(!mQuestion.isFollowed, mQuestion.followCount
                                + (mQuestion.isFollowed ? -1 : 1));
                        followQuestionAPI(mLong_Ext_QID, !mQuestion.isFollowed);
                    }
                }
            });
        } else {
            mBtn_Follow.setEnabled(false);
        }
    }

    /**
     * Display only: selected state, button label and formatted follower count. The question itself
     * is untouched.
     */
    private void bindViewFollowState(boolean isFollowed, int followCount) {
        mBtn_Follow.setSelected(isFollowed);
        mBtn_Follow.setText(isFollowed ? R.string.activity_ask_button_followed : R.string.activity_ask_text_follow);
        mFollowCount.setText(getString(R.string.activity_ask_follow, "" + followCount));
    }

    private void bindViewTopics(final Question mQuestion) {
        // Cleared first, so topics from an earlier bind do not linger. A null or empty list hides
        // the topic row.
        mTopicAdapter.clear();
        if (mQuestion.topics != null && mQuestion.topics.size() > 0) {
            mTopicAdapter.setData2(mQuestion.topics);
            mTopicAdapter.notifyDataSetChanged();
            ViewUtil.showView(mTopicsScroll);
        } else {
            ViewUtil.hideView(mTopicsScroll);
        }
    }

    @BindView(R.id.qainfo_title)
    TextView mTv_Title;
    @BindView(R.id.qainfo_content)
    TextView mContent;
    @BindView(R.id.qainfo_follow_btn)
    TextView mBtn_Follow;
    @BindView(R.id.qainfo_follow_count)
    TextView mFollowCount;
    @BindView(R.id.qainfo_forward_count)
    TextView mForwardCount;
    @BindView(R.id.qainfo_showall_text)
    TextView mShowAllText;
    @BindView(R.id.qainfo_showall_icon)
    IcomoonTextView mShowAllIcon;
    @BindView(R.id.qainfo_content_show_all)
    View mShowAllView;
    @BindView(R.id.qadetail_answer_tabs)
    PagerSlidingTabStrip mSliderTabs;
    @BindView(R.id.qadetail_header_viewer)
    PullToRefreshHeaderView mHeaderViewer;
    @BindView(R.id.qa_detail_bottomLayout)
    LinearLayout mBottomLayout;
    @BindView(R.id.qa_detail_bottom_answerbtn)
    TextView mCreateAnswerBtn;


    public void onLastItemVisible() {

    }

    private void followQuestionAPI(final long questionId, final boolean follow) {
        if (doingFollow) {
            return;
        }
        doingFollow = true;

        AskService.getInstance().followQuestionAsync(questionId, follow, new AsyncCallbackWrapper<ApiResult>() {

            @Override
            public void onCompleteSuccess(ApiResult result) {
                mQuestion.isFollowed = follow;
                // The count is clamped at zero, so unfollowing at 0 stays 0.
                mQuestion.followCount = Math.max(0, mQuestion.followCount + (follow ? 1 : -1));


                if (follow) {
                    Toast.makeText(AskQuestionDetailsActivity.this, getString(R.string.activity_ask_follow_success), Toast.LENGTH_SHORT).show();
                }

                // Runs only on success, so other screens see the new follow state.
                QuestionBroadCast.updateLocal(mQuestion);

                super.onCompleteSuccess(result);
            }

            @Override
            public void onFinalError(int code, String rawMsg) {
                Toast.makeText(AskQuestionDetailsActivity.this, rawMsg, Toast.LENGTH_SHORT).show();
                super.onFinalError(code, rawMsg);
            }

            @Override
            public void onFinal() {
                doingFollow = false;
                // Runs after success or failure, releasing the guard and redrawing from the
                // question's actual state.
                bindViewFollowState(mQuestion.isFollowed, mQuestion.followCount);
                super.onFinal();
            }
        });

    }

    private void deleteQuestionAPI() {
        AskService.getInstance().deleteQuestionAsync(mQuestion.id, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                super.onComplete(result);
                // A null result is ignored. A zero result code broadcasts a local action and posts
                // the finish message, which returns RESULT_OK.
                if (result == null) {
                    return;
                }
                if (result.resultCode == 0) {
                    Intent intent = new Intent();
                    intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_FINISH);
                }
            }

            @Override
            public void onFinalError(int code, String rawMsg) {
                Toast.makeText(AskQuestionDetailsActivity.this, rawMsg, Toast.LENGTH_SHORT).show();
                super.onFinalError(code, rawMsg);
            }
        });

    }

    private void updateAnswers(final long questionId, long replyId) {
        // replyId 0 marks a top-level answer. It pre-increments the stored count and shows it, so
        // 4 becomes 5. Any other replyId changes nothing.
        if (replyId == 0) {
            TextView v = mTv_AnswerCount;
            v.setText(getString(R.string.activity_ask_answer_question, "" + (++mQuestion.answerCount)));
        }
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep it strongly
     * reachable. It is created during construction, on the main thread, so its messages run there.
     */
    static class UIHandler extends Handler {
        WeakReference<AskQuestionDetailsActivity> mInstance;

        UIHandler(AskQuestionDetailsActivity mainActivity) {
            mInstance = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            AskQuestionDetailsActivity mainActivity = mInstance.get();

            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_UI:
                    mainActivity.bindViewQuestion();
                    break;
                case HANDLER_MESSAGE_FINISH:
                    mainActivity.setResult(RESULT_OK);
                    mainActivity.finish();
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    mainActivity.stopLoading();
                    break;
            }
        }
    }

    /**
     * 显示解题已删除提示对话框
     */
    private void showNoQuestionDialog() {
        // The button just dismisses. The dismiss listener sets RESULT_CODE_NOQUESTION and closes
        // the screen, so any way of dismissing ends it.
        final NoVoteDialog dialog = new NoVoteDialog(this);
        dialog.show();
        dialog.setImage(R.drawable.no_vote);
        dialog.setPrompt(R.string.activity_ask_no_vote);
        dialog.setButton(getString(R.string.activity_ask_no_vote_sure));
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(RESULT_CODE_NOQUESTION);
                finish();
            }
        });
    }

    private void startReceiver() {
        // Registers MediaPlayerUtil's PlayReceiver on the local broadcast manager for the same
        // action that stopPlayer sends.
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, filter);
    }

    private void stopPlayer() {
        // Sends the player action through the local broadcast manager so a registered PlayReceiver
        // can stop playback.
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }
}
