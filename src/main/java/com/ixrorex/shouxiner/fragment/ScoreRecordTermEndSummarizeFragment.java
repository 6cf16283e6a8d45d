/*
 * Shows a term-end score summary: a list of score reports under a header that holds a title text
 * and a bar chart. newInstance puts the title and the three lists (legend titles, chart rows,
 * reports) into the arguments Bundle, with the lists wrapped in one Serializable PassBean, and
 * onCreate reads them back into fields. onCreateView inflates the header, then builds the chart,
 * the text and the list in that order. The update methods replace the stored data and rebuild the
 * chart or list in place, first removing the old bar chart or header so it is not added twice.
 */
package com.ixrorex.shouxiner.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ReportCardDetailActivity;
import com.ixrorex.shouxiner.adapter.SummarizeAdapter;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.BarChart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 成绩记录期末总结
 */
public class ScoreRecordTermEndSummarizeFragment extends FragmentBase {

    /**
     * Short Bundle keys; newInstance writes the title and the PassBean under them and onCreate
     * reads them back with the same keys.
     */
    private static final String TITLE = "t";
    private static final String CHART_INFO = "p";
    private String title;
    private List<String> chartTitleList;
    private List<ChartLineBean> charLineList;
    private List<ScoreReport> reportList;

    private View view;
    private RelativeLayout summarize_top;
    private TextView summarize_text;
    private ListView summarize_list;

    private View headView;
    private SummarizeAdapter adapter;
    private boolean hasHeadView;
    private BarChart barChart;

    public static ScoreRecordTermEndSummarizeFragment newInstance(String title, long termBeginDate, List<String> chartTitleList, List<ChartLineBean> charLineList, List<ScoreReport> scoreReports) {
        ScoreRecordTermEndSummarizeFragment fragment = new ScoreRecordTermEndSummarizeFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        // The three lists go into the Bundle as one Serializable object rather than as three
        // separate entries.
        PassBean pass = new PassBean();
        pass.setChartTitleList(chartTitleList);
        pass.setCharLineList(charLineList);
        pass.setScoreReportlist(scoreReports);
        args.putSerializable(CHART_INFO, pass);
        fragment.setArguments(args);
        return fragment;
    }

    public ScoreRecordTermEndSummarizeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(TITLE);
        PassBean passBean = (PassBean) getArguments().getSerializable(CHART_INFO);
        // Without a PassBean all three lists stay null, so initChart returns early and draws no
        // chart.
        if (passBean != null) {
            this.chartTitleList = passBean.getChartTitleList();
            this.charLineList = passBean.getCharLineList();
            this.reportList = passBean.getScoreReportlist();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout named by getLayoutResId; the header is inflated
        // separately with no parent so it can be attached to the ListView as a header row.
        view = super.onCreateView(inflater, container, savedInstanceState);
        headView = inflater.inflate(R.layout.fragment_scorerecord_termend_summarize_listhead, null);
        // An empty click listener makes the header consume its own taps, so they do not reach the
        // list's item-click handler, which expects report rows from position 1 on.
        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        summarize_top = (RelativeLayout) headView.findViewById(R.id.summarize_top);
        summarize_text = (TextView) headView.findViewById(R.id.summarize_text);
        summarize_list = (ListView) view.findViewById(R.id.summarize_list);

        // Order matters: initChart and setText write into the header views found above, and
        // setList then attaches that header to the list.
        initChart();
        setText();
        setList();

        return view;
    }

    /**
     * If the view already exists, the old bar chart is removed from the header before initChart
     * builds and adds a new one. Before onCreateView only the fields change, and the chart is
     * built from them later.
     */
    public void updateChart(List<String> chartTitleList, List<ChartLineBean> charLineList) {
        this.chartTitleList = chartTitleList;
        this.charLineList = charLineList;
        if (summarize_top != null) {
            summarize_top.removeView(barChart);
            initChart();
        }
    }

    public void updateTitle(String title) {
        this.title = title;
        setText();
    }

    /**
     * The header is removed before setList because setList adds it again; without the removal it
     * would appear twice.
     */
    public void updateReportList(List<ScoreReport> scoreReports) {
        this.reportList = scoreReports;
        if (summarize_list != null) {
            summarize_list.removeHeaderView(headView);
            setList();
        }

    }

    private void setText() {
        summarize_text.setText(title);
    }

    private void setList() {
        summarize_list.addHeaderView(headView);
        // A new adapter is built over the current reportList on every call.
        adapter = new SummarizeAdapter(getActivity().getApplicationContext(), getActivity().getLayoutInflater(), reportList);
        summarize_list.setAdapter(adapter);
        summarize_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (adapter == null || adapter.getList() == null) {
                    return;
                }
                // Position counts the header as row 0, so tapping position 1 opens report index 0.
                ScoreReport scoreReport = adapter.getList().get(position - 1);
                ReportCardDetailActivity.startForResult(getActivity(), scoreReport.id, 0);
            }
        });
    }

    @Override
    public
    @LayoutRes
    int getLayoutResId() {
        return R.layout.fragment_scorerecord_termend_summarize;
    }

    /**
     * Builds the chart only when both lists are non-null and non-empty; otherwise it returns and
     * leaves no chart. Sizes are converted from dp or sp to pixels through UnitUtil.
     */
    private void initChart() {
        if (chartTitleList == null || charLineList == null) {
            return;
        }
        if (chartTitleList.size() == 0 || charLineList.size() == 0) {
            return;
        }
        barChart = new BarChart(getActivity().getApplicationContext());
        barChart.setBottomText2LineSpacing(UnitUtil.dip2px(2));
        barChart.setBottomLineHeight(UnitUtil.dip2px(1));
        barChart.setBottomPointHeight(UnitUtil.dip2px(1));
        barChart.setBottomLineColor(getResources().getColor(R.color.srs_text));
        barChart.setBottomTextSize(UnitUtil.sp2px(getActivity(), 12));
        barChart.setDrawPadding(UnitUtil.dip2px(20));
        barChart.setLeftTextColor(getResources().getColor(R.color.srs_text));
        barChart.setLeftTextSize(UnitUtil.sp2px(getActivity(), 14));
        barChart.setBarTextSize(UnitUtil.sp2px(getActivity(), 15));
        barChart.setBarSpacing(UnitUtil.dip2px(10));
        barChart.setBarHeight(UnitUtil.dip2px(22));
        barChart.setBarMarginTop(UnitUtil.dip2px(20));
        barChart.setBarMarginBottom(UnitUtil.dip2px(20));
        barChart.setLeftMargin2Bar(UnitUtil.dip2px(10));
        barChart.setLineNoneColor(getResources().getColor(R.color.gray3));
        barChart.setTitleOutColor(getResources().getColor(R.color.gray3));
        barChart.setTitleTextSize(UnitUtil.sp2px(getActivity(), 15));
        barChart.setTitleRectWidth(UnitUtil.dip2px(20));
        List<Integer> colorList = new ArrayList<Integer>();

        // One color per legend title, in the same order as chartTitleList, so colors and titles
        // match index by index.
        for (int k = 0; k < chartTitleList.size(); k++) {
            colorList.add(getType2Color(chartTitleList.get(k)));
        }
        barChart.setTitleColors(colorList);
        barChart.setTitleText(chartTitleList);

        for (int s = 0; s < charLineList.size(); s++) {

            // Row labels longer than two characters are cut to their first two, e.g. "Math"
            // becomes "Ma".
            String title = charLineList.get(s).getTitle();
            if (title.length() > 2) {
                title = title.substring(0, 2);
            }
            List<Float> numbers = charLineList.get(s).getNumberList();
            barChart.addOneLineNumbers(title, numbers);
        }
        // The chart goes into summarize_top inside the list header.
        summarize_top.addView(barChart);
    }

    /**
     * Maps a level name to a color, ignoring case: "a" and "A" both give color_A, and anything
     * other than A, B, C, D or F, such as "E", falls back to gray3.
     */
    private int getType2Color(String levelType) {
        String level = levelType.toUpperCase();
        if (level.equals("A")) {
            return getResources().getColor(R.color.color_A);
        } else if (level.equals("B")) {
            return getResources().getColor(R.color.color_B);
        } else if (level.equals("C")) {
            return getResources().getColor(R.color.color_C);
        } else if (level.equals("D")) {
            return getResources().getColor(R.color.color_D);
        } else if (level.equals("F")) {
            return getResources().getColor(R.color.color_F);
        } else {
            return getResources().getColor(R.color.gray3);
        }
    }

    /**
     * One chart row: the label and the numbers that initChart passes to addOneLineNumbers.
     */
    public static class ChartLineBean implements Serializable {
        private String title;
        private List<Float> numberList;
        private Map<String, Integer> levelNameAndCount;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Float> getNumberList() {
            return numberList;
        }

        public void setNumberList(List<Float> numberList) {
            this.numberList = numberList;
        }

        public Map<String, Integer> getLevelNameAndCount() {
            return levelNameAndCount;
        }

        public void setLevelNameAndCount(Map<String, Integer> levelNameAndCount) {
            this.levelNameAndCount = levelNameAndCount;
        }

    }

    /**
     * Holds the legend titles, the chart rows and the score reports together as the single
     * Serializable argument.
     */
    public static class PassBean implements Serializable {
        private List<ChartLineBean> charLineList;
        private List<String> chartTitleList;
        private List<ScoreReport> scoreReportlist;

        public List<ChartLineBean> getCharLineList() {
            return charLineList;
        }

        public void setCharLineList(List<ChartLineBean> charLineList) {
            this.charLineList = charLineList;
        }

        public List<String> getChartTitleList() {
            return chartTitleList;
        }

        public void setChartTitleList(List<String> chartTitleList) {
            this.chartTitleList = chartTitleList;
        }

        public List<ScoreReport> getScoreReportlist() {
            return scoreReportlist;
        }

        public void setScoreReportlist(List<ScoreReport> scoreReportlist) {
            this.scoreReportlist = scoreReportlist;
        }
    }

}
