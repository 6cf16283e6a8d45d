/*
 * Shows a score report as selectable recipient groups for sending grades. initData sorts the
 * report's scores into the report's named levels, then adds one row for all students with a score
 * and one row per level, each showing its head count. Tapping a non-empty row opens
 * GradesMassSendActivity with that list and level key, while the free-select row opens
 * GradesSelectUserActivity with all scores. A local receiver registered in onCreate closes the
 * screen when a grades-sent broadcast arrives, and it is unregistered in onDestroy.
 */
package com.ixrorex.shouxiner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GradesMassSelectActivity extends ActivityBase {

	private TitleView mTitle;
	private LinearLayout mGrades_gourp_select;
	private View mAllGroupSelectView;
	/**
	 * The sender must use this exact key, leading space included; otherwise mScoreReport is null
	 * and no groups are built.
	 */
	public static final String EXTRA_REPORT_DATA = " ScoreReporDate";
	private ScoreReport mScoreReport;
	/**
	 * Highest score in the report, starting at 0 and skipping -1 entries; it is used to place a
	 * top score that equals a level's upper bound.
	 */
	private double max_grade;
	/**
	 * Maps each level name to the students in that level; as a LinkedHashMap it keeps the order of
	 * reportInfo.levels, so the rows appear in that order.
	 */
	private LinkedHashMap<String, List<Score>> groupList = new LinkedHashMap<String, List<Score>>();
	private SendGradeReceiver sendGradeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grades_mass_select);
		Intent intent = getIntent();
		mScoreReport = (ScoreReport) intent
				.getSerializableExtra(GradesMassSelectActivity.EXTRA_REPORT_DATA);
		// Views must be bound before initData, which adds rows to mGrades_gourp_select and sets
		// the listener on mAllGroupSelectView.
		bindViews();
		initData();
		// 注册一个本地广播，成绩发送成功后关闭页面
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sendGradeReceiver != null) {
			BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(
					sendGradeReceiver);
		}
	}
	private void registerReceiver() {
		sendGradeReceiver = new SendGradeReceiver();
		IntentFilter filter = new IntentFilter("com.ixrorex.shouxiner.action.grades_send_succeed");
		// 本地广播，只接受来自app的broadcast
		BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendGradeReceiver,
				filter);
	}
	private void bindViews() {
		mTitle = (TitleView) findViewById(R.id.title);
		mGrades_gourp_select = (LinearLayout) findViewById(R.id.grades_gourp_select);
		mAllGroupSelectView = (View) findViewById(R.id.grades_gourp_select_all);
		mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
		mTitle.setLeftButtonTextColor(getResources().getColor(
				R.color.srs_text));
		mTitle.setTitle(getString(R.string.grades_send_all));
		mTitle.setLeftButtonAsFinish(this);
		((TextView) mAllGroupSelectView.findViewById(R.id.grades_group_name))
				.setText(getResourceString(R.string.freedom_select));

	}

	private void initData() {
		// Without a report, its info, scores or levels, nothing is added, leaving only the
		// free-select row with no listener.
		if (mScoreReport != null && mScoreReport.reportInfo != null) {
			if (mScoreReport.scores != null
					&& mScoreReport.reportInfo.levels != null) {
				for (int i = 0; i < mScoreReport.scores.size(); i++) {
					if (mScoreReport.scores.get(i).score != -1
							&& max_grade < mScoreReport.scores.get(i).score) {
						max_grade = mScoreReport.scores.get(i).score;
					}
				}
				final List<Score> hasScoreStudent = new ArrayList<Score>();
				for (int i = 0; i < mScoreReport.scores.size(); i++) {
					Score score = mScoreReport.scores.get(i);
					// Only scores of 0 or more count for the all-students row; -1 entries are left
					// out of it.
					if (score.score >= 0) {
						hasScoreStudent.add(score);
					}
					// Every score is tested against every level, so overlapping ranges place one
					// student in several levels. Every level gets an entry once any score is
					// processed, even if it stays empty.
					for (int j = 0; j < mScoreReport.reportInfo.levels.size(); j++) {
						ScoreBasicReport.ScoreLevel scoreLevel = mScoreReport.reportInfo.levels
								.get(j);
						if (groupList.get(scoreLevel.name) == null) {
							groupList.put(scoreLevel.name,
									new ArrayList<Score>());
						}
						// A max of -1 leaves the level open above, so the only test is score >=
						// min.
						if (scoreLevel.max == -1) {
							if (mScoreReport.scores.get(i).score >= scoreLevel.min) {
								List<Score> stuList = groupList
										.get(scoreLevel.name);
								stuList.add(mScoreReport.scores.get(i));
								groupList.put(scoreLevel.name, stuList);
							}
						} else if (scoreLevel.min == -1) {
							if (mScoreReport.scores.get(i).score < scoreLevel.max) {
								List<Score> stuList = groupList
										.get(scoreLevel.name);
								stuList.add(mScoreReport.scores.get(i));
								groupList.put(scoreLevel.name, stuList);
							}
						} else {
							// Ranges are half-open, min <= score < max, except for the top score.
							// For example, with a first level of 90 to 100 and a best score of
							// 100, the score 100 is not below 100 but matches max == max_grade
							// with j == 0, so it joins that level.
							if ((scoreLevel.min <= mScoreReport.scores.get(i).score && mScoreReport.scores
									.get(i).score < scoreLevel.max)
									|| (scoreLevel.max == max_grade
											&& mScoreReport.scores.get(i).score == max_grade && j == 0)) {
								List<Score> stuList = groupList
										.get(scoreLevel.name);
								stuList.add(mScoreReport.scores.get(i));
								groupList.put(scoreLevel.name, stuList);
							}
						}
					}
				}
				RelativeLayout reel = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.view_send_item, null);
				mGrades_gourp_select.addView(reel);
				((TextView) reel.findViewById(R.id.grades_group_name))
						.setText(getResourceString(R.string.all_user));
				((TextView) reel.findViewById(R.id.grades_amount))
						.setText(hasScoreStudent.size() + getResourceString(R.string.people));
				// The all-students row uses the level key grades_data_level_ALL.
				reel.setOnClickListener(new ItemClickListenter(hasScoreStudent,
						"grades_data_level_ALL"));
				mAllGroupSelectView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The empty check uses the scored students, but the list sent on is the
						// full scores list, -1 entries included.
						if (hasScoreStudent == null
								|| hasScoreStudent.size() == 0) {
							Toast.makeText(
									GradesMassSelectActivity.this,
									getString(R.string.grades_mass_text4),
									Toast.LENGTH_SHORT).show();
						} else {
							HashMap<String, Object> ext = new HashMap<String, Object>();
							ext.put("grades_data",
									(Serializable) mScoreReport.scores);
							ext.put("reportId", mScoreReport.id);
							IntentUtil.newIntent(
									GradesMassSelectActivity.this,
									GradesSelectUserActivity.class, ext);
						}
					}
				});
				Iterator<Map.Entry<String, List<Score>>> iter = groupList
						.entrySet().iterator();
				while (iter.hasNext()) {
					RelativeLayout rel = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.view_send_item, null);
					TextView name = (TextView) rel
							.findViewById(R.id.grades_group_name);
					TextView nameAmount = (TextView) rel
							.findViewById(R.id.grades_amount);
					Map.Entry<String, List<Score>> entry = (Map.Entry<String, List<Score>>) iter
							.next();
					String key = entry.getKey();
					List<Score> val = entry.getValue();
					// Each level row shows the level name through the score_level format, plus its
					// student count.
					name.setText(String.format(getResourceString(R.string.score_level), key));
					nameAmount.setText(val.size() + getResourceString(R.string.people));
					rel.setOnClickListener(new ItemClickListenter(val, key));
					mGrades_gourp_select.addView(rel);

				}
			}
		}

	}

	/**
	 * Click handler bound to one student list and level key; an empty list shows a toast instead
	 * of opening the send screen.
	 */
	public class ItemClickListenter implements View.OnClickListener {
		private List<Score> mScores;
		private String level;

		public ItemClickListenter(List<Score> val, String level) {
			this.mScores = val;
			this.level = level;

		}

		@Override
		public void onClick(View v) {
			if (mScores == null || mScores.size() == 0) {
				Toast.makeText(GradesMassSelectActivity.this,
						getString(R.string.grades_mass_text4),
						Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> ext = new HashMap<String, Object>();
				ext.put("grades_data", (Serializable) mScores);
				ext.put("grades_data_level", level);
				// mScoreReport is non-null here, because these listeners are only attached after
				// initData has checked it.
				ext.put("reportId", mScoreReport.id);
				IntentUtil.newIntent(GradesMassSelectActivity.this,
						GradesMassSendActivity.class, ext);
			}

		}
	}

	/**
	 * Closes this screen once grades are sent; the action string must match the one registered in
	 * registerReceiver.
	 */
	class SendGradeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ixrorex.shouxiner.action.grades_send_succeed".equals(intent.getAction())) {
				finish();
			}
		}

	}
}
