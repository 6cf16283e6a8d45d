/*
 * Shows one user's questions in a pull-to-refresh list, fetched from AppService one page at a
 * time, with a support-count header and an end-of-list footer. Pull-to-refresh, refreshList and
 * reaching the last row each set the paging fields and then call getQuestionList. Its callback
 * takes a first-page response as the whole data set, appends any later page, and drops any
 * response whose page no longer matches mPageIndex. Notifying the adapter and closing the refresh
 * indicator both go through UIHandler messages. A local broadcast receiver is registered when the
 * view is built and unregistered when it is destroyed, and onStop sends that receiver's action.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.module.ask.activity.AskOtherActivity;
import com.ixrorex.shouxiner.module.ask.activity.SendAnswerActivity;
import com.ixrorex.shouxiner.module.ask.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionOtherList;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;

import java.util.ArrayList;
import java.util.List;

public class AskOtherQuestionFragment extends FragmentBase implements
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Message codes for UIHandler: the first notifies the adapter or swaps it for the empty one,
     * and the second closes the refresh indicator.
     */
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
    private static final String UID = "UID";

    /**
     * A host activity that implements this receives the support count from every response that
     * carries data.
     */
    public interface onGetSupportCountListener {
        void onGetSuppoerCount(int count);
    }

    private Activity mActivity;
    private PullToRefreshListView mPullToRefreshListView = null;
    private long mUid;                    //用户ID
    private QuestionItemAdapter mListViewAdapter = null;
    private EmptyAdapter mEmptyAdapter = null;
    private View mHeaderView = null;
    private View mFooterView = null;
    private TextView mTv_SupportCount = null;
    /**
     * mPageIndex is zero-based. mTotalRecordCount stays -1 until a first-page response sets it,
     * and until then onLastItemVisible treats the list as complete.
     */
    private int mPageIndex = 0;          //页号
    private int mPageSize = 10;          //页大小
    private int mTotalRecordCount = -1;  //总记录数
    /**
     * Blocks a second end-of-list load while one is pending. A successful response with data or
     * a failed next-page load clears it, and so does refreshList.
     */
    private boolean mIsOnLastItemLoad = false;
    private int mSuppoerCount = 0;
    /**
     * Set after an end-of-list load so that UIHandler scrolls to mPosition, which is the adapter
     * count from before the new page was appended; pull-to-refresh clears it.
     */
    private boolean mListViewScrollState = false;
    private int mPosition = 0;

    private List<Question> mQuestions = new ArrayList<>();

    private MediaPlayerUtil.PlayReceiver playReceiver;

    /**
     * Built with the fragment, so it is bound to the Looper of the constructing thread and handles
     * its messages in the order they are sent.
     */
    private UIHandler mUIHandler = new UIHandler();

    /**
     * The user id travels in the arguments Bundle and is read back in onCreateView.
     */
    public static AskOtherQuestionFragment newInstance(long uid) {
        AskOtherQuestionFragment fragment = new AskOtherQuestionFragment();
        Bundle args = new Bundle();
        args.putLong(UID, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Views and listeners are set up before the first request, so its callback finds the list
        // and the header text view already in place.
        initView(contentView);
        setListener();

        mUid = getArguments().getLong(UID);

        // Both adapters must exist before any response arrives: the callback fills
        // mListViewAdapter, and UIHandler falls back to mEmptyAdapter.
        mListViewAdapter = new QuestionItemAdapter(mActivity);
        mEmptyAdapter = new EmptyAdapter(mActivity, 2);

        //刷新问题列表
        mPullToRefreshListView.setRefreshing();
        getQuestionList();

        // Registered once per created view and paired with the unregister in onDestroyView.
        startReceiver();

        return contentView;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Sends the player action each time the fragment stops.
        stopPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The activity reference is cleared only when the host is an AskOtherActivity.
        if (getActivity() != null && getActivity() instanceof AskOtherActivity) {
            mActivity = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The superclass is called only with a non-null Bundle.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive while the fragment is not added are ignored.
        if (!isAdded()) {
            return;
        }

        switch (requestCode) {

            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    mListViewAdapter.incrForwardCount();
                    mListViewAdapter.notifyDataSetChanged();
                }
                break;

            // For request code 2, both RESULT_OK and -100 remove the item; any other result code
            // calls updateItemData instead.
            case 2:
                if (resultCode != Activity.RESULT_OK && resultCode != -100) {
                    mListViewAdapter.updateItemData();
                } else {
                    mListViewAdapter.deleteItem();
                    mListViewAdapter.notifyDataSetChanged();
                }

                break;

            // Request code 200 with RESULT_OK reloads from the first page through refreshList.
            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    refreshList();
                }
                break;
        }

        // Runs after the switch for every request code, so updateItemData can run in addition to
        // one of the cases above when this check passes.
        if (SendAnswerActivity.checkNeedFlushResult(requestCode, resultCode)) {
            mListViewAdapter.updateItemData();
        }
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_ask_other_ask;
    }

    private void initView(View view) {

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listView_AskList);
        addHeaderView();
        addFooterView();
    }

    private void setListener() {

        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
    }

    @Override
    public void onLastItemVisible() {

        // A pending load or a missing network returns before the flag is set.
        if (mIsOnLastItemLoad) {
            return;
        }

        if (!DeviceHelper.networkConnected()) {
            return;
        }

        mIsOnLastItemLoad = true;

        // Example with mPageSize 10 and a total of 25: pages 1 and 2 load (10 < 25, 20 < 25), and
        // at page 2 the footer shows (30 >= 25). With the total still -1 the footer shows and
        // nothing loads. On this path the flag stays set until refreshList or a response that has
        // data.
        if ((mPageIndex + 1) * mPageSize >= mTotalRecordCount) {

            mFooterView.setVisibility(View.VISIBLE);
        } else {

            mListViewScrollState = true;

            if (mListViewAdapter != null) {

                // The current row count becomes the index where the new page will start.
                mPageIndex++;
                mPosition = mListViewAdapter.getCount();
            }

            getQuestionList();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Restarts at page 0 with an unknown total and hides the footer until the end is reached
        // again.
        mPageIndex = 0;
        mTotalRecordCount = -1;
        mListViewScrollState = false;

        mFooterView.setVisibility(View.GONE);

        getQuestionList();
    }

    /**
     * Like onRefresh, but also clears mPosition and the load flag; mListViewScrollState is left as
     * it is.
     */
    private void refreshList() {

        mPageIndex = 0;
        mPosition = 0;
        mTotalRecordCount = -1;
        mIsOnLastItemLoad = false;

        mFooterView.setVisibility(View.GONE);

        getQuestionList();
    }

    private void addHeaderView() {

        // Inflated with no parent and attached as a ListView header, so it stays above whichever
        // adapter is set later.
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.view_support_answer, null);

        mTv_SupportCount = (TextView)mHeaderView.findViewById(R.id.answer_support_count);

        mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
    }

    private void addFooterView() {

        mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
        mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);

        // Stays hidden until onLastItemVisible finds no page left.
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * 获取用户的问题列表
     */
    private void getQuestionList() {

        // The page index is captured now so the callback can tell a stale response from the
        // current one.
        final int pageIndex = mPageIndex;
        AppService.getInstance().getUserQuestionList(mUid, mPageIndex, mPageSize, mTotalRecordCount,
                new AsyncCallbackWrapper<ApiDataResult<QuestionOtherList>>() {

                    @Override
                    public void onComplete(ApiDataResult<QuestionOtherList> result) {

                        // No UI work is done once the fragment is detached.
                        if (!isAdded()) {
                            return;
                        }

                        // A response for a page other than the current one is stale.
                        if (pageIndex != mPageIndex) {
                            return;
                        }

                        // A failed result shows the server message and closes the indicator, but
                        // leaves the paging fields and the load flag as they are.
                        if (result.resultCode != 0) {

                            Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT)
                                    .show();
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                            return;
                        } else {
                            if (result.data == null || result.data.questions == null) {
                                mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                                return;
                            }

                            // Only a response that carries questions reopens end-of-list loading.
                            mIsOnLastItemLoad = false;

                            //更新点赞次数
                            updateSupprtCount(result.data.answerAgreeCount);

                            // Page 0 replaces the list, the total and the adapter, which also
                            // swaps out an empty adapter; later pages are appended.
                            if (mPageIndex == 0) {

                                mPosition = 0;
                                mTotalRecordCount = result.data.totalRecordCount;
                                mQuestions = result.data.questions;

                                mListViewAdapter.setData(mQuestions);
                                mPullToRefreshListView.setAdapter(mListViewAdapter);

                            } else {

                                mListViewAdapter.appendData(result.data.questions);
                            }

                            // The update message is queued at once and the close 300 ms later, so
                            // the indicator closes after the adapter has been notified.
                            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        }

                        super.onComplete(result);

                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {

                        // On error the indicator is closed and a failed next page is undone so it
                        // can be loaded again. The list is left as it was.
                        if (pageIndex > 0 && pageIndex == mPageIndex) {
                            mPageIndex--;
                            mIsOnLastItemLoad = false;
                        }
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                        super.onError(error);
                    }
                });
    }

    /**
     * 更新点赞次数
     */
    private void updateSupprtCount(int count) {

        // Writes the count into the header and passes it to the host if the host implements
        // onGetSupportCountListener; a null mActivity fails the instanceof test and is skipped.
        mSuppoerCount = count;
        mTv_SupportCount.setText(mSuppoerCount + "");

        if (mActivity instanceof onGetSupportCountListener) {
            ((onGetSupportCountListener)mActivity).onGetSuppoerCount(mSuppoerCount);
        }
    }

    /**
     * 开启接收器
     */
    private void startReceiver() {

        // A new receiver is created for each view, and its action string matches the one
        // stopPlayer sends.
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, filter);
    }

    /**
     * 停止播放器
     */
    private void stopPlayer() {

        // An Intent with only the action set, sent through the same local broadcast instance the
        // receiver is registered on.
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    private class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case HANDLER_MESSAGE_UPDATE_ADAPTER:

                    // An empty result swaps in mEmptyAdapter, and the next first-page response
                    // puts mListViewAdapter back.
                    if (mListViewAdapter.getCount() > 0) {

                        //有数据
                        mListViewAdapter.notifyDataSetChanged();

                        // Jumps to the first row of the page just appended, but only after an
                        // end-of-list load.
                        if (mListViewScrollState) {
                            ((ListView) mPullToRefreshListView.getRefreshableView()).setSelection(mPosition);
                        }
                    } else {

                        //无数据
                        mPullToRefreshListView.setAdapter(mEmptyAdapter);
                    }

                    break;

                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
            }
        }
    }
}
