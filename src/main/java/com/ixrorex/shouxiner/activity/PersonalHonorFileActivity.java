/*
 * Shows one student's honor record: a header with portrait, name and three flower counts, and a
 * pull-to-refresh list of awards narrowed by the award type and award time values picked from two
 * popups. onCreate reads the user id, binds the views, sends the header request and then starts a
 * refresh. A refresh goes through onRefresh, which resets paging and calls
 * getStudentHonorList(false); scrolling to the end goes through onLastItemVisible, which advances
 * pageIndex and calls getStudentHonorList(true). Each list request reads the shared fields userid,
 * awardType, awardTime, pageIndex and pageSize at the moment it is sent. The isLoading, hasMore
 * and requestSeq fields decide which requests go out and which results are applied.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.PersonalHonorFileAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.StudentHonorInfo;
import com.ixrorex.shouxiner.model.StudentHonorListItem;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.AnimationUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.ListItemPopupWindowView;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PersonalHonorFileActivity extends ActivityBase implements View.OnClickListener,
        PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    /** 活动名称 */
    public static final String ACTIVITY_NAME = "PersonalHonorFileActivity";
    /**
     * Extra key read by getIntentInfo only when the intent carries no command argument.
     */
    public static final String EXTRA_HONOR_USERID = "honor_user_id";
    public static final String EXTRA_HONOR_USERNAME = "honor_user_name";

    /** 标题栏 */
    private TitleView mTitle;
    /** 头像 */
    private RoundImageView mPersonal_honor_portrait;
    /** 名字 */
    private TextView mPersonal_honor_name;
    /** 累积花 */
    private TextView mAll_flower_count;
    /** 本月花 */
    private TextView mMonth_flower_count;
    /** 兑换章 */
    private TextView mExchange_flower_count;
    /** 荣誉档列表 */
    private PullToRefreshListView mPersonal_honor_list;
    /** 老师排序 */
    private RelativeLayout mTeacher_order;
    /** 幸运大王三角标 */
    private TextView mHonor_user_arrows;
    /** 颁奖时间排序 */
    private RelativeLayout mTime_order;
    /** 时间三角标 */
    private TextView mHonor_clock_arrows;
    /** 颁奖排序的text */
    private TextView mHonor_user_text;
    /** 颁奖时间排序的text */
    private TextView mHonor_clock_text;
    /** 当前页面的用户id */
    private long userid;
    /**
     * Award type sent with every list request. The teacher popup maps positions 0, 1 and 2 to 1, 2
     * and 0, so the default 0 matches the third label.
     */
    private int awardType = 0;
    /**
     * Award time sent with every list request. The time popup sets it to position minus one, so
     * the default -1 matches the first label.
     */
    private int awardTime = -1;
    /**
     * Zero-based page to request. onRefresh resets it to 0, onLastItemVisible increments it before
     * a load-more, and onError decrements it again when that load-more fails.
     */
    private int pageIndex = 0;
    /**
     * Number of items asked for per page.
     */
    private int pageSize = 20;

    private PersonalHonorFileAdapter mPersonalHonorAdapter;

    /**
     * Labels for the teacher popup. A label's index is the position the popup reports, so this
     * order must match the switch that sets awardType.
     */
    private List<String> teacherOrderList = new ArrayList<String>();
    /**
     * Labels for the time popup, indexed the same way as the switch that sets awardTime.
     */
    private List<String> timeOrderList = new ArrayList<String>();
    /**
     * Cleared when a load-more returns an empty page or an unusable result, which stops further
     * load-mores. Set to true again by onRefresh.
     */
    boolean hasMore = true;
    /**
     * True from sending a list request until its current callback runs. onLastItemVisible and
     * getStudentHonorList check it to drop overlapping load-mores.
     */
    boolean isLoading;
    /**
     * Incremented for every list request. Each callback compares its captured value with this
     * field and ignores its result once a newer request has been sent.
     */
    private int requestSeq;
    /**
     * Footer row shown while a load-more is running and hidden when it ends.
     */
    private View footView;
    /**
     * Button that opens the send screen. It is visible only when the header result reports
     * isMyChild.
     */
    private TextView personalsend_honor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalhonorfile);
        getIntentInfo();
        bindViews();
        // The header request runs on its own and does not wait for the list request.
        getStudentInfo();
        initOrderList();
        // 需要调用关闭显示
        mPersonal_honor_list.onRefreshComplete();
        // Starting the refresh state calls this activity's onRefresh through the listener set in
        // bindViews, so the first page loads only after the views and order lists are ready.
        mPersonal_honor_list.setRefreshing(); // 默认刷新
        initHonorSend();
    }

    /**
     * Get the data from the intent
     */
    private void getIntentInfo() {
        // A command argument takes priority, and its uid defaults to 0 when absent.
        CommandArgument ca = (CommandArgument)getIntent().getSerializableExtra("command_argument");
        if (ca != null) {
            userid = ca.getArg("uid", 0L);
        } else if (getIntent() != null) {
            // Otherwise the id comes from EXTRA_HONOR_USERID. With neither source, userid stays 0
            // and both requests are sent for user 0.
            userid = getIntent().getLongExtra(EXTRA_HONOR_USERID, 0);
        }
    }

    private void initHonorSend() {
        personalsend_honor = (TextView)findViewById(R.id.personalsend_honor);
        personalsend_honor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send screen's result comes back through onActivityResult, which can close
                // this screen.
                SendCircleActivity.startFromPraise(PersonalHonorFileActivity.this);
            }
        });
    }

    private void setSendHonorShow(boolean isShow) {
        if (isShow) {
            personalsend_honor.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the button from the layout, so it takes no space.
            personalsend_honor.setVisibility(View.GONE);
        }

    }

    /**
     * Set the views' content
     */
    private void bindViews() {
        mTitle = (TitleView)findViewById(R.id.title);
        mPersonal_honor_portrait = (RoundImageView)findViewById(R.id.personal_honor_portrait); // 头像
        mPersonal_honor_name = (TextView)findViewById(R.id.personal_honor_name); // 名字
        mAll_flower_count = (TextView)findViewById(R.id.all_flower_count); // 累积花
        mMonth_flower_count = (TextView)findViewById(R.id.month_flower_count); // 本月花
        mExchange_flower_count = (TextView)findViewById(R.id.exchange_flower_count); // 兑换章
        mPersonal_honor_list = (PullToRefreshListView)findViewById(R.id.personal_honor_list); // 荣誉档列表
        mTeacher_order = (RelativeLayout)findViewById(R.id.teacher_order); // 老师
        mHonor_user_arrows = (TextView)findViewById(R.id.honor_user_arrows); // 幸运大王三角标
        mTime_order = (RelativeLayout)findViewById(R.id.time_order); // 时间
        mHonor_clock_arrows = (TextView)findViewById(R.id.honor_clock_arrows); // 时间三角标
        mHonor_user_text = (TextView)findViewById(R.id.honor_user_text); // 老师排序
        mHonor_clock_text = (TextView)findViewById(R.id.honor_clock_text); // 时间排序

        mTitle.setTitle(getString(R.string.fragment_my_self_credit_archives_parent));
        mTitle.setLeftButtonAsFinish(this);
        mPersonal_honor_list.setOnRefreshListener(this);
        mPersonal_honor_list.setOnLastItemVisibleListener(this);
        mPersonal_honor_list.setOnItemClickListener(this);
        mTeacher_order.setOnClickListener(this);
        mTime_order.setOnClickListener(this);
        // The footer is attached before setAdapter, because older ListView versions reject footers
        // added after the adapter is set.
        addFooterView();
        // The adapter starts with an empty list. getStudentHonorList later replaces or extends
        // that list.
        mPersonalHonorAdapter = new PersonalHonorFileAdapter(this, new ArrayList<StudentHonorListItem>(), mExchange_flower_count);
        mPersonal_honor_list.setAdapter(mPersonalHonorAdapter);

        String flowerUnit = Resource.getResourceString(R.string.honor_unit);
        // The counters show 0 until the header request succeeds. They stay at 0 if it fails.
        ViewUtil.setTestViewStyle(mAll_flower_count, "", "0", flowerUnit, getResources().getColor(R.color.red));
        ViewUtil.setTestViewStyle(mMonth_flower_count, "", "0", flowerUnit, getResources().getColor(R.color.red));
        ViewUtil.setTestViewStyle(mExchange_flower_count, "", "0", flowerUnit, getResources().getColor(R.color.red));
    }

    /**
     * Fills three teacher labels and five time labels, one for each case in the matching switch in
     * onClick.
     */
    private void initOrderList() {
        teacherOrderList.add(Resource.getResourceString(R.string.honor_order_teacher_a));
        teacherOrderList.add(Resource.getResourceString(R.string.honor_order_teacher_b));
        teacherOrderList.add(Resource.getResourceString(R.string.honor_order_teacher_c));

        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_a));
        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_b));
        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_c));
        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_d));
        timeOrderList.add(Resource.getResourceString(R.string.honor_order_time_e));
    }

    /**
     * 获取荣誉档信息
     */
    private void getStudentInfo() {
        AppService.getInstance().getStudentHonorInfoAsync(userid, new IAsyncCallback<ApiDataResult<StudentHonorInfo>>() {
            @Override
            public void onComplete(ApiDataResult<StudentHonorInfo> result) {
                // Only a result with code 0 and data updates the header. onError is empty, so a
                // failure leaves the placeholders in place.
                if (result != null && result.resultCode == 0 && result.data != null) {
                    final UserBase userBase = result.data.student;
                    // 学生的数据
                    if (userBase != null) {
                        ImageManager.displayImage(AttachHelper.getMmlogoUrl(userBase.icon),
                                mPersonal_honor_portrait, R.drawable.default_avatar, R.drawable.default_avatar);
                        // Tapping the portrait opens that student's home page, using the uid from
                        // the header result.
                        mPersonal_honor_portrait.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(PersonalHonorFileActivity.this, MyHomePageActivity.class);
                                intent.putExtra("EXTRA_DATA_UID", userBase.uid);
                                startActivity(intent);
                            }
                        });
                        String strName;
                        // Names longer than four characters are cut and get "...": "ABCDEFG"
                        // becomes "ABCD...".
                        if (userBase != null && userBase.userName != null && userBase.userName.length() > 4) {
                            strName = userBase.userName.substring(0, 4) + "...";
                        } else {
                            strName = userBase.userName;
                        }
                        mPersonal_honor_name.setText(strName);
                    }

                    // Counts are turned into strings by concatenating them with an empty string.
                    String allFlowerCount = "" + result.data.honorCount;
                    String monthFlowerCount = "" + result.data.cmHonorCount;
                    String exchangeFlowerCount = "" + result.data.receiveHonorCount;
                    String flowerUnit = Resource.getResourceString(R.string.honor_unit);

                    ViewUtil.setTestViewStyle(mAll_flower_count, "", allFlowerCount, flowerUnit, getResources().getColor(R.color.red));
                    ViewUtil.setTestViewStyle(mMonth_flower_count, "", monthFlowerCount, flowerUnit, getResources().getColor(R.color.red));
                    ViewUtil.setTestViewStyle(mExchange_flower_count, "", exchangeFlowerCount, flowerUnit, getResources().getColor(R.color.red));

                    // Only a student flagged as the viewer's child shows the send button.
                    setSendHonorShow(result.data.isMyChild);
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo error) {

            }
        });
    }

    /**
     * 获取荣誉档列表
     * @param isLoadMore 是否加载更多 true需要加载更多 false 不需要额外加载
     */
    private void getStudentHonorList(final boolean isLoadMore) {
        // A load-more that arrives while a request is in flight is dropped, not queued. A refresh
        // supersedes any request in flight, whose result is then ignored.
        if (isLoading && isLoadMore) {
            return;
        }
        isLoading = true;
        // Captures this request's sequence number, which the callbacks check against requestSeq.
        final int seq = ++requestSeq;
        AppService.getInstance().
                getStudentHonorListAsync(userid, awardType, awardTime, pageIndex, pageSize, new IAsyncCallback<ApiDataResult<List
                        <StudentHonorListItem>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<StudentHonorListItem>> result) {
                        // A result from an older request is dropped without touching the spinner,
                        // the flags or the list.
                        if (seq != requestSeq) {
                            return;
                        }
                        // The spinner is ended and the loading flag cleared before the result is
                        // checked, so every current completion unblocks the next request.
                        mPersonal_honor_list.onRefreshComplete();
                        isLoading = false;
                        if (result != null && result.resultCode == 0 && result.data != null) {
                            // Sorts newest first by ts. The sort covers this response only, so
                            // pages appended by load-more are not merged with earlier pages. For
                            // example, items with ts 5 and 9 end up as 9, then 5.
                            Collections.sort(result.data, new Comparator<StudentHonorListItem>() {

                                @Override
                                public int compare(StudentHonorListItem item1, StudentHonorListItem item2) {
                                    Long l1 = item1.ts;
                                    Long l2 = item2.ts;
                                    // Comparing l2 with l1 reverses the natural order, which gives
                                    // descending timestamps.
                                    return l2.compareTo(l1);
                                }
                            });
                            if (isLoadMore) {
                                // An empty page ends paging: hasMore turns false and the footer is
                                // hidden.
                                if (result.data.size() == 0) {
                                    hasMore = false;
                                    footView.setVisibility(View.GONE);
                                    mPersonal_honor_list.removeView(footView);
                                } else {
                                    // Load-more appends to the adapter's existing list instead of
                                    // replacing it.
                                    mPersonalHonorAdapter.getmStudentHonorListItems().addAll(result.data);
                                    mPersonalHonorAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A refresh replaces the whole list with page 0.
                                mPersonalHonorAdapter.setmStudentHonorListItems(result.data);
                                mPersonalHonorAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An unusable result also ends paging for a load-more. For a refresh,
                            // the list already shown stays unchanged.
                            if (isLoadMore) {
                                hasMore = false;
                                footView.setVisibility(View.GONE);
                                mPersonal_honor_list.removeView(footView);
                            }
                        }
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo error) {
                        if (seq != requestSeq) {
                            return;
                        }
                        mPersonal_honor_list.onRefreshComplete();
                        isLoading = false;
                        if (isLoadMore) {
                            // Rolls back the page increment from onLastItemVisible, so the next
                            // scroll to the end asks for the same page again. hasMore is left
                            // true.
                            pageIndex--;
                            footView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 老师排序
            case R.id.teacher_order: {
                // The arrow turns 0 to 180 while the popup is open, and the dismiss listener turns
                // it back.
                AnimationUtil.startRotateAnimation(mHonor_user_arrows, 0, 180);
                ListItemPopupWindowView itemPopupWindowView = new ListItemPopupWindowView(this);
                itemPopupWindowView
                        .showTitleWindow(mTeacher_order, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                // Maps popup position to awardType: 0 to 1, 1 to 2, 2 to 0.
                                switch (position) {
                                    case 0: {
                                        awardType = 1;
                                    }
                                        break;

                                    case 1: {
                                        awardType = 2;
                                    }
                                        break;

                                    case 2: {
                                        awardType = 0;
                                    }
                                        break;
                                }
                                mHonor_user_text.setText(teacherOrderList.get(position));
                                // Ends any refresh that is showing, then starts a new one. The new
                                // request bumps requestSeq, so a result still in flight for the
                                // old filter is ignored.
                                mPersonal_honor_list.onRefreshComplete();
                                mPersonal_honor_list.setRefreshing(); // 默认刷新
                            }
                        }, new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                AnimationUtil.startRotateAnimation(mHonor_user_arrows, 180, 0);

                            }
                        }, teacherOrderList);
            }
                break;
            // 时间排序
            case R.id.time_order: {
                AnimationUtil.startRotateAnimation(mHonor_clock_arrows, 0, 180);
                ListItemPopupWindowView itemPopupWindowView = new ListItemPopupWindowView(this);
                itemPopupWindowView.showTitleWindow(mTime_order,
                        new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                // Maps popup position to awardTime as position minus one: position
                                // 0 gives -1 and position 4 gives 3.
                                switch (position) {
                                    case 0: {
                                        awardTime = -1;
                                    }
                                        break;

                                    case 1: {
                                        awardTime = 0;
                                    }
                                        break;

                                    case 2: {
                                        awardTime = 1;
                                    }
                                        break;
                                    case 3: {
                                        awardTime = 2;
                                    }
                                        break;

                                    case 4: {
                                        awardTime = 3;
                                    }
                                        break;
                                }
                                mHonor_clock_text.setText(timeOrderList.get(position));
                                mPersonal_honor_list.onRefreshComplete();
                                mPersonal_honor_list.setRefreshing(); // 默认刷新
                            }
                        }, new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                AnimationUtil.startRotateAnimation(mHonor_clock_arrows, 180, 0);

                            }
                        }, timeOrderList);

            }
                break;
        }
    }

    @Override
    public void onLastItemVisible() {
        // After page 0 loads, the first load-more asks for page 1. A load-more is skipped while
        // any request is running or after paging has ended.
        if (hasMore && !isLoading) {
            pageIndex++;
            footView.setVisibility(View.VISIBLE);
            getStudentHonorList(true);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A new refresh starts again from page 0 and allows load-more again.
        pageIndex = 0;
        hasMore = true;
        // The pull header label shows the current local time in yyyy-MM-dd HH:mm:ss format.
        String label = getResourceString(R.string.last_refresh_time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        // 显示上次刷新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        getStudentHonorList(false);
    }

    /**
     * 添加footerView
     */
    private void addFooterView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and then added to the inner ListView as a footer.
        footView = inflater.inflate(R.layout.view_circle_footer, null);
        mPersonal_honor_list.getRefreshableView().addFooterView(footView);
        footView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are offset by one, so position 1 is the first item. Position 0 and any
        // position past the items, such as the footer, are ignored. With three items, the footer
        // at position 4 is rejected because 4 is greater than 3.
        int p = position - 1;
        if (p < 0 || position > mPersonalHonorAdapter.getmStudentHonorListItems().size()) {
            return;
        }
        HashMap<String, Object> datas = new HashMap<>();
        // Opens the detail screen for the tapped award's topic and passes this activity's name as
        // the source.
        datas.put("EXTRA_DATA_TOPICID", mPersonalHonorAdapter.getmStudentHonorListItems().get(p).topicId);
        datas.put("EXTRA_DATA_ACTIVITY_NAME", ACTIVITY_NAME);
        IntentUtil.newIntent(this, MyDetailsActivity.class, datas);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the send screen reports that a refresh is needed, this screen returns RESULT_OK and
        // closes, leaving the refresh to the screen below.
        if (SendCircleActivity.needFlush(requestCode, resultCode)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
