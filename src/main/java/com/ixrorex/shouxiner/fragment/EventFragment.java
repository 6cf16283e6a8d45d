/*
 * Shows a pull-to-refresh list of events loaded page by page from the server, with title buttons
 * that open the user's own events and the messages screen, and a badge for the new message count.
 * getEventList asks for page mPageIndex of mPageSize items and passes the known total. A page-0
 * reply replaces the adapter data and records the total, while later pages are appended.
 * Pull-to-refresh resets to page 0. Reaching the last row loads the next page unless the total is
 * covered, and mIsOnLastItemLoad blocks overlapping loads. Results reach the list through
 * UIHandler messages: one notifies the adapter and scrolls to the first new row, and a second one
 * 300ms later ends the refresh indicator. newInstance returns one static instance, which onDestroy
 * clears.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.MessageActivity;
import com.ixrorex.shouxiner.adapter.EventItemAdatper;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.EventList;
import com.ixrorex.shouxiner.model.EventModel;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventFragment extends FragmentBase implements
        MainActivity.ActiveTabChanged,
        PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    private static final String TAG = "EventFragment";

    /**
     * What codes read by UIHandler: refresh the adapter, or end the pull-to-refresh indicator.
     */
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;

    private static EventFragment mInstance;
    private Activity mActivity;
    private UIHandler mUIHandler = new UIHandler();

    private TitleView mTitle_view;
    private TextView mMessage;
    private TextView mMine;
    private View mTitlePadding;
    private ImageView mEvent_empty_img;
    /**
     * Set only by the two-argument newInstance. The one-argument form leaves it as it was on the
     * shared instance. It chooses what the title's left button does.
     */
    private boolean mInSubActivity = false;
    private TextView mRedRightView;

    private PullToRefreshListView mPullToRefreshListView = null;
    private EventItemAdatper mListViewAdapter = null;
    private View mHeaderView = null;
    private View mFooterView = null;

    /**
     * Badge count. It may be set before the view exists and is applied in bindViews.
     */
    private int mNewMessageCount = 0;
    private int mPageIndex = 0;
    private int mPageSize = 10;
    /**
     * -1 means the total is not yet known. It is sent with every request and replaced from the
     * page-0 reply.
     */
    private int mTotalRecordCount = -1;
    /**
     * Set while a next-page load is in progress, or after the end footer was shown. It is cleared
     * on success, on failure and by refreshList.
     */
    private boolean mIsOnLastItemLoad = false;
    /**
     * When true, the adapter-update message scrolls the list to mPosition.
     */
    private boolean mListViewScrollState = false;
    /**
     * Row index of the first appended row: the adapter count just before the next page is
     * requested.
     */
    private int mPosition = 0;
    private List<EventModel> mEvents = new ArrayList<>();

    public static EventFragment newInstance(int newMessageCount) {
        if (mInstance == null) {
            mInstance = new EventFragment();
        }

        // The count is stored on every call, even for an existing instance. The badge shows it
        // only when updateNewMessageCount or bindViews runs.
        mInstance.mNewMessageCount = newMessageCount;

        return mInstance;
    }

    public static EventFragment newInstance(int newMessageCount, boolean inSubActivity) {
        if (mInstance == null) {
            mInstance = new EventFragment();
        }

        mInstance.mInSubActivity = inSubActivity;
        mInstance.mNewMessageCount = newMessageCount;

        return mInstance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        bindViews(view);
        setTitle();
        setListener();

        // The adapter is created before the request, but it is attached to the list only when a
        // page-0 reply arrives.
        mListViewAdapter = new EventItemAdatper(mActivity, mEvents);
        getEventList();

        return view;
    }

    private void bindViews(View view) {
        mTitle_view = (TitleView) view.findViewById(R.id.title_view);
        mMessage = (TextView) view.findViewById(R.id.fet_titleview_message);
        mMine = (TextView) view.findViewById(R.id.fet_titleview_my_event);
        mTitlePadding = view.findViewById(R.id.fet_titleview_padding);
        mRedRightView = (TextView) view.findViewById(R.id.red_right_view);

        mPullToRefreshListView= (PullToRefreshListView) view.findViewById(R.id.listView_EventList);

        mEvent_empty_img = (ImageView)view.findViewById(R.id.event_empty_img);
        // The list shows this image in place of rows while it has no items.
        mPullToRefreshListView.setEmptyView(mEvent_empty_img);
        addHeaderView();
        addFooterView();

        // Applies a count that was stored before the views existed.
        updateNewMessageCount(mNewMessageCount);
    }

    private void setTitle() {
        mTitle_view.setTitle(Resource.getResourceString(R.string.event_title));
        // Inside a sub activity the left button finishes that activity and the separate "mine"
        // button stays visible. Otherwise the left button itself opens the user's events page and
        // the "mine" button and its padding are hidden.
        if(mInSubActivity){
            mTitle_view.setLeftButtonAsFinish(mActivity);
        }
        else {
            mTitle_view.setLeftButtonText("\ue63b");
            mTitle_view.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppService.getInstance().behaviorTrackAsync("a0011500",0L,"",null);
                    Map<String,Object> hashMap = new HashMap<>();
                    hashMap.put("title",getString(R.string.event_mine_title));
                    SchemeParserManager.showScheme(getActivity(),"https://www.app.example/webview/webview_login/activities/index/mactivity?action=my",hashMap);
                }
            });

            mMine.setVisibility(View.GONE);
            mTitlePadding.setVisibility(View.GONE);
        }

        // Same tracking call and page as the left button above; the listener is set in both modes,
        // whether or not the view is visible.
        mMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppService.getInstance().behaviorTrackAsync("a0011500",0L,"",null);
                Map<String,Object> hashMap = new HashMap<>();
                hashMap.put("title",getString(R.string.event_mine_title));
                SchemeParserManager.showScheme(getActivity(),"https://www.app.example/webview/webview_login/activities/index/mactivity?action=my",hashMap);
            }
        });

        mMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
                startActivity(messageIntent);
            }
        });

        mTitle_view.setFixRightButtonPadingTop();
        mTitle_view.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle_view.setLeftButtonTextSize(25);
        mTitle_view.showBottomLine(false);
        mTitle_view.setRootLayoutBackGround(getResources().getColor(R.color.white1));
    }

    private void setListener() {
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
    }

    @Override
    public void onTabActive(Activity activity) {

    }

    @Override
    public void onTabUnactive(Activity activity) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInstance = null;

        // The activity reference is dropped only when the host is MainActivity.
        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
            mActivity = null;
        }
    }

    @LayoutRes
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_event_tab;
    }

    @Override
    public void updateNewMessageCount(int newMessageCount) {
        // The count is always stored. The null check covers calls made before bindViews. Zero
        // hides the badge. A count above 99 shows "99+" at 9sp, so 150 shows "99+", and 42 shows
        // "42" at 12sp.
        mNewMessageCount = newMessageCount;

        if (mRedRightView != null) {
            if (mNewMessageCount != 0) {
                mRedRightView.setVisibility(View.VISIBLE);
                if (mNewMessageCount > 99) {
                    mRedRightView.setTextSize(9.0f);
                    mRedRightView.setText("99+");
                } else {
                    mRedRightView.setTextSize(12.0f);
                    mRedRightView.setText(mNewMessageCount + "");
                }
            } else {
                mRedRightView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass is called only with a non-null bundle.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLastItemVisible() {
        if (mIsOnLastItemLoad) {
            return;
        }

        // When offline, the flag is not set, so the next time the last row becomes visible it
        // tries again.
        if(!DeviceHelper.networkConnected()) {
            return;
        }

        mIsOnLastItemLoad = true;

        // With pageSize 10 and a total of 25, pageIndex 2 gives 30 >= 25, so the end footer is
        // shown and no request is made. While the total is still -1 the footer is always shown.
        // mIsOnLastItemLoad stays set in this branch until a page loads, a load fails or
        // refreshList runs.
        if ((mPageIndex + 1) * mPageSize >= mTotalRecordCount) {
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            // Asks the next adapter update to scroll to the first new row, whose index is the
            // current count, for example 10 after the first page.
            mListViewScrollState = true;
            if (mListViewAdapter != null) {
                mPageIndex++;
                mPosition = mListViewAdapter.getCount();
            }
            getEventList();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listPullToRefreshBase) {
        // The page, total and scroll flag are reset, but mPosition and mIsOnLastItemLoad are left
        // as they are; a successful page-0 reply resets both.
        mPageIndex = 0;
        mTotalRecordCount = -1;
        mListViewScrollState = false;
        mFooterView.setVisibility(View.GONE);
        getEventList();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that constructed the fragment.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_UPDATE_ADAPTER:
                    mListViewAdapter.notifyDataSetChanged();
                    if (mListViewScrollState) {
                        ListView listView = mPullToRefreshListView.getRefreshableView();
                        listView.setSelection(mPosition);
                    }
                    break;
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshList() {
        // Full reset, including the scroll target and the load guard, then reloads page 0.
        mPageIndex = 0;
        mPosition = 0;
        mTotalRecordCount = -1;
        mIsOnLastItemLoad = false;
        mFooterView.setVisibility(View.GONE);
        getEventList();
    }

    /**
     * Adds nothing; the list has no header view.
     */
    private void addHeaderView() {

    }

    private void onEventListFailed() {
        // A failed next-page load steps the index back, for example from 2 to 1, so the next
        // attempt asks for the same page again. The refresh indicator is still ended after 300ms.
        if (mIsOnLastItemLoad && mPageIndex > 0) {
            mPageIndex--;
        }
        mIsOnLastItemLoad = false;
        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);
    }

    private void addFooterView() {
        // Inflated without a parent and added to the inner ListView. It stays hidden until the end
        // of the list is reached and is hidden again on refresh.
        mFooterView = LayoutInflater.from(mActivity).inflate(R.layout.view_last_item, null);
        mPullToRefreshListView.getRefreshableView().addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
    }

    private void getEventList() {
        AppService.getInstance().getSxActivityListAsync(
                mPageIndex,
                mPageSize,
                mTotalRecordCount,
                new AsyncCallbackWrapper<ApiDataResult<EventList>>() {
                    @Override
                    public void onComplete(ApiDataResult<EventList> result) {
                        // A reply that arrives after the fragment was detached is dropped without
                        // changing any state.
                        if (!isAdded()) {
                            return;
                        }

                        // A nonzero result code shows the server's message and follows the same
                        // rollback path as a network error.
                        if (result.resultCode != 0) {
                            Toast.makeText(mActivity, result.resultMsg, Toast.LENGTH_SHORT).show();
                            onEventListFailed();

                            return;
                        }

                        // A missing payload is handled like a failed load.
                        if (result.data == null || result.data.events == null) {
                            onEventListFailed();
                            return;
                        }

                        // The guard is cleared before the data is applied, so the next time the
                        // last row becomes visible a new load can start.
                        mIsOnLastItemLoad = false;

                        // Page 0 replaces the data, records the total and resets the scroll
                        // target, and it sets the adapter on the list on every reload. Later pages
                        // are appended to the adapter.
                        if (mPageIndex == 0) {
                            mPosition = 0;
                            mTotalRecordCount = result.data.totalRecordCount;
                            mEvents = result.data.events;
                            mListViewAdapter.setData(mEvents);
                            mPullToRefreshListView.setAdapter(mListViewAdapter);
                        } else {
                            mListViewAdapter.appendData(result.data.events);
                        }

                        // The adapter is notified at once, and the pull-to-refresh indicator is
                        // ended 300ms later.
                        mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);
                        mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER, 300);

                        super.onComplete(result);
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                        onEventListFailed();

                        super.onError(errorInfo);
                    }
                }
        );
    }
}
