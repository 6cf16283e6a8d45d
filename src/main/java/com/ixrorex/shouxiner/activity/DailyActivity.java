/*
 * Shows a paged list of dailies with pull-to-refresh: the first daily of the first page appears as
 * a header and the rest as adapter rows. A refresh resets to page 0 and rebuilds the adapter.
 * Reaching the end of the list appends the next page while pages remain, and a shared isLoading
 * flag keeps requests from overlapping. pageIndex, hasMore and the footer's attached state are
 * shared between these callbacks. Tapping the header or a row builds a share message for that
 * daily and opens its uri through the scheme parser.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.DailyAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.module.ask.model.AskDaily;
import com.ixrorex.shouxiner.module.ask.model.AskDailyList;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DailyActivity extends ActivityBase implements
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    /**
     * pageIndex is a zero-based page cursor. It is reset to 0 on refresh, increased before a
     * load-more request and stepped back if that request errors.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * isLoading blocks overlapping requests. hasMore becomes true when the first page reports more
     * than one page and false once the last page is appended.
     */
    boolean isLoading;
    boolean hasMore = false;
    private PullToRefreshListView mDaily_list;
    private DailyAdapter mDailyAdapter;
    private TitleView mTitle_view;
    private View footView;
    //添加展示图
    private ImageView mDaily_top_image;
    private TextView mDaily_top_name;
    /**
     * Tracks whether footView is attached, so that addFooterView does not add it twice.
     */
    private boolean hasAddfootView = false;
    /**
     * Holds the first daily of the latest first page, shown in the header; it is null when that
     * page was empty.
     */
    private AskDaily topAskDaily;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        bindViews();
        footView = LayoutInflater.from(this).inflate(R.layout.view_circle_footer, null);
        // Pull-to-refresh works only from the top, and further pages come from onLastItemVisible
        // instead. Entering the refreshing state triggers onRefresh, which loads the first page.
        mDaily_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mDaily_list.onRefreshComplete();
        mDaily_list.setRefreshing();
    }

    private void bindViews() {
        mTitle_view = (TitleView) findViewById(R.id.titleview);
        mDaily_list = (PullToRefreshListView) findViewById(R.id.listview);
        mDaily_list.setOnRefreshListener(this);
        mDaily_list.setOnLastItemVisibleListener(this);
        mDaily_list.setOnItemClickListener(this);
        mTitle_view.setTitle(R.string.ask_daily_title);
        mTitle_view.setLeftButtonAsFinish(this);
    }

    /**
     * flag true appends the next page, and false replaces the list with the first page. Both
     * callbacks end the refresh indicator and clear isLoading; otherwise every later load would be
     * blocked.
     */
    private void getData(final boolean flag) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        AppService.getInstance().getDailyListAsync(pageIndex, pageSize, new IAsyncCallback<ApiDataResult<AskDailyList>>() {
            @Override
            public void onComplete(ApiDataResult<AskDailyList> data) {
                mDaily_list.onRefreshComplete();
                isLoading = false;
                if (data != null) {
                    // Only a zero result code with a non-null list is applied. Any other response
                    // leaves the list and pageIndex as they are.
                    if (data.resultCode == 0
                            && data.data != null && data.data.askDailies != null) {
                        if (flag) {
                            setMoreList(data.data);
                        } else {
                            setDailyList(data.data);
                        }
                    }
                }
            }

            @Override
            public void onError(ErrorInfo err) {
                mDaily_list.onRefreshComplete();
                isLoading = false;
                if (flag && canUpdateUI()) {
                    stopLoading();
                }
                // A failed load-more steps pageIndex back so the same page is requested next time,
                // and hides the footer.
                if (flag) {
                    pageIndex--;
                    if (footView != null) {
                        footView.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Pages are zero-based, so with totalPageCount 3, appending pageIndex 2 gives 2 + 1 == 3,
     * which ends paging and detaches the footer. This depends on setDailyList having already
     * created mDailyAdapter.
     */
    private void setMoreList(AskDailyList data) {
        mDailyAdapter.getmAskDailies().addAll(data.askDailies);
        mDailyAdapter.notifyDataSetChanged();
        if (pageIndex + 1 == data.totalPageCount) {
            hasMore = false;
            mDaily_list.getRefreshableView().removeFooterView(footView);
            hasAddfootView = false;
        }
    }

    private void setDailyList(AskDailyList data) {
        View headview = null;
        List<AskDaily> listData = new ArrayList<>();
        // The first daily becomes the header and the rest fill the adapter, so five dailies give
        // one header and four rows. The header is inflated and added only once. On later refreshes
        // its existing views are updated in place, and that path passes the image url through
        // AttachHelper.getbpicmUrl, while the first inflation uses the url unchanged.
        if (data.askDailies.size() > 0) {
            topAskDaily = data.askDailies.get(0);
            if (mDaily_top_name != null && mDaily_top_image != null) {
                ImageManager.displayImage(
                        AttachHelper.getbpicmUrl(data.askDailies.get(0).url),
                        mDaily_top_image, R.drawable.image_default,
                        R.drawable.image_error);
                mDaily_top_name.setText(data.askDailies.get(0).title);
            } else {
                headview = addHeadView(data.askDailies.get(0));
                mDaily_list.getRefreshableView().addHeaderView(headview);
            }
        } else {
            topAskDaily = null;
        }
        if (data.askDailies.size() > 1) {
            listData = data.askDailies.subList(1, data.askDailies.size());
        }
        // hasMore is only raised here; setMoreList is the one place that lowers it.
        if (data.totalPageCount > 1) {
            hasMore = true;
        }
        // A new adapter is created on every first-page load, replacing any rows appended from
        // earlier pages.
        mDailyAdapter = new DailyAdapter(this, listData);
        mDaily_list.setAdapter(mDailyAdapter);
    }

    private View addHeadView(AskDaily topAskDaily) {
        View headview = null;
        headview = getLayoutInflater().inflate(R.layout.view_daily_top, null);
        mDaily_top_image = (ImageView) headview
                .findViewById(R.id.daily_top_image);
        mDaily_top_name = (TextView) headview.findViewById(R.id.daily_top_name);

        ImageManager.displayImage(
                topAskDaily.url,
                mDaily_top_image, R.drawable.image_default,
                R.drawable.image_error);
        mDaily_top_name.setText(topAskDaily.title);
        return headview;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Re-attaches the footer if paging had removed it, then restarts from page 0.
        addFooterView();
        pageIndex = 0;

        getData(false);
    }

    @Override
    public void onLastItemVisible() {
        // When more pages remain, this stops any refresh indicator, skips if a request is running
        // and otherwise loads the next page. When none remain, it detaches the footer.
        if (hasMore) {
            mDaily_list.onRefreshComplete();
            if (isLoading) {
                return;
            }
            ++pageIndex;
            getData(true);
        } else {
            mDaily_list.getRefreshableView().removeFooterView(footView);
            hasAddfootView = false;
        }
    }

    private void addFooterView() {
        if (!hasAddfootView) {
            // Removing before adding keeps a single copy of footView in the list.
            mDaily_list.getRefreshableView().removeFooterView(footView);
            mDaily_list.getRefreshableView().addFooterView(footView);
            footView.setVisibility(View.VISIBLE);
            hasAddfootView = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The code counts two rows before the adapter's rows: position 1 opens the header daily,
        // and position 5 maps to adapter index 3. Indexes outside the adapter are ignored.
        if (position == 1) {
            if (topAskDaily != null) {
                IntentDailyDetailWebActivity(this, topAskDaily);
            }
        } else {
            int pos = position - 2;
            if (pos < 0 || pos >= mDailyAdapter.getCount())
                return;
            AskDaily daily = (AskDaily) mDailyAdapter.getmAskDailies().get(pos);
            IntentDailyDetailWebActivity(this, daily);
        }
    }

    /**
     * 跳转至详情
     */
    public static void IntentDailyDetailWebActivity(Context mContext, AskDaily model) {
        // Builds a shareable message from the daily: its url becomes the image and its uri the
        // link, with type 1, the id as both string and number, and sharing and forwarding enabled.
        // The uri and a map carrying the title and this message are passed to
        // SchemeParserManager.showScheme.
        ServiceChatMessage.Message mMsg = new ServiceChatMessage.Message();
        mMsg.title = model.title;
        mMsg.image = model.url;
        mMsg.url = model.uri;
        mMsg.type = 1;
        mMsg.summary = model.summary;
        mMsg.mid = model.id + "";
        mMsg.id = model.id;
        mMsg.isShareCircle = true;
        mMsg.canForward = true;
        HashMap<String, Object> mParams = new HashMap<String, Object>();
        mParams.put("title", model.title);
        mParams.put("share_data", mMsg);
        SchemeParserManager.showScheme(mContext, mMsg.url, mParams);
    }
}
