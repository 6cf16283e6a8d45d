/*
 * Lists questions from AskService.getAskDaoListAsync in a pull-to-refresh list, ten per page, with
 * several item buttons hidden. It stops inline video or audio once the playing item scrolls out of
 * view. onCreate finds the views, sets the title, installs the pull and scroll listeners, then
 * loads page 0. A pull down reloads from page 0, and a pull up requests the next page. The
 * response callback fills or extends QuestionItemAdapter and posts messages to UIHandler, which
 * redraws, ends the refresh indicator and disables pull-up after a short page. Video is paused in
 * onPause and released in onDestroy.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.module.ask.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.module.ask.adapter.holder.QuestionItemViewHolder;
import com.ixrorex.shouxiner.module.ask.api.AskService;
import com.ixrorex.shouxiner.module.ask.model.QuestionList;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.view.TitleView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

public class AskDaoActivity extends ActivityBase {
    private TitleView mTitleView = null;
    private LinearLayout mTitleRightArea = null;

    private PullToRefreshListView mPullToRefreshListView = null;
    private QuestionItemAdapter mQuestionItemAdapter = null;
    private EmptyAdapter mEmptyAdapter = null;
    /**
     * Zero-based page; page 0 replaces the adapter's data, and any later page is appended.
     */
    private int mPageIndex = 0;
    /**
     * A response with fewer questions than this is treated as the last page.
     */
    private int mPageSize = 10;
    /**
     * True while the device is in landscape. Scrolling does not release video then, though audio
     * is still stopped.
     */
    private boolean mFullScreen = false;

    private UIHandler mUIHandler = new UIHandler();

    private static final int HANDLER_MESSAGE_UPDATE_UI = 0;
    private static final int HANDLER_MESSAGE_UPDATE_EMPTY_UI = 1;
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 2;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 3;
    private static final int HANDLER_MESSAGE_UPDATE_LASTDATA = 4;

    /**
     * Request codes checked in onActivityResult; only the delete code changes the list.
     */
    public final static int RESULT_CODE_PERSONAL_INFO_SETTINGS = 101;
    public final static int RESULT_CODE_DELETETOPICINFO = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_index);

        bindView();
        setTitle();
        setListener();

        // Questions are shown with the from, list, forward and follow buttons hidden and the agree
        // count shown.
        mQuestionItemAdapter = new QuestionItemAdapter(this);
        mQuestionItemAdapter.setShowFromBtn(false);
        mQuestionItemAdapter.setShowDaoListBtn(false);
        mQuestionItemAdapter.setShowForwardBtn(false);
        mQuestionItemAdapter.setShowFollowBtn(false);
        mQuestionItemAdapter.setShowAgreeMeCount(true);
        mEmptyAdapter = new EmptyAdapter(this, 1);
        mPullToRefreshListView.setAdapter(mQuestionItemAdapter);
        mPullToRefreshListView.setRefreshing(true);

        // Loads the first page directly, with mPageIndex still 0.
        getQuestionList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every video player when the screen goes away.
        videoDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindView() {
        mTitleView = (TitleView) findViewById(R.id.askindex_titlebar);
        // The right-hand area is looked up inside the title view and hidden in setTitle.
        mTitleRightArea = (LinearLayout) mTitleView.findViewById(R.id.askindex_titlebar_right);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.askindex_listview);
    }

    private void setTitle() {
        mTitleView.setTitle(R.string.activity_ask_dao_title);
        mTitleView.setListView(mPullToRefreshListView.getRefreshableView());
        mTitleRightArea.setVisibility(View.GONE);
        mTitleView.setLeftButtonAsFinish(this);
    }

    private void setListener() {
        // Both directions start enabled, and a short page later limits this to pull-down.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restores BOTH because a previous short page may have switched the list
                // to pull-down only.
                mPageIndex = 0;
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                getQuestionList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mQuestionItemAdapter != null) {
                    // Advances to the next page. The error callback steps it back if that page
                    // fails.
                    mPageIndex++;
                }
                getQuestionList();
            }
        });

        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Header rows are counted so the playing item's index can be compared with visible
                // list rows.
                int headerViewsCount = ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();//HeadView数量
                int currentVideoPosition = GSYVideoManager.instance().getPlayPosition();
                int currentAudioPosition = MediaPlayerUtil.getInstance().getPlayPosition();
                boolean isNeedRefresh = false;

                // A negative play position means no video is playing.
                if (currentVideoPosition >= 0) {
                    // Only playback started from question items, identified by their play tag, is
                    // managed here.
                    if (GSYVideoManager.instance().getPlayTag().equals(QuestionItemViewHolder.TAG)) {
                        // Example: playing item 12, first visible row 8 and one header gives 5,
                        // which is within 6 visible rows, so the video keeps playing. With the
                        // first visible row at 20, the result is -7 and the video is released.
                        int position = currentVideoPosition - firstVisibleItem + headerViewsCount;
                        if (position < 0 || position > visibleItemCount) {
                            // In full screen the player is not tied to the list, so it is left
                            // running.
                            if (!mFullScreen) {
                                GSYVideoManager.releaseAllVideos();
                                isNeedRefresh = true;
                            }
                        }
                    }
                }

                if (currentAudioPosition >= 0) {
                    if (MediaPlayerUtil.getInstance().getPlayTag().equals(QuestionItemViewHolder.TAG)) {
                        int position = currentAudioPosition - firstVisibleItem + headerViewsCount;
                        // Audio uses the same offset test but is stopped regardless of full
                        // screen.
                        if (position < 0 || position > visibleItemCount) {
                            MediaPlayerUtil.getInstance().stop();
                            isNeedRefresh = true;
                        }
                    }
                }
                // Redraws so the items whose players were stopped show their idle state.
                if (isNeedRefresh) {
                    mQuestionItemAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_CODE_PERSONAL_INFO_SETTINGS:
                break;
            case RESULT_CODE_DELETETOPICINFO:
                // On RESULT_OK from the delete request, the adapter's deleteItem removes an item
                // and the list is redrawn.
                if (resultCode == RESULT_OK) {
                    mQuestionItemAdapter.deleteItem();
                    mQuestionItemAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape counts as full screen for the scroll listener.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mFullScreen = false;
        } else {
            mFullScreen = true;
        }
    }

    @Override
    public void onBackPressed() {
        // If GSYVideoManager.backFromWindowFull returns true, the back press is consumed and the
        // activity stays open.
        if (GSYVideoManager.backFromWindowFull(this))
            return;
        super.onBackPressed();
    }

    /**
     * 暂停播放
     */
    private void videoPause() {
        GSYVideoManager.onPause();
    }

    /**
     * 释放播放
     */
    private void videoDestroy() {
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * Requests one page of questions for the current page index and handles the reply on the
     * callback.
     */
    private void getQuestionList() {
        AskService.getInstance().getAskDaoListAsync(
                mPageIndex, mPageSize, new AsyncCallbackWrapper<ApiDataResult<QuestionList>>() {

                    @Override
                    public void onComplete(final ApiDataResult<QuestionList> result) {
                        // A missing result or missing data only ends the refresh indicator, and
                        // the list stays as it was.
                        if (result == null || result.data == null) {
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                            return;
                        }
                        if (mPageIndex == 0) {
                            mQuestionItemAdapter.setData(result.data.questions);
                        } else {
                            mQuestionItemAdapter.appendData(result.data.questions);
                        }

                        // Redraws first, then chooses how the refresh ends based on the page
                        // length.
                        mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                        // Example: with a page size of 10, a reply of 7 questions ends the refresh
                        // now and disables pull-up. A reply of 10 ends it after 300 ms and keeps
                        // pull-up enabled.
                        if (0 == result.data.questions.size() || result.data.questions.size() < mPageSize) {
                            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_LASTDATA);
                        } else {
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        }

                        super.onComplete(result);
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo info) {
                        // An error ends the refresh indicator, steps the page index back so the
                        // same page is requested again, and leaves the list as it is.
                        if (mPageIndex > 0) {
                            mPageIndex--;
                        }
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        super.onError(info);
                    }

                });
    }

    /**
     * A Handler created with the looper of the thread that builds the activity, so its messages
     * run on that thread.
     */
    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    mQuestionItemAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case HANDLER_MESSAGE_UPDATE_LASTDATA:
                    mPullToRefreshListView.onRefreshComplete();
                    // After the last page only pull-down is allowed, until onPullDownToRefresh
                    // sets BOTH again.
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    break;
                default:
                    break;
            }
        }
    }
}
