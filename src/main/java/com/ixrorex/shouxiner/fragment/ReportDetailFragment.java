/*
 * Lists a report's scores in a SwipeListView, highest first. The report comes from the arguments;
 * if a uid array was also passed, the scores are first narrowed to students whose uid is in it.
 * The list is then sorted in descending order and handed, with the list view, to
 * RepoetListAdapter.
 */
package com.ixrorex.shouxiner.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.RepoetListAdapter;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.view.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportDetailFragment extends FragmentBase {

    private SwipeListView mReport_list;
    private ScoreReport mScoreReport;
    private long[] mUids;
    private RepoetListAdapter repoetListAdapter;
    GestureDetector detector;

    /**
     * Overwritten by each newInstance call, so it holds only the most recently created instance.
     */
    private static ReportDetailFragment reportDetailFragment;

    public static ReportDetailFragment newInstance(ScoreReport scoreReport) {
        reportDetailFragment = new ReportDetailFragment();
        Bundle argument = new Bundle();
        argument.putSerializable("data", scoreReport);
        reportDetailFragment.setArguments(argument);

        return reportDetailFragment;
    }

    /**
     * Same as the one-argument factory, but also stores the uids used to filter the scores.
     */
    public static ReportDetailFragment newInstance(ScoreReport scoreReport,long[] uids) {
        reportDetailFragment = new ReportDetailFragment();
        Bundle argument = new Bundle();
        argument.putSerializable("data", scoreReport);
        argument.putLongArray("uids",uids);
        reportDetailFragment.setArguments(argument);

        return reportDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(v);
        final Bundle arguments = getArguments();
        mScoreReport = (ScoreReport)arguments.getSerializable("data");
        mUids = arguments.getLongArray("uids");
        // A null or empty uid array means no filter, and all scores are kept.
        if (mUids != null && mUids.length != 0) {
            List<Score> scoreList = new ArrayList<>();
            for (Score score:mScoreReport.scores) {
                for (int i = 0; i < mUids.length; i++) {
                    // student is cast to UserBase; the inner loop stops at the first matching uid,
                    // so each score is added at most once and in its original order.
                    if (((UserBase)score.student).uid == mUids[i]) {
                        scoreList.add(score);
                        break;
                    }
                }
            }
            // The filtered list replaces the scores on the report object taken from the arguments,
            // which the adapter later receives.
            mScoreReport.scores = scoreList;
        }
        // Descending order, because s2 is compared to s1. Example: 95, 60, 80 becomes 95, 80, 60,
        // and a -1 score sorts below any non-negative score.
        Collections.sort(mScoreReport.scores, new Comparator<Score>() {
            @Override
            public int compare(Score o, Score o2) {
                Double s1 = o.score;
                Double s2 = o2.score;
                return s2.compareTo(s1);
            }
        });
        // The adapter gets the whole report and the list view, not just the sorted list.
        repoetListAdapter = new RepoetListAdapter(getActivity(), mScoreReport,mReport_list);
        mReport_list.setAdapter(repoetListAdapter);

        return v;
    }

    /**
     * 绑定视图
     */
    private void bindViews(View v) {

        mReport_list = (SwipeListView) v.findViewById(R.id.report_list);
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_report_detail;
    }
}
