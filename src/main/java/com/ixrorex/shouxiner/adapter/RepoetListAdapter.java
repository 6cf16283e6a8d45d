/*
 * Shows the scores of a ScoreReport as rows with student name, portrait, grade, score and a colour
 * bar picked by grade. The constructor works out each score's grade from the report levels.
 * Tapping a name or portrait opens the student's record page. The send action hands that one score
 * to GradesMassSendActivity. The edit action opens an EditPopupWindow and checks the value against
 * maxScore, then posts it through AppService. On success it updates the score and grade, re-sorts
 * the list in descending order, redraws, and sends the whole list in a local broadcast. The
 * adapter works directly on mScoreReport.scores, so the sort and the edits are visible to anything
 * else holding the same report.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.GradesMassSendActivity;
import com.ixrorex.shouxiner.activity.ScoreRecordSomeoneActivity;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.fragment.ReportAnalyzeFragment;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.EditPopupWindow;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RepoetListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Viewholder viewholder;
    private ScoreReport  mScoreReport;
    private Activity activity;
    private SwipeListView mSwipeListView;

    public RepoetListAdapter(Activity activity, ScoreReport result, SwipeListView list) {
        mLayoutInflater = LayoutInflater.from(activity);
        mScoreReport = result;
        this.activity = activity;
        mSwipeListView = list;
        // 设置等级.
        for(Score score : mScoreReport.scores) {
            // The constructor needs the report, its scores and its reportInfo to be non-null,
            // because it loops over them here. Grades are set once now and changed again only
            // after a successful edit.
            score.grade = ScoreBasicReport.getScoreName(score.score, mScoreReport.reportInfo.levels);
        }

        // Swiping is turned off for this list; the click handlers below still call hiddenRight
        // before acting.
        mSwipeListView.setEnableSwipe(false);
    }

	@Override
	public int getCount() {
	    if(mScoreReport == null || mScoreReport.scores == null)
	        return 0;
		return mScoreReport.scores.size();
	}

	@Override
	public Object getItem(int position) {
		return mScoreReport.scores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            viewholder = new Viewholder();
            convertView = mLayoutInflater.inflate(R.layout.view_report_detail_item, null);
            viewholder.mReport_item_layout = (RelativeLayout) convertView.findViewById(R.id.report_item_layout);
            viewholder.mReport_item_right_view = (TextView) convertView.findViewById(R.id.report_item_right_view);
            viewholder.mReport_item_portrait = (RoundImageView) convertView.findViewById(R.id.report_item_portrait);
            viewholder.mReport_item_name = (TextView) convertView.findViewById(R.id.report_item_name);
            viewholder.mReport_item_grade = (TextView) convertView.findViewById(R.id.report_item_grade);
            viewholder.mReport_item_score = (TextView) convertView.findViewById(R.id.report_item_score);
            viewholder.mReport_item_text = (IcomoonTextView) convertView.findViewById(R.id.report_item_text);
            viewholder.mEdit_item_text = (IcomoonTextView) convertView.findViewById(R.id.edit_item_text);
            viewholder. mItem_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
            viewholder. mItem_right_txt = (IcomoonTextView) convertView.findViewById(R.id.item_right_txt);
            // Every newly inflated row starts with both action texts hidden.
            viewholder.mReport_item_text.setVisibility(View.GONE);
            viewholder.mEdit_item_text.setVisibility(View.GONE);
            convertView.setTag(viewholder);
        }else {
            viewholder = (Viewholder) convertView.getTag();
        }

        // The row reads its Score by position on each bind, because the list order changes after a
        // successful edit re-sorts it.
        final Score score = mScoreReport.scores.get(position);

        // Name, portrait and the click-through to the student page are bound only when a student
        // is present; otherwise the name and click-through are cleared.
        if(score.student != null) {
            viewholder.mReport_item_name.setText(score.student.userName);
            ImageManager.displayImage(AttachHelper.getMmlogoUrl(score.student.icon), viewholder.mReport_item_portrait, R.drawable.image_default, R.drawable.image_error);
        } else {
            viewholder.mReport_item_name.setText("");
            viewholder.mReport_item_name.setOnClickListener(null);
            viewholder.mReport_item_portrait.setOnClickListener(null);
        }

            // 等级.
            viewholder.mReport_item_grade.setText(score.grade);
            // 分数.
            if(score.score < 0) {
                viewholder.mReport_item_score.setText("-");
            }else {
                // The score is cast to float before being turned into text, so 85 shows as "85.0".
                float scoreValue = (float) score.score;
                viewholder.mReport_item_score.setText(scoreValue + "");
            }

            // right side color by grade.
            viewholder.mReport_item_right_view.setBackgroundColor(activity.getResources().getColor(ReportAnalyzeFragment.getColor(score.grade)));

        if(score.student != null) {
            // jump to person score info page .
            viewholder.mReport_item_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScoreRecordSomeoneActivity.start(activity, score.student.uid);
                }
            });

            viewholder.mReport_item_portrait.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScoreRecordSomeoneActivity.start(activity, score.student.uid);
                }
            });
        }

        viewholder.mReport_item_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				mSwipeListView.hiddenRight();
				
                // A row without a score (negative value) shows a toast and opens nothing.
                if(mScoreReport.scores.get(position).score < 0) {

                    Toast.makeText(activity, activity.getString(R.string.grades_mass_text6), Toast.LENGTH_SHORT).show();
                } else {

                    // The single score is wrapped in a list under "grades_data", and the report id
                    // is passed under "reportId".
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    List<Score> scores = new ArrayList<Score>();
                    scores.add(mScoreReport.scores.get(position));
                    map.put("grades_data", (Serializable) scores);
                    map.put("reportId", mScoreReport.id);
                    
                    IntentUtil.newIntent(activity, GradesMassSendActivity.class, map);
                }
			}
		});

        viewholder.mEdit_item_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSwipeListView.hiddenRight();

                // The popup starts with the current value as text, for example 72.5 gives "72.5";
                // the -1 sentinel opens it blank.
                String scoreText = (float) score.score + "";
                if(score.score == -1) {
                    scoreText = "";
                }

				final EditPopupWindow popupWindow = new EditPopupWindow(activity, 2, scoreText);
				// This path dereferences score.student, so it assumes the row has a student.
				popupWindow.setStudentName(score.student.userName);
				popupWindow.setOnDoneButtonClickListener(new EditPopupWindow.onDoneButtonClickListener() {
					@Override
					public void onDoneButtonClick(int textType, String content) {
						try {
                            // Empty input becomes -1, the same sentinel used for "no score".
                            float  scoreContent = -1;
                            if(!TextUtils.isEmpty(content)) {
                                scoreContent = Float.parseFloat(content);
                            }

                            // Traced cases with maxScore 100: "105" is rejected here and the popup
                            // stays open. "-5" is rejected by the next test. Typed "-1" and "-0"
                            // both reach the last else and get a toast; -0.0f is not below 0, so
                            // only the string test catches it. Non-numeric text ends in the
                            // NumberFormatException toast. An empty field passes every test and
                            // sends -1.
                            if(scoreContent > mScoreReport.reportInfo.maxScore) {
                                // 成绩不能超过满分.
                                Toast.makeText(activity, activity.getString(R.string.modife_score_toast1), Toast.LENGTH_SHORT).show();
                                return;
                            }else if(scoreContent < 0 && scoreContent != -1) {
                                // 不能为负数.
                                Toast.makeText(activity, activity.getString(R.string.modife_score_toast2), Toast.LENGTH_SHORT).show();
                                return;
                            }else if(!content.equals("-1") && !content.equals("-0")) {

                                // 发送成绩给服务器.
                                popupWindow.dismiss();
                                // The request carries only the student uid and the new score.
                                List<Score> mScores = new ArrayList<Score>();
                                Score tmpScore = new Score();
                                tmpScore.uid = score.student.uid;
                                tmpScore.score = scoreContent;
                                mScores.add(tmpScore);

                                // Copied to a final local so the anonymous callback can read it.
                                final float finalScoreContent = scoreContent;
                                AppService.getInstance().setScoreOfReportAsync(mScoreReport.id, mScores, true, new IAsyncCallback<ApiResult>() {

                                    @Override
                                    public void onComplete(ApiResult result) {
                                        if(result != null) {
                                            // A resultCode of 0 counts as success; any other code
                                            // shows resultMsg. A null result is ignored.
                                            if(result.resultCode == 0) {

                                                // The local Score changes only after the server
                                                // accepts the value, so a rejected edit leaves the
                                                // row as it was.
                                                score.score = finalScoreContent;
                                                // 修改完成绩的等级.
                                                score.grade = ScoreBasicReport.getScoreName(score.score, mScoreReport.reportInfo.levels);
                                                // 更新列表.
                                                Collections.sort(mScoreReport.scores, new Comparator<Score>() {
                                                    @Override
                                                    public int compare(Score lhs, Score rhs) {
                                                        // Sorts in descending order of score, so -1 entries
                                                        // move to the bottom; the rows are then redrawn in
                                                        // that order by position.
                                                        return Double.valueOf(rhs.score).compareTo(lhs.score);
                                                    }
                                                });

                                                notifyDataSetChanged();
                                                // 发送成绩变更广播.
                                                Intent intent = new Intent("com.ixrorex.shouxiner.score_change");
                                                // Receivers get the whole re-sorted list, not just
                                                // the changed score.
                                                intent.putExtra("com.ixrorex.shouxiner.score_change.data", (Serializable) mScoreReport.scores);
                                                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                                            }else {
                                                Toast.makeText(activity, result.resultMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    // Errors produce no message, and the popup was already
                                    // dismissed before the call.
                                    @Override
                                    public void onError(IAsyncCallback.ErrorInfo error) {

                                    }
                                });
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.modife_score_toast2), Toast.LENGTH_SHORT).show();
                            }

						} catch (NumberFormatException e) {
							Toast.makeText(activity, activity.getString(R.string.modife_score_toast2), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
				// The popup is anchored to the view R.id.pager, so the hosting activity must
				// contain that view.
				popupWindow.showAtLocation((View) activity.findViewById(R.id.pager), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		return convertView;
	}

	public static class Viewholder{
		public RelativeLayout  mReport_item_layout;//中间内容布局
		public TextView  mReport_item_right_view;//右边边颜色view
		public RoundImageView mReport_item_portrait;//头像
		public TextView mReport_item_name;//名字
		public TextView mReport_item_grade;//等级
		public TextView mReport_item_score;//分数
		public IcomoonTextView mReport_item_text;
		public IcomoonTextView mEdit_item_text;
        public RelativeLayout  mItem_right;
        public IcomoonTextView  mItem_right_txt;
	}

}
