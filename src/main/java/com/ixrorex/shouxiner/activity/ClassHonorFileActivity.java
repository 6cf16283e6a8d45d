/*
 * Shows the honor records of one class group in a pull-to-refresh list, with two sort menus, a
 * name search box and paged loading. A refresh (pull, startup or a sort change) resets paging and
 * replaces the list, and reaching the last item fetches the next page and appends it. Each request
 * goes through getData, whose callback uses a generation counter to drop replies that a newer
 * request has overtaken. Loaded rows gather in resultList, which afterTextChanged filters by
 * student name into the adapter. Tapping a row opens that student's honor page for a result, and a
 * positive result from it or from the send page closes this screen.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ClassHonorFileAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ClassHonorItem;
import com.ixrorex.shouxiner.util.AnimationUtil;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClassHonorFileActivity extends ActivityBase implements View.OnClickListener, TextWatcher,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Intent extra keys read by getIntentData; ClassManagementActivity fills them with the group
     * id and the group nickname.
     */
    public static final String EXTRA_HONOR_GROUPID = "honor_group_id";
    public static final String EXTRA_HONOR_GROUPNAME = "honor_group_name";

    private PullToRefreshListView mClass_honor_list;
    private TitleView mTitle;
    private RelativeLayout mTeacher_order;
    private RelativeLayout mTime_order;
    private EditText mSearch_editText;
    private TextView mSearch_icon;
    private TextView mHonor_user_arrows;
    private TextView mHonor_clock_arrows;
    private TextView mHonor_user_text;
    private TextView mHonor_clock_text;
    private TextView send_honor;

    private long groupid;
    private String groupName;
    /**
     * The default 3 is the value that the teacher menu's third entry (position 2) sets, and the
     * default -1 for awardTime is the value of the time menu's first entry, so the startup request
     * matches one menu choice each.
     */
    private int awardType = 3;
    private int awardTime = -1;
    /**
     * Zero-based page number sent with pageSize. onRefresh sets it to 0, onLastItemVisible raises
     * it before a load-more request, and onError lowers it again so the failed page is asked for
     * next time.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    /**
     * Menu labels filled by initOrderList, in the same order as the positions the onClick switches
     * map to request values.
     */
    private List<String> teacherOrderList = new ArrayList<>();
    private List<String> timeOrderList = new ArrayList<>();
    /**
     * This is the source list for name search. A refresh replaces it and each load-more appends
     * to it, so search sees every page loaded so far.
     */
    private List<ClassHonorItem> resultList = new ArrayList<>();

    private ClassHonorFileAdapter mClassHonorFileAdapter;

    /**
     * While this is true, a load-more getData returns without sending a request. A refresh sends
     * a new request, and the result of the earlier one is ignored.
     */
    boolean isLoading;
    /**
     * Raised by every getData call; each callback keeps the value from its own call and returns
     * early unless it still equals this field.
     */
    private int loadGeneration;
    /**
     * Cleared when a load-more reply is empty or unusable, so onLastItemVisible stops asking; only
     * onRefresh sets it back to true.
     */
    boolean hasMore = true;

    /**
     * Footer row shown while a load-more request is pending and hidden when it ends or paging
     * stops.
     */
    private View footView;
    /**
     * Request code for the personal honor page, checked in onActivityResult.
     */
    private static final int REQUEST_CODE = 331;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classhonorfile);

        // getIntentData must run before bindViews, which uses groupName for the title.
        getIntentData();
        bindViews();
        initOrderList();
        // onRefreshComplete first clears any refreshing state, so that setRefreshing starts a new
        // refresh, which calls onRefresh and loads the first page.
        mClass_honor_list.onRefreshComplete();
        mClass_honor_list.setRefreshing();
        initHonorSend();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化排序
     */
    private void initOrderList() {
        teacherOrderList.add(Resource.getResourceString(R.string.honor_order_teacher_a));
        teacherOrderList.add(Resource.getResourceString(R.string.honor_order_teacher_b));
        teacherOrderList.add(Resource.getResourceString(R.string.honor_order_teacher_c));
        teacherOrderList.add(Resource.getResourceString(R.string.honor_order_teacher_d));
        teacherOrderList.add(Resource.getResourceString(R.string.honor_order_teacher_e));

        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_a));
        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_b));
        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_c));
        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_d));
        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_e));
    }

    /**
     * 获取intent传递参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // A missing group id gives 0, which is still sent to the server as the group.
        groupid = intent.getLongExtra(EXTRA_HONOR_GROUPID, 0);
        groupName = intent.getStringExtra(EXTRA_HONOR_GROUPNAME);
        // The title always ends with the same resource text; with no name it is that text alone,
        // otherwise the name plus that text.
        if (TextUtils.isEmpty(groupName)) {
            groupName = Resource.getResourceString(R.string.fragment_my_self_credit_archives_parent);
        } else {
            groupName += Resource.getResourceString(R.string.fragment_my_self_credit_archives_parent);
        }
    }

    /**
     * 发表荣誉
     */
    private void initHonorSend() {
        send_honor = (TextView) findViewById(R.id.send_honor);
        send_honor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendCircleActivity.startFromPraise(ClassHonorFileActivity.this);
            }
        });
        send_honor.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        mTitle = (TitleView) findViewById(R.id.title);
        mClass_honor_list = (PullToRefreshListView) findViewById(R.id.class_honor_list);
        mClass_honor_list.setOnRefreshListener(this);
        mClass_honor_list.setOnLastItemVisibleListener(this);

        mTeacher_order = (RelativeLayout) findViewById(R.id.teacher_order);
        mTime_order = (RelativeLayout) findViewById(R.id.time_order);

        mSearch_editText = (EditText) findViewById(R.id.search_editText);
        mSearch_icon = (TextView) findViewById(R.id.search_icon);

        mHonor_user_arrows = (TextView) findViewById(R.id.honor_user_arrows);
        mHonor_clock_arrows = (TextView) findViewById(R.id.honor_clock_arrows);
        mHonor_user_text = (TextView) findViewById(R.id.honor_user_text);
        mHonor_clock_text = (TextView) findViewById(R.id.honor_clock_text);
        mTitle.setTitle(groupName);

        mTitle.setLeftButtonAsFinish(this);

        // The adapter starts empty and gets its first rows from the refresh that onCreate starts.
        mClassHonorFileAdapter = new ClassHonorFileAdapter(this, new ArrayList<ClassHonorItem>());
        mClass_honor_list.setAdapter(mClassHonorFileAdapter);

        mTeacher_order.setOnClickListener(this);
        mTime_order.setOnClickListener(this);

        mSearch_editText.addTextChangedListener(this);

        addFooterView();
        mClass_honor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (null == mClassHonorFileAdapter) {
                    return;
                }
                // 列表头部占一个位置
                int indext = position - 1;
                // Positions count the list header first: with 3 rows, positions 1 to 3 map to
                // indexes 0 to 2, position 0 (header) is ignored, and position 4 (the footer)
                // fails the size check.
                if (indext < 0 || position > mClassHonorFileAdapter.getmHonorItems().size()) {
                    return;
                }
                Intent intent = new Intent(ClassHonorFileActivity.this, PersonalHonorFileActivity.class);
                intent.putExtra("honor_user_id", mClassHonorFileAdapter.getmHonorItems().get(indext).student.uid);
                intent.putExtra("honor_user_name", mClassHonorFileAdapter.getmHonorItems().get(indext).student.userName);
                // Started for a result so that onActivityResult can close this screen when the
                // student page reports RESULT_OK.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    private void getData(final boolean loadmore) {
        // Only load-more is skipped while busy; a refresh always sends, and its newer generation
        // makes the pending reply be ignored.
        if (isLoading && loadmore) {
            return;
        }
        isLoading = true;
        // The generation is captured per call so both callbacks can compare it with the field when
        // the reply arrives.
        final int generation = ++loadGeneration;
        AppService.getInstance().getClassHonorListAsync(groupid, awardType, awardTime, pageIndex, pageSize, new IAsyncCallback<ApiDataResult<List<ClassHonorItem>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ClassHonorItem>> apiDataResult) {
                if (generation != loadGeneration) {
                    return;
                }
                // Cleared only for the current generation, so a stale reply cannot end the busy
                // state of a newer request.
                isLoading = false;
                mClass_honor_list.onRefreshComplete();
                // A usable reply needs a non-null result, resultCode 0 and non-null data; anything
                // else goes to the else branch.
                if (null != apiDataResult && apiDataResult.resultCode == 0 && apiDataResult.data != null) {
                    if (loadmore) {
                        // An empty page means no more rows: paging stops and the footer is hidden
                        // until the next refresh.
                        if (apiDataResult.data.size() == 0) {
                            hasMore = false;
                            footView.setVisibility(View.GONE);
                            mClass_honor_list.removeView(footView);
                        } else {
                            // New rows are appended to the search source and the current search
                            // text is applied again, so a filter stays in force while more pages
                            // arrive.
                            resultList.addAll(apiDataResult.data);
                            afterTextChanged(mSearch_editText.getText());
                        }
                    } else {
                        // A refresh replaces the adapter's rows and makes resultList whatever list
                        // the adapter then reports; the search filter is not run here.
                        mClassHonorFileAdapter.setmHonorItems(apiDataResult.data);
                        mClassHonorFileAdapter.notifyDataSetChanged();
                        resultList = mClassHonorFileAdapter.getmHonorItems();
                    }
                } else {
                    // An unusable reply stops paging for load-more; for a refresh the list shown
                    // stays as it was.
                    if (loadmore) {
                        hasMore = false;
                        footView.setVisibility(View.GONE);
                        mClass_honor_list.removeView(footView);
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (generation != loadGeneration) {
                    return;
                }
                // Unlike an empty page, an error keeps hasMore, so scrolling to the end again
                // retries the same page.
                mClass_honor_list.onRefreshComplete();
                isLoading = false;
                if (loadmore) {
                    pageIndex--;
                    footView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.teacher_order:
                // 设置排序规则icon
                AnimationUtil.startRotateAnimation(mHonor_user_arrows, 0, 180);

                ListItemPopupWindowView teacherWindow = new ListItemPopupWindowView(this);
                teacherWindow.showTitleWindow(mTeacher_order, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Menu position p sets awardType to p + 1, so the first entry (0) gives 1
                        // and the last (4) gives 5.
                        switch (position) {
                            case 0:
                                awardType = 1;
                                break;

                            case 1:
                                awardType = 2;
                                break;

                            case 2:
                                awardType = 3;
                                break;

                            case 3:
                                awardType = 4;
                                break;

                            case 4:
                                awardType = 5;
                                break;
                        }
                        mHonor_user_text.setText(teacherOrderList.get(position));
                        mClass_honor_list.onRefreshComplete();
                        // Restarting the refresh calls onRefresh, which resets the page to 0 and
                        // reloads with the new sort value.
                        mClass_honor_list.setRefreshing();
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        AnimationUtil.startRotateAnimation(mHonor_user_arrows, 180, 0);
                    }
                }, teacherOrderList);
                break;

            case R.id.time_order:
                // 设置排序规则icon
                AnimationUtil.startRotateAnimation(mHonor_clock_arrows, 0, 180);

                ListItemPopupWindowView timeWindow = new ListItemPopupWindowView(this);
                timeWindow.showTitleWindow(mTime_order, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Menu position p sets awardTime to p - 1, so the first entry (0) gives
                        // -1, the startup value, and the last (4) gives 3.
                        switch (position) {
                            case 0:
                                awardTime = -1;
                                break;

                            case 1:
                                awardTime = 0;
                                break;

                            case 2:
                                awardTime = 1;
                                break;

                            case 3:
                                awardTime = 2;
                                break;

                            case 4:
                                awardTime = 3;
                                break;
                        }
                        mHonor_clock_text.setText(timeOrderList.get(position));
                        mClass_honor_list.onRefreshComplete();
                        mClass_honor_list.setRefreshing();
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        AnimationUtil.startRotateAnimation(mHonor_clock_arrows, 180, 0);
                    }
                }, timeOrderList);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The search icon shows only while the box is empty.
        if (s.length() != 0) {
            mSearch_icon.setVisibility(View.GONE);
        } else {
            mSearch_icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the edit text itself rather than the argument, so getData can call this to apply
        // the current search again.
        if (TextUtils.isEmpty(mSearch_editText.getText().toString())) {
            mClassHonorFileAdapter.setmHonorItems(resultList);
            mClassHonorFileAdapter.notifyDataSetChanged();
        } else {
            List<ClassHonorItem> searchList = new ArrayList<>();
            for (ClassHonorItem honorItem : resultList) {
                // Case-sensitive substring match on the student name: "ab" matches "cab" but not
                // "AB". Every loaded item needs a non-null student and userName here.
                if (honorItem.student.userName.contains(mSearch_editText.getText().toString())) {
                    searchList.add(honorItem);
                }
            }
            mClassHonorFileAdapter.setmHonorItems(searchList);
            mClassHonorFileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each refresh starts paging again from page 0 and re-enables load-more after an earlier
        // empty page.
        pageIndex = 0;
        hasMore = true;
        // The pull header shows when this refresh started, formatted in the default locale.
        String label = getResourceString(R.string.last_refresh_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        getData(false);
    }

    @Override
    public void onLastItemVisible() {
        // Skips while paging has ended or any request, refresh or load-more, is still pending.
        if (hasMore && !isLoading) {
            // The page number is raised before the request, because getData sends the current
            // pageIndex.
            pageIndex++;
            footView.setVisibility(View.VISIBLE);
            getData(true);
        }
    }

    private void addFooterView() {
        footView = LayoutInflater.from(this).inflate(R.layout.view_circle_footer, null);
        // The footer is added to the inner ListView once and only hidden or shown after that.
        mClass_honor_list.getRefreshableView().addFooterView(footView);
        footView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult:" + SendCircleActivity.needFlush(requestCode, resultCode));
        // A result that SendCircleActivity reports as needing a reload closes this screen, as does
        // RESULT_OK from the student page opened with REQUEST_CODE.
        if (SendCircleActivity.needFlush(requestCode, resultCode)) {
            this.finish();
        } else if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            this.finish();
        }
    }
}
