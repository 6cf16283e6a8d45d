/*
 * Shows a paged, filterable list of score reports for the user's last selected group, lets the
 * user pick some of them, and sends the picked IDs to update one score group. Callers launch it
 * through startForResult, which packs the group, the preselected IDs and types, and a version into
 * extras; onCreate reads them, builds the title, the filter tabs and the list, then loads page 0.
 * Pulling down reloads page 0 and pulling up appends the next page; choosing a filter value
 * triggers a reload. A local FLUSH_ACTION broadcast resets all filters and reloads. The title's
 * right button submits the selection and finishes with RESULT_OK.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.ScoreSelectAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.model.ScoreReportList;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 成绩单添加页面
 */
public class ScoreRecordSelectListActivity extends ActivityBase {

    /**
     * Extra keys written by startForResult and read back by getIntentInfo; both sides must use the
     * same constants.
     */
    private static final String EXTRA_SCORE_GROUP_ID            = "extra_score_group_id";

    private static final String EXTRA_SCORE_GROUP_NAME          = "extra_score_group_name";

    private static final String EXTRA_SCORE_IDS                 = "extra_score_ids";

    private static final String EXTRA_SCORE_GROUP_COURSE_TYPES  = "extra_score_group_course_types";

    private static final String EXTRA_SCORE_GROUP_VERSION       = "extra_score_group_version";

    private static final int    REQUEST_CODE                    = 110;

    /**
     * Rows asked for per request; a reply with fewer rows than this is taken as the last page.
     */
    private static final int    PAGE_SIZE                       = 10;

    /**
     * Score group being edited; it is only sent to editCollectReportsAsync, while the list query
     * uses groupId.
     */
    private long                mScoreGroupId;

    private String              mScoreGroupName;

    /**
     * Overwritten in getIntentInfo by getStringExtra, which yields null when the extra is absent,
     * so this empty default does not survive a launch without a version.
     */
    private String              mVersion                        = "";

    /**
     * Preselected report IDs and course types from the launcher, handed unchanged to the adapter
     * when it is first created.
     */
    private long[]              mIds;

    private int[]               mTypes;

    private LinearLayout        srl_filter_tab;

    private TextView            srl_filter1, srl_filter2, srl_filter3;

    private View                srl_line;

    private PullToRefreshListView srl_list;

    private ScoreSelectAdapter  adapter                         = null;

    /**
     * Page to request next: set to 0 on every refresh and increased only after a full page arrives
     * with more records still on the server.
     */
    private int                 pageIndex                       = 0;

    /**
     * Current filter values sent with every list request; 0 is the unfiltered default that
     * setDefultFilterAndFlush restores.
     */
    private int                 courseType                      = 0;

    private int                 testfilterType                  = 0;

    private int                 datefilterSType                 = 0;

    /**
     * Sent as -1 with the first page of each refresh, then replaced by the server's total after
     * every successful reply.
     */
    private int                 totalRecordCount                = -1;

    private boolean             canLoadMore                     = false;

    /**
     * Arrow suffixes loaded in onCreate; each filter label ends in exactly one of them, and
     * setTextUp and setTextDown swap them.
     */
    private String              down;

    private String              up;

    /**
     * Stays true until the first non-empty result; while it is true, an empty refresh also hides
     * the filter bar.
     */
    private boolean             isFirstLoading                  = true;

    /**
     * Group whose reports are listed, read from the current user's config in onCreate.
     */
    private long                groupId;

    private TitleView           mTitle;

    /**
     * Created at field initialisation with the activity as context, and reused each time a filter
     * tab is opened.
     */
    private ListItemPopupWindowView  listpSubject               = new ListItemPopupWindowView(this);

    private ListItemPopupWindowView  listpType                  = new ListItemPopupWindowView(this);

    private ListItemPopupWindowView  listpDate                  = new ListItemPopupWindowView(this);

    /** 是否有取到列表 */
    private boolean             listHasInfo                     = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; null once unregistered.
     */
    private FlushBrocast        flushBrocast;

    /**
     * 启动Activity
     * 
     * @param ctx -
     * @param scoregroupid -
     * @param scoregroupname -
     * @param ids -
     * @param types -
     * @param version -
     * @param REQUEST_CODE -
     */
    public static void startForResult(Context ctx, long scoregroupid,
            String scoregroupname, List<Long> ids, List<Integer> types,String version,int REQUEST_CODE) {
        // ctx must be an Activity because of the cast below, or a ClassCastException follows. The
        // Long and Integer lists are unboxed into primitive arrays because that is how the extras
        // are read back; a null element would throw on unboxing. The REQUEST_CODE parameter hides
        // the class constant of the same name.
        Intent intent = new Intent(ctx, ScoreRecordSelectListActivity.class);
        intent.putExtra(EXTRA_SCORE_GROUP_ID, scoregroupid);
        intent.putExtra(EXTRA_SCORE_GROUP_NAME, scoregroupname);
        long[] ids1 = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            ids1[i] = ids.get(i);
        }
        intent.putExtra(EXTRA_SCORE_IDS, ids1);
        int[] types1 = new int[types.size()];
        for (int i = 0; i < types.size(); i++) {
            types1[i] = types.get(i);
        }
        intent.putExtra(EXTRA_SCORE_GROUP_COURSE_TYPES, types1);
        intent.putExtra(EXTRA_SCORE_GROUP_VERSION, version);
        Activity act = (Activity) ctx;
        act.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before any other setup, so a flush broadcast can reach this
        // instance for as long as it lives.
        this.initFlushBrocast();
        // The suffixes must be loaded before initView, since setTextDown strips and appends them.
        down = getString(R.string.filter_down);
        up = getString(R.string.filter_up);
        this.setContentView(R.layout.activity_score_record_select_list_layout);
        // groupId has to be set before getWebInfo issues the first request.
        groupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        // Order matters: the intent data feeds the title, the views must exist before
        // setFilterControl attaches listeners, and the first load runs last.
        getIntentInfo();
        initTitle();
        initView();
        setFilterControl();
        getWebInfo(false);
    }

    private void getIntentInfo() {
        if (this.getIntent() != null) {
            mScoreGroupId = this.getIntent().getLongExtra(EXTRA_SCORE_GROUP_ID, 0L);
            mScoreGroupName = this.getIntent().getStringExtra(
                    EXTRA_SCORE_GROUP_NAME);
            mIds = this.getIntent().getLongArrayExtra(EXTRA_SCORE_IDS);
            mTypes = this.getIntent()
                    .getIntArrayExtra(EXTRA_SCORE_GROUP_COURSE_TYPES);
            mVersion = this.getIntent().getStringExtra(
                    EXTRA_SCORE_GROUP_VERSION);
        }
    }

    /**
     * Sets up the title bar; the right button is hidden here and only made visible by set2List
     * once some reports have loaded.
     */
    private void initTitle() {
        mTitle = (TitleView) this.findViewById(R.id.mTitleBar);
        mTitle.setTitle(mScoreGroupName);
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setRightButtonText(this.getString(R.string.send_back_right));
        mTitle.setRightButtonTextSize(25);
        mTitle.setFixRightButtonPadingTop();
        mTitle.setRightButtonTextColor(this.getResources().getColor(
                R.color.srs_text));
        mTitle.setTitleTextColor(this.getResources().getColor(R.color.srs_text));
        mTitle.setLeftButtonTextColor(this.getResources().getColor(
                R.color.srs_text));
        mTitle.setRightButtonOnClickListener(null);
        mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter stays null until the first non-empty result, so a tap before then does
                // nothing.
                if (adapter != null)
                    editReportList(adapter.getIDs());
            }
        });
        mTitle.setRightButtonTextVisibility(View.INVISIBLE);
    }

    /**
     * Finds the filter tabs and the list, hides the filter bar, the divider and the list until
     * set2List gets data, and wires pull-down to a reload and pull-up to the next page.
     */
    private void initView() {
        srl_line = findViewById(R.id.srl_line);
        srl_filter_tab = (LinearLayout) this.findViewById(R.id.srl_filter_tab);
        srl_filter_tab.setVisibility(View.GONE);
        srl_line.setVisibility(View.GONE);
        srl_filter1 = (TextView) this.findViewById(R.id.srl_filter1);
        setTextDown(srl_filter1);
        // The tag marks whether the tab's popup is closed: true means a click opens it, false
        // means a click closes it.
        srl_filter1.setTag(true);
        srl_filter2 = (TextView) this.findViewById(R.id.srl_filter2);
        setTextDown(srl_filter2);
        srl_filter2.setTag(true);
        srl_filter3 = (TextView) this.findViewById(R.id.srl_filter3);
        setTextDown(srl_filter3);
        srl_filter3.setTag(true);
        srl_list = (PullToRefreshListView) this.findViewById(R.id.srl_list);
        srl_list.setVisibility(View.GONE);
        srl_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 重新取数据逻辑
                getWebInfo(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getWebInfo(true);
            }
        });
    }

    /**
     * Runs when the flush broadcast arrives: restores the three default labels and the zero filter
     * values, then relies on setRefreshing firing the pull-down listener, and through it
     * getWebInfo(false).
     */
    private void setDefultFilterAndFlush() {
        srl_filter1.setText(this.getString(R.string.srl_filter1));
        setTextDown(srl_filter1);
        srl_filter1.setTag(true);
        srl_filter2.setText(this.getString(R.string.srl_filter2));
        setTextDown(srl_filter2);
        srl_filter2.setTag(true);
        srl_filter3.setText(this.getString(R.string.srl_filter3));
        setTextDown(srl_filter3);
        srl_filter3.setTag(true);
        pageIndex = 0;
        courseType = 0;
        testfilterType = 0;
        datefilterSType = 0;
        canLoadMore = false;
        srl_list.setRefreshing();
    }

    private void showSubjectPop(final View v) {
        // The last list entry is the no-filter choice; its label is replaced with the tab's
        // default text. A reload happens only when the mapped course type differs from the current
        // one, so picking the already active value changes nothing.
        final List<String> contentList = ScoreBasicReport.getTestSubjectHasNone();
        final String defultText = this.getString(R.string.srl_filter1);
        listpSubject.showTitleWindow(v, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                String selectedString = contentList.get(position);
                int courseTypeNow = ScoreBasicReport
                        .getyCourseTypeByName(selectedString);
                if (position == contentList.size() - 1) {
                    selectedString = defultText;
                }
                if (courseTypeNow != courseType) {
                    srl_filter1.setText(selectedString + down);
                    courseType = courseTypeNow;
                    srl_list.setRefreshing();
                }
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                doneFilter1Select();
            }
        }, contentList, contentList.size() - 1);
    }

    /**
     * Same flow as showSubjectPop, but for the test-type list, updating testfilterType and the
     * second tab.
     */
    private void showTypePop(final View v) {
        final List<String> contentList = ScoreBasicReport.getTestTypeHasNone();
        final String defultText = this.getString(R.string.srl_filter2);
        listpType.showTitleWindow(v, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                String selectedString = contentList.get(position);
                int testTypeNow = ScoreBasicReport
                        .getyTestTypeByName(selectedString);
                if (position == contentList.size() - 1) {
                    selectedString = defultText;
                }
                if (testTypeNow != testfilterType) {
                    srl_filter2.setText(selectedString + down);
                    testfilterType = testTypeNow;
                    srl_list.setRefreshing();
                }
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                doneFilter2Select();
            }
        }, contentList, contentList.size() - 1);
    }

    /**
     * Same flow as showSubjectPop, but for the date list, updating datefilterSType and the third
     * tab.
     */
    private void showDatePop(final View v) {
        final List<String> contentList = ScoreBasicReport.getDataType();
        final String defultText = this.getString(R.string.srl_filter3);
        listpDate.showTitleWindow(v, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                String selectedString = contentList.get(position);
                int datetypeNow = ScoreBasicReport
                        .getyDataTypeByName(selectedString);
                if (position == contentList.size() - 1) {
                    selectedString = defultText;
                }
                if (datetypeNow != datefilterSType) {
                    srl_filter3.setText(selectedString + down);
                    datefilterSType = datetypeNow;
                    srl_list.setRefreshing();
                }
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                doneFilter3Select();
            }
        }, contentList, contentList.size() - 1);
    }

    /**
     * Called when the subject popup is dismissed and on a second click of its tab: marks it
     * closed, restores the down arrow and resets the text colour.
     */
    private void doneFilter1Select() {
        // 还原成" ▼ "
        srl_filter1.setTag(true);
        setTextDown(srl_filter1);
        srl_filter1.setTextColor(this.getResources().getColor(R.color.srs_text));
    }

    private void doneFilter2Select() {
        // 还原成" ▼ "
        srl_filter2.setTag(true);
        setTextDown(srl_filter2);
        srl_filter2.setTextColor(this.getResources().getColor(R.color.srs_text));
    }

    private void doneFilter3Select() {
        // 还原成" ▼ "
        srl_filter3.setTag(true);
        setTextDown(srl_filter3);
        srl_filter3.setTextColor(this.getResources().getColor(R.color.srs_text));
    }

    /**
     * Removes whichever arrow suffix the label has and appends the up arrow, so the label never
     * has two arrows; for example label plus down becomes label plus up.
     */
    private void setTextUp(TextView tv) {
        String tempStr = tv.getText().toString().replace(up, new String())
                .replace(down, new String());
        tempStr += up;
        tv.setText(tempStr);
    }

    /**
     * Mirror of setTextUp that leaves the label ending in the down arrow; also used in initView
     * and when a filter value is chosen.
     */
    private void setTextDown(TextView tv) {
        String tempStr = tv.getText().toString().replace(up, new String())
                .replace(down, new String());
        tempStr += down;
        tv.setText(tempStr);
    }

    /**
     * Each tab toggles its own popup. It opens it when the tag is true, turning the tab orange
     * with an up arrow, and otherwise closes its state. It then resets the other two tabs' arrow
     * and colour, though not their tags.
     */
    private void setFilterControl() {
        srl_filter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) srl_filter1.getTag()) {
                    srl_filter1.setTag(false);
                    setTextUp(srl_filter1);
                    srl_filter1.setTextColor(ScoreRecordSelectListActivity.this
                            .getResources().getColor(R.color.orange));
                    showSubjectPop(v);
                } else {
                    doneFilter1Select();
                }
                setTextDown(srl_filter2);
                srl_filter2.setTextColor(ScoreRecordSelectListActivity.this
                        .getResources().getColor(R.color.srs_text));
                setTextDown(srl_filter3);
                srl_filter3.setTextColor(ScoreRecordSelectListActivity.this
                        .getResources().getColor(R.color.srs_text));
            }
        });
        srl_filter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) srl_filter2.getTag()) {
                    srl_filter2.setTag(false);
                    setTextUp(srl_filter2);
                    srl_filter2.setTextColor(ScoreRecordSelectListActivity.this
                            .getResources().getColor(R.color.orange));
                    showTypePop(v);
                } else {
                    doneFilter2Select();
                }
                setTextDown(srl_filter1);
                srl_filter1.setTextColor(ScoreRecordSelectListActivity.this
                        .getResources().getColor(R.color.srs_text));
                setTextDown(srl_filter3);
                srl_filter3.setTextColor(ScoreRecordSelectListActivity.this
                        .getResources().getColor(R.color.srs_text));
            }
        });
        srl_filter3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) srl_filter3.getTag()) {
                    srl_filter3.setTag(false);
                    setTextUp(srl_filter3);
                    srl_filter3.setTextColor(ScoreRecordSelectListActivity.this
                            .getResources().getColor(R.color.orange));
                    showDatePop(v);
                } else {
                    doneFilter3Select();
                }
                setTextDown(srl_filter1);
                srl_filter1.setTextColor(ScoreRecordSelectListActivity.this
                        .getResources().getColor(R.color.srs_text));
                setTextDown(srl_filter2);
                srl_filter2.setTextColor(ScoreRecordSelectListActivity.this
                        .getResources().getColor(R.color.srs_text));
            }
        });
    }

    /**
     * Applies one page of results. loadMore selects appending over replacing, and on a non-empty
     * page it reveals the list, and also the filter bar and send button if they are still hidden.
     */
    private void set2List(boolean loadMore, List<ScoreReport> list) {
        if (list == null || list.size() == 0) {
            // 无结果：下拉更新时隐藏列表，首次加载时同时隐藏筛选栏
            if (!loadMore) {
                srl_list.setVisibility(View.GONE);
                if (isFirstLoading) {
                    listHasInfo = false;
                    srl_filter_tab.setVisibility(View.GONE);
                    srl_line.setVisibility(View.GONE);
                }
            }
            return;
        } else {
            // 有结果
            listHasInfo = true;
            isFirstLoading = false;
            if (srl_filter_tab.getVisibility() != View.VISIBLE) {
                // 第一次查询到了结果
                srl_filter_tab.setVisibility(View.VISIBLE);
                srl_line.setVisibility(View.VISIBLE);
                mTitle.setRightButtonTextVisibility(View.VISIBLE);
            }
            if (srl_list.getVisibility() != View.VISIBLE) {
                srl_list.setVisibility(View.VISIBLE);
            }
            if (loadMore) {
                // Appending needs the adapter created by an earlier non-empty refresh; pull-up is
                // only enabled after such a page.
                List<ScoreReport> orignList = adapter.getList();
                orignList.addAll(list);
                adapter.setList(orignList);
                adapter.notifyDataSetChanged();
            } else {
                // The adapter is created once, with the launcher's preselected IDs and types;
                // later refreshes only swap its list.
                if (adapter == null) {
                    adapter = new ScoreSelectAdapter(this, this.getLayoutInflater(),
                            list, mIds, mTypes);
                    srl_list.setAdapter(adapter);
                } else {
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Requests one page with the current filters. A refresh restarts at page 0 with an unknown
     * total; loading more reuses pageIndex as advanced by the last full page.
     */
    private void getWebInfo(final boolean loadMore) {
        if (!loadMore) {
            pageIndex = 0;
            totalRecordCount = -1;
        }
        AppService.getInstance().getScoreReportListAsync(groupId, courseType,
                testfilterType, datefilterSType, pageIndex, PAGE_SIZE,
                totalRecordCount,
                new IAsyncCallback<ApiDataResult<ScoreReportList>>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        // Errors only end the spinner if one is showing; the list and paging state
                        // are left as they were.
                        if (srl_list.isRefreshing()) {
                            srl_list.onRefreshComplete();
                            if (loadMore) {
                                canLoadMore = false;
                            }
                        }
                    }

                    @Override
                    public void onComplete(
                            ApiDataResult<ScoreReportList> result) {
                        // Success needs a zero result code and non-null data; anything else shows
                        // the server message instead.
                        if (result.resultCode == 0
                                && result.data != null) {
                            if (result.resultCode == 0) {
                                if (result.data != null
                                        && result.data.scoreReports != null) {
                                    int newcount = result.data.scoreReports
                                            .size();
                                    totalRecordCount = result.data.totalRecordCount;
                                    set2List(loadMore, result.data.scoreReports);

                                    // More pages are assumed only when this page was full and
                                    // fewer rows are shown than the server total. With a total of
                                    // 25: pages of 10, 10 and 5 give 10 and then 20 shown rows, so
                                    // pull-up stays on, and the short third page turns it off.
                                    // With a total of 20 it turns off after the second page,
                                    // because 20 is not less than 20.
                                    if (newcount >= PAGE_SIZE
                                            && (adapter == null || adapter
                                                    .getList().size() < totalRecordCount)) {
                                        // 未确定数据已经取完，可以开启加载更多
                                        srl_list.onRefreshComplete();
                                        // BOTH enables pull-up for the next page; PULL_FROM_START
                                        // below leaves only pull-down reload.
                                        srl_list.setMode(PullToRefreshBase.Mode.BOTH);
                                        pageIndex++;
                                        canLoadMore = true;
                                    } else {
                                        // 数据已经取完,禁止加载更多
                                        canLoadMore = false;
                                        srl_list.onRefreshComplete();
                                        srl_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                } else {
                                    // 无结果，禁止加载更多
                                    canLoadMore = false;
                                    srl_list.onRefreshComplete();
                                    srl_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                            // The refresh is ended here again for every successful reply,
                            // including ones where the inner checks found no report list.
                            srl_list.onRefreshComplete();
                        } else {
                            Toast.makeText(ScoreRecordSelectListActivity.this,
                                    result.resultMsg, Toast.LENGTH_SHORT).show();
                            srl_list.onRefreshComplete();
                            if (loadMore) {
                                canLoadMore = false;
                            }
                        }
                    }
                });
    }

    /**
     * For other screens: sends the flush broadcast so that a live instance of this activity resets
     * its filters and reloads, then finishes the given activity.
     */
    public static void setFlushIntent(Activity activity) {
        sendBrocast();
        activity.finish();
    }

    /** 发广播 */
    private static void sendBrocast() {
        // Sent through the app-local broadcaster, the same one initFlushBrocast registers with, so
        // only receivers inside this app see it.
        Intent intent = new Intent(FlushBrocast.FLUSH_ACTION);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    /** 初始化刷新广播 */
    private void initFlushBrocast() {
        flushBrocast = new FlushBrocast();
        BroadcastUtil
                .getLocalBroadcastInstance()
                .registerReceiver(flushBrocast,
                        new IntentFilter(FlushBrocast.FLUSH_ACTION));
    }

    /** 注销刷新广播 */
    private void destoryFlushBrocast() {
        // Guarded and nulled, so a second call does nothing.
        if (flushBrocast != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(
                    flushBrocast);
            flushBrocast = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the activity is torn down, so a later broadcast cannot
        // call into a destroyed screen.
        destoryFlushBrocast();
        super.onDestroy();
    }

    /**
     * Joins the selected IDs into a comma-separated string and drops the trailing comma, so a set
     * holding 3 and 7 gives "3,7" or "7,3" depending on the set's iteration order. An empty set
     * sends an empty string.
     */
    private void editReportList(Set<Long> ids) {
        StringBuilder sb = new StringBuilder();
        Iterator<Long> itor = ids.iterator();
        while (itor.hasNext()) {
            Long tempid = itor.next();
            sb.append(tempid + ",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        AppService.getInstance().editCollectReportsAsync(mScoreGroupId,
                sb.toString(), mVersion,
                new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        Toast.makeText(ScoreRecordSelectListActivity.this, "修改失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(ApiResult result) {
                        // A non-zero code shows the server's message; except for 108, the screen
                        // stays open so the user can retry.
                        if (result.resultCode != 0) {
                            Toast.makeText(ScoreRecordSelectListActivity.this,
                                    result.resultMsg, Toast.LENGTH_SHORT).show();
                            // 对应成绩组不存在时仍然关闭页面，其余错误停留
                            if (result.resultCode != 108) {
                                return;
                            }
                        }
                        // Success returns RESULT_OK with no data intent to the caller of
                        // startForResult, then closes the page.
                        setResult(Activity.RESULT_OK, null);
                        ScoreRecordSelectListActivity.this.finish();
                    }
                });
    }

    /**
     * Inner, non-static receiver, so onReceive can reset this activity's own filters and list. It
     * acts only on FLUSH_ACTION, the same constant used by sendBrocast and by the filter
     * registered in initFlushBrocast.
     */
    class FlushBrocast extends BroadcastReceiver {

        public final static String FLUSH_ACTION = "flush_action";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null)
                if (intent.getAction().equals(FLUSH_ACTION)) {
                    setDefultFilterAndFlush();
                }

        }
    }

}
