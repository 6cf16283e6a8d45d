/*
 * Sends score results to a chosen set of students. The launching Intent supplies a Score list, an
 * optional level label and a report id, which onCreate reads before wiring the views. initData
 * labels the recipient row from the list or the level, the three send_content rows set sendType,
 * and tapping a loaded comment template fills the comment box. The title's right button calls
 * submit, which joins the students' uids and posts them with reportId, sendType and the comment
 * text. On a zero result code it broadcasts ACTION_GRADES_SEND_SUCCEED locally and finishes, and
 * template rows arrive asynchronously, possibly after the screen is shown.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.ScoreCommentTemplate;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.DialogUtil;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.List;

/**
 * Desc:选择评价
 */
public class GradesMassSendActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Extra key for an optional level label; when it equals GRADES_DATA_LEVEL_ALL the recipient
     * row shows the all-users string, otherwise the level followed by the portion string.
     */
    public static final String GRADES_DATA_LEVEL = "grades_data_level";
    public static final String GRADES_DATA_LEVEL_ALL = "grades_data_level_ALL";
    /**
     * Extra key for the report id; a missing extra leaves reportId at 0, and submit sends that
     * value unchanged.
     */
    public static final String GRADES_DATA_REPORTID = "reportId";
    private TitleView mTitle;
    private TextView mSend_to_group;
    private EditText mGrade_comment_edit;
    private LinearLayout mComment_template_layout;
    private LinearLayout mSend_content1;
    private LinearLayout mSend_content2;
    private LinearLayout mSend_content3;
    private LinearLayout mSend_to_group_layout;
    private List<Score> mScoresList;
    private String mLevel;
    private TextView grades_select_text1;
    private TextView grades_select_text2;
    private TextView grades_select_text3;
    private IcomoonTextView selectView1;
    private IcomoonTextView selectView2;
    private IcomoonTextView selectView3;
    private long reportId;
    /**
     * Send mode passed unchanged to sendStudentScoreAsync; only onClick changes it, to 1, 2 or 3
     * matching send_content1 to send_content3, and its default of 1 matches the setSelectStyle(1)
     * call in onCreate.
     */
    private int sendType=1;//默认发送类型
    /**
     * Local broadcast sent after a successful submit; GradesSelectUserActivity listens for it so
     * it closes as well.
     */
    public static final String ACTION_GRADES_SEND_SUCCEED = "com.ixrorex.shouxiner.action.grades_send_succeed";
    /**
     * Extra key for the Serializable Score list of recipients; GradesSelectUserActivity uses the
     * same key when it starts this screen.
     */
    public static final String GRADES_DATA = "grades_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry; set before the content view is inflated.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_grades_mass);
        // Unchecked cast of the extra; the list may be null or empty, in which case initData hides
        // the recipient row when no level is given and submit rejects the send with a toast.
        mScoresList = (List<Score>) getIntent().getSerializableExtra(GRADES_DATA);
        mLevel = getIntent().getStringExtra(GRADES_DATA_LEVEL);
        reportId=getIntent().getLongExtra(GRADES_DATA_REPORTID,0);
        // bindViews must run first, since the listener setup, initData and setSelectStyle all use
        // the fields it assigns.
        bindViews();
        setOnClickListenter();
        initData();
        setSelectStyle(1);
        // Started last; template rows are appended to mComment_template_layout only when the reply
        // arrives.
        getCommentTemplateListAsync();
    }

    private void bindViews() {
        mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setRightButtonText(getString(R.string.send_back_right));
        mTitle.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setTitleTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle.setTitle(getString(R.string.grades_mass_title));
        mTitle.setLeftButtonAsFinish(this);
        mTitle.setRightButtonTextSize(25);
        mTitle.setFixRightButtonPadingTop();
        mSend_to_group = (TextView) findViewById(R.id.send_to_group);
        mGrade_comment_edit = (EditText) findViewById(R.id.grade_comment_edit);
        mComment_template_layout = (LinearLayout) findViewById(R.id.comment_template_layout);
        mSend_content1 = (LinearLayout) findViewById(R.id.send_content1);
        mSend_content2 = (LinearLayout) findViewById(R.id.send_content2);
        mSend_content3 = (LinearLayout) findViewById(R.id.send_content3);
        mSend_to_group_layout = (LinearLayout) findViewById(R.id.send_to_group_layout);
        // Each send_content row contains the same child ids, so the text and select views are
        // looked up inside each row rather than from the activity.
        grades_select_text1 = (TextView) mSend_content1.findViewById(R.id.grades_select_text);
        grades_select_text2 = (TextView) mSend_content2.findViewById(R.id.grades_select_text);
        grades_select_text3 = (TextView) mSend_content3.findViewById(R.id.grades_select_text);
        selectView1 = (IcomoonTextView) mSend_content1.findViewById(R.id.grades_select_view);
        selectView2 = (IcomoonTextView) mSend_content2.findViewById(R.id.grades_select_view);
        selectView3 = (IcomoonTextView) mSend_content3.findViewById(R.id.grades_select_view);
        grades_select_text1.setText(getString(R.string.grades_mass_text1));
        grades_select_text2.setText(getString(R.string.grades_mass_text2));
        grades_select_text3.setText(getString(R.string.grades_mass_text3));
        // The template section header reuses an item layout whose item_textview receives the
        // heading text.
        RelativeLayout select_template_layout = (RelativeLayout) findViewById(R.id.select_template_title);
        TextView select_template_text = (TextView) select_template_layout.findViewById(R.id.item_textview);
        select_template_text.setText(getString(R.string.grades_mass_comment_select));

    }

    private void setOnClickListenter() {
        mSend_to_group.setOnClickListener(this);
        mSend_content1.setOnClickListener(this);
        mSend_content2.setOnClickListener(this);
        mSend_content3.setOnClickListener(this);
        mSend_to_group_layout.setOnClickListener(this);
        // The right title button, given the send_back_right text above, is the only trigger for
        // submit.
        mTitle.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    /**
     * 提交api
     */
    private void submit() {
        // Nothing to send: a null or empty list stops here with a toast and no request is made.
        if(mScoresList==null || mScoresList.size()==0){
            Toast.makeText(this,getString(R.string.grades_mass_text7),Toast.LENGTH_SHORT).show();
            return;
        }
        // Builds a comma-separated uid list, e.g. uids 12, 7 and 30 give "12,7,30"; the empty
        // check decides whether a comma goes before the next uid.
        String ids="";
        for (Score score:mScoresList){
            if(ids.equals(""))
                ids+=String.valueOf(score.student.uid);
            else
                ids=ids+","+String.valueOf(score.student.uid);
        }
        // The comment may be empty; it is sent exactly as typed.
        String comments=mGrade_comment_edit.getText().toString();
        AppService.getInstance().sendStudentScoreAsync(reportId, ids, sendType, comments, new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult apiResult) {
                // Only result code 0 counts as success: it toasts, broadcasts
                // ACTION_GRADES_SEND_SUCCEED so the selection screen also finishes, and closes
                // this one. Other codes show the server's resultMsg and leave the screen open; a
                // null result changes nothing.
                if(apiResult!=null && apiResult.resultCode==0){
                    Toast.makeText(GradesMassSendActivity.this,getResourceString(R.string.errcode_success),Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(ACTION_GRADES_SEND_SUCCEED);
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    finish();
                }else if(apiResult!=null){
                    Toast.makeText(GradesMassSendActivity.this,apiResult.resultMsg,Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Request errors show a fixed failure toast and keep the screen open.
                Toast.makeText(GradesMassSendActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initData() {
        String str = null;
        // With no level, the label comes from the list: one student shows just that userName,
        // several show the first userName followed by 等, the count and 人, e.g. three scores give
        // the first name plus 等3人.
        if (TextUtils.isEmpty(mLevel)) {
            if(mScoresList!=null&&mScoresList.size()>0){
                str = mScoresList.get(0).student.userName+"等"+mScoresList.size()+"人";
                if(mScoresList.size()==1){
                    str=mScoresList.get(0).student.userName;
                }
                mSend_to_group.setText(str);
            }else{
                // A missing or empty list with no level hides the recipient row.
                mSend_to_group.setVisibility(View.GONE);
            }
        } else {
            if (mLevel.equals(GRADES_DATA_LEVEL_ALL)) {
                mSend_to_group.setText(getResourceString(R.string.all_user));
            } else {
                mSend_to_group.setText(mLevel + getResourceString(R.string.portion_user));
            }
        }
    }

    /**
     * 读取默认评语列表
     */
    private void getCommentTemplateListAsync() {
        AppService.getInstance().getCommentTemplateListAsync(new AsyncCallbackWrapper<ApiDataResult<List<ScoreCommentTemplate>>>() {
            @Override
            public void onComplete(ApiDataResult<List<ScoreCommentTemplate>> data) {
                // Rows are added only when the result code is 0 and data is non-null; each
                // template gets its own inflated row whose click offers its text to the comment
                // box.
                if (data != null && data.resultCode == 0) {
                    if (data.data != null) {
                        for (final ScoreCommentTemplate template : data.data) {
                            // Inflated with a null parent, so the row joins the screen only
                            // through the addView call below.
                            RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_comments_template_item, null);
                            final TextView comment_template = (TextView) relativeLayout.findViewById(R.id.comment_template);
                            comment_template.setText(template.content);
                            relativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // comment_template is final so this listener reads the text of
                                    // its own row when tapped.
                                    showDialog(comment_template);
                                }
                            });
                            mComment_template_layout.addView(relativeLayout);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both the recipient label and its surrounding layout close this screen; the three send
        // rows set sendType and keep the selected state in step with it.
        switch (view.getId()) {
            case R.id.send_to_group:
                finish();
                break;
            case R.id.send_content1:
                sendType=1;
                setSelectStyle(1);
                break;
            case R.id.send_content2:
                sendType=2;
                setSelectStyle(2);
                break;
            case R.id.send_content3:
                sendType=3;
                setSelectStyle(3);
                break;
            case R.id.send_to_group_layout:
                finish();
                break;
        }
    }

    /**
     * 设置选择样式
     *
     * @param type 选择类型
     */
    private void setSelectStyle(int type) {
        // Marks exactly one of the three rows selected; any other type value leaves the current
        // selection unchanged.
        switch (type) {
            case 1:
                mSend_content1.setSelected(true);
                mSend_content2.setSelected(false);
                mSend_content3.setSelected(false);
                break;
            case 2:
                mSend_content1.setSelected(false);
                mSend_content2.setSelected(true);
                mSend_content3.setSelected(false);
                break;
            case 3:
                mSend_content1.setSelected(false);
                mSend_content2.setSelected(false);
                mSend_content3.setSelected(true);
                break;
        }
    }

    private void showDialog(final TextView textView) {
        // Existing text is replaced only after the dialog's listener fires, so a typed comment is
        // not overwritten without a prompt; an empty box is filled at once.
        if (!TextUtils.isEmpty(mGrade_comment_edit.getText().toString())) {
            DialogUtil.shouLoginNotifyDialog(this, getResourceString(R.string.comment_toast), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGrade_comment_edit.setText(textView.getText().toString());
                }
            });
        } else {
            mGrade_comment_edit.setText(textView.getText().toString());
        }
    }
}
