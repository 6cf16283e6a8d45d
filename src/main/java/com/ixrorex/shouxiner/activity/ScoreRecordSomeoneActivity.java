/*
 * Shows one student's score records as a paged pull-up list under a bar chart that counts records
 * per grade level. onCreate reads the uid from the launch Intent, builds the title and views, and
 * seeds the chart with five zero bars. It then starts two independent async requests through
 * AppService: one for the level summary and one for the first page of records. Each record page
 * first goes through ComputHandler, which sets every message on an off-list TextView to build one
 * LineBean per message. Only then are the messages and LineBeans appended together to the adapter.
 * pageIndex and totalRecordCount are shared between the list request and setAdapter, and they
 * decide which page is asked for next and whether pull-up stays enabled.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ScoreRecordSomeoneAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ScoreLevelSummary;
import com.ixrorex.shouxiner.model.StudentScoreMsg;
import com.ixrorex.shouxiner.model.StudentScoreMsgList;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.LineView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示指定用户的获奖记录 和 平局等级
 * 包含 ListView 和 直方图组件
 * 显示此页面时，需要提供 uid ，用于加载数据
 *
 */
public class ScoreRecordSomeoneActivity extends ActivityBase {
    /**
     * Records per page requested from the server; it is also the minimum total needed for
     * setAdapter to enable pull-up paging.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Intent extra key for the uid when the screen is launched through start(); getIntentInfo
     * reads it only when there is no "command_argument" extra.
     */
    private static final String EXTRA_ID = "i";

    // 用于显示标题
    private String someoneName = new String();
    private TitleView mTitle;

    // 用于显示顶部（直方图区域）
    private RelativeLayout srs_top;
    private TextView srs_title;
    private TextView srs_top_waiting;
    private String srs_titleString;

    /**
     * Zero-based index of the next page to request; getListInfo sends it, and setAdapter advances
     * it only after a page has been applied.
     */
    private int pageIndex = 0; // 当前页index
    private int[] colors;
    /**
     * Bar values and their labels for LineView, parallel by index; setTopView fills five zeros for
     * A to F, and scoreLevelSummaryList2Array replaces both with arrays sized to the server list.
     */
    private float[] numbers;
    private String[] textTitles;
    private long uid;
    /**
     * Stays -1 until the first successful list response; it is sent back with each request and
     * compared with the loaded count in setAdapter.
     */
    private int totalRecordCount = -1;
    private ScoreRecordSomeoneAdapter adapter;
    private LineView lineView;
    private RelativeLayout srs_comuptbody;
    /**
     * TextView inside an inflated list item that is kept outside the list; ComputHandler uses it
     * only to lay out message text.
     */
    private TextView srs_item_content_limt;
    private PullToRefreshListView srs_list;

    /**
     * Stores the uid under EXTRA_ID; getIntentInfo falls back to this extra when no
     * CommandArgument is present.
     */
    public static void start(Context context, long uid){
        Intent intent = new Intent(context, ScoreRecordSomeoneActivity.class);
        intent.putExtra(EXTRA_ID,uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_record_someone_layout);

        // 1.获取intent中的 userId
        // 2.初始化 （标题、直方图数据、ListView数据）
        // 3.加载 ListView 的数据
        getIntentInfo();
        initTitle();
        // initView must run before setTopView and getTopInfo, because it finds srs_title, reads
        // srs_titleString and creates lineView, which both of them use.
        initView();
        setTopView();
        // The summary and the first list page load in parallel, and neither callback waits for the
        // other.
        getTopInfo();
        getListInfo();
    }

    /**
     * 获取 UID
     */
    private void getIntentInfo(){
        // A CommandArgument takes precedence over the extra; with either source, a missing uid
        // leaves 0.
        CommandArgument arg = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if(arg!=null){
            uid = arg.getArg("uid",0L);
        }else if(getIntent()!=null){
            uid = getIntent().getLongExtra(EXTRA_ID,0);
        }
    }

    /**
     * 初始化 标题栏
     */
    private void initTitle(){
        mTitle = (TitleView) findViewById(R.id.mTitleBar);
        // someoneName is still the empty string here, so the title is just the srs_title resource.
        String title = someoneName +getString(R.string.srs_title);
        mTitle.setTitle(title);
        mTitle.setLeftButtonAsFinish(this);
    }

    /**
     * 初始化 控件对象
     */
    private void initView(){
        srs_top_waiting = (TextView) findViewById(R.id.srs_top_waiting);
        // Stays visible until the first successful summary response reaches
        // scoreLevelSummaryList2Array.
        srs_top_waiting.setVisibility(View.VISIBLE);
        srs_top = (RelativeLayout) findViewById(R.id.srs_top);
        srs_title = (TextView) findViewById(R.id.srs_title);
        srs_titleString = getString(R.string.srs_top_title);
        lineView = new LineView(this);

        srs_list = (PullToRefreshListView) findViewById(R.id.srs_list);
        setItemComputLayoutOn();

        // Tapping the chart title reloads the summary; getTopInfo disables clicks while a request
        // is pending, so this acts as a retry.
        srs_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTopInfo();
            }
        });

        // The adapter starts with two empty lists that setAdapter appends to, which keeps messages
        // and LineBeans aligned by index.
        adapter = new ScoreRecordSomeoneAdapter(this, getLayoutInflater(), new ArrayList<StudentScoreMsg>(),new ArrayList<ScoreRecordSomeoneAdapter.LineBean>());
        srs_list.setAdapter(adapter);
        srs_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only pull-up is used, and it fetches the page at pageIndex.
                getListInfo();
            }
        });
        // Paging stays off until setAdapter finds that more records remain.
        srs_list.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * 将已经获取完毕的msg 构造成 LineBean 对象
     * 然后 添加到adapter 中去
     * @param msglist msg集合
     * @param lineBeanList    LineBean集合
     */
    private void setAdapter(List<StudentScoreMsg> msglist, List<ScoreRecordSomeoneAdapter.LineBean> lineBeanList){
        // Appends into the adapter's own lists and hands them back, so earlier pages are kept.
        List<StudentScoreMsg> listMsg= adapter.getList();
        listMsg.addAll(msglist);
        adapter.setList(listMsg);

        List<ScoreRecordSomeoneAdapter.LineBean> listLineBean = adapter.getLineList();
        listLineBean.addAll(lineBeanList);

        adapter.setLineList(listLineBean);
        adapter.notifyDataSetChanged();
        srs_list.onRefreshComplete();
        // Example: with totalRecordCount 25, pull-up is enabled after 10 and 20 items and disabled
        // at 25; with a total of 7 it is never enabled, because the total is below PAGE_SIZE.
        if(listMsg.size()<totalRecordCount && totalRecordCount>=PAGE_SIZE){
            srs_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }else{
            srs_list.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Advanced only on success, after the mode is set, so the next pull requests the following
        // page.
        pageIndex++;
    }

    private void setTopView() {
        // Five fixed colors matched by index to the A to F bars; scoreLevelSummaryList2Array
        // leaves them unchanged.
        colors = new int[]{
                getResources().getColor(R.color.color_A),
                getResources().getColor(R.color.color_B),
                getResources().getColor(R.color.color_C),
                getResources().getColor(R.color.color_D),
                getResources().getColor(R.color.color_F)};
        numbers = new float[]{0, 0, 0, 0, 0};
        textTitles = new String[]{"A", "B", "C", "D", "F"};

        // srs_titleString is a format string, and the chart title starts with a total of 0.
        srs_title.setText(String.format(srs_titleString, String.valueOf(0)));
        lineView.setColors(colors);
        lineView.setNumbers(numbers);
        lineView.setTitles(textTitles);
        lineView.setTextContentColor(getResources().getColor(R.color.srs_text));
        lineView.setTextTitleColor(Color.WHITE);
        lineView.setyOffset(2);
        lineView.setBottomRectWidth(UnitUtil.dip2px(18f));
        lineView.setLineHeight(UnitUtil.dip2px(6f));
        lineView.setTextSize(UnitUtil.sp2px(getApplicationContext(), 14f));
        lineView.setBackgrounColor(Color.WHITE);

        // Clearing first lets lineView and srs_title be added again on each call, since addView
        // throws for a child that still has a parent; srs_title is added last so it sits above the
        // chart.
        srs_top.removeAllViews();
        srs_top.addView(lineView);
        srs_top.addView(srs_title);

    }

    private void setItemComputLayoutOn(){
        srs_comuptbody = (RelativeLayout) findViewById(R.id.srs_comuptbody);
        // Inflated with no parent, so the item root's layout params are not applied; addView below
        // attaches it to srs_comuptbody.
        View v = getLayoutInflater().inflate(R.layout.score_record_someone_list_item_layout,null);
        srs_item_content_limt = (TextView) v.findViewById(R.id.srs_item_content_limt);
        srs_comuptbody.addView(v);
    }

    private void scoreLevelSummaryList2Array(List<ScoreLevelSummary> list_ScoreLevelSummary) {
        // Hidden on every successful summary response, including one with null data, which leaves
        // the chart as it was.
        srs_top_waiting.setVisibility(View.GONE);
        if(list_ScoreLevelSummary==null)
            return;
        int allCount = 0;
        int size = list_ScoreLevelSummary.size();
        numbers = new float[size];
        textTitles  = new String[size];
        for(int i = 0;i<size;i++){
            numbers[i] = list_ScoreLevelSummary.get(i).count;
            textTitles[i] = list_ScoreLevelSummary.get(i).name;
            // Counts are summed into an int through the compound assignment; for example, counts
            // 3, 5, 0, 1, 2 give 11, which is shown through srs_titleString.
            allCount+=numbers[i];
        }
        lineView.setNumbers(numbers);
        lineView.setTitles(textTitles);
        srs_title.setText(String.format(srs_titleString, String.valueOf(allCount)));
        srs_top.removeAllViews();
        srs_top.addView(lineView);
        srs_top.addView(srs_title);
    }

    private void setAdapterBefore(final List<StudentScoreMsg> msglist){
        // A null page returns without touching the adapter, so pageIndex does not advance.
        if(msglist==null)
        return;
        // Created on the calling UI thread, so the measuring and the setAdapter callback run later
        // on that thread's message queue.
        ComputHandler handler = new ComputHandler(msglist,srs_item_content_limt);
        handler.handlerStart(new ComputHandler.ComputLineCountResult() {
            @Override
            public void lineCounts(List<ScoreRecordSomeoneAdapter.LineBean> lineBeans) {
                setAdapter(msglist,lineBeans);
            }
        });
    }

    /**
     * 加载顶部 直方图 数据
     */
    private void getTopInfo(){
        // Clicks are disabled while the request is pending so taps on the title cannot start
        // overlapping loads; both callbacks enable them again.
        srs_title.setText(getString(R.string.srs_loading));
        srs_title.setClickable(false);
        AppService.getInstance().getStudentScoreSummaryAsync(uid, new IAsyncCallback<ApiDataResult<List<ScoreLevelSummary>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                srs_title.setText(getString(R.string.srs_loading_error));
                srs_title.setClickable(true);
            }

            @Override
            public void onComplete(ApiDataResult<List<ScoreLevelSummary>> result) {
                // A nonzero resultCode shows the server's resultMsg and keeps the previous chart.
                if (result.resultCode != 0) {
                    srs_title.setText(getString(R.string.srs_loading_error));
                    Toast.makeText(ScoreRecordSomeoneActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                } else {
                    scoreLevelSummaryList2Array(result.data);
                }
                srs_title.setClickable(true);
            }
        });

    }

    /**
     * 加载获奖记录 ListView 数据
     */
    private void getListInfo(){

        // The first call sends totalRecordCount as -1; later calls send the total from the last
        // response.
        AppService.getInstance().getStudentScoreMsgListAsync(uid, pageIndex, PAGE_SIZE,totalRecordCount,new IAsyncCallback<ApiDataResult<StudentScoreMsgList>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Toast.makeText(ScoreRecordSomeoneActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                // Stops the pull indicator; pageIndex is unchanged, so the next pull asks for the
                // same page.
                srs_list.onRefreshComplete();
            }

            @Override
            public void onComplete(ApiDataResult<StudentScoreMsgList> result) {
                if(result.resultCode!=0) {
                    Toast.makeText(ScoreRecordSomeoneActivity.this,result.resultMsg,Toast.LENGTH_SHORT).show();
                    srs_list.onRefreshComplete();
                } else{
                    // Stored before measuring so that setAdapter compares against this response's
                    // total.
                    totalRecordCount = result.data.totalRecordCount;
                    setAdapterBefore(result.data.studentScoreMsgs);
                }
            }
        });
    }

    /**
     * 用于 根据传入的list 的msg 校测需要的 行数
     * 并且 通过回调方法 将行数返回到 点用类
     */
    static class ComputHandler extends Handler{
        private List<StudentScoreMsg> list;
        private TextView textView;
        /**
         * These are the what values sent by handlerStart, handlerStop and handlerNow/handlerNext;
         * handleMessage does not read msg.what, so any of them runs the full measuring pass.
         */
        private int startMsg = 0;  // 开始消息
        private int stopMsg = -2; //停止状态
        private int msgId = 0;
        private ComputLineCountResult countResult; // 计算结果的回调
        /**
         * Holds one LineBean per message in list order; it is not cleared, so a second pass
         * appends another full set.
         */
        private List<ScoreRecordSomeoneAdapter.LineBean> lineCountList;
        private boolean falge = false;

        public ComputHandler(List<StudentScoreMsg> list, TextView textView) {
            this.list = list;
            this.textView = textView;
            lineCountList = new ArrayList<>();
        }

        @Override
        public void handleMessage(Message msg) {
                // Each message is set on the same TextView and read by creatLineBean right after,
                // so each result's index matches its message's index.
                for(int i=0;i<list.size();i++){
                    String string = list.get(i).message;
                    textView.setText(string);
                    textView.postInvalidate();
                    lineCountList.add(ScoreRecordSomeoneAdapter.creatLineBean(textView));
                }
                // The callback receives all LineBeans at once, after the whole list has been
                // measured.
                countResult.lineCounts(lineCountList);

        }

        public void handlerNow(){
            sendEmptyMessage(msgId);
        }

        public void handlerNext(){
            // msgId grows by one per call up to list.size(), and after that handlerStop sends
            // stopMsg instead.
            if(msgId<list.size()) {
                msgId++;
                sendEmptyMessage(msgId);
            }else{
                handlerStop();
            }
        }

        public void handlerStart(ComputLineCountResult countResult){
            // countResult is assigned after the message is queued; this works because the Looper
            // cannot process the message until the current call returns, so handlerStart must be
            // called on that Looper's thread.
            falge = true;
            sendEmptyMessage(startMsg);
            this.countResult = countResult;
        }

        public void handlerStop(){
            falge = false;
            sendEmptyMessage(stopMsg);
        }

        /**
         * Receives the LineBeans when measuring finishes; setAdapterBefore passes them, together
         * with the same message list, to setAdapter.
         */
        public static interface ComputLineCountResult{
            public void lineCounts(List<ScoreRecordSomeoneAdapter.LineBean> lineBeans);
        }

    }

}
