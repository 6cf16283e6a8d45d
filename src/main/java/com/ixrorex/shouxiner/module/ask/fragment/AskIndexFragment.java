/*
 * Shows a paged, sortable list of questions in a pull-to-refresh list, with a header row for
 * groups data, a new-message banner and an in-list copy of the sort toolbar. onCreateView binds
 * views, adds the headers and listeners, and starts the first load. refreshList and nextPage set
 * mPageIndex and call getAskIndexQuestionList, whose callback replaces or appends adapter data and
 * posts to UIHandler; UIHandler then attaches an adapter and ends the refresh indicator. The
 * scroll listener shows a fixed toolbar and stops video or audio whose row scrolled away.
 * Broadcasts update, remove or badge items, and lifecycle callbacks pause or release the video
 * player.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.TabbarService;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.broadCast.BroadCastReceiver;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.module.ask.activity.AskMineQuestionActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskSearchActivity;
import com.ixrorex.shouxiner.module.ask.activity.NewAskMessageListActivity;
import com.ixrorex.shouxiner.module.ask.activity.SendQuestionActivity;
import com.ixrorex.shouxiner.module.ask.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.module.ask.adapter.holder.QuestionItemViewHolder;
import com.ixrorex.shouxiner.module.ask.broadCast.QuestionBroadCast;
import com.ixrorex.shouxiner.module.ask.model.AskIndexList;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.JavaUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.TitleView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.lang.ref.WeakReference;

/**
 * Serves as the list's refresh and last-item listener, as MainActivity's tab callback target and
 * as a question broadcast listener.
 */
public class AskIndexFragment extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, MainActivity.ActiveTabChanged, QuestionBroadCast.QuestionListener {
    public static final String TAG = AskIndexFragment.class.getName();

    @BindView(R.id.askindex_titlebar)
    TitleView mTitleView;
    @BindView(R.id.askindex_listview)
    PullToRefreshListView mPullToRefreshListView;
    @BindView(R.id.askindex_toolbar)
    LinearLayout mToolbarView;
    @BindView(R.id.toolbar_sort_1)
    View mToolbarSortTime;
    @BindView(R.id.toolbar_sort_2)
    View mToolbarSortFollow;
    @BindView(R.id.toolbar_sort_3)
    View mToolbarSortAnswer;
    @BindView(R.id.toolbar_sort_text_1)
    View mToolbarSortTimeTextView;
    @BindView(R.id.toolbar_sort_text_2)
    View mToolbarSortFollowTextView;
    @BindView(R.id.toolbar_sort_text_3)
    View mToolbarSortAnswerTextView;
    @BindView(R.id.askindex_titleview_search_info)
    TextView mSearchInfo;
    @BindView(R.id.askindex_titleview_search_input)
    EditText mSearchInput;

    /**
     * Copy of the sort toolbar added as a list header; mToolbarView is the fixed copy, shown only
     * after the list scrolls down.
     */
    private LinearLayout mToolbarViewHeader = null;
    private LinearLayout mNewAskMessageViewHeader = null;
    private LinearLayout mNewAskMessageLayout = null;
    /**
     * Row built by mDaoListViewAdapter and placed in the first header; getAskIndexQuestionList
     * binds the groups data into it at position mDaoPosition.
     */
    private View mAskDaoView = null;
    private TextView mNewAskMessageText = null;
    private QuestionItemAdapter mListViewAdapter = null;
    private QuestionItemAdapter mDaoListViewAdapter = null;
    private EmptyAdapter mEmptyAdapter = null;
    /**
     * Mirrors whether mToolbarView is shown, so onScroll calls setVisibility only when the state
     * flips.
     */
    private Boolean mToolbarViewVisibility = false;
    /**
     * Stays -1 until onCreateView fills it from the arguments or the activity intent; it is passed
     * on to AskMineQuestionActivity.
     */
    private long mLong_Ext_UID = -1;
    private int mNewTalkMessageCount = 0;
    private ModifyReceiver mNewAskMessageReceiver = new ModifyReceiver();
    /**
     * True while in landscape, as set in onConfigurationChanged; while it is true, onScroll keeps
     * an off-screen video playing.
     */
    private boolean mFullScreen = false;
    /**
     * Zero-based page to request: 0 replaces the list, and any higher value appends to it.
     */
    private int mPageIndex = 0;
    private int mPageSize = 15;
    /**
     * Current sort, one of SORTTYPE_TIME, SORTTYPE_FOLLOW or SORTTYPE_ANSWER, kept across
     * refreshes and sent with each request.
     */
    private int mSortType = SORTTYPE_TIME;
    /**
     * Position -99 given to the groups header row; onScroll treats a video play position equal to
     * it as the header's video rather than a list item.
     */
    private static final int mDaoPosition = -99;
    private int mPosition = 0;
    /**
     * Recorded only from the first page's response, and reset to 0 by refreshList.
     */
    private long mTotalPageCount = 0;
    private boolean mIsOnLastItemLoad = false;
    private UIHandler mUIHandler;

    /**
     * For the two AnswerDetail actions, replaces the matching question in the list adapter with
     * the one in the "question" extra and redraws; every action, including these, then reaches the
     * base receiver.
     */
    private BroadcastReceiver mReceiver = new BroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.ixrorex.shouxiner.AnswerDetail.up":
                case "com.ixrorex.shouxiner.AnswerDetail.down":
                    Question question = (Question) JavaUtil.cast(intent.getSerializableExtra("question"));
                    mListViewAdapter.setItem(question);
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.onReceive(context, intent);
        }
    };

    public static final String EXTRA_DATA_UID = "EXTRA_DATA_UID";
    public static final String EXTRA_DATA_NEED_UPDATE_VOTE = "EXTRA_DATA_NEED_UPDATE_VOTE";
    public static final String EXTRA_DATA_NEED_UPDATE_QUESTION = "EXTRA_DATA_NEED_UPDATE_QUESTION";
    public static final int REQUEST_CODE_UPDATE_CREATE = 100;
    public static final int REQUEST_CODE_DELETEQUESTION = 200;
    public static final int REQUEST_CODE_UPDATE = 300;

    /**
     * The single shared instance that newInstance returns.
     */
    private static AskIndexFragment atIndexFragment;
    private static final String UID = "UID";
    private static final String CATEGORYID = "CATEGORYID";
    public static final int SORTTYPE_TIME = 1;
    public static final int SORTTYPE_FOLLOW = 2;
    public static final int SORTTYPE_ANSWER = 3;
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;

    /**
     * Creates the shared fragment and its arguments only on the first call; later calls return the
     * same object and update only the message count, so a later uid or categoryId is ignored. For
     * example, newInstance(5) followed by newInstance(2, 7, 1) yields one fragment with count 2
     * and uid -1.
     */
    public static AskIndexFragment newInstance(int newTalkMessageCount, long uid, int categoryId) {
        if (atIndexFragment == null) {
            atIndexFragment = new AskIndexFragment();
            Bundle bundle = new Bundle();
            bundle.putLong(UID, uid);
            bundle.putInt(CATEGORYID, categoryId);
            atIndexFragment.setArguments(bundle);
        }
        atIndexFragment.mNewTalkMessageCount = newTalkMessageCount;
        return atIndexFragment;
    }

    public static AskIndexFragment newInstance(int newTalkMessageCount) {
        return newInstance(newTalkMessageCount, -1, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A negative uid from the arguments, such as the -1 from the one-argument newInstance, is
        // replaced by the intent's EXTRA_DATA_UID, or by the current user's uid when that extra is
        // absent; it stays negative when there is no current user.
        mLong_Ext_UID = getArguments().getLong(UID);
        if (mLong_Ext_UID < 0 && AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
            mLong_Ext_UID = mActivity.getIntent().getLongExtra(EXTRA_DATA_UID, AppService.getInstance().getCurrentUser().uid);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must precede bindView, addView and setTitle, which all use the bound fields;
        // addView must also precede refreshList, whose OnToolbarClick reads mToolbarViewHeader.
        ButterKnife.bind(this, view);
        mUIHandler = new UIHandler(this);
        bindView(view);
        addView();
        setTitle();
        setListener();

        // Registers for question update and delete callbacks; onDestroy unregisters.
        QuestionBroadCast.register(this);

        mListViewAdapter = new QuestionItemAdapter(mActivity);
        mListViewAdapter.setShowDaoListBtn(true);
        mListViewAdapter.setShowForwardBtn(true);
        mListViewAdapter.setShowFollowBtn(true);
        mListViewAdapter.setShowFromBtn(true);
        mListViewAdapter.setShowAnswerBtn(true);
        mListViewAdapter.setShowAgreeMeCount(false);
        // Shown in place of the question adapter when a load yields no questions; it is sized to
        // the screen height.
        mEmptyAdapter = new EmptyAdapter(mActivity, 2);
        mEmptyAdapter.setHeight(ScreenUtil.getScreenHeight(mActivity));
        // The first load runs after both adapters exist, because its callback fills
        // mListViewAdapter and UIHandler may swap in mEmptyAdapter.
        refreshList();
        showLoading(getContext());
        return view;
    }

    /**
     * Builds two list headers in order: a vertical container holding the hidden new-message banner
     * above the groups row, then the toolbar copy. The buttons of the toolbar copy call the same
     * sort handlers that ButterKnife wires on the fixed toolbar.
     */
    private void addView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        LinearLayout headerViewLayout = new LinearLayout(getContext());
        headerViewLayout.setOrientation(LinearLayout.VERTICAL);
        mToolbarViewHeader = (LinearLayout)layoutInflater.inflate(R.layout.view_ask_index_toolbar, null);
        mNewAskMessageViewHeader = (LinearLayout)layoutInflater.inflate(R.layout.view_new_message_layout, null);
        mNewAskMessageText = (TextView) mNewAskMessageViewHeader.findViewById(R.id.new_message_text);
        mDaoListViewAdapter = new QuestionItemAdapter(mActivity);
        // The row is built once with a null parent, and its tag is later read as the
        // QuestionItemViewHolder used to bind the groups data.
        mAskDaoView = mDaoListViewAdapter.getView(0, null, null);
        ListView listView = mPullToRefreshListView.getRefreshableView();
        headerViewLayout.addView(mNewAskMessageViewHeader);
        headerViewLayout.addView(mAskDaoView);
        // The groups container is added before the toolbar copy, which makes the toolbar copy the
        // last header view.
        listView.addHeaderView(headerViewLayout);
        listView.addHeaderView(mToolbarViewHeader);
        ViewUtil.hideView(mNewAskMessageViewHeader);


        mToolbarViewHeader.findViewById(R.id.toolbar_sort_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnToolbarSortTimeClick();
            }
        });

        mToolbarViewHeader.findViewById(R.id.toolbar_sort_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnToolbarSortFollowClick();
            }
        });

        mToolbarViewHeader.findViewById(R.id.toolbar_sort_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnToolbarSortAnswerClick();
            }
        });

        View holdView = mAskDaoView.findViewById(R.id.qaitem_line_hold);
        holdView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the fixed toolbar until onScroll reveals it, and records the stored message count.
     */
    private void bindView(View view) {
        ViewUtil.hideView(mToolbarView);
        updateNewMessageCount(mNewTalkMessageCount);
    }

    /**
     * Wires the title bar: create opens SendQuestionActivity for a result, the search text opens
     * AskSearchActivity with an empty query, and the left button opens the questions of the uid in
     * mLong_Ext_UID.
     */
    private void setTitle() {
        mTitleView.setListView(mPullToRefreshListView.getRefreshableView());
        mTitleView.findViewById(R.id.askindex_titleview_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.newIntentForResult(mActivity, SendQuestionActivity.class, REQUEST_CODE_UPDATE_CREATE);
            }
        });

        mSearchInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AskSearchActivity.start(getActivity(),"");
            }
        });

        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap that comes too soon after the previous one, so a double tap starts
                // one activity.
                if (DeviceHelper.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(mActivity, AskMineQuestionActivity.class);
                intent.putExtra(EXTRA_DATA_UID, mLong_Ext_UID);
                startActivityForResult(intent, REQUEST_CODE_UPDATE);
            }
        });
        mTitleView.setRightButtonTextVisibility(View.GONE);
    }

    private void setListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixrorex.shouxiner.ask.new.message");
        // Listens on the local broadcast manager for the new-message count, which ModifyReceiver
        // handles.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mNewAskMessageReceiver, intentFilter);
        // Unregistered in onDestroyView.

        mToolbarViewVisibility = false;

        // Starts with pull-from-start only; a page that carries questions switches to BOTH, so a
        // pull at the end loads the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Boolean needRefresh = false;

                // Below row index 2 the fixed toolbar is hidden, and from 2 on it is shown.
                if (firstVisibleItem >= 2) {
                    if (!mToolbarViewVisibility) {
                        mToolbarView.setVisibility(View.VISIBLE);
                    }
                    mToolbarViewVisibility = true;

                } else {
                    if (mToolbarViewVisibility) {
                        mToolbarView.setVisibility(View.GONE);
                    }
                    mToolbarViewVisibility = false;
                }

                int headerViewsCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();

                // A non-negative play position is a list item position. The video branch acts only
                // when the player's tag is QuestionItemViewHolder.TAG, so players tagged otherwise
                // are left alone.
                int gsyVideoManagerPosition = GSYVideoManager.instance().getPlayPosition();
                int mediaPlayerUtilPosition = MediaPlayerUtil.getInstance().getPlayPosition();
                if (gsyVideoManagerPosition >= 0) {
                    Log.d(TAG, "PullToRefreshListView onScroll: GSYVideoManager position " + String.valueOf(gsyVideoManagerPosition));
                    boolean playtag = GSYVideoManager.instance().getPlayTag().equals(QuestionItemViewHolder.TAG);
                    if (playtag == true) {
                        // Converts to an adapter position. For example, firstVisibleItem 5 with 3
                        // header views gives 2, and visibleItemCount 4 keeps positions 2 through 5
                        // playing. A player at position 1 is released.
                        int firstVisiblePosition = firstVisibleItem - headerViewsCount;
                        if ((gsyVideoManagerPosition < firstVisiblePosition || gsyVideoManagerPosition >= firstVisiblePosition + visibleItemCount) && !mFullScreen) {
                            GSYVideoManager.releaseAllVideos();
                            needRefresh = true;
                        }
                    }
                } else if (gsyVideoManagerPosition == mDaoPosition) {
                    // The groups header sits just before the toolbar copy, the last header view.
                    if (!mFullScreen && firstVisibleItem > headerViewsCount - 2) {
                        // For example, with 3 header views the header's video is released once
                        // firstVisibleItem reaches 2.
                        GSYVideoManager.releaseAllVideos();
                        needRefresh = true;
                    }
                }

                // Audio is checked the same way, but it stops even in full-screen mode.
                if (mediaPlayerUtilPosition >= 0) {
                    boolean playtag = MediaPlayerUtil.getInstance().getPlayTag().equals(QuestionItemViewHolder.TAG);
                    if (playtag == true) {
                        int firstVisiblePosition = firstVisibleItem - headerViewsCount;
                        if ((mediaPlayerUtilPosition < firstVisiblePosition || mediaPlayerUtilPosition >= firstVisiblePosition + visibleItemCount)) {
                            MediaPlayerUtil.getInstance().stop();
                            needRefresh = true;
                        }
                    }
                }

                // Redraws the rows only when a player was released or stopped.
                if (needRefresh) {
                    mListViewAdapter.notifyDataSetChanged();
                }
            }
        });
        mPullToRefreshListView.setOnRefreshListener(this);

        // Opening the message list hides the banner, zeroes the stored new-count and subtracts the
        // old count from tab 3; for example, a stored count of 4 calls setTabItemNewCount(3, -4,
        // false).
        mNewAskMessageViewHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() == false) {
                    return;
                }
                Intent intent = new Intent(mActivity, NewAskMessageListActivity.class);
                mActivity.startActivity(intent);
                ViewUtil.hideView(mNewAskMessageViewHeader);
                int askCount = RuntimeConfig.getInstance().getAskNewCount();
                RuntimeConfig.getInstance().setAskNewCount(0);
                // update tab
                TabbarService.setTabItemNewCount(3, 0 - askCount, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2, result codes -1 and -100 delete the item and redraw; any other
        // result code, such as 0, calls updateItemData with no redraw here.
        if (requestCode == 2) {
            if (resultCode != -1 && resultCode != -100) {
                this.mListViewAdapter.updateItemData();
            } else {
                this.mListViewAdapter.deleteItem();
                this.mListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLastItemVisible() {
        if (!DeviceHelper.networkConnected()) {
            return;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment releases all videos and stops audio; showing it again restarts
        // nothing.
        if (hidden) {
            GSYVideoManager.releaseAllVideos();
            MediaPlayerUtil.getInstance().stop();

        }
    }

    /**
     * Requests page mPageIndex of mPageSize questions in mSortType order, after first resyncing
     * the toolbar selection to mSortType.
     */
    private void getAskIndexQuestionList() {
        OnToolbarClick(mSortType);
        AppService.getInstance().getAskListAsync(mPageIndex, mPageSize, mSortType, new AsyncCallbackWrapper<ApiDataResult<AskIndexList>>() {
            @Override
            public void onComplete(ApiDataResult<AskIndexList> result) {
                // A response that arrives after the fragment is detached is dropped before it
                // touches any views.
                if (isAdded() == false) {
                    return;
                }
                // A non-zero resultCode is treated as failure; it shows the server message and
                // finishes the refresh indicator.
                if (result.resultCode != 0) {
                    Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
                    //TODO:handle result error situation
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                    return;
                }
                // An empty payload ends the refresh without changing the list.
                if (result.data == null) {
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                    return;
                }
                if (result.data.groups != null) {
                    // The groups data is given type 4 before it is bound into the header row at
                    // position mDaoPosition.
                    result.data.groups.type = 4;
                    QuestionItemViewHolder viewHolder = (QuestionItemViewHolder) mAskDaoView.getTag();
                    mDaoListViewAdapter.bindData(viewHolder, mDaoPosition, result.data.groups);
                }
                if (result.data.questions != null) {
                    // Page 0 replaces the list and records totalPageCount, and later pages append.
                    // For example, refreshList loads page 0 with up to 15 questions, and one
                    // nextPage appends page 1 after them.
                    if (mPageIndex <= 0) {
                        mTotalPageCount = result.data.totalPageCount;
                        mListViewAdapter.setData(result.data.questions);
                    } else {
                        mListViewAdapter.appendData(result.data.questions);
                    }

                    // Only a page that carried questions enables pull-from-end; a null questions
                    // list leaves only pull-from-start, so paging stops.
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // UPDATE_ADAPTER runs first to show the data, and FINISH follows 300 ms later to
                // end the refresh indicator.
                mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                super.onComplete(result);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                // On error, paging is turned off and the indicator ends after the same 300 ms
                // delay.
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                super.onError(error);
            }
        });

    }

    @Override
    public void onBroadCastQuestionUpdate(Question data) {
        mListViewAdapter.setItem(data);
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBroadCastQuestionDelete(Question data) {
        // Redraws only when the adapter reports that it removed the item.
        if (mListViewAdapter.removeItem(data)) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the sort type and marks the matching label selected in all three copies (the
     * ButterKnife-bound views, the in-list header copy and the fixed toolbar), while the other
     * labels are unselected. It does not reload.
     */
    private void OnToolbarClick(int sortType) {
        this.mSortType = sortType;
        mToolbarSortTimeTextView.setSelected(sortType == SORTTYPE_TIME);
        mToolbarViewHeader.findViewById(R.id.toolbar_sort_text_1).setSelected(sortType == SORTTYPE_TIME);
        mToolbarView.findViewById(R.id.toolbar_sort_text_1).setSelected(sortType == SORTTYPE_TIME);

        mToolbarSortFollowTextView.setSelected(sortType == SORTTYPE_FOLLOW);
        mToolbarViewHeader.findViewById(R.id.toolbar_sort_text_2).setSelected(sortType == SORTTYPE_FOLLOW);
        mToolbarView.findViewById(R.id.toolbar_sort_text_2).setSelected(sortType == SORTTYPE_FOLLOW);

        mToolbarSortAnswerTextView.setSelected(sortType == SORTTYPE_ANSWER);
        mToolbarViewHeader.findViewById(R.id.toolbar_sort_text_3).setSelected(sortType == SORTTYPE_ANSWER);
        mToolbarView.findViewById(R.id.toolbar_sort_text_3).setSelected(sortType == SORTTYPE_ANSWER);
    }

    @OnClick(R.id.toolbar_sort_1)
    void OnToolbarSortTimeClick() {
        OnToolbarClick(SORTTYPE_TIME);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setRefreshing();
    }

    @OnClick(R.id.toolbar_sort_2)
    void OnToolbarSortFollowClick() {
        OnToolbarClick(SORTTYPE_FOLLOW);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setRefreshing();
    }

    @OnClick(R.id.toolbar_sort_3)
    void OnToolbarSortAnswerClick() {
        OnToolbarClick(SORTTYPE_ANSWER);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.setRefreshing();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (refreshView == null || refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            refreshList();
            return;
        }
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
            nextPage();
        }
    }

    /**
     * Resets paging before the request, so the callback treats the response as page 0; playing
     * audio and video are stopped as well.
     */
    private void refreshList() {
        mPageIndex = 0;
        mTotalPageCount = 0;
        getAskIndexQuestionList();
        MediaPlayerUtil.getInstance().stop();
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * Increments before requesting, so the callback sees mPageIndex above 0 and appends.
     */
    private void nextPage() {
        mPageIndex = mPageIndex + 1;
        getAskIndexQuestionList();
    }

    @Override
    public void updateNewMessageCount(int newCount) {
        this.mNewTalkMessageCount = newCount;
    }

    /**
     * Updates the new-message banner from the "com.ixrorex.shouxiner.ask.data" extra: 0 hides it,
     * counts up to 99 show the number, and larger counts show "99+" (for example, 150 gives
     * "99+").
     */
    class ModifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts while detached, since getString needs an attached fragment.
            if (isAdded() == false) {
                return;
            }
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "com.ixrorex.shouxiner.ask.new.message":
                    int mNewMess = intent.getIntExtra("com.ixrorex.shouxiner.ask.data", 0);
                    if (mNewMess != 0) {
                        if (mNewMess > 99) {
                            mNewAskMessageText.setText(getString(R.string.activity_ask_new_message, "99+"));
                        } else {
                            mNewAskMessageText.setText(getString(R.string.activity_ask_new_message, mNewMess + ""));
                        }
                        ViewUtil.showView(mNewAskMessageViewHeader);
                    } else {
                        ViewUtil.hideView(mNewAskMessageViewHeader);
                    }
                    break;
            }
        }
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.activity_ask_index;
    }

    @Override
    public void onTabActive(Activity activity) {

    }

    /**
     * Leaving the tab pauses the video; onTabActive does nothing to resume it.
     */
    @Override
    public void onTabUnactive(Activity activity) {
        videoPause();
    }

    private void videoPause() {
        GSYVideoManager.onPause();
    }

    private void videoDestroy() {
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public boolean onBackPressed() {
        // While a video is shown full-window, back leaves that mode and the press is consumed;
        // otherwise the base class decides.
        if (GSYVideoManager.backFromWindowFull(mActivity)) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape counts as full-screen, which keeps onScroll from releasing an off-screen
        // video.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            this.mFullScreen = false;
        } else {
            this.mFullScreen = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Losing visibility pauses the video, as onPause and onTabUnactive do.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            videoPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in setListener, which runs on each onCreateView.
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mNewAskMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Videos are released here on destroy; the earlier lifecycle steps only pause them.
        videoDestroy();
        QuestionBroadCast.unRegisterLocal(this);
    }

    /**
     * Runs list updates on the handler's thread, and holds the fragment weakly so queued delayed
     * messages do not keep it alive.
     */
    private static class UIHandler extends Handler {
        WeakReference<AskIndexFragment> mFragment;

        UIHandler(AskIndexFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final AskIndexFragment fragment = mFragment.get();
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    // Attaches the question adapter only for page 0, since appended pages reuse
                    // the adapter already set; an empty result shows mEmptyAdapter instead.
                    if (fragment.mListViewAdapter.getCount() > 0) {
                        if (fragment.mPageIndex == 0) {
                            fragment.mPullToRefreshListView.setAdapter(fragment.mListViewAdapter);
                        }
                        fragment.mListViewAdapter.notifyDataSetChanged();
                    } else {
                        fragment.mPullToRefreshListView.setAdapter(fragment.mEmptyAdapter);
                    }
                    fragment.stopLoading();

                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    // Ends the pull indicator and the loading view started by showLoading in
                    // onCreateView.
                    fragment.mPullToRefreshListView.onRefreshComplete();
                    fragment.stopLoading();

                    break;
                default:
                    break;
            }
        }
    }
}
