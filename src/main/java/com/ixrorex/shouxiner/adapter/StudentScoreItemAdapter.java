/*
 * Binds a list of students' scores to rows of view_student_score_item. Each row shows the
 * student's icon through ImageManager, the name, the numeric score, and a level label looked up in
 * the report's level ranges. getView inflates a row only when no recycled view is given, caches
 * its widgets in a ScoreViewHolder stored as the view's tag, and fills the row from the
 * StudentScore at that position. getScoreLevel reads mReport, so the report needs reportInfo and
 * levels before any row with a score is drawn.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.AddStudentScoreActivity;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

public class StudentScoreItemAdapter extends BaseAdapter {

	/**
	 * Holds the holder of the row most recently bound; getView reassigns it on every call before
	 * using it.
	 */
	private ScoreViewHolder mViewHolder = null;
	private ScoreReport mReport = null;
	/**
	 * Null is allowed: getCount then reports 0 rows and getItem returns null.
	 */
	private List<AddStudentScoreActivity.StudentScore> mStudentScores = null;
	private Context mContext;
	private Activity mActivity;

	public StudentScoreItemAdapter(Activity context,
			List<AddStudentScoreActivity.StudentScore> scores, ScoreReport scoreReport) {
		mReport = scoreReport;
		mStudentScores = scores;
		mContext = context;
		mActivity = (Activity) context;
	}

	@Override
	public int getCount() {
		if (mStudentScores != null) {
			return mStudentScores.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mStudentScores != null) {
			return mStudentScores.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_student_score_item, parent, false);
			// ScoreViewHolder throws NullPointerException when the layout lacks any of its five
			// ids; the row is then given up and null is returned instead of a view.
			try {
				mViewHolder = new ScoreViewHolder(view);
				view.setTag(mViewHolder);
			} catch (NullPointerException e) {
				return null;
			}
		} else {
			mViewHolder = (ScoreViewHolder) view.getTag();
		}
		ImageManager.displayImage(AttachHelper.getLogo3Url(mStudentScores.get(position).student.icon), mViewHolder.mIcon, R.drawable.image_default, R.drawable.image_error);
		mViewHolder.mName.setText(mStudentScores.get(position).student.userName);
		// A score of -1 marks a student without a score, so both the score and level texts are
		// cleared; otherwise a recycled row would keep the previous student's values.
		if (mStudentScores.get(position).score != -1){
			mViewHolder.mScore.setText(mStudentScores.get(position).score + "");
			mViewHolder.mScoreLevel.setText(getScoreLevel(mStudentScores.get(position).score));
		}else{
			mViewHolder.mScore.setText("");
			mViewHolder.mScoreLevel.setText("");
		}

		
		return view;
	}

	/**
	 * Walks the report's levels in list order and returns the first match. Level "A" includes its
	 * max, while the others use [min, max). With A 90–100 and B 80–90, a score of 90 or 100 gives
	 * "A" and 85 gives "B". A score that no range covers gives an empty string.
	 */
	private String getScoreLevel(double score) {
		for (ScoreBasicReport.ScoreLevel s : mReport.reportInfo.levels) {
			if (s.name.equals("A")){
				if (score <= s.max && score >= s.min) {
					return "A";
				}
			} else if (score < s.max && score >= s.min) {
				return s.name;
			}
		}
		return "";
	}
	
	
	/**
	 * Caches the five widgets of one row and fails fast with a NullPointerException naming the
	 * missing id, which getView catches.
	 */
	public class ScoreViewHolder {
		public RelativeLayout mItemLayout = null;
		public RoundImageView mIcon = null;
		public TextView mName = null;
		public TextView mScoreLevel = null;
		public TextView mScore = null;

		public ScoreViewHolder(View view) {
			mItemLayout = (RelativeLayout) view
					.findViewById(R.id.report_item_layout);
			mIcon = (RoundImageView) view.findViewById(R.id.report_item_portrait);
			mName = (TextView) view.findViewById(R.id.report_item_name);
			mScoreLevel = (TextView) view.findViewById(R.id.report_item_grade);
			mScore = (TextView) view.findViewById(R.id.report_item_score);

			if (mItemLayout == null) {
				throw new NullPointerException(
						"R.id.report_item_layout is null");
			}
			if (mIcon == null) {
				throw new NullPointerException(
						"R.id.report_item_portrait is null");
			}
			if (mName == null) {
				throw new NullPointerException("R.id.report_item_name is null");
			}
			if (mScoreLevel == null) {
				throw new NullPointerException("R.id.report_item_grade is null");
			}
			if (mScore == null) {
				throw new NullPointerException("R.id.report_item_score is null");
			}
		}
	}

}
