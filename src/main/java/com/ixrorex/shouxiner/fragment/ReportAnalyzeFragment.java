/*
 * Shows a pie chart and two summary panels describing how one score report's scores spread over
 * its grade levels. onCreateView reads the ScoreReport from the arguments and fills the header.
 * calculateGroup then computes the maximum, minimum, total, average and above/below-average
 * counts, and sorts each score into the report's levels. setBottomData builds the statistics rows
 * and level rows from those fields, and createChart turns the level sizes into pie slices. A local
 * broadcast carrying a new score list reruns the same steps after ScoreReceiver resets the shared
 * fields, so those steps must keep their order: each later step reads what the grouping fills.
 */
package com.ixrorex.shouxiner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ReportCardDetailActivity;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.DateTimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportAnalyzeFragment extends FragmentBase implements ReportCardDetailActivity.FragmentPageChangeListenter {

    /**
     * Color resource ids, indexed in parallel with Grade; the nth level in groupList order takes
     * the nth entry, so only the first five levels get a color and letter.
     */
    public static final int[] Colors = new int[]{
            R.color.color_A,
            R.color.color_B,
            R.color.color_C,
            R.color.color_D,
            R.color.color_F,
    };
    /**
     * Letters for pie labels and level badges, sharing the index of Colors.
     */
    public static final String[] Grade = new String[]{
            "A",
            "B",
            "C",
            "D",
            "F"
    };

    private HorizontalScrollView mReport_scrollview;
    private PieChart mChart1;
    private TextView mReport_line;
    private TextView mReport_line2;
    private TextView mReport_intro1;
    private TextView mReport_intro2;
    private TextView mReport_intro3;
    private TextView mReport_intro4;
    private TextView mReport_intro5;
    private LinearLayout mView_report_left_layout;//左侧分组情况
    private LinearLayout mView_report_right_layout;//右侧分页
    private LinearLayout mReport_grade_layout;
    private ScoreReport mScoreReport;
    private static ReportAnalyzeFragment reportAnalyzeFragment;
    /**
     * Levels keep the order of reportInfo.levels because LinkedHashMap preserves insertion order;
     * setChartData and setBottomData rely on that position to pick colors and letters.
     */
    private LinkedHashMap<ScoreBasicReport.ScoreLevel, List<Score>> groupList = new LinkedHashMap<ScoreBasicReport.ScoreLevel, List<Score>>();
    /**
     * Filled by setChartData from the first five groups by position, then read to build the pie
     * entries.
     */
    private int countGradeA;
    private int countGradeB;
    private int countGradeC;
    private int countGradeD;
    private int countGradeF;
    /**
     * The sentinels -1.0 and 10000.0 mean no valid score has been seen yet; setEmptyView and
     * setBottomData test for these exact values, so any reset must restore them.
     */
    private double max_grade = -1.0;
    private double min_grade = 10000.0;
    /**
     * Sum of all scores other than -1.0; while it is zero the average row shows "0".
     */
    private double count_grade = 00.0;
    private ImageView mEmptyImage;
    private double mAverage_grade = 0.0;
    /**
     * Scores at or above the average, and below it, counted in calculateGroup's second pass.
     */
    private int average_up = 0;
    private int average_down = 0;
    private ScoreReceiver mScoreReceiver;

    /**
     * Stores the report as a Serializable under "data", which onCreateView reads back.
     */
    public static ReportAnalyzeFragment newInstance(ScoreReport scoreReport) {
        ReportAnalyzeFragment reportAnalyzeFragment = new ReportAnalyzeFragment();
        Bundle argument = new Bundle();
        argument.putSerializable("data", scoreReport);
        reportAnalyzeFragment.setArguments(argument);

        return reportAnalyzeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mScoreReport = (ScoreReport) getArguments().getSerializable("data");
        bindViews(v);
        // The header is filled first; calculateGroup must run before setBottomData and createChart
        // because both read the fields it fills.
        setScoreBasicReportData();
        calculateGroup();
        setBottomData();
        createChart();
        // The receiver is registered only after the first draw, so later score-change broadcasts
        // redraw an already built view.
        registerReceiver();
        setEmptyView();
        return v;
    }


    /**
     * If both sentinels are untouched, no score other than -1.0 was found, or grouping returned
     * early; the chart is hidden and the empty image is shown instead.
     */
    public void setEmptyView(){
        if(max_grade == -1.0 && min_grade == 10000.0){
            mChart1.setVisibility(View.GONE);
            mEmptyImage.setVisibility(View.VISIBLE);
         }else {
            mChart1.setVisibility(View.VISIBLE);
            mEmptyImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on destroy so the local broadcast manager stops delivering to this fragment.
        unregisterReceiver();
    }

    /**
     * Drops any earlier receiver before creating a new one, so running onCreateView again on the
     * same instance does not leave two receivers that would each redraw.
     */
    public void registerReceiver() {
        if (mScoreReceiver != null) {
            BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mScoreReceiver);
        }
        mScoreReceiver = new ScoreReceiver();
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mScoreReceiver, new IntentFilter(ACTION_SCORE_CHANGE));
    }

    public void unregisterReceiver() {
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mScoreReceiver);
    }

    public static final String ACTION_SCORE_CHANGE = "com.ixrorex.shouxiner.score_change";
    public static final String ACTION_SCORE_CHANGE_DATA = "com.ixrorex.shouxiner.score_change.data";

    /**
     * An inner class, so it can reset and recompute the outer fields. It swaps in the broadcast
     * score list and reruns grouping, rows, chart and empty view; the header text is not
     * refreshed.
     */
    class ScoreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SCORE_CHANGE)) {
                // The extra must hold a List<Score>; the unchecked cast fails at use if it holds
                // anything else.
                mScoreReport.scores = (List<Score>) intent.getSerializableExtra(ACTION_SCORE_CHANGE_DATA);
                cleanData();
                calculateGroup();
                setBottomData();
                createChart();
                setEmptyView();
            }
        }

        /**
         * The rows must be removed because setBottomData appends views rather than replacing them.
         * The sentinels and sums are restored so the next max/min scan starts fresh.
         */
        private void cleanData() {
            mView_report_right_layout.removeAllViews();
            mView_report_left_layout.removeAllViews();
            groupList.clear();
            max_grade = -1.0;
            min_grade = 10000.0;
            count_grade = 00.0;
            mAverage_grade = 0.0;
            average_up = 0;
            average_down = 0;

        }
    }

    /**
     * Returns early when the report, its info, scores or levels are missing, leaving groupList
     * empty and the sentinels in place.
     */
    private void calculateGroup() {
        if (mScoreReport == null || mScoreReport.reportInfo == null || mScoreReport.scores == null || mScoreReport.reportInfo.levels == null) {
            return;
        }
        double count = 0;
        // First pass: a score of -1.0 is skipped, so it never affects max, min, sum or count.
        for (int j = 0; j < mScoreReport.scores.size(); j++) {//最大值  最小值
            if (mScoreReport.scores.get(j).score != -1.0) {
                if (max_grade < mScoreReport.scores.get(j).score)
                    max_grade = mScoreReport.scores.get(j).score;
                if (min_grade > mScoreReport.scores.get(j).score)
                    min_grade = mScoreReport.scores.get(j).score;
                count = count + 1;
                count_grade = count_grade + mScoreReport.scores.get(j).score;
            }
        }

        // Example: scores 90, 80, -1 and 70 give count 3, sum 240 and average 80.0; the second
        // pass then counts 90 and 80 as up (>=) and 70 as down.
        mAverage_grade = count_grade / count;

        // Second pass: each score is tested against every level, joins every level whose rule it
        // meets, and ends with the grade of the last matching level.
        for (int i = 0; i < mScoreReport.scores.size(); i++) {
            if (mScoreReport.scores.get(i).score != -1.0) {
                if (mAverage_grade > mScoreReport.scores.get(i).score)
                    average_down++;
                if (mAverage_grade <= mScoreReport.scores.get(i).score)
                    average_up++;
            }
            for (int j = 0; j < mScoreReport.reportInfo.levels.size(); j++) {
                ScoreBasicReport.ScoreLevel key = mScoreReport.reportInfo.levels.get(j);
                List<Score> value;
                // An empty list is created for each level even when no score matches, so every
                // level still gets a row and a count.
                if (groupList.get(key) == null) {
                    groupList.put(key, new ArrayList<Score>());
                }

                // A max of -1 marks an open top: the only test is score >= min.
                if (key.max == -1) {
                    if (mScoreReport.scores.get(i).score >= key.min) {
                        mScoreReport.scores.get(i).grade = key.name;
                        value = groupList.get(key);
                        value.add(mScoreReport.scores.get(i));
                        groupList.put(key, value);
                    }
                } else if (key.min == -1) {
                    if (mScoreReport.scores.get(i).score < key.max) {
                        mScoreReport.scores.get(i).grade = key.name;
                        value = groupList.get(key);
                        value.add(mScoreReport.scores.get(i));
                        groupList.put(key, value);
                    }
                } else if ((key.min <= mScoreReport.scores.get(i).score && mScoreReport.scores.get(i).score < key.max) || key.max == max_grade && mScoreReport.scores.get(i).score == max_grade && j == 0) {
                    mScoreReport.scores.get(i).grade = key.name;
                    value = groupList.get(key);
                    value.add(mScoreReport.scores.get(i));
                    groupList.put(key, value);
                }
            }


        }
    }


    /**
     * Hides the header scroll view when there is no report info; otherwise fills name, course
     * type, the max-score label, test type and the formatted date.
     */
    private void setScoreBasicReportData() {
        if (mScoreReport == null || mScoreReport.reportInfo == null) {
            mReport_scrollview.setVisibility(View.GONE);
            return;
        }
        mReport_scrollview.setVisibility(View.VISIBLE);
        mReport_intro1.setText(mScoreReport.reportInfo.name);
        mReport_intro2.setText(ScoreBasicReport.courseTypeToString(mScoreReport.reportInfo.courseType));
        mReport_intro3.setText(getResourceString(R.string.max_grade) + mScoreReport.reportInfo.maxScore);
        mReport_intro4.setText(ScoreBasicReport.testTypeToString(mScoreReport.reportInfo.testType));
        mReport_intro5.setText(DateTimeUtil.getDateToString(mScoreReport.reportInfo.date));
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 绑定视图
     */
    private void bindViews(View v) {
        mReport_scrollview = (HorizontalScrollView) v.findViewById(R.id.report_scrollview);
        mReport_intro1 = (TextView) v.findViewById(R.id.report_intro1);
        mReport_intro2 = (TextView) v.findViewById(R.id.report_intro2);
        mReport_intro3 = (TextView) v.findViewById(R.id.report_intro3);
        mReport_intro4 = (TextView) v.findViewById(R.id.report_intro4);
        mReport_intro5 = (TextView) v.findViewById(R.id.report_intro5);

        mReport_line = (TextView) v.findViewById(R.id.report_line);
        mChart1 = (PieChart) v.findViewById(R.id.chart1);
        mReport_line2 = (TextView) v.findViewById(R.id.report_line2);
        mReport_grade_layout = (LinearLayout) v.findViewById(R.id.report_grade_layout);
        mView_report_left_layout = (LinearLayout) v.findViewById(R.id.view_report_left_layout);
        mView_report_right_layout = (LinearLayout) v.findViewById(R.id.view_report_right_layout);
        mEmptyImage = (ImageView) v.findViewById(R.id.empty_image);

    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_report_analyze;
    }

    /**
     * 创建图表
     */
    private void createChart() {
        mChart1.setUsePercentValues(true);
        mChart1.setDescription("");
        mChart1.setExtraOffsets(5, 10, 5, 5);
        mChart1.setDragDecelerationFrictionCoef(0.95f);

        //设置圆环透明
        mChart1.setDrawHoleEnabled(true);
        mChart1.setHoleColorTransparent(true);
        mChart1.setTransparentCircleColor(Color.BLACK);
        mChart1.setTransparentCircleAlpha(50);

        mChart1.setHoleRadius(45f);
        // The translucent ring is drawn 10 units wider than the hole, at radius 55 around the 45
        // hole.
        mChart1.setTransparentCircleRadius(45f + 10);

        mChart1.setDrawCenterText(true);
        mChart1.setRotationAngle(0);
        // 禁止滚动
        mChart1.setRotationEnabled(false);
        mChart1.setHighlightPerTapEnabled(false);
        //禁止显示点击高亮显示他的值
        setChartData();
        mChart1.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = mChart1.getLegend();
        l.setEnabled(false);
    }

    private void setChartData() {
        // Maps groupList positions 0–4 to countGradeA..F; groups past the fifth are ignored.
        Iterator iterator = groupList.entrySet().iterator();
        int flag = 0;
        while (iterator.hasNext()) {
            List<Score> value = (List<Score>) ((Map.Entry) iterator.next()).getValue();
            switch (flag) {
                case 0:
                    countGradeA = value.size();
                    break;
                case 1:
                    countGradeB = value.size();
                    break;
                case 2:
                    countGradeC = value.size();
                    break;
                case 3:
                    countGradeD = value.size();
                    break;
                case 4:
                    countGradeF = value.size();
                    break;

            }
            flag++;
        }

        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // Held as a double, so each count / sum below is a fractional ratio rather than integer
        // division.
        double sum = countGradeA + countGradeB + countGradeC + countGradeD + countGradeF;
        // count is each entry's x-index; empty levels are skipped, so indices stay contiguous and
        // each label and color lines up with its entry.
        int count = 0;
        if (countGradeA != 0) {
            yVals1.add(new Entry(countGradeA, count++));
            // The letter is hidden when a slice is under 2% of the total, for example 1 of 60 ≈
            // 0.017, while its percent value is still drawn.
            xVals.add((countGradeA != 0 && countGradeA / sum < 0.02) ? "" : Grade[0]);
            colors.add(getResources().getColor(Colors[0]));
        }
        if (countGradeB != 0) {
            yVals1.add(new Entry(countGradeB, count++));
            xVals.add((countGradeB != 0 && countGradeB / sum < 0.02) ? "" : Grade[1]);
            colors.add(getResources().getColor(Colors[1]));
        }

        if (countGradeC != 0) {
            yVals1.add(new Entry(countGradeC, count++));
            xVals.add((countGradeC != 0 && countGradeC / sum < 0.02) ? "" : Grade[2]);
            colors.add(getResources().getColor(Colors[2]));
        }

        if (countGradeD != 0) {
            yVals1.add(new Entry(countGradeD, count++));
            xVals.add((countGradeD != 0 && countGradeD / sum < 0.02) ? "" : Grade[3]);
            colors.add(getResources().getColor(Colors[3]));
        }

        if (countGradeF != 0) {
            yVals1.add(new Entry(countGradeF, count++));
            xVals.add((countGradeF != 0 && countGradeF / sum < 0.02) ? "" : Grade[4]);
            colors.add(getResources().getColor(Colors[4]));
        }
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setColors(colors);

        // With setUsePercentValues and PercentFormatter, slice values show as percentages of the
        // total rather than raw counts.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.WHITE);
        mChart1.setData(data);
        mChart1.highlightValues(null);
        mChart1.invalidate();
    }

    /**
     * Appends five statistics rows on the right (max, min, average, at-or-above and below average)
     * and one row per level on the left.
     */
    private void setBottomData() {
        int flag = 0;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View inflaterView;
        TextView task_grade;
        TextView task_content;
        for (int i = 0; i < 5; i++) {//绑定右边的数据
            inflaterView = inflater.inflate(R.layout.view_report_right_item, null);
            task_grade = (TextView) inflaterView.findViewById(R.id.report_grade);
            task_content = (TextView) inflaterView.findViewById(R.id.report_content);
            // 五个统计项的标题是连续的字符串资源
            task_grade.setText(getString(2131559621 + i));
            switch (i) {
                case 0:
                    // A sentinel still in place means no valid score, so "0" is shown instead of
                    // -1.0 or 10000.0.
                    if (max_grade == -1.0) {
                        task_content.setText("0");
                        break;
                    } else {
                        task_content.setText("" + max_grade);
                        break;
                    }
                case 1:
                    if (min_grade == 10000.0) {
                        task_content.setText("0");
                        break;
                    } else {
                        task_content.setText("" + min_grade);
                        break;
                    }
                case 2:
                    if (count_grade == 00.0) {
                        task_content.setText("0");
                        break;
                    } else {
                        // "#.0" keeps one decimal, for example 79.666… becomes "79.7" and 80
                        // becomes "80.0".
                        DecimalFormat decimalFormat = new DecimalFormat("#.0");
                        String p = decimalFormat.format(mAverage_grade);//format 返回的是字符串
                        task_content.setText("" + p);
                        break;
                    }
                case 3:
                    task_content.setText("" + average_up);
                    break;
                case 4:
                    task_content.setText("" + average_down);
                    break;


            }

            mView_report_right_layout.addView(inflaterView);
        }


        Iterator iterator = groupList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ScoreBasicReport.ScoreLevel key = (ScoreBasicReport.ScoreLevel) entry.getKey();
            List<Score> value = (List<Score>) entry.getValue();

            inflaterView = inflater.inflate(R.layout.view_report_left_item, null);
            TextView grade_view = (TextView) inflaterView.findViewById(R.id.grade_view);
            GradientDrawable grade_view_drawable = (GradientDrawable) grade_view.getBackground();
            TextView grade_content = (TextView) inflaterView.findViewById(R.id.grade_group);
            TextView grade_count = (TextView) inflaterView.findViewById(R.id.grade_count);
            String grade_content_str;
            // The first or open-top row reads "name≥min", the last or open-bottom row "name<max",
            // and the rest "min≤name<max", for example "80≤B<90".
            if (key.max == -1 || flag == 0) {
                grade_content_str = key.name + "≥" + key.min;
            } else if (key.min == -1 || groupList.size() - 1 == flag) {
                grade_content_str = key.name + "<" + key.max;
            } else{
                grade_content_str = key.min + "≤" + key.name + "<" + key.max;
            }
            grade_content.setText(grade_content_str);
            grade_count.setText(value.size() + "人");
            // Guards the index into Colors and Grade; rows past the fifth keep the layout's
            // default badge.
            if (flag < Colors.length) {
                grade_view_drawable.setColor(getResources().getColor(Colors[flag]));
                grade_view.setText(Grade[flag]);
            }
            flag++;
            mView_report_left_layout.addView(inflaterView);
        }
    }


    /**
     * Maps a grade letter to its color resource; any other name, including null, falls back to the
     * last (F) color.
     */
    public static int getColor(String name) {
        for (int i = 0; i < Grade.length; i++) {
            if (Grade[i].equals(name)) {
                return Colors[i];
            }
        }

        return Colors[Colors.length - 1];
    }

    /**
     * Page changes from the host activity need no action here.
     */
    @Override
    public void onPageChange() {
    }

}
