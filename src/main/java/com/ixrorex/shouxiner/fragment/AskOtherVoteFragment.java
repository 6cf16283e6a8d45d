/*
 * Shows one user's vote list in a pull-to-refresh list, loaded page by page from AppService, with
 * a support-count header and an end-of-list footer. getVoteList sends a request tagged with a
 * sequence number. Its reply either replaces the list (page 0) or appends to it, then posts
 * messages to UIHandler that redraw the adapter and, 300 ms later, end the refresh animation.
 * Pull-down refresh and refreshList restart from page 0, while onLastItemVisible asks for the next
 * page until the total is reached. mPageIndex, mTotalRecordCount and mIsOnLastItemLoad are shared
 * by these paths, and onLoadFailed rolls the page back when a next-page load fails.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.activity.AskOtherActivity;
import com.ixrorex.shouxiner.adapter.EmptyAdapter;
import com.ixrorex.shouxiner.adapter.VoteItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.module.ask.model.VoteOtherList;
import com.ixrorex.shouxiner.view.LinearLayoutAskBarView;

import java.util.ArrayList;
import java.util.List;

public class AskOtherVoteFragment extends FragmentBase implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * The two message codes UIHandler handles: redraw the list, or end the pull-to-refresh
     * animation.
     */
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0x00;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 0x01;
    private PullToRefreshListView mPullToRefreshListView = null;
    private LinearLayoutAskBarView mAskBarView = null;
    private VoteItemAdapter mListViewAdapter = null;
    private EmptyAdapter mEmptyAdapter = null;
    private View mHeaderView = null;
    private View mFooterView = null;
    private TextView mTv_SupportCount = null;
    /**
     * Zero-based page last requested. It is raised before a next-page request and lowered again by
     * onLoadFailed if that request fails.
     */
    private int mPageIndex = 0;
    private int mPageSize = 10;
    /**
     * Total votes on the server, -1 until a page 0 reply sets it; it is passed along with each
     * request.
     */
    private int mTotalRecordCount = -1;
    /**
     * Stops a second page request from starting while one is pending. The end of the request
     * clears it, and so does refreshList.
     */
    private boolean mIsOnLastItemLoad = false;
    /**
     * Raised by each getVoteList call. A callback whose captured value no longer matches belongs
     * to an older request.
     */
    private int mRequestSeq = 0;
    /**
     * Support count drawn in the header, kept here so it survives until the header view exists.
     */
    private int mSuppoerCount = 0;
    /**
     * True after a next-page request, so UIHandler scrolls to mPosition after the redraw;
     * pull-down refresh sets it false.
     */
    private boolean mListViewScrollState = false;
    /**
     * Row to select after a next-page append: the item count before the new page, which is the
     * first new row.
     */
    private int mPosition =0;
    private long mUid;
    private static final String UID = "UID";
    /**
     * List handed to the adapter; a page 0 reply replaces it with the reply's own list.
     */
    private List<Vote> mVotes = new ArrayList<>();//投票集合

    private UIHandler mUIHandler = new UIHandler();
    private Activity mActivity;

    /**
     * The user id travels in the arguments bundle so onCreateView can read it back.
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
        // Used for inflating the header and footer, building the adapters and showing toasts;
        // onAttach runs before onCreateView, so it is set when initView needs it.
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header exists only after onCreateView, so a count set earlier is drawn here.
        if(mTv_SupportCount != null){
            mTv_SupportCount.setText("" + mSuppoerCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_ask_other_ask, null);
        // Header and footer are added here, before any adapter is set; the list gets its vote
        // adapter only when the first page arrives.
        initView(mView);
        setListener();
        // mUid must be read before the adapter and getVoteList use it.
        mUid = getArguments().getLong(UID);
        mListViewAdapter = new VoteItemAdapter(mActivity,mVotes,mUid,false);
        // Shown in place of the vote adapter when a load leaves no votes.
        mEmptyAdapter = new EmptyAdapter(mActivity, 2);
        getVoteList();
        return mView;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mActivity is dropped only when the host is AskOtherActivity.
        if(this.getActivity() != null && this.getActivity() instanceof AskOtherActivity){
            mActivity = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super is called only with a non-null bundle.
        if (null != outState){
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive once the fragment is no longer added are ignored.
        if(isAdded()){
            // Each request code picks a list action: 0 redraws an updated item, 100 reloads from
            // page 0, and 2 deletes an item on OK or -100 and otherwise refreshes that item's
            // data.
            switch (requestCode) {
                case 0:
                    if(resultCode == Activity.RESULT_OK){
                        mListViewAdapter.updateItem();
                        mListViewAdapter.notifyDataSetChanged();
                    }
                    break;
                case 100:
                    if(resultCode == Activity.RESULT_OK){
                        refreshList();
                    }
                    break;
                case 2:
                    if(resultCode == Activity.RESULT_OK || resultCode == -100){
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
    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    // With no votes loaded the list switches to mEmptyAdapter; the next page 0
                    // reply puts the vote adapter back.
                    if (mListViewAdapter.getCount() > 0) {
                        mListViewAdapter.notifyDataSetChanged();
                        // Only after a next-page append: e.g. 10 rows shown plus 10 appended
                        // selects position 10, the first new row.
                        if(mListViewScrollState){
                            ((ListView)mPullToRefreshListView.getRefreshableView()).setSelection(mPosition);
                        }
                    } else {
                        mPullToRefreshListView.setAdapter(mEmptyAdapter);
                    }
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    // Ends the pull-to-refresh animation on both success and failure.
                    mPullToRefreshListView.onRefreshComplete();

                    break;

                default:
                    break;
            }
        }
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
        // The event is ignored while a page request is pending or the device is offline.
        if (!mIsOnLastItemLoad && DeviceHelper.networkConnected()) {
            mIsOnLastItemLoad = true;
            // Example: page 1, size 10, total 20 gives (1+1)*10 = 20 >= 20, so no request is made
            // and the footer shows. Before page 0 arrives the total is -1, so this branch is
            // always taken. mIsOnLastItemLoad stays true until the next load ends or
            // refreshList.
            if ((mPageIndex + 1) * mPageSize >= mTotalRecordCount) {
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                mListViewScrollState = true;
                if(mListViewAdapter != null){
                    // The page is raised only when the adapter exists; otherwise getVoteList asks
                    // for the current page again.
                    mPageIndex++;
                    mPosition = mListViewAdapter.getCount();
                }
                getVoteList();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Unlike refreshList, this leaves mIsOnLastItemLoad and mPosition as they are; clearing
        // mListViewScrollState keeps the redraw from jumping.
        mPageIndex = 0;
        mTotalRecordCount = -1;
        mListViewScrollState = false;
        mFooterView.setVisibility(View.GONE);
        getVoteList();
    }

    private void refreshList(){
        // Run for request code 100; it also clears mIsOnLastItemLoad so scrolling can page again.
        mPageIndex = 0;
        mPosition = 0;
        mTotalRecordCount = -1;
        mIsOnLastItemLoad = false;
        mFooterView.setVisibility(View.GONE);
        getVoteList();
    }

    private void addHeaderView() {
        mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.view_support_answer, null);
        mTv_SupportCount = (TextView) mHeaderView.findViewById(R.id.support_count);
        mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
    }

    private void addFooterView() {
        mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
        mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
        // Hidden until onLastItemVisible finds the last page loaded; both refresh paths hide it
        // again.
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * 获取他的投票列表
     */
    private void getVoteList(){
        // Only the latest request is applied; a reply or error of an older one that arrives late
        // is ignored.
        final int requestSeq = ++mRequestSeq;
        // mPageIndex and mTotalRecordCount are read when the call is made, so callers set them
        // first.
        AppService.getInstance().getUserVoteList(mUid, mPageIndex, mPageSize, mTotalRecordCount, new AsyncCallbackWrapper<ApiDataResult<VoteOtherList>>(){
            @Override
            public void onComplete(ApiDataResult<VoteOtherList> result) {
                // isAdded keeps a reply from touching views once the fragment has left its
                // activity.
                if (AskOtherVoteFragment.this.isAdded() && requestSeq == mRequestSeq) {
                    // A non-zero result code shows the server message and ends the load as an
                    // error does.
                    if (result.resultCode != 0) {
                        Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
                        onLoadFailed();
                    } else {
                        // A reply with no data or no vote list is handled as a failure.
                        if(result.data != null && result.data.votes != null ){
                            mIsOnLastItemLoad = false;
                            // Page 0 replaces the list and records the server total; later pages
                            // are added to the adapter's data.
                            if(mPageIndex == 0){
                                mPosition = 0;
                                mTotalRecordCount = result.data.totalRecordCount;
                                mVotes = result.data.votes;
                                mListViewAdapter.setData(mVotes);
                                // Setting the adapter here also replaces mEmptyAdapter if an
                                // earlier load left the list empty.
                                mPullToRefreshListView.setAdapter(mListViewAdapter);
                            }else{
                                mListViewAdapter.appendData(result.data.votes);
                            }
                            // The redraw is posted at once; ending the refresh animation waits 300
                            // ms.
                            mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                            mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
                            // super.onComplete is reached only on this success path.
                            super.onComplete(result);
                        } else {
                            onLoadFailed();
                        }
                    }
                }
            }
            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {
                // A stale error does not roll back the page, but super.onError still runs for it.
                if (requestSeq == mRequestSeq) {
                    onLoadFailed();
                }
                super.onError(error);
            }
        });

    }

    private void onLoadFailed() {
        // Example: page 1 was requested and fails, so mPageIndex drops to 0 and the next last-item
        // event asks for page 1 again. A failed page 0 load has nothing to roll back.
        if (mIsOnLastItemLoad && mPageIndex > 0) {
            mPageIndex--;
        }
        mIsOnLastItemLoad = false;
        // The refresh animation ends after the same 300 ms delay as on success.
        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
    }

    /**
     * May be called before the view exists; the stored value is then drawn by onResume.
     */
    public void setSuppoerCount(int supportCount) {
        mSuppoerCount = supportCount;
        if (mTv_SupportCount != null) {
            mTv_SupportCount.setText("" + mSuppoerCount);
        }
    }
}
