/*
 * Shows one user's votes in a pull-to-refresh list, fetched from AppService one page at a time,
 * with a support-count header and an end-of-list footer. Pull-to-refresh, refreshList and reaching
 * the last row each set the paging fields and then call getVoteList. Its callback replaces the
 * data on page 0, appends any later page, and drops any response for a page other than mPageIndex.
 * Every failure path goes through onVoteListFailed, which rolls back the failed page and closes
 * the indicator. The header count is never read from a response; it comes from setSuppoerCount and
 * is reapplied in onResume.
 */
package com.ixrorex.shouxiner.module.ask.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.ixrorex.shouxiner.adapter.VoteItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.FragmentBase;
import com.ixrorex.shouxiner.module.ask.activity.AskOtherActivity;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.module.ask.model.VoteOtherList;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;

import java.util.ArrayList;
import java.util.List;

public class AskOtherVoteFragment extends FragmentBase implements
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Message codes for UIHandler: the first notifies the adapter or swaps it for the empty one,
     * and the second closes the refresh indicator.
     */
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
    private static final String UID = "UID";

    private Activity mActivity;
    private PullToRefreshListView mPullToRefreshListView = null;
    private long mUid;                    //用户ID
    private LinearLayoutAskBarView mAskBarView = null;
    private VoteItemAdapter mListViewAdapter = null;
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
     * Blocks repeated end-of-list loads. It is cleared when the current request finishes or by
     * refreshList.
     */
    private boolean mIsOnLastItemLoad = false;
    private int mSuppoerCount = 0;
    /**
     * Set after an end-of-list load so that UIHandler scrolls to mPosition, the row count from
     * before the append; pull-to-refresh clears it.
     */
    private boolean mListViewScrollState = false;
    private int mPosition = 0;

    private List<Vote> mVotes = new ArrayList<>();

    private UIHandler mUIHandler = new UIHandler();

    /**
     * The user id travels in the arguments Bundle and is read back in onCreateView.
     */
    public static AskOtherVoteFragment newInstance(long uid) {
        AskOtherVoteFragment fragment = new AskOtherVoteFragment();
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
    public void onResume() {
        super.onResume();

        // Shows a count that setSuppoerCount stored while the header view did not yet exist.
        if (mTv_SupportCount != null) {
            mTv_SupportCount.setText(mSuppoerCount + "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        initView(contentView);
        setListener();

        mUid = getArguments().getLong(UID);

        // The adapter starts with the mVotes list; a first-page response later replaces both.
        mListViewAdapter = new VoteItemAdapter(mActivity, mVotes, mUid, false);
        mEmptyAdapter = new EmptyAdapter(mActivity, 2);

        // Page 0 is requested as soon as the view is built.
        getVoteList();

        return contentView;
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

            // Request code 0 with RESULT_OK calls updateItem and then redraws the list.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    mListViewAdapter.updateItem();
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

            // Request code 100 with RESULT_OK reloads from the first page through refreshList.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    refreshList();
                }
                break;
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

        // Example with mPageSize 10 and a total of 10: at page 0, (0+1)*10 >= 10, so the footer
        // shows and no second request is made. With the total still -1, the footer also shows.
        if ((mPageIndex + 1) * mPageSize >= mTotalRecordCount) {

            mFooterView.setVisibility(View.VISIBLE);
        } else {

            mListViewScrollState = true;

            if (mListViewAdapter != null) {

                // The current row count becomes the index where the new page will start.
                mPageIndex++;
                mPosition = mListViewAdapter.getCount();
            }

            getVoteList();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Does not clear mIsOnLastItemLoad. The next response does.
        mPageIndex = 0;
        mTotalRecordCount = -1;
        mListViewScrollState = false;

        mFooterView.setVisibility(View.GONE);

        getVoteList();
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

        getVoteList();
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
     * 获取用户的投票列表
     */
    private void getVoteList() {

        // The page index is captured now so the callback can tell a stale response from the
        // current one.
        final int pageIndex = mPageIndex;
        AppService.getInstance().getUserVoteList(mUid, mPageIndex, mPageSize, mTotalRecordCount,
            new AsyncCallbackWrapper<ApiDataResult<VoteOtherList>>() {

                @Override
                public void onComplete(ApiDataResult<VoteOtherList> result) {

                    // No UI work is done once the fragment is detached.
                    if (!isAdded()) {
                        return;
                    }

                    // A response for a page other than the current one is stale.
                    if (pageIndex != mPageIndex) {
                        return;
                    }

                    // A server error shows its message and then takes the same rollback path as a
                    // missing body.
                    if (result.resultCode != 0) {

                        Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT)
                                .show();
                        onVoteListFailed(pageIndex);
                        return;
                    } else {
                        if (result.data == null || result.data.votes == null) {
                            onVoteListFailed(pageIndex);
                            return;
                        }

                        // Only a response that carries votes clears the flag on this path.
                        mIsOnLastItemLoad = false;

                        // Page 0 replaces the list, the total and the adapter, which also swaps
                        // out an empty adapter; later pages are appended.
                        if (mPageIndex == 0) {

                            mPosition = 0;
                            mTotalRecordCount = result.data.totalRecordCount;
                            mVotes = result.data.votes;

                            mListViewAdapter.setData(mVotes);
                            mPullToRefreshListView.setAdapter(mListViewAdapter);

                        } else {

                            mListViewAdapter.appendData(result.data.votes);
                        }

                        // The update message is queued at once and the close 300 ms later, so the
                        // indicator closes after the adapter has been notified.
                        mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                    }

                    super.onComplete(result);

                }

                @Override
                public void onError(IAsyncCallback.ErrorInfo error) {

                    // On failure the indicator is closed and a failed page can be requested again.
                    onVoteListFailed(pageIndex);
                    super.onError(error);
                }
            });
    }

    private void onVoteListFailed(int pageIndex) {
        // Example: if page 2 fails, mPageIndex drops to 1 and the flag clears, so the next
        // end-of-list request asks for page 2 again. A failure at page 0 stays at 0. A failure for
        // an older page changes no state but still closes the indicator.
        if (pageIndex == mPageIndex) {
            if (mPageIndex > 0) {
                mPageIndex--;
            }
            mIsOnLastItemLoad = false;
        }
        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
    }

    /**
     * Stores the count for onResume and shows it at once if the header view exists.
     */
    public void setSuppoerCount(int count) {

        mSuppoerCount = count;
        if (mTv_SupportCount != null) {
            mTv_SupportCount.setText(mSuppoerCount + "");
        }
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
