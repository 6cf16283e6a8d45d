/*
 * Lets a teacher enter each student's score for one score report and upload the scores. onCreate
 * unpacks the report, fetches the students of the last selected group, sorts them by the pinyin
 * initial of their name, and pairs each with any score already stored in the report. Tapping a row
 * opens a popup editor. Each confirmed value is validated, uploaded on its own in the background,
 * recorded in mUploadScore, and the popup then moves on to the next student. The title's right
 * button sends every collected score again as the complete set, then finishes and asks the score
 * record list to refresh.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.adapter.StudentScoreItemAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.util.PinYinUtil;
import com.ixrorex.shouxiner.view.EditPopupWindow;
import com.ixrorex.shouxiner.view.IPhoneStyleDialog;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AddStudentScoreActivity extends ActivityBase implements
		EditPopupWindow.onDoneButtonClickListener {

	public static final String EXTRA_REPORT = "Report";

	private ListView mListView = null;
	private StudentScoreItemAdapter mStudentAdapter;
	/**
	 * Required by initStudentScore, uploadScoreInfo and the score checks; it arrives serialized
	 * inside a bundle that uses the same key.
	 */
	private ScoreReport mReport = null;
	private List<UserBase> mStudents = null;
	/**
	 * Same order as the sorted mStudents and as the list rows, so a list position indexes this
	 * list directly.
	 */
	private List<StudentScore> mStudentScores = null;
	/**
	 * Keyed by the student's uid as a string, so editing the same student twice keeps only the
	 * latest score; holds every score confirmed since the screen opened.
	 */
	private HashMap<String, Score> mUploadScore = new HashMap<String, Score>();
	private EditPopupWindow mPopupWindow;
	/**
	 * Index of the student the popup is editing; onDoneButtonClick advances it after each
	 * confirmation.
	 */
	private int mPosition = 0;
	private TitleView mTitleView;

	/**
	 * Pairs a student with a score, where -1 marks a student who has no score yet.
	 */
	public class StudentScore {
		public UserBase student;
		public double score;
	}

	/**
	 * Compares only the pinyin head letter of the first character of each name, ignoring case.
	 * Names with the same initial compare equal and keep their server order, because
	 * Collections.sort is stable. Every userName must be non-empty for substring(0, 1).
	 */
	public class SortIgnoreUserCase implements Comparator<UserBase> {
		@Override
		public int compare(UserBase user1, UserBase user2) {
			return PinYinUtil.getPinYinHeadChar(user1.userName.substring(0, 1))
					.compareToIgnoreCase(
							PinYinUtil.getPinYinHeadChar(user2.userName
									.substring(0, 1)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_student_score);

		Bundle bundle = getIntent().getBundleExtra(EXTRA_REPORT);
		if (bundle != null) {
			mReport = (ScoreReport) bundle.getSerializable(EXTRA_REPORT);
		}
		bindViews();
		setListener();
		getStudentList();
		popupPrompt();
	}

	private void bindViews() {
		setTitle();
		mListView = (ListView) findViewById(R.id.listView_StudentList);
	}

	private void setListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Positions at or beyond the number of students are ignored.
				if (position < mStudentScores.size()) {
					mPosition = position;
					StudentScore studentScores = mStudentScores
							.get(mPosition);
					// A missing score (-1) opens the editor empty; otherwise the double is
					// appended to text, so 85 is shown as "85.0".
					String score = "";
					if (studentScores.score != -1) {
						score += studentScores.score;
					}
					EditPopupWindow popupWindow = new EditPopupWindow(
							AddStudentScoreActivity.this,
							2, score);

					popupWindow
							.setOnDoneButtonClickListener(AddStudentScoreActivity.this);
					popupWindow.setStudentName(studentScores.student.userName);
					popupWindow.showAtLocation(
							(View) AddStudentScoreActivity.this
									.findViewById(R.id.main_body),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// Kept so onDoneButtonClick can step the same popup through the following
					// students or dismiss it.
					mPopupWindow = popupWindow;
				}
			}
		});
	}

	private void setTitle() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mTitleView.setRightButtonText(getString(R.string.send_back_right));
		mTitleView.setRightButtonTextColor(this.getResources().getColor(
				R.color.srs_text));
		mTitleView.setTitleTextColor(this.getResources().getColor(
				R.color.srs_text));
		mTitleView.setLeftButtonTextColor(this.getResources().getColor(
				R.color.srs_text));
		mTitleView.setTitle(getString(R.string.report_add_student_score_title));
		mTitleView.setLeftButtonAsFinish(this);
		mTitleView.setRightButtonTextSize(25);
		mTitleView.setFixRightButtonPadingTop();
		mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the accumulated edits as one batch with isComplete true, which is the only
				// path that reports the outcome and closes the screen.
				List<Score> scores = new ArrayList<Score>(mUploadScore.values());
				uploadScoreInfo(scores, true);
			}

		});
	}

	private void getStudentList() {
		// 根据groupId获取学生列表
		Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
		// With no selected group no request is made, and the list stays empty and without an
		// adapter.
		if (null != group) {
			AppService.getInstance().getStudentListAsync(group.gid, true,
					new IAsyncCallback<ApiDataResult<List<UserBase>>>() {

						@Override
						public void onComplete(
								ApiDataResult<List<UserBase>> result) {
							if (result.resultCode != 0) {
								Toast.makeText(AddStudentScoreActivity.this,
										result.resultMsg, Toast.LENGTH_SHORT)
										.show();
							} else if (result.data != null) {
								mStudents = result.data;

								// Sorting happens before initStudentScore so the score list and
								// the rows share the same order.
								Collections.sort(mStudents,
										new SortIgnoreUserCase());

								initStudentScore();

								mStudentAdapter = new StudentScoreItemAdapter(
										AddStudentScoreActivity.this,
										mStudentScores, mReport);

								mListView.setAdapter(mStudentAdapter);
							}
						}

						@Override
						public void onError(ErrorInfo error) {
							Toast.makeText(AddStudentScoreActivity.this,
									getString(R.string.network_error),
									Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	private void uploadScoreInfo(List<Score> scores, final boolean isComplete) {
		AppService.getInstance().setScoreOfReportAsync(mReport.id, scores,
				isComplete, new IAsyncCallback<ApiResult>() {

					@Override
					public void onComplete(ApiResult result) {
						// Per-student uploads pass isComplete false, so their outcome and errors
						// are silent; only the final batch shows a toast and finishes.
						if (isComplete) {
							if (result.resultCode != 0) {
								Toast.makeText(AddStudentScoreActivity.this,
										result.resultMsg, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(
										AddStudentScoreActivity.this,
										getString(R.string.report_add_student_score_success),
										Toast.LENGTH_SHORT).show();
								// Marks the score record list to reload before this screen closes,
								// so it shows the new scores.
								ScoreRecordListActivity
										.setFlushIntent(AddStudentScoreActivity.this);
								finish();
							}
						}
					}

					@Override
					public void onError(ErrorInfo error) {
						if (isComplete) {
							Toast.makeText(AddStudentScoreActivity.this,
									getString(R.string.network_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onDoneButtonClick(int type, String newCode) {
		// Empty input saves nothing but still moves the popup to the next student, which lets the
		// teacher skip a student.
		if (!TextUtils.isEmpty(newCode)) {
			double dScore;
			try {
				dScore = Double.valueOf(newCode);
			} catch (Exception e) {
				Toast.makeText(AddStudentScoreActivity.this,
						getString(R.string.modife_score_toast2),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The prefix test catches inputs such as "-0": Double.valueOf gives -0.0, which is not
			// below zero. Any rejection returns before mPosition changes, so the popup stays on
			// the same student.
			if (dScore < 0 || newCode.substring(0, 1).equals("-")) {
				Toast.makeText(AddStudentScoreActivity.this,
						getString(R.string.modife_score_toast2),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (dScore > mReport.reportInfo.maxScore) {
				Toast.makeText(AddStudentScoreActivity.this,
						getString(R.string.modife_score_toast1),
						Toast.LENGTH_SHORT).show();
				return;
			}

			Score score = new Score();
			// The score is stored in three places: the row model for display, mUploadScore for the
			// final batch, and a one-item list uploaded at once.
			score.uid = mStudentScores.get(mPosition).student.uid;
			score.score = dScore;
			mStudentScores.get(mPosition).score = dScore;
			List<Score> scores = new ArrayList<Score>();
			scores.add(score);
			mUploadScore.put(score.uid + "", score);
			uploadScoreInfo(scores, false);
			mStudentAdapter.notifyDataSetChanged();
		}
		// Advancing past the last student dismisses the popup. Otherwise the popup is refilled
		// with the next student, and setSelection scrolls that student's row into view.
		mPosition++;
		if (mPosition >= mStudentScores.size()) {
			mPopupWindow.dismiss();
		} else {
			double dScore = mStudentScores.get(mPosition).score;
			mPopupWindow.setStudentName(mStudentScores.get(mPosition).student.userName);
			mPopupWindow.setStudentScore(dScore);
			mListView.setSelection(mPosition);
		}
	}

	/**
	 * For each student the report's scores are searched linearly for a matching uid, and the first
	 * match wins. Students without a match, or every student when the report has no scores, keep
	 * -1.
	 */
	private void initStudentScore() {
		mStudentScores = new ArrayList<StudentScore>();

		if (mStudents != null) {
			for (int i = 0; i < mStudents.size(); i++) {
				StudentScore studentScore = new StudentScore();
				studentScore.student = mStudents.get(i);
				studentScore.score = -1;

				if (null != mReport.scores) {

					for (int j = 0; j < mReport.scores.size(); j++) {
						Score score = mReport.scores.get(j);
						if (score.uid == studentScore.student.uid) {
							studentScore.score = score.score;
							break;
						}
					}
				}
				mStudentScores.add(studentScore);
			}
		}
	}

	private void popupPrompt() {
		// The hint dialog is shown only while the stored count is below 3, and either button
		// raises the count by one and saves it. After three dismissals it no longer appears for
		// this user.
		final int promptCount = UserConfig.getCurrentUserInstance()
				.getUserScoreEditPrompt();
		if (promptCount < 3) {
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					UserConfig.getCurrentUserInstance().setUserScoreEditPrompt(
							promptCount + 1);
					UserConfig.getCurrentUserInstance().save();
				}
			};

			IPhoneStyleDialog dialog = new IPhoneStyleDialog(
					AddStudentScoreActivity.this, null,
					getString(R.string.edit_score_prompt), null, null);
			dialog.setListener(listener, listener);
			dialog.show();

		}
	}
}
