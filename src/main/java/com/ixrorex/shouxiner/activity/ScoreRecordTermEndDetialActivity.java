/*
 * Shows one term-end score collection as two pager tabs: a summary chart page and a total-score
 * ranking page. onCreate reads the collection id, title and test type from the launching intent,
 * builds the views and calls getInfo, which fetches the collection for the last selected group.
 * createChartInfo turns the reply's reports into per-course level counts and per-student totals,
 * held in this activity's fields. The first successful load builds both fragments and attaches the
 * pager; later loads, triggered by a RESULT_OK return or a score-change broadcast, push the
 * rebuilt fields into the existing fragments through updateFragment.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.ScoreRecordTermEndOrderbyFragment;
import com.ixrorex.shouxiner.fragment.ScoreRecordTermEndSummarizeFragment;
import com.ixrorex.shouxiner.model.ChildInfo;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.model.ScoreSet;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.IPhoneStyleDialog;
import com.ixrorex.shouxiner.view.PagerSlidingTabStrip;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreRecordTermEndDetialActivity extends FragmentActivityBase {
    private static final String EXTRA_TITLE = "t";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TYPE = "type";

    /**
     * Opens the detail screen for a result that comes back under requestCode. The context is cast
     * to Activity, so passing any other kind of Context throws ClassCastException.
     */
    public static void startForResult(Context context,String title,long id,int type,int requestCode){
        Intent intent = new Intent();
        intent.setClass(context,ScoreRecordTermEndDetialActivity.class);
        intent.putExtra(EXTRA_TITLE,title);
        intent.putExtra(EXTRA_ID,id);
        intent.putExtra(EXTRA_TYPE,type);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    private TitleView mTitle;

    private PagerSlidingTabStrip tabs;
    private ViewPager srt_viewpager;
    private MyPagerAdapter adapter;

    /**
     * Holds the summary fragment at index 0 and the ranking fragment at index 1 once initFragment
     * has run. It stays null until the first successful load, and getInfo uses that null to choose
     * between building the pages and updating them.
     */
    public List<Fragment> fragments = null;

    public ScoreRecordTermEndSummarizeFragment mSummariseFragment = null;
    public ScoreRecordTermEndOrderbyFragment mOrderbyFragment = null;

    private List<String> chartTitleList  = new ArrayList<>();//图形表格标题
    /**
     * One entry per report, in the order the server returned them. Each entry carries the course
     * name, its level-to-count map and, after the second pass of createChartInfo, the counts as
     * floats in chartTitleList order.
     */
    private List<ScoreRecordTermEndSummarizeFragment.ChartLineBean> charLineList = new ArrayList<>();
    /**
     * Running score totals for each student, keyed by the uid as a string. The map is cleared on
     * every load and then turned into sortCountList.
     */
    private Map<String,ScoreRecordTermEndOrderbyFragment.UserAndCountBean> scoreMap = new HashMap<>();
    /**
     * Students ordered by total score, highest first, as handed to the ranking fragment.
     */
    private List<ScoreRecordTermEndOrderbyFragment.UserAndCountBean> sortCountList = new ArrayList<>();

    private String titleString;//记录名称
    private int testType;
    private String mVersion;
    private long collectId;//记录id
    /**
     * Raw report list from the latest load. selectScoreRecord reads ids and course types from it,
     * and it may be null.
     */
    private List<ScoreReport> reportList;

    /**
     * Page that initFragment selects after attaching the adapter. selectScoreRecord stores the
     * current page here before leaving the screen.
     */
    private int mCurPos = 0;

    private FlushBrocast flushBrocast;

    private ImageView mIvInter;
    private ImageView mIv_Empty;
    private TextView mTv_Empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before any load, so a score-change broadcast that arrives
        // while the first request is pending still calls getInfo.
        initFlushBrocast();
        // Intent extras are read before initTitle, because initTitle displays titleString.
        getIntentInfo();
        setContentView(R.layout.activity_score_record_termend_layout);
        initTitle();
        initView();
        // The load comes last because its callback touches the views that initTitle and initView
        // look up.
        getInfo();
    }

    private void initTitle(){
        mTitle = (TitleView) findViewById(R.id.mTitleBar);
        mTitle.setTitle(titleString);
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        //右菜单设置
        mTitle.setRightButtonText(getString(R.string.activity_ask_category_icon));
        mTitle.setRightButtonTextSize(25);
        mTitle.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setFixRightButtonPadingTop(5);
        mTitle.setRightButtonOnClickListener(null);
        mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupModifyOption();
            }
        });
        mTitle.setRightButtonTextVisibility(View.INVISIBLE);
    }

    private void getIntentInfo(){
        if (getIntent() != null){
            titleString = getIntent().getStringExtra(EXTRA_TITLE);
            // A missing extra defaults to 0, and that collectId is sent to the server as it is.
            collectId = getIntent().getLongExtra(EXTRA_ID,0);
            testType = getIntent().getIntExtra(EXTRA_TYPE,0);
        }
    }

    /**
     * Builds both pages and attaches the adapter to the pager and the tab strip. The adapter is
     * set only after both fragments are in the list, because MyPagerAdapter.getItem reads the list
     * by index and getCount reports two pages. With rankShowType 2 the ranking page waits for the
     * child list request; any other value builds it at once.
     */
    private void initFragment(int rankShowType){
        fragments = new ArrayList<>();
        mSummariseFragment = ScoreRecordTermEndSummarizeFragment.newInstance(titleString,0,chartTitleList,charLineList,reportList);
        fragments.add(mSummariseFragment);
        if (rankShowType == 2){
            //获取子列表
            AppService.getInstance().getChildInfoListAsync(new IAsyncCallback<ApiDataResult<List<ChildInfo>>>() {
                @Override
                public void onError(ErrorInfo error) {
                    mOrderbyFragment = ScoreRecordTermEndOrderbyFragment.newInstance(sortCountList);
                    fragments.add(mOrderbyFragment);

                    srt_viewpager.setAdapter(adapter);
                    //必须两边都要设置
                    srt_viewpager.setOffscreenPageLimit(adapter.TITLES.length);
                    tabs.setViewPager(srt_viewpager);
                    srt_viewpager.setCurrentItem(mCurPos);
                }

                @Override
                public void onComplete(final ApiDataResult<List<ChildInfo>> data) {

                    // A non-zero result code, a null list or an empty list all fall back to a
                    // ranking fragment built without child uids.
                    if (data.resultCode == 0 && data.data != null && data.data.size() != 0){
                        // For example, two children with uids 11 and 12 give the array [11, 12],
                        // in the server's order.
                        long[] childUidList = new long[data.data.size()];

                        for (int i = 0; i < data.data.size(); i++) {
                            childUidList[i] = data.data.get(i).uid;
                        }

                        mOrderbyFragment = ScoreRecordTermEndOrderbyFragment.newInstance(sortCountList, childUidList);
                        fragments.add(mOrderbyFragment);

                        srt_viewpager.setAdapter(adapter);
                        //必须两边都要设置
                        srt_viewpager.setOffscreenPageLimit(adapter.TITLES.length);
                        tabs.setViewPager(srt_viewpager);
                        srt_viewpager.setCurrentItem(mCurPos);

                    }else {
                        mOrderbyFragment = ScoreRecordTermEndOrderbyFragment.newInstance(sortCountList);
                        fragments.add(mOrderbyFragment);

                        srt_viewpager.setAdapter(adapter);
                        //必须两边都要设置
                        srt_viewpager.setOffscreenPageLimit(adapter.TITLES.length);
                        tabs.setViewPager(srt_viewpager);
                        srt_viewpager.setCurrentItem(mCurPos);

                    }

                }
            });

        }else {
            mOrderbyFragment = ScoreRecordTermEndOrderbyFragment.newInstance(sortCountList);
            fragments.add(mOrderbyFragment);

            srt_viewpager.setAdapter(adapter);
            //必须两边都要设置
            srt_viewpager.setOffscreenPageLimit(adapter.TITLES.length);
            tabs.setViewPager(srt_viewpager);
            srt_viewpager.setCurrentItem(mCurPos);
        }
    }

    /**
     * Pushes the lists rebuilt by createChartInfo into the fragments that initFragment created.
     * Each fragment is checked for null because on the rankShowType 2 path the ranking fragment
     * exists only after the child list request returns.
     */
    private void updateFragment(){
        if (mSummariseFragment != null){
            mSummariseFragment.updateChart(chartTitleList,charLineList);
            mSummariseFragment.updateTitle(titleString);
            mSummariseFragment.updateReportList(reportList);
        }

        if (mOrderbyFragment != null){
            mOrderbyFragment.updateSort(sortCountList);
        }

    }

    /**
     * Finds the pager, the tab strip and the empty-state views, and styles the tabs. The adapter
     * is created here but attached only later, by initFragment.
     */
    private void initView(){
        tabs = (PagerSlidingTabStrip) findViewById(R.id.srt_tabs);
        srt_viewpager = (ViewPager) findViewById(R.id.srt_viewpager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        mIvInter = (ImageView) findViewById(R.id.inter_img);
        mIv_Empty = (ImageView)findViewById(R.id.delete_img);
        mTv_Empty = (TextView)findViewById(R.id.delete_text);

        tabs.setShouldExpand(true);
        //设置菜单文字
        tabs.setAllCaps(false);
        //设置菜单分割线颜色
        tabs.setDividerColorResource(android.R.color.transparent);
        //设置底部横线颜色
        tabs.setUnderlineColorResource(R.color.gray19);
        //设置底部横线高度
        tabs.setUnderlineHeight(2);
        //设置指示tab高度
        tabs.setIndicatorHeight(8);
        //设置指示tab长度
        tabs.setIndicatorRightAndLeftPadding(UnitUtil.dip2px(53));
        //设置指示tab颜色
        tabs.setIndicatorColorResource(R.color.orange1);
        //设置文字大小
        tabs.setTextSize(UnitUtil.dip2px(17));//px
        //设置未选中文字颜色
        tabs.setTextColorResource(R.color.gray3);
        //设置选中文字颜色
        tabs.setTabTextSelectColor(getResources().getColor(R.color.srs_text));

        // Touching the prompt image hides it, stores false for the prompt flag in the current
        // user's config and saves it, then consumes the touch.
        mIvInter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                mIvInter.setVisibility(View.GONE);
                UserConfig.getCurrentUserInstance().setUserScoreTeacherPrompt2(false);
                UserConfig.getCurrentUserInstance().save();
                return true;
            }
        });
        mIvInter.setVisibility(View.GONE);
    }

    //查询数据
    private void getInfo(){
        // Group id 0 is sent when no group has been selected.
        long gid = 0;
        if (RuntimeConfig.getInstance().getLastSelectedGroup() != null){
            gid = RuntimeConfig.getInstance().getLastSelectedGroup().gid;
        }
        // A successful reply replaces the title, test type and version, then rebuilds all chart
        // and ranking data. A request error leaves the screen as it is, since onError does
        // nothing.
        AppService.getInstance().getScoreReportCollectDetailAsync(collectId, gid, new IAsyncCallback<ApiDataResult<ScoreSet>>() {
            @Override
            public void onComplete(ApiDataResult<ScoreSet> data) {
                if (data.resultCode != 0) {
                    //记录不存在时显示空页面
                    if (data.resultCode == 101){
                        tabs.setVisibility(View.GONE);
                        srt_viewpager.setVisibility(View.GONE);
                        mIv_Empty.setVisibility(View.VISIBLE);
                        mTv_Empty.setVisibility(View.VISIBLE);
                        mTitle.setRightButtonTextVisibility(View.INVISIBLE);
                    }else {
                        Toast.makeText(ScoreRecordTermEndDetialActivity.this, data.resultMsg, Toast.LENGTH_SHORT).show();
                        mTitle.setRightButtonTextVisibility(View.INVISIBLE);
                    }
                } else {
                    titleString = data.data.name;
                    mTitle.setTitle(titleString);
                    testType = data.data.testType;
                    mVersion = data.data.version;
                    //解析报告
                    createChartInfo(data.data.reports);
                    // rankShowType is read only when the pages are first built; every later reload
                    // goes through updateFragment.
                    if (fragments == null){
                        initFragment(data.data.rankShowType);
                    }else {
                        updateFragment();
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {
            }
        });
    }

    //解析报告
    private void createChartInfo(List<ScoreReport> scoreReports){
        // On null or empty reports the previous charts, ranking and reportList are cleared
        // before returning, so the caller refreshes the fragments with empty data.
        charLineList.clear();
        scoreMap.clear();
        reportList = scoreReports;
        if (scoreReports == null || scoreReports.size() == 0) {
            chartTitleList = new ArrayList<>();
            sortCountList = new ArrayList<>();
            return;
        }
        // The first pass counts, for each report, how many scores fall into each named level, and
        // sums each student's scores across all reports. The second pass below gives every report
        // a count for every level seen in any report, so the chart bars line up.
        List<String> chartNameList = new ArrayList<>();
        for (int i = 0; i < scoreReports.size(); i ++) {
            ScoreRecordTermEndSummarizeFragment.ChartLineBean bean = new ScoreRecordTermEndSummarizeFragment.ChartLineBean();
            Map<String,Integer> levelMap = new HashMap<>();
            ScoreReport report = (ScoreReport)scoreReports.get(i);
            ScoreBasicReport basicReport = report.reportInfo;
            List<ScoreBasicReport.ScoreLevel> mLevels = basicReport.levels;
            // The course type becomes the chart line's title. Each report's own level list decides
            // the level name of each of its scores.
            String courseTypeName = ScoreBasicReport.courseTypeToString(basicReport.courseType);
            List<Score> scoreList = report.scores;
            for (int j= 0; j < scoreList.size(); j++) {
                Score score = (Score)scoreList.get(j);
                // A score that getScoreName names "-" is left out of the level counts and the
                // titles, but it still goes into the student's total below.
                String scoreName = ScoreBasicReport.getScoreName(score.score, mLevels);
                //记录全科成绩等级,计算每个等级的人数。
                if(!"-".equals(scoreName)){
                    // For example, scores named B, A and B give levelMap {A=1, B=2}.
                    if(levelMap.get(scoreName) == null){
                        levelMap.put(scoreName,1);
                    }else {
                        levelMap.put(scoreName,levelMap.get(scoreName) + 1);
                    }
                    //等级去重添加
                    if(!chartNameList.contains(scoreName)){
                        chartNameList.add(scoreName);
                    }
                }
                //记录全科个人总分
                long studentId = ((UserBase)score.student).uid;
                String name = ((UserBase)score.student).userName;
                String usericon = ((UserBase)score.student).icon;
                double sc = score.score;
                // Negative scores add nothing to the total: 80 in one course and -1 in another
                // give a total of 80.
                if (sc < 0){
                    sc = 0;
                }
                // Totals are keyed by uid, so two students with the same name keep separate
                // entries.
                String key = String.valueOf(studentId);
                // The first score for a uid creates the entry with that student's name and icon.
                // Later scores only add to its total, so the name and icon come from the first
                // report that lists the student.
                if (scoreMap.get(key) == null){
                    ScoreRecordTermEndOrderbyFragment.UserAndCountBean map = new ScoreRecordTermEndOrderbyFragment.UserAndCountBean();
                    map.setUid(studentId);
                    map.setName(name);
                    map.setIcon(usericon);
                    map.setScoreCount(sc);
                    scoreMap.put(key,map);
                }else {
                    ScoreRecordTermEndOrderbyFragment.UserAndCountBean map = scoreMap.get(key);
                    Double count = map.getScoreCount() + sc;
                    map.setScoreCount(count);
                    scoreMap.put(key,map);
                }
            }
            bean.setTitle(courseTypeName);
            bean.setLevelNameAndCount(levelMap);
            charLineList.add(bean);
        }

        //设置标题等级和人数统计排序
        chartTitleList = mapSortAndGetKey(chartNameList);
        sortCountList = sortScoreStudent(scoreMap);

        // Second pass: each level map is padded with 0 for any title it lacks, so every map holds
        // exactly the keys of chartTitleList. mapSortAndGetValue sorts keys the same way as the
        // titles, so each number list lines up with them. With titles [A, B, C] and a course
        // counted {A=2, B=1}, the map becomes {A=2, B=1, C=0} and the list [2.0, 1.0, 0.0].
        for (int n = 0; n < charLineList.size(); n ++) {
            ScoreRecordTermEndSummarizeFragment.ChartLineBean bean = charLineList.get(n);
            Map<String,Integer> levelMap = bean.getLevelNameAndCount();
            //填充全部标题，补齐0人数
            for (int s = 0; s < chartTitleList.size(); s++) {
                String title = chartTitleList.get(s);
                if(levelMap.get(title) == null){
                    levelMap.put(title,0);
                }
            }

            //对每个学科的等级和人数  进行排序
            bean.setNumberList(mapSortAndGetValue(levelMap));
            charLineList.set(n,bean);
        }
    }

    //用户总分倒序
    private List<ScoreRecordTermEndOrderbyFragment.UserAndCountBean> sortScoreStudent(Map<String,ScoreRecordTermEndOrderbyFragment.UserAndCountBean> scoreMap){
        // Sorts a copy of the map's entries by total, highest first. Collections.sort is stable,
        // but HashMap iteration order is unspecified, so students with equal totals come out in no
        // fixed order. Totals 150, 180 and 150 give 180 first, then the two 150s.
        List<ScoreRecordTermEndOrderbyFragment.UserAndCountBean> studentList = new ArrayList<>();
        //entryList类型线性表,entrySet()将map中的每个映射关系映射成一个Entry对象添加到线性表中
        List<Map.Entry<String,ScoreRecordTermEndOrderbyFragment.UserAndCountBean>> entryList = new ArrayList<>(scoreMap.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, ScoreRecordTermEndOrderbyFragment.UserAndCountBean>>() {
            @Override
            public int compare(Map.Entry<String, ScoreRecordTermEndOrderbyFragment.UserAndCountBean> entry1,
                               Map.Entry<String, ScoreRecordTermEndOrderbyFragment.UserAndCountBean> entry2) {
                Double c1 = entry1.getValue().getScoreCount();
                Double c2 = entry2.getValue().getScoreCount();
                //降序排列
                return Double.valueOf(c2).compareTo(c1);
            }
        });
        for (int i = 0; i < entryList.size(); i++) {
            ScoreRecordTermEndOrderbyFragment.UserAndCountBean bean = entryList.get(i).getValue();
            studentList.add(bean);
        }
        return studentList;
    }

    //按等级名称正序取人数
    private List<Float> mapSortAndGetValue(Map<String,Integer> levelMap){
        // Orders the entries by level name with String.compareTo, which compares char values, and
        // returns only the counts converted to float. mapSortAndGetKey uses the same ordering,
        // which keeps each count at the index of its title.
        List<Float> rangesList = new ArrayList<>();
        //entryList类型线性表,entrySet()将map中的每个映射关系映射成一个Entry对象添加到线性表中
        List<Map.Entry<String,Integer>> entryList = new ArrayList<>(levelMap.entrySet());
        Collections.sort(entryList,new Comparator<Map.Entry<String,Integer>>() {
            @Override
            public int compare(Map.Entry<String,Integer> entry1,
                               Map.Entry<String,Integer> entry2) {
                return entry1.getKey().compareTo(entry2.getKey()); //按key来升序排列
            }
        });
        for (int i = 0; i < entryList.size(); i++) {
            float bean = entryList.get(i).getValue();
            rangesList.add(bean);
        }
        return rangesList;
    }

    //等级标题正序
    private List<String> mapSortAndGetKey(List<String> list){
        // Sorts the given list in place and returns that same list, not a new one.
        Collections.sort(list,new Comparator<String>() {
            @Override
            public int compare(String entry1,
                               String entry2) {
                return entry1.compareTo(entry2); //升序排列
            }
        });
        return list;
    }

    //记录管理菜单
    private void popupModifyOption(){
        // The three entries are added in the order of the switch cases below: management, rename,
        // delete.
        List<String> source = new ArrayList<String>();
        source.add(Resource.getResourceString(R.string.score_group_manage));
        source.add(Resource.getResourceString(R.string.score_group_name_modify));
        source.add(Resource.getResourceString(R.string.score_group_delete));
        SelectDialog.SelectDialogListener listener = new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                RuntimeConfig.getInstance().getLastSelectedGroup();
                switch (position) {
                    case 0:
                        selectScoreRecord();
                        break;
                    case 1:
                        // The rename screen receives the current name, id and test type. A
                        // RESULT_OK return reloads the record through onActivityResult.
                        Intent createIntent = new Intent(ScoreRecordTermEndDetialActivity.this, CreateScoreGroupActivity.class);
                        createIntent.putExtra("extra_score_group_name", titleString);
                        createIntent.putExtra("extra_score_group_id", collectId);
                        createIntent.putExtra("extra_score_group_test_type",testType);
                        startActivityForResult(createIntent,0);
                        break;
                    case 2:
                        deleteScoreGroup();
                        break;
                }
            }
        };
        showDialog(listener, source);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> source) {
        // The dialog is shown only when canUpdateUI() returns true, and it is returned either way.
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyleFull, listener, source, 1);
        dialog.setItemColor(getResources().getColor(R.color.srs_text),getResources().getColor(R.color.srs_text));
        if (canUpdateUI())
            dialog.show();
        return dialog;
    }

    private void selectScoreRecord(){
        // Parallel lists: index i of ids and index i of courseTypes come from the same report, in
        // reportList order. Both stay empty when no report list has been loaded.
        List<Long> ids = new ArrayList<>();
        List<Integer> courseTypes = new ArrayList<>();
        if (reportList != null){
            for (ScoreReport scoreReport : reportList){
                ids.add(scoreReport.id);
                courseTypes.add(scoreReport.reportInfo.courseType);
            }
        }
        // The current tab is stored so that initFragment can reselect it if the pages are built
        // again.
        mCurPos = srt_viewpager.getCurrentItem();
        ScoreRecordSelectListActivity.startForResult(this,collectId,titleString,ids,courseTypes,mVersion,0);
    }

    private void deleteScoreGroup(){
        // Asks for confirmation first; the delete request is sent only from the dialog's confirm
        // listener.
        IPhoneStyleDialog dialog = new IPhoneStyleDialog(this,null,getString(R.string.score_group_delete_title)+"\n\n\n"+getString(R.string.score_group_delete_content),null,null);
        dialog.setListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppService.getInstance().deleteReportCollectAsync(collectId, new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        Toast.makeText(ScoreRecordTermEndDetialActivity.this, getString(R.string.score_group_delete_fail),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(ApiResult result) {
                        if (result.resultCode != 0) {
                            Toast.makeText(ScoreRecordTermEndDetialActivity.this, result.resultMsg,Toast.LENGTH_SHORT).show();
                        } else {
                            // On success the screen closes without setting a result, so the caller
                            // receives RESULT_CANCELED.
                            finish();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts here. The rename screen and the record-selection screen were
        // both started with code 0, and RESULT_OK from either one reloads the record.
        if (resultCode == Activity.RESULT_OK){
            getInfo();
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The titles are read from the activity's resources when the adapter is constructed. Their
         * count fixes getCount at two and sets the offscreen page limit.
         */
        public final String[] TITLES = {getResources().getString(R.string.score_summarize) , getResources().getString(R.string.score_orderby)};
        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Indexes into the activity's fragments list, so it must not be called before
            // initFragment has added both pages.
            return fragments.get(position);
        }
    }

    private void initFlushBrocast(){
        flushBrocast = new FlushBrocast();
        // Registered through BroadcastUtil's local instance; the filter accepts only the
        // score-change action.
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(flushBrocast,new IntentFilter("com.ixrorex.shouxiner.score_change"));
    }

    private void destoryFlushBrocast(){
        // The null check and the reset to null make a second call do nothing.
        if (flushBrocast != null){
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(flushBrocast);
            flushBrocast = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the base teardown, so later broadcasts no longer
        // call getInfo.
        destoryFlushBrocast();
        super.onDestroy();
    }

    class FlushBrocast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already matches it, and a match
            // simply reloads the record.
            if (intent != null && intent.getAction() != null && intent.getAction
                    ().equals("com.ixrorex.shouxiner.score_change")){
                getInfo();
            }
        }
    }
}
