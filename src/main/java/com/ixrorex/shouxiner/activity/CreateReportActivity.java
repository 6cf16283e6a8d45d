/*
 * Provides a form screen for creating or editing a score report: name, full score, date, subject,
 * test type and a score group used for analysis, plus five grade bands derived from the full
 * score. Each form row opens an EditPopupWindow with a numeric type code, and the popup calls back
 * into onDoneButtonClick, which validates the input, writes it into the shared mReport model and
 * updates the row text. On start the screen either loads an existing report by id or, for a new
 * report, offers to resume or discard an unfinished one on the server, while the list of score
 * groups loads separately into mScoreGroups. The title bar's right button validates mReport and
 * sends it to AppService; on success the report, carrying its new id, is passed to
 * AddStudentScoreActivity and this screen closes.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixrorex.common.Convert;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreGroup;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.view.EditPopupWindow;
import com.ixrorex.shouxiner.view.IPhoneStyleDialog;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class CreateReportActivity extends ActivityBase implements EditPopupWindow.onDoneButtonClickListener {
    /**
     * Intent extra holding the report id as a long; absent or 0 means a new report is being
     * created.
     */
    public static final String EXTRA_REPORT_ID = "ReportId";
    /**
     * Server result code on which createReportInfo clears the chosen score group before showing
     * the server message.
     */
    private static final int ERROR_CODE_SET = 107;
    /**
     * Accepted name length is 2 to 20 characters inclusive; an empty name passes onDoneButtonClick
     * and is only rejected later by createReportInfo.
     */
    private static final int TEST_NAME_MIN = 2;
    private static final int TEST_NAME_MAX = 20;
    /**
     * Full score must be above MIN and at most MAX, so 1 to 1000 are accepted and 0 is rejected.
     */
    private static final int TEST_SCORE_MIN = 0;
    private static final int TEST_SCORE_MAX = 1000;

    /**
     * Stays 0 while no stored report is being edited; set from the intent, or from a resumed
     * unfinished report. It decides whether the back button asks for confirmation and which loader
     * onCreate runs.
     */
    private long mReportId = 0;
    /**
     * Working model shared by every handler: popups write into reportInfo, the loaders replace the
     * whole object, and createReportInfo sends it.
     */
    private ScoreReport mReport = new ScoreReport();
    /**
     * Stays null until getReportCollects receives a non-empty list; the score group row and
     * restoreReportInfo both depend on it.
     */
    private List<ScoreGroup> mScoreGroups;

    private LinearLayoutListItemView mTv_TestName;
    private LinearLayoutListItemView mTv_TestFullScore;
    private LinearLayoutListItemView mTv_TestDate;
    private LinearLayoutListItemView mTv_TestSubject;
    private LinearLayoutListItemView mTv_TestType;
    private LinearLayoutListItemView mTv_TestSet;
    private LinearLayoutListItemView mTv_TestScoreLevelA;
    private LinearLayoutListItemView mTv_TestScoreLevelB;
    private LinearLayoutListItemView mTv_TestScoreLevelC;
    private LinearLayoutListItemView mTv_TestScoreLevelD;
    private LinearLayoutListItemView mTv_TestScoreLevelF;
    private TitleView mTitleView;
    /**
     * Most recently opened popup, kept so onDoneButtonClick can dismiss it after accepting input.
     */
    private EditPopupWindow mPopupWindow;


    /**
     * Order matters here: reportInfo must exist and the views must be bound before
     * updateScoreLevel(100) writes default grade bands into both. The group list request is not
     * awaited, so its reply may arrive before or after the report loaded below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_report);

        mReportId = getIntent().getLongExtra(EXTRA_REPORT_ID, 0);
        mReport.reportInfo = new ScoreBasicReport();
        mReport.scores = new ArrayList<>();
        bindViews();
        setListener();
        getReportCollects();
        mReport.id = 0;
        updateScoreLevel(100);
        // Id 0 means a new report, so the server is first asked for an unfinished one; otherwise
        // the existing report is fetched and shown.
        if (mReportId == 0) {
            getUnfinishedReportInfo();
        } else {
            getReportInfo();
        }
    }

    /**
     * Also configures the title bar through setTitle; every row field must be assigned here before
     * setListener or updateScoreLevel touch it.
     */
    private void bindViews() {
        setTitle();
        mTv_TestName = (LinearLayoutListItemView) findViewById(R.id.test_name_btn);
        mTv_TestFullScore = (LinearLayoutListItemView) findViewById(R.id.test_score_full_btn);
        mTv_TestDate = (LinearLayoutListItemView) findViewById(R.id.test_date_btn);
        mTv_TestSubject = (LinearLayoutListItemView) findViewById(R.id.test_subject_btn);
        mTv_TestType = (LinearLayoutListItemView) findViewById(R.id.test_type_btn);
        mTv_TestSet = (LinearLayoutListItemView) findViewById(R.id.test_set_btn);
        mTv_TestScoreLevelA = (LinearLayoutListItemView) findViewById(R.id.test_score_level_a_btn);
        mTv_TestScoreLevelB = (LinearLayoutListItemView) findViewById(R.id.test_score_level_b_btn);
        mTv_TestScoreLevelC = (LinearLayoutListItemView) findViewById(R.id.test_score_level_c_btn);
        mTv_TestScoreLevelD = (LinearLayoutListItemView) findViewById(R.id.test_score_level_d_btn);
        mTv_TestScoreLevelF = (LinearLayoutListItemView) findViewById(R.id.test_score_level_f_btn);
    }

    private void setTitle() {
        mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setRightButtonText(getString(R.string.send_back_right));
        mTitleView.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitleView.setTitleTextColor(getResources().getColor(R.color.srs_text));
        mTitleView.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitleView.setTitle(getString(R.string.report_basic_title));
        mTitleView.setLeftButtonAsFinish(this);
        // With no stored report id the entered values exist only in this screen, so a confirmation
        // dialog is shown and only its confirm side finishes; with an id the screen closes at
        // once.
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReportId == 0) {
                    IPhoneStyleDialog dialog = new IPhoneStyleDialog(CreateReportActivity.this, null, getString(R.string.report_clean_current_report), null, null);
                    dialog.setListener(null, mOnExitConfirmClickListener);
                    dialog.show();
                } else {
                    finish();
                }

            }
        });
        mTitleView.setRightButtonTextSize(25);
        mTitleView.setFixRightButtonPadingTop();
        // The right button submits the form through createReportInfo.
        mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createReportInfo();
            }
        });
    }

    /**
     * Each row opens a popup with its own type code (0 name, 1 full score, 3 date, 4 subject, 5
     * test type, 6 score group) and the row's current text; onDoneButtonClick dispatches on the
     * same codes, so they must stay in step. Storing the popup in mPopupWindow lets that callback
     * dismiss it.
     */
    private void setListener() {
        mTv_TestName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object sender) {
                EditPopupWindow menuWindow = new EditPopupWindow(CreateReportActivity.this, 0,
                        mTv_TestName.getRightText3());
                menuWindow.setOnDoneButtonClickListener(CreateReportActivity.this);
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) findViewById(R.id.main_body),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mPopupWindow = menuWindow;
            }
        });
        mTv_TestFullScore.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object sender) {
                EditPopupWindow menuWindow = new EditPopupWindow(CreateReportActivity.this, 1,
                        mTv_TestFullScore.getRightText3());
                menuWindow.setOnDoneButtonClickListener(CreateReportActivity.this);
                menuWindow.showAtLocation((View) findViewById(R.id.main_body),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mPopupWindow = menuWindow;
            }
        });
        mTv_TestDate.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object sender) {
                EditPopupWindow menuWindow = new EditPopupWindow(CreateReportActivity.this, 3,
                        mTv_TestDate.getRightText3());
                menuWindow.setOnDoneButtonClickListener(CreateReportActivity.this);
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) findViewById(R.id.main_body),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mPopupWindow = menuWindow;
            }
        });
        mTv_TestSubject.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object sender) {
                EditPopupWindow menuWindow = new EditPopupWindow(CreateReportActivity.this, 4, mTv_TestSubject.getRightText3());
                menuWindow.setOnDoneButtonClickListener(CreateReportActivity.this);
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) findViewById(R.id.main_body),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mPopupWindow = menuWindow;
            }
        });
        mTv_TestType.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object sender) {
                EditPopupWindow menuWindow = new EditPopupWindow(CreateReportActivity.this, 5,
                        mTv_TestType.getRightText3());
                menuWindow.setOnDoneButtonClickListener(CreateReportActivity.this);
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) findViewById(R.id.main_body),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mPopupWindow = menuWindow;
            }
        });
        mTv_TestSet.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object sender) {
                // The group picker cannot open until getReportCollects has stored a non-empty
                // list; until then only a toast is shown.
                if (mScoreGroups == null || mScoreGroups.size() <= 0) {
                    Toast.makeText(CreateReportActivity.this, "暂无成绩册信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Preselects the first id in joinAnaly, a comma separated string whose first entry
                // must parse as a long; with nothing selected the popup gets 0. For example
                // "12,15" preselects 12.
                long groupId = 0;
                if (!TextUtils.isEmpty(mReport.reportInfo.joinAnaly)) {

                    String[] groups = mReport.reportInfo.joinAnaly.split(",");
                    if (groups != null && groups.length != 0) {
                        groupId = Long.parseLong(groups[0]);
                    }
                }
                EditPopupWindow menuWindow = new EditPopupWindow(CreateReportActivity.this, 6,
                        mTv_TestSet.getRightText3(), mScoreGroups, groupId);
                menuWindow.setOnDoneButtonClickListener(CreateReportActivity.this);
                //设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation((View) findViewById(R.id.main_body),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mPopupWindow = menuWindow;
            }
        });
    }

    /**
     * Rejected input returns before the dismiss at the end, leaving the popup open for correction;
     * accepted input updates both the row text and mReport.
     */
    @Override
    public void onDoneButtonClick(int type, String input) {
        if (type == 0) {//成绩名称
            // An empty name skips both length checks and clears the name; a one-letter name fails
            // the minimum and 21 or more letters fail the maximum.
            if (!TextUtils.isEmpty(input) && input.length() < TEST_NAME_MIN) {
                //最小长度不够
                Toast.makeText(this, getString(R.string.report_test_name_min), Toast.LENGTH_SHORT).show();
                return;
            } else if (!TextUtils.isEmpty(input) && input.length() > TEST_NAME_MAX) {
                //最大长度超限
                Toast.makeText(this, getString(R.string.report_test_name_max), Toast.LENGTH_SHORT).show();
                return;
            }
            mTv_TestName.setRightText3(input);
            mReport.reportInfo.name = input;
        } else if (type == 1) {//满分
            int scoreInt;
            // Empty or non-integer text, such as "9.5", shows the same toast; a valid number from
            // 1 to 1000 then also resets every grade band through updateScoreLevel.
            if (TextUtils.isEmpty(input)) {
                Toast.makeText(this, getString(R.string.modife_score_toast2), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                scoreInt = Integer.valueOf(input);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.modife_score_toast2), Toast.LENGTH_SHORT).show();
                return;
            }

            if (scoreInt <= TEST_SCORE_MIN || scoreInt > TEST_SCORE_MAX) {
                //非法的分数输入
                Toast.makeText(this, getString(R.string.report_test_score_invalid), Toast.LENGTH_SHORT).show();
                return;
            }
            mReport.reportInfo.maxScore = scoreInt;
            updateScoreLevel(scoreInt);
            mTv_TestFullScore.setRightText3(input);

        } else if (type == 3) {//日期
            mTv_TestDate.setRightText3(input);
            // The date text is stored as the timestamp Convert.toTs returns; createReportInfo
            // treats a timestamp of 0 as unset.
            mReport.reportInfo.date = Convert.toTs(input);
        } else if (type == 4) {//课程
            mTv_TestSubject.setRightText3(input);
            // Subject and test type names are mapped to numeric codes by ScoreBasicReport; a code
            // of 0 later blocks createReportInfo.
            mReport.reportInfo.courseType = ScoreBasicReport.getyCourseTypeByName(input);
        } else if (type == 5) {//考试类型
            mTv_TestType.setRightText3(input);
            mReport.reportInfo.testType = ScoreBasicReport.getyTestTypeByName(input);
        } else if (type == 6)//参与分析的成绩册
        {

            // Picker input is expected as "name,id": the name goes to the row and the id alone
            // becomes joinAnaly. Any other number of parts changes nothing, yet the popup is still
            // dismissed below.
            String[] groups = input.split(",");
            if (groups.length == 2) {
                mTv_TestSet.setRightText3(groups[0]);
                mReport.reportInfo.joinAnaly = groups[1];
            }
        }
        mPopupWindow.dismiss();
    }

    /**
     * 修改总分是更新等级显示
     */
    private void updateScoreLevel(int fullScore) {
        // Builds five contiguous bands from the full score, each band's max being the next higher
        // band's min, with minimums at 90, 80, 70 and 60 percent truncated by the int cast. For
        // 100 the bands are A 90..100, B 80..90, C 70..80, D 60..70 and F 0..60; for 95 the A
        // minimum is 85 because 85.5 is truncated.
        ScoreBasicReport.ScoreLevel level1 = new ScoreBasicReport.ScoreLevel();
        level1.name = "A";
        level1.max = fullScore;
        level1.min = (int) (fullScore * 0.9);
        ScoreBasicReport.ScoreLevel level2 = new ScoreBasicReport.ScoreLevel();
        level2.name = "B";
        level2.max = level1.min;
        level2.min = (int) (fullScore * 0.8);
        ScoreBasicReport.ScoreLevel level3 = new ScoreBasicReport.ScoreLevel();
        level3.name = "C";
        level3.max = level2.min;
        level3.min = (int) (fullScore * 0.7);
        ScoreBasicReport.ScoreLevel level4 = new ScoreBasicReport.ScoreLevel();
        level4.name = "D";
        level4.max = level3.min;
        level4.min = (int) (fullScore * 0.6);
        ScoreBasicReport.ScoreLevel level5 = new ScoreBasicReport.ScoreLevel();
        level5.name = "F";
        level5.max = level4.min;
        level5.min = 0;
        // Replaces any level list loaded from the server, so changing the full score discards
        // saved band limits.
        mReport.reportInfo.maxScore = fullScore;
        mReport.reportInfo.levels = new ArrayList<>();
        mReport.reportInfo.levels.add(level1);
        mReport.reportInfo.levels.add(level2);
        mReport.reportInfo.levels.add(level3);
        mReport.reportInfo.levels.add(level4);
        mReport.reportInfo.levels.add(level5);

        // Labels treat min as inclusive and max as exclusive, so 100 gives "A≥90", "80≤B<90" and
        // "F<60"; A shows only its lower bound.
        mTv_TestScoreLevelA.setLeftText(getString(R.string.report_score_level_A) + "A≥" + level1.min);
        mTv_TestScoreLevelB.setLeftText(getString(R.string.report_score_level_B) + level2.min + "≤B" + "<" + level2.max);
        mTv_TestScoreLevelC.setLeftText(getString(R.string.report_score_level_C) + level3.min + "≤C" + "<" + level3.max);
        mTv_TestScoreLevelD.setLeftText(getString(R.string.report_score_level_D) + level4.min + "≤D" + "<" + level4.max);
        mTv_TestScoreLevelF.setLeftText(getString(R.string.report_score_level_F) + "F" + "<" + level5.max);

    }

    private void getReportCollects() {
        //查出所有参与成绩分析的课程
        long selectedGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        AppService.getInstance().getScoreReportCollectListAsync(selectedGroupId, 0, 100, "", new IAsyncCallback<ApiDataResult<List<ScoreGroup>>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Toast.makeText(CreateReportActivity.this, "获取成绩册列表失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(ApiDataResult<List<ScoreGroup>> result) {
                if (result.resultCode == 0) {
                    if (result.data != null && result.data.size() > 0) {
                        // The score group row is not redrawn here, so if restoreReportInfo ran
                        // before this reply arrived its group name stays blank.
                        mScoreGroups = result.data;
                    }
                } else {
                    Toast.makeText(CreateReportActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void getReportInfo() {
        // Any non-zero result code or a request error shows a message and closes the screen; a
        // zero code with null data keeps the default form.
        AppService.getInstance().getScoreReportDetailAsync(mReportId, new IAsyncCallback<ApiDataResult<ScoreReport>>() {
            @Override
            public void onComplete(ApiDataResult<ScoreReport> result) {
                if (result.resultCode != 0) {
                    Toast.makeText(CreateReportActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (result.data != null) {
                    mReport = result.data;
                    restoreReportInfo();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                Toast.makeText(CreateReportActivity.this, "获取成绩单信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }


    private void getUnfinishedReportInfo() {
        // Without a last selected group there is nothing to look up, so the form stays blank and
        // new.
        if (RuntimeConfig.getInstance().getLastSelectedGroup() == null) {
            return;
        }
        AppService.getInstance().getUnifinishedReportInfoAsync(RuntimeConfig.getInstance().getLastSelectedGroup().gid, new IAsyncCallback<ApiDataResult<ScoreReport>>() {
            @Override
            public void onComplete(ApiDataResult<ScoreReport> result) {
                // Code 100 is accepted alongside 0 without a message; only 0 with data leads on,
                // so 100 leaves the blank form.
                if (result.resultCode != 0 && result.resultCode != 100) {
                    Toast.makeText(CreateReportActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.resultCode == 0) {
                    if (result.data != null) {
                        // mReport and mReportId are replaced before the user answers the dialog,
                        // so the back button stops asking for confirmation; the discard listener
                        // sets both back.
                        mReport = result.data;
                        mReportId = mReport.id;
                        IPhoneStyleDialog dialog = new IPhoneStyleDialog(CreateReportActivity.this, null, getString(R.string.report_unfinished_report), getString(R.string.report_unfinished_report_continue), getString(R.string.report_unfinished_report_clean));

                        // The first listener fills the form from the loaded draft, the second
                        // deletes it.
                        dialog.setListener(mOnUnfinishedCancelClickListener, mOnUnfinishedConfirmClickListener);
                        dialog.show();
                    }
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Runs from the leave-confirmation dialog that setTitle shows for reports without an id.
     */
    private View.OnClickListener mOnExitConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener mOnUnfinishedCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            restoreReportInfo();
        }
    };

    private View.OnClickListener mOnUnfinishedConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletes the unfinished report on the server without waiting for a result, then
            // rebuilds the same blank state onCreate sets up, including default bands for a full
            // score of 100.
            if (mReport != null) {
                AppService.getInstance().deleteUnifinishedReportAsync(mReport.id, null);
                mReport = new ScoreReport();
                mReport.reportInfo = new ScoreBasicReport();
                mReport.scores = new ArrayList<>();
                mReport.id = 0;
                updateScoreLevel(100);
                mReportId = 0;
            }
        }
    };

    private void createReportInfo() {
        // Name, positive full score, date, subject and test type must all be set; grade bands and
        // the score group are not checked here.
        if (TextUtils.isEmpty(mReport.reportInfo.name)
                || mReport.reportInfo.maxScore <= 0
                || mReport.reportInfo.date == 0
                || mReport.reportInfo.courseType == 0
                || mReport.reportInfo.testType == 0) {
            Toast.makeText(this, getString(R.string.report_create_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        long reportId = mReport.id;
        // A report that already has an id, whether loaded by id or resumed, is sent with group id
        // 0; only a new report carries the selected group's gid, or 0 when none is selected.
        long groupId = (RuntimeConfig.getInstance().getLastSelectedGroup() == null) ? 0 : RuntimeConfig.getInstance().getLastSelectedGroup().gid;
        //如果是已生成的成绩表,则不传groupId
        if (reportId > 0) {
            groupId = 0;
        }
        AppService.getInstance().createScoreReportAsync(reportId, groupId, mReport.reportInfo.name, mReport.reportInfo.maxScore,
                mReport.reportInfo.date, mReport.reportInfo.courseType, mReport.reportInfo.testType, mReport.reportInfo.levels,
                mReport.reportInfo.joinAnaly, new IAsyncCallback<ApiDataResult<Long>>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {

                    }

                    @Override
                    public void onComplete(ApiDataResult<Long> result) {
                        if (result.resultCode != 0) {
                            // Code 107 clears the score group choice in both the row and the
                            // model, so the next submit goes without it.
                            if (result.resultCode == ERROR_CODE_SET) {
                                mTv_TestSet.setRightText3("");
                                mReport.reportInfo.joinAnaly = "";
                            }
                            Toast.makeText(CreateReportActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The returned long becomes the report id before the whole report is
                        // serialized into a Bundle under "Report", which AddStudentScoreActivity
                        // receives; this screen then finishes.
                        mReport.id = result.data;
                        Intent intent = new Intent(CreateReportActivity.this, AddStudentScoreActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Report", mReport);
                        intent.putExtra("Report", bundle);
                        CreateReportActivity.this.startActivity(intent);
                        CreateReportActivity.this.finish();
                    }
                });
    }

    private void restoreReportInfo() {
        // Copies mReport into the rows and expects reportInfo to be non-null; date, subject and
        // test type are turned back into text by the helpers.
        if (mReport != null) {
            mTv_TestName.setRightText3(mReport.reportInfo.name);
            mTv_TestFullScore.setRightText3(mReport.reportInfo.maxScore + "");
            mTv_TestDate.setRightText3(DateTimeUtil.getDateToString(mReport.reportInfo.date));
            mTv_TestSubject.setRightText3(ScoreBasicReport.courseTypeToString(mReport.reportInfo.courseType));
            mTv_TestType.setRightText3(ScoreBasicReport.testTypeToString(mReport.reportInfo.testType));
            if (mReport.reportInfo.levels != null) {
                // 从最高的下标开始逐级向下显示各等级
                switch (mReport.reportInfo.levels.size() - 1) {
                    case 4:
                        // A max of -1 marks an open upper bound and a min of 0 an open lower
                        // bound: {min 0, max 60} shows "F<60", {min 60, max -1} shows "F≥60", and
                        // other pairs show "min≤F<max".
                        if (mReport.reportInfo.levels.get(4).max != -1 && mReport.reportInfo.levels.get(4).min != 0) {
                            mTv_TestScoreLevelF.setLeftText(getString(R.string.report_score_level_F) + mReport.reportInfo.levels.get(4).min + "≤F" + "<" + mReport.reportInfo.levels.get(4).max);
                        } else if (mReport.reportInfo.levels.get(4).min == 0) {
                            mTv_TestScoreLevelF.setLeftText(getString(R.string.report_score_level_F) + "F" + "<" + mReport.reportInfo.levels.get(4).max);
                        } else if (mReport.reportInfo.levels.get(4).max == -1) {
                            mTv_TestScoreLevelF.setLeftText(getString(R.string.report_score_level_F) + "F≥" + mReport.reportInfo.levels.get(4).min);
                        }
                    case 3:
                        // D, C and B use the same three label forms as F.
                        if (mReport.reportInfo.levels.get(3).max != -1 && mReport.reportInfo.levels.get(3).min != 0) {
                            mTv_TestScoreLevelD.setLeftText(getString(R.string.report_score_level_D) + mReport.reportInfo.levels.get(3).min + "≤D" + "<" + mReport.reportInfo.levels.get(3).max);
                        } else if (mReport.reportInfo.levels.get(3).min == 0) {
                            mTv_TestScoreLevelD.setLeftText(getString(R.string.report_score_level_D) + "D" + "<" + mReport.reportInfo.levels.get(3).max);
                        } else if (mReport.reportInfo.levels.get(3).max == -1) {
                            mTv_TestScoreLevelD.setLeftText(getString(R.string.report_score_level_D) + "D≥" + mReport.reportInfo.levels.get(3).min);
                        }
                    case 2:
                        if (mReport.reportInfo.levels.get(2).max != -1 && mReport.reportInfo.levels.get(2).min != 0) {
                            mTv_TestScoreLevelC.setLeftText(getString(R.string.report_score_level_C) + mReport.reportInfo.levels.get(2).min + "≤C" + "<" + mReport.reportInfo.levels.get(2).max);
                        } else if (mReport.reportInfo.levels.get(2).min == 0) {
                            mTv_TestScoreLevelC.setLeftText(getString(R.string.report_score_level_C) + "C" + "<" + mReport.reportInfo.levels.get(2).max);
                        } else if (mReport.reportInfo.levels.get(2).max == -1) {
                            mTv_TestScoreLevelC.setLeftText(getString(R.string.report_score_level_C) + "C≥" + mReport.reportInfo.levels.get(2).min);
                        }
                    case 1:
                        if (mReport.reportInfo.levels.get(1).max != -1 && mReport.reportInfo.levels.get(1).min != 0) {
                            mTv_TestScoreLevelB.setLeftText(getString(R.string.report_score_level_B) + mReport.reportInfo.levels.get(1).min + "≤B" + "<" + mReport.reportInfo.levels.get(1).max);
                        } else if (mReport.reportInfo.levels.get(1).min == 0) {
                            mTv_TestScoreLevelB.setLeftText(getString(R.string.report_score_level_B) + "B" + "<" + mReport.reportInfo.levels.get(1).max);
                        } else if (mReport.reportInfo.levels.get(1).max == -1) {
                            mTv_TestScoreLevelB.setLeftText(getString(R.string.report_score_level_B) + "B≥" + mReport.reportInfo.levels.get(1).min);
                        }
                    case 0:
                        // A always shows only its lower bound, whatever its max holds.
                        mTv_TestScoreLevelA.setLeftText(getString(R.string.report_score_level_A) + "A≥" + mReport.reportInfo.levels.get(0).min);
                }
            }

            // Only the first id in joinAnaly is matched, compared as text against each group id,
            // and the matching group's name is shown.
            if (!TextUtils.isEmpty(mReport.reportInfo.joinAnaly)) {
                String[] groups = mReport.reportInfo.joinAnaly.split(",");
                if (groups != null && groups.length != 0) {

                    // If the group list has not arrived yet the method ends here, leaving the
                    // score group row as it was.
                    if (mScoreGroups == null || mScoreGroups.size() == 0) {
                        return;
                    }
                    String id = groups[0];
                    for (int i = 0; i < mScoreGroups.size(); i++) {
                        if (id.equals(mScoreGroups.get(i).id + "")) {
                            mTv_TestSet.setRightText3(mScoreGroups.get(i).name);
                        }
                    }

                }

            }
        }
    }
}
