/*
 * Lets the user fill in a score group's name and test type and submit them to the server for the
 * current user's last selected group. Starting values come from intent extras. Tapping either row
 * opens an EditPopupWindow whose done callback validates the value and stores it into the fields
 * and the row. The title's right button sends the stored name, type and score group id, and the
 * screen closes with RESULT_OK only when the server reports success.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.view.EditPopupWindow;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

public class CreateScoreGroupActivity extends ActivityBase implements EditPopupWindow.onDoneButtonClickListener{

    /**
     * These are intent keys for an existing score group; missing extras fall back to id 0, no name
     * and test type 0.
     */
    public static final String EXTRA_SCORE_GROUP_ID = "extra_score_group_id";
    public static final String EXTRA_SCORE_GROUP_NAME = "extra_score_group_name";
    public static final String EXTRA_SCORE_GROUP_TEST_TYPE = "extra_score_group_test_type";

    /**
     * These are inclusive bounds on the length of a non-empty score group name, enforced in
     * onDoneButtonClick.
     */
    private final static int TEST_NAME_MIN = 2;
    private final static int TEST_NAME_MAX = 20;

    private EditPopupWindow mPopupWindow;
    private TitleView mTitleView;

    /**
     * Holds the current user's last selected group, read once in onCreate and sent with every
     * create request.
     */
    private long mGroupId;
    private long mScoreGroupId;
    private String mScoreGroupName;
    /**
     * A value of 0 means no test type has been chosen, and createScoreGroup refuses to send while
     * it is 0.
     */
    private int mTestType;

    private LinearLayoutListItemView mTv_ScoreGroupName;
    private LinearLayoutListItemView mTv_TestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_scoregroup);

        mScoreGroupId = getIntent().getLongExtra(EXTRA_SCORE_GROUP_ID, 0);
        mScoreGroupName = getIntent().getStringExtra(EXTRA_SCORE_GROUP_NAME);
        mTestType = getIntent().getIntExtra(EXTRA_SCORE_GROUP_TEST_TYPE, 0);
        mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        bindViews();
        setListener();
    }

    private void bindViews()
    {
        setTitle();
        mTv_ScoreGroupName = (LinearLayoutListItemView) findViewById(R.id.score_group_name_btn);
        mTv_TestType = (LinearLayoutListItemView) findViewById(R.id.test_type_btn);

        // The rows are prefilled from intent extras only when values were given, so a fresh screen
        // keeps the rows' default text.
        if (!TextUtils.isEmpty(mScoreGroupName)) {
            mTv_ScoreGroupName.setRightText3(mScoreGroupName);
        }

        if (mTestType != 0) {
            mTv_TestType.setRightText3(ScoreBasicReport.testTypeToString(mTestType));
        }
    }

    private void setTitle()
    {
        mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setRightButtonText(getString(R.string.send_back_right));
        mTitleView.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitleView.setTitleTextColor(getResources().getColor(R.color.srs_text));
        mTitleView.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitleView.setTitle(getString(R.string.score_group_create_title));
        // The left button is first set up as finish and then given an explicit listener that also
        // just calls finish.
        mTitleView.setLeftButtonAsFinish(CreateScoreGroupActivity.this);
        mTitleView.setLeftButtonOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Styles the right button with larger text and a top-padding adjustment from TitleView.
        mTitleView.setRightButtonTextSize(25);
        mTitleView.setFixRightButtonPadingTop();

        mTitleView.setRightButtonOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                createScoreGroup();
            }
        });
    }

    private void setListener()
    {
        // Each row opens a bottom popup seeded with its current text. The edit type number (7 for
        // name, 8 for test type) is what onDoneButtonClick switches on. mPopupWindow keeps the
        // latest popup so the shared callback can close it.
        mTv_ScoreGroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object o) {
                // edit type 7: score group name
                EditPopupWindow editPopupWindow = new EditPopupWindow(CreateScoreGroupActivity.this, 7, mTv_ScoreGroupName.getRightText3());
                editPopupWindow.setOnDoneButtonClickListener(CreateScoreGroupActivity.this);
                editPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mPopupWindow = editPopupWindow;
            }
        });

        mTv_TestType.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object o) {
                // edit type 8: test type
                EditPopupWindow editPopupWindow = new EditPopupWindow(CreateScoreGroupActivity.this, 8, mTv_TestType.getRightText3());
                editPopupWindow.setOnDoneButtonClickListener(CreateScoreGroupActivity.this);
                editPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mPopupWindow = editPopupWindow;
            }
        });
    }

    @Override
    public void onDoneButtonClick(int editType, String editContent) {
        // Length limits apply only to non-empty text. With min 2 and max 20, "A" (1 character)
        // shows the too-short toast and 21 characters show the too-long toast; both return before
        // dismiss, so the popup stays open for correction. "Midterm" (7 characters) or an empty
        // string is accepted, and an empty name then makes createScoreGroup refuse.
        if (editType == 7) {
            if (!TextUtils.isEmpty(editContent) && editContent.length() < TEST_NAME_MIN) {
                Toast.makeText(this, getString(R.string.report_test_name_min), Toast.LENGTH_SHORT).show();
                return;
            } else if (!TextUtils.isEmpty(editContent) && editContent.length() > TEST_NAME_MAX) {
                Toast.makeText(this, getString(R.string.report_test_name_max), Toast.LENGTH_SHORT).show();
                return;
            }
            mTv_ScoreGroupName.setRightText3(editContent);
            mScoreGroupName = editContent;
        }
        else if (editType == 8)
        {
            // The row shows the chosen label, while mTestType takes the number ScoreBasicReport
            // maps that label to. The number, not the label, is what gets sent.
            mTv_TestType.setRightText3(editContent);
            mTestType = ScoreBasicReport.getyTestTypeByName(editContent);
        }

        // This line runs after any edit that passes validation, whatever the edit type, and relies
        // on a popup having been opened first.
        mPopupWindow.dismiss();
    }

    private void createScoreGroup()
    {
        // Both a name and a non-zero test type are required; otherwise a failure toast is shown
        // and nothing is sent.
        if (TextUtils.isEmpty(mScoreGroupName)
                || mTestType == 0)
        {
            Toast.makeText(this,
                    getString(R.string.score_group_create_fail), Toast.LENGTH_SHORT).show();
        } else
        {
            // Sends the group, the score group id from the intent, and the edited name and type.
            // Only a zero result code sets RESULT_OK and closes the screen; any other code shows
            // the server message and keeps the screen open.
            AppService.getInstance().createReportCollectAsync(mGroupId,
                    mScoreGroupId,
                    mScoreGroupName,
                    mTestType,
                    new AsyncCallbackWrapper<ApiResult>(){
                        @Override
                        public void onComplete(ApiResult result) {
                            if (result.resultCode != 0) {
                                Toast.makeText(CreateScoreGroupActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            setResult(RESULT_OK);
                            finish();
                        }

                        // Errors are left entirely to the wrapper's default handling.
                        @Override
                        public void onError(IAsyncCallback.ErrorInfo err) {
                            super.onError(err);
                        }
                    });
        }
    }
}
