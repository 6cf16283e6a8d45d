/*
 * Lets a user compose and submit a vote post: a question, two to four short options, an optional
 * answer description, a group, a category and attached images. commit checks the entries in a
 * fixed order, uploads the images through UpLoadFilesAsyncTask, then sends everything through
 * AppService.createVoteAsync. On success it broadcasts a topic-created action and finishes with
 * RESULT_OK. The pending camera uri, images, group id, option C/D visibility and category are
 * written in onSaveInstanceState and read back in onCreate before bindViews, which applies the
 * visibility and category label.
 */
package com.ixrorex.shouxiner.module.ask.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.SelectCategoryActivity;
import com.ixrorex.shouxiner.activity.SelectGroupActivity;
import com.ixrorex.shouxiner.activity.sendTopic.SendTopicBaseActivity;
import com.ixrorex.shouxiner.adapter.SendTopicImageGridAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.model.CreateVoteResult;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.NoScrollingGridView;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 创建投票信息Activity
 */
public class SendVoteActivity extends SendTopicBaseActivity implements View.OnClickListener,
        SendTopicBaseActivity.SendTopicResultListenter {


    /**
     * Maximum characters per option. The option counters in MyTextWatcher and the length check in
     * commit both use it, so typing past it only turns the counter red; commit is what refuses the
     * post.
     */
    private static final int OPTION_TEXT_LIMIT = 13;
    /**
     * Limit shown by the answer-description counter. commit checks the same limit with the literal
     * 100, so the two values must change together.
     */
    private static final int ANSWER_TEXT_LIMIT = 100;

    /**
     * Request code 102 for the category picker. It must stay distinct from 101 (group), 104 (image
     * selection) and 50 (camera), which onActivityResult also handles.
     */
    public static final int EXTRA_CODE_CATEGORY = 100 + 2;
    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate; each key must match in both
     * places or the value restores as its default.
     */
    private static final String SAVE_STATE_URI = "uri";
    private static final String SAVE_STATE_IMAGES = "images";
    private static final String SAVE_STATE_CATEGORY = "category";
    private static final String SAVE_STATE_NAME = "name";
    private static final String SAVE_STATE_GID = "gid";
    private static final String SAVE_STATE_SHOW_C = "show_c";
    private static final String SAVE_STATE_SHOW_D = "show_d";

    private ScrollView mMSV_ScrollView;
    private LinearLayout mMLL_Content;
    private LinearLayoutListItemView mMView_GroupName;
    private LinearLayout mMLL_Container;
    private LinearLayout mMLL_Behavior;
    private NoScrollingGridView mMGridView;
    private LinearLayoutListItemView mMView_CategoryName;
    private RelativeLayout mMRL_Option_C;
    /**
     * Delete control for option C. It is hidden while option D is shown, so options can only be
     * removed from the last visible one backwards.
     */
    private View mMView_Option_C;
    private View mMView_Option_D;
    private RelativeLayout mMRL_Option_D;
    private TextView mMTv_Option_A_Limit;
    private TextView mMTv_Option_B_Limit;
    private TextView mMTv_Option_C_Limit;
    private TextView mMTv_Option_D_Limit;
    private EditText mMEdt_Option_A;
    private CheckBox mMChk_Group_Option;
    private EditText mMEdt_Option_B;
    private EditText mMEdt_Option_C;
    private EditText mMEdt_Option_D;
    private TextView mMTv_proPrompt;
    private EditText mMEdt_Content;
    private TextView mMTv_Add_Option; //添加选项
    private TitleView mMTitleBar;
    private EditText mMEdt_answer; //回答描述
    private TextView mMTv_Limit;

    /**
     * Categories from the last successful fetch, handed to the category picker as a parcelable
     * list.
     */
    private List<AskCategory> mVoteCategories; //投票的分类数据

    // 所有的图片
    public ArrayList<ImageItem> mDataList = new ArrayList<>();

    /**
     * Shared by onCreate, commit, onActivityResult and onSaveInstanceState. Besides the images it
     * holds the pending camera uri and possibly a trailing "add" placeholder item.
     */
    private SendTopicImageGridAdapter imageGridAdapter;// 适配器


    /**
     * -1 means no category chosen yet; commit only accepts values above 0.
     */
    private int mCategoryId = -1;
    /**
     * Created while the activity is constructed, so its delayed runnables run on the main thread
     * and may touch views.
     */
    private Handler mHandler = new Handler();
    private Uri mTempUri = null;
    /**
     * Images restored from saved state, or null on a fresh start. The "add" placeholder is dropped
     * before saving, so only real images come back.
     */
    private ArrayList<ImageItem> mImageList = null;
    /**
     * True when option row C (and mShowD for row D) was visible at save time; bindViews re-applies
     * it.
     */
    private boolean mShowC = false;
    private boolean mShowD = false;
    private String mCategoryName = "";

    /**
     * Restoring must come before bindViews, because bindViews reads mShowC, mShowD, mCategoryId
     * and mCategoryName to rebuild the option rows and the category label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_vote);

        if (savedInstanceState != null) {
            //还原数据
            mTempUri = savedInstanceState.getParcelable(SAVE_STATE_URI);
            // Unchecked cast; onSaveInstanceState always stores an ArrayList under this key.
            mImageList = (ArrayList<ImageItem>) savedInstanceState.getSerializable(SAVE_STATE_IMAGES);
            mGroupId = savedInstanceState.getLong(SAVE_STATE_GID);
            mShowC = savedInstanceState.getBoolean(SAVE_STATE_SHOW_C);
            mShowD = savedInstanceState.getBoolean(SAVE_STATE_SHOW_D);
            // Restores the category id, including -1 when none had been picked, so commit keeps
            // rejecting it.
            mCategoryId = savedInstanceState.getInt(SAVE_STATE_CATEGORY);
            mCategoryName = savedInstanceState.getString(SAVE_STATE_NAME);
        }

        bindViews();
        setListenter();
        initGroup(mMView_GroupName);

        setTitle(mMTitleBar, R.string.send_ask_activity_title);
        changeTextColor();
        imageGridAdapter = new SendTopicImageGridAdapter(this, mDataList, true, false);
        mMGridView.setAdapter(imageGridAdapter);
        // Restored images are appended to the adapter's list after the adapter is built, then the
        // grid is redrawn.
        if (mImageList != null) {
            imageGridAdapter.getmDataList().addAll(mImageList);
            imageGridAdapter.removeIndex = -1;
            imageGridAdapter.notifyDataSetChanged();
        }
        // Puts back a camera uri that was pending when the activity was destroyed. Case 50 of
        // onActivityResult reads it to find the captured photo and skips the photo when it is
        // null.
        if (mTempUri != null) {
            imageGridAdapter.uri = mTempUri;
        }

    }

    /**
     * Permission chain. Once code 1 (storage) is granted, camera permission is requested under
     * code 2 if still missing; otherwise the adapter's add action is enabled right away. Only the
     * first grant result is checked, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1: {//SD卡写入权限
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
                    } else {
                        if (imageGridAdapter != null) {
                            imageGridAdapter.addClickListenter();
                        }
                    }
                }
                break;
                case 2: {//照相机权限
                    if (imageGridAdapter != null) {
                        imageGridAdapter.addClickListenter();
                    }
                }
                break;
            }
        }
    }

    /**
     * RESULT_CANCELED is set before finishing so the caller can tell the vote was not created.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    /**
     * 关联控件
     */
    private void bindViews() {
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mMSV_ScrollView = (ScrollView) findViewById(R.id.mSV_ScrollView);
        mMLL_Content = (LinearLayout) findViewById(R.id.mLL_Content);
        mMView_GroupName = (LinearLayoutListItemView) findViewById(R.id.mView_GroupName);
        mMChk_Group_Option = (CheckBox) findViewById(R.id.mChk_Group_Option);
        mMLL_Container = (LinearLayout) findViewById(R.id.mLL_Container);
        mMEdt_Content = (EditText) findViewById(R.id.mEdt_Content);
        mMLL_Behavior = (LinearLayout) findViewById(R.id.mLL_Behavior);
        mMGridView = (NoScrollingGridView) findViewById(R.id.mGridView);
        mMView_CategoryName = (LinearLayoutListItemView) findViewById(R.id.mView_CategoryName);
        mMEdt_Option_A = (EditText) findViewById(R.id.mEdt_Option_A);
        mMTv_Option_A_Limit = (TextView) findViewById(R.id.mTv_Option_A_Limit);
        mMEdt_Option_B = (EditText) findViewById(R.id.mEdt_Option_B);
        mMTv_Option_B_Limit = (TextView) findViewById(R.id.mTv_Option_B_Limit);
        mMRL_Option_C = (RelativeLayout) findViewById(R.id.mRL_Option_C);
        mMEdt_Option_C = (EditText) findViewById(R.id.mEdt_Option_C);
        mMTv_Option_C_Limit = (TextView) findViewById(R.id.mTv_Option_C_Limit);
        mMView_Option_C = findViewById(R.id.mView_Option_C);
        mMRL_Option_D = (RelativeLayout) findViewById(R.id.mRL_Option_D);
        mMEdt_Option_D = (EditText) findViewById(R.id.mEdt_Option_D);
        mMTv_Option_D_Limit = (TextView) findViewById(R.id.mTv_Option_D_Limit);
        mMView_Option_D = findViewById(R.id.mView_Option_D);
        mMTv_Add_Option = (TextView) findViewById(R.id.mTv_Add_Option);
        mMTv_proPrompt = (TextView) findViewById(R.id.mTv_proPrompt);
        mMEdt_answer = (EditText) findViewById(R.id.mEdt_answer);
        mMTv_Limit = (TextView) findViewById(R.id.mTv_Limit);

        // 设置添加选项下划线,并且生成抗锯齿
        mMTv_Add_Option.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mMTv_Add_Option.getPaint().setAntiAlias(true);

        // Option rows C and D take their layout visibility unless they were visible when state was
        // saved.
        if (mShowC) {
            mMRL_Option_C.setVisibility(View.VISIBLE);
        }
        if (mShowD) {
            mMRL_Option_D.setVisibility(View.VISIBLE);
        }

        // The category label is filled only when a category was restored; the initial -1 leaves
        // the layout text.
        if (mCategoryId != -1) {
            mMView_CategoryName.setRightText(mCategoryName);
        }
    }

    /**
     * 设置监听器
     */
    private void setListenter() {
        // Opens the group picker with the current group name under request code 101; the result is
        // applied in onActivityResult.
        mMView_GroupName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object tag) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("EXTRA_GROUP_NAME", mMView_GroupName.getRightText());
                IntentUtil.newIntent(SendVoteActivity.this, SelectGroupActivity.class, map, 101, true);
            }
        });
        // Each tap fetches the category list again; the picker opens only after the fetch
        // succeeds.
        mMView_CategoryName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object tag) {
                getCategoryList();
            }
        });

        mMTitleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        // Taps on an option field scroll the form to the bottom and focus that field (see
        // onClick).
        mMEdt_Option_A.setOnClickListener(this);
        mMEdt_Option_B.setOnClickListener(this);
        mMEdt_Option_C.setOnClickListener(this);
        mMEdt_Option_D.setOnClickListener(this);

        // Each option field gets its own watcher bound to its own counter view, all using the
        // 13-character option limit.
        mMEdt_Option_A.addTextChangedListener(new MyTextWatcher(OPTION_TEXT_LIMIT, mMTv_Option_A_Limit, mMEdt_Option_A));
        mMEdt_Option_B.addTextChangedListener(new MyTextWatcher(OPTION_TEXT_LIMIT, mMTv_Option_B_Limit, mMEdt_Option_B));
        mMEdt_Option_C.addTextChangedListener(new MyTextWatcher(OPTION_TEXT_LIMIT, mMTv_Option_C_Limit, mMEdt_Option_C));
        mMEdt_Option_D.addTextChangedListener(new MyTextWatcher(OPTION_TEXT_LIMIT, mMTv_Option_D_Limit, mMEdt_Option_D));

        if (mMTv_Add_Option != null) {
            mMTv_Add_Option.setOnClickListener(this);
        }

        if (mMView_Option_C != null) {
            mMView_Option_C.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // C can be removed only while D is hidden; otherwise the tap does nothing.
                    // Removing it clears its text and re-enables the add link, since fewer than
                    // four options remain.
                    if (mMRL_Option_D.getVisibility() == View.GONE) { //如果D选项没显示,进行隐藏C选项,并且清空C输入框的值
                        mMRL_Option_C.setVisibility(View.GONE);
                        mMEdt_Option_C.setText("");
                        mMTv_Add_Option.setEnabled(true);
                        mMTv_Add_Option.setText(getResources().getString(R.string.send_ask_activity_add_option));

                    }
                }
            });
        }

        if (mMView_Option_D != null) {
            mMView_Option_D.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing D clears its text and shows C's delete control again, which onClick
                    // hid when D appeared, so C becomes the removable last option.
                    mMRL_Option_D.setVisibility(View.GONE);
                    mMEdt_Option_D.setText("");
                    mMView_Option_C.setVisibility(View.VISIBLE);
                    mMTv_Add_Option.setEnabled(true);
                    mMTv_Add_Option.setText(getResources().getString(R.string.send_ask_activity_add_option));
                }
            });
        }

        mMEdt_answer.addTextChangedListener(new MyTextWatcher(ANSWER_TEXT_LIMIT, mMTv_Limit, mMEdt_answer));
    }

    /**
     * 设置提示文字的颜色
     */
    private void changeTextColor() {
        // The prompt is set as spannable text so the last five characters can be colored orange.
        // The string must be at least five characters long, or setSpan gets a negative start.
        mMTv_proPrompt.setText(getString(R.string.send_ask_activity_pro_feature_prompt), TextView.BufferType.SPANNABLE);
        Spannable text = (Spannable) mMTv_proPrompt.getText();
        int end = text.length();
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange7)), end - 5, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 获取类目数据,成功后进行跳转
     */
    private void getCategoryList() {
        // A nonzero resultCode shows the server message; an empty or null list opens nothing. On
        // success the current category id goes to the picker, and its choice returns under
        // EXTRA_CODE_CATEGORY.
        AppService.getInstance().getAsksCategoryListAsync(0,
                new AsyncCallbackWrapper<ApiDataResult<List<AskCategory>>>() {
                    @Override
                    public void onComplete(ApiDataResult<List<AskCategory>> result) {
                        if (result.resultCode != 0) {
                            Toast.makeText(SendVoteActivity.this, result.resultMsg, Toast.LENGTH_LONG).show();
                        } else {
                            if (result.data != null && result.data.size() > 0) {
                                mVoteCategories = new ArrayList<>(result.data);

                                Intent intent = new Intent(SendVoteActivity.this, SelectCategoryActivity.class);
                                intent.putExtra("EXTRA_CATEGORY_ID", mCategoryId);
                                Bundle bundle = new Bundle();
                                // mVoteCategories was just built as an ArrayList, so the cast to
                                // an ArrayList of Parcelable holds.
                                bundle.putParcelableArrayList("EXTRA_CATRGORY_LIST", (ArrayList<? extends Parcelable>) mVoteCategories);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, SendVoteActivity.EXTRA_CODE_CATEGORY);
                            }
                        }
                        super.onComplete(result);
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo info) {
                        // Fetch failures show a fixed message, and the current category is kept.
                        Toast.makeText(SendVoteActivity.this, getString(R.string.send_ask_activity_cannot_get_category), Toast.LENGTH_LONG).show();
                        super.onError(info);
                    }
                });
    }

    /**
     * 检查录入的信息,并且提交
     */
    private void commit() {
        // 判断内容为空或者是空
        if (TextUtils.isEmpty(mMEdt_Content.getText().toString())) {
            Toast.makeText(this, getString(R.string.send_ask_activity_toast_content), Toast.LENGTH_SHORT).show();
            return;
        } else if (!TextUtils.isEmpty(mMEdt_Content.getText().toString()) && mMEdt_Content.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_content_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // A group id of -1 blocks submission with the no-permission-to-share message.
        if (mGroupId == -1) {
            Toast.makeText(this, getResourceString(R.string.send_behavior_activity_no_permission_share), Toast.LENGTH_SHORT).show();
            return;
        }

        // Rejects both the initial -1 and a 0 that comes from a missing picker extra.
        if (mCategoryId <= 0) {
            Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_please_select_category), Toast.LENGTH_SHORT).show();
            return;
        }

        // Counts characters of the answer description; the 100 matches ANSWER_TEXT_LIMIT.
        if (mMEdt_answer.getText().length() > 100) {
            Toast.makeText(this, getResourceString(R.string.send_ask_activity_answer_limit), Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断选项 至少要有两个选项有内容,并且长度要在13个字符范围内
        final ArrayList<String> iterableOptions = new ArrayList<>();
        // Options are gathered in order A to D. Empty fields are skipped and an over-limit field
        // aborts. The whitespace-only check comes after gathering, so an option like "  " is added
        // here and then rejected below.
        if (mMEdt_Option_A != null && mMEdt_Option_B != null && mMEdt_Option_C != null && mMEdt_Option_D != null) {
            String optionA = mMEdt_Option_A.getText().toString();
            String optionB = mMEdt_Option_B.getText().toString();
            String optionC = mMEdt_Option_C.getText().toString();
            String optionD = mMEdt_Option_D.getText().toString();
            if (!TextUtils.isEmpty(optionA)) {
                if (optionA.length() > OPTION_TEXT_LIMIT) {
                    Toast.makeText(this, getResourceString(R.string.send_ask_activity_option_limit, "A"), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    iterableOptions.add(optionA);
                }
            }
            if (!TextUtils.isEmpty(optionB)) {
                if (optionB.length() > OPTION_TEXT_LIMIT) {
                    Toast.makeText(this, getResourceString(R.string.send_ask_activity_option_limit, "B"), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    iterableOptions.add(optionB);
                }
            }
            // C and D count only while their EditText is visible, so text in a field that is not
            // visible is never sent.
            if (!TextUtils.isEmpty(optionC) && (mMEdt_Option_C.getVisibility() == View.VISIBLE)) {
                if (optionC.length() > OPTION_TEXT_LIMIT) {
                    Toast.makeText(this, getResourceString(R.string.send_ask_activity_option_limit, "C"), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    iterableOptions.add(optionC);
                }
            }

            if (!TextUtils.isEmpty(optionD) && (mMEdt_Option_D.getVisibility() == View.VISIBLE)) {
                if (optionD.length() > OPTION_TEXT_LIMIT) {
                    Toast.makeText(this, getResourceString(R.string.send_ask_activity_option_limit, "D"), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    iterableOptions.add(optionD);
                }
            }

            // A whitespace-only option stops the whole post instead of being skipped. For example,
            // A="yes" and B=" " gives the B error.
            if (!optionA.isEmpty() && optionA.trim().isEmpty()) {
                Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_options_empty, "A"), Toast.LENGTH_SHORT).show();
                return;
            } else if (!optionB.isEmpty() && optionB.trim().isEmpty()) {
                Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_options_empty, "B"), Toast.LENGTH_SHORT).show();
                return;
            } else if (!optionC.isEmpty() && optionC.trim().isEmpty() && (mMEdt_Option_C.getVisibility() == View.VISIBLE)) {
                Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_options_empty, "C"), Toast.LENGTH_SHORT).show();
                return;
            } else if (!optionD.isEmpty() && optionD.trim().isEmpty() && (mMEdt_Option_D.getVisibility() == View.VISIBLE)) {
                Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_options_empty, "D"), Toast.LENGTH_SHORT).show();
                return;
            }

        }
        // For example, only A filled gives a size of 1, and the post is refused with the
        // options-number message.
        if (iterableOptions.size() < 2) {
            Toast.makeText(this, getResourceString(R.string.send_ask_activity_toast_options_number), Toast.LENGTH_SHORT).show();
            return;
        }

        // 筛选图片
        List<ImageItem> items = new ArrayList<>();
        // Drops the grid's "add" placeholder so only real photos are uploaded. Every item needs a
        // non-null PhotoPath, or equals throws.
        for (ImageItem item : imageGridAdapter.getmDataList()) {
            if (!item.PhotoPath.equals("add")) {
                items.add(item);
            }
        }

        // Registers this activity as the SendTopicResultListenter; its scuess(long) only stops the
        // loading indicator.
        setSucceedListenter(this);

        // The indicator shown here is stopped in both createVoteAsync callbacks.
        showLoading(this);

        // 提交
        new UpLoadFilesAsyncTask(new SendTopicListenter() {
            // Receives the upload results; null is treated as no attachments, so the vote can
            // still be created.
            @Override
            public void send(final UploadAttachResult[] result) {
                final List<UploadAttachResult> results = result != null ? Arrays.asList(result) : new ArrayList<UploadAttachResult>();

                // For example, group 42 with the checkbox ticked is sent as "42,-1", and with it
                // unticked as "42".
                String groupid = String.valueOf(mGroupId);
                if (mMChk_Group_Option.isChecked()) {
                    groupid += ",-1";
                }
                // iterableOptions is final so this callback can pass the options gathered before
                // the upload started.
                AppService.getInstance().createVoteAsync(groupid, mMEdt_Content.getText().toString(), results,
                        iterableOptions, mMEdt_answer.getText().toString(), mCategoryId, new IAsyncCallback<ApiDataResult<CreateVoteResult>>() {
                            @Override
                            public void onComplete(ApiDataResult<CreateVoteResult> row) {
                                // Stops the indicator first, whatever the response.
                                stopLoading();
                                if (row != null && row.resultCode == 0) {
                                    // When the server returns a task award, a dialog is shown and
                                    // the screen finishes only after either button is pressed;
                                    // without an award it finishes at once.
                                    if (row.data != null && row.data.userTaskAward != null) {
                                        //发新手任务通知dialog
                                        NoviceTaskDialog dialog = new NoviceTaskDialog(SendVoteActivity.this, row.data.userTaskAward);
                                        dialog.setClickListenter(new NoviceTaskDialog.OnButtonClickListenter() {
                                            @Override
                                            public void confirm() {
                                                scuess();
                                            }

                                            @Override
                                            public void cancel() {
                                                scuess();
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        scuess();
                                    }
                                } else {
                                    // On failure the form stays open with its contents; a null
                                    // response shows an empty message.
                                    Toast.makeText(SendVoteActivity.this, getString(R.string.common_text_commit_data_failure, row != null ? row.resultMsg : ""), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(IAsyncCallback.ErrorInfo info) {
                                // On error the loading indicator stops without a message, and the
                                // form stays so the user can submit again.
                                stopLoading();
                            }
                        });
            }
        }).execute(items);
    }


    /**
     * Sends a local broadcast with CircleType 3 on the topic-created action, so registered
     * receivers can refresh. It then shows a success toast and finishes with RESULT_OK.
     */
    private void scuess() {
        // 发送话题列表需要更新的广播
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.action.ACTION_MSG_CREATE_TOPIC");
        intent.putExtra("CircleType", 3);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

        Toast.makeText(SendVoteActivity.this, getString(R.string.common_text_commit_data_complete), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTv_Add_Option: //添加选项
                // The first tap on the add link shows C. The second shows D, hides C's delete
                // control and disables the link with the limit text, so four options is the
                // maximum.
                if (mMRL_Option_C != null && mMRL_Option_C != null) {
                    if (mMRL_Option_C.getVisibility() == View.GONE) { //如果是隐藏的,则显示
                        mMRL_Option_C.setVisibility(View.VISIBLE);
                    } else if (mMRL_Option_C.getVisibility() == View.VISIBLE && mMRL_Option_D.getVisibility() == View.GONE) {
                        mMRL_Option_D.setVisibility(View.VISIBLE);
                        mMView_Option_C.setVisibility(View.GONE);
                        mMTv_Add_Option.setEnabled(false);
                        mMTv_Add_Option.setText(getResources().getString(R.string.send_ask_activity_add_option_title_limit));
                    }
                }
                break;
            case R.id.mEdt_Option_A:
                // The runnable runs 100 ms later through mHandler, not inside the click. It
                // scrolls the ScrollView to the bottom and then gives focus to the tapped field;
                // the cases for B, C and D do the same for their own fields.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        mMEdt_Option_A.setFocusable(true);
                        mMEdt_Option_A.setFocusableInTouchMode(true);
                        mMEdt_Option_A.requestFocus();
                        mMEdt_Option_A.findFocus();
                    }
                }, 100);

                break;
            case R.id.mEdt_Option_B:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        mMEdt_Option_B.setFocusable(true);
                        mMEdt_Option_B.setFocusableInTouchMode(true);
                        mMEdt_Option_B.requestFocus();
                        mMEdt_Option_B.findFocus();
                    }
                }, 100);

                break;
            case R.id.mEdt_Option_C:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        mMEdt_Option_C.setFocusable(true);
                        mMEdt_Option_C.setFocusableInTouchMode(true);
                        mMEdt_Option_C.requestFocus();
                        mMEdt_Option_C.findFocus();
                    }
                }, 100);

                break;
            case R.id.mEdt_Option_D:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMSV_ScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        mMEdt_Option_D.setFocusable(true);
                        mMEdt_Option_D.setFocusableInTouchMode(true);
                        mMEdt_Option_D.requestFocus();
                        mMEdt_Option_D.findFocus();
                    }
                }, 100);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                getResultGroupData(mMView_GroupName, resultCode, data);
                break;
            case 104:
                getSelectImageList(data, resultCode, imageGridAdapter);
                break;
            case 50:
                // Runs only when a camera uri is pending. A path that resolves empty or to a
                // zero-length file is ignored and the uri kept; otherwise the photo is added as
                // "newid" and the uri cleared, so a repeated result adds nothing.
                if (imageGridAdapter.uri != null) {
                    String foruploadImageUrl = PhotoUtil.getImageUrlFromActivityResult(this, imageGridAdapter.uri);

                    //增加ExifInterface的测试
                    try {
                        new ExifInterface(foruploadImageUrl);
                    } catch (IOException e) {
                    }

                    if (!TextUtils.isEmpty(foruploadImageUrl)) {
                        if (new File(foruploadImageUrl).length() > 0) {
                            ImageItem item = new ImageItem();
                            item.ImageId = "newid";
                            item.PhotoPath = foruploadImageUrl;
                            imageGridAdapter.getmDataList().add(item);
                            imageGridAdapter.notifyDataSetChanged();
                            imageGridAdapter.uri = null;
                        }
                    }
                }
                break;
            case EXTRA_CODE_CATEGORY:
                // The category changes only on RESULT_OK with data; cancelling the picker keeps
                // the previous choice.
                if (data != null && resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // getInt returns 0 when the key is missing, and commit then rejects it as no
                    // category.
                    mCategoryId = bundle.getInt("RESULT_CATEGORY_ID");
                    mCategoryName = bundle.getString("RESULT_CATEGORY_NAME");
                    mMView_CategoryName.setRightText(mCategoryName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When the adapter shows its add button, the last list item is the placeholder and is left
        // out; for example, 3 photos plus the placeholder saves 3 items. C/D visibility is read
        // from the rows themselves, not from mShowC/mShowD.
        super.onSaveInstanceState(outState);
        outState.putParcelable(SAVE_STATE_URI, imageGridAdapter.uri);
        if (imageGridAdapter.hasAddButton()) {
            outState.putSerializable(SAVE_STATE_IMAGES, new ArrayList<ImageItem>(imageGridAdapter.getmDataList().subList(0, imageGridAdapter.getmDataList().size() - 1)));
        } else {
            outState.putSerializable(SAVE_STATE_IMAGES, imageGridAdapter.getmDataList());
        }
        outState.putLong(SAVE_STATE_GID, mGroupId);
        outState.putBoolean(SAVE_STATE_SHOW_C, mMRL_Option_C.getVisibility() == View.VISIBLE);
        outState.putBoolean(SAVE_STATE_SHOW_D, mMRL_Option_D.getVisibility() == View.VISIBLE);
        outState.putInt(SAVE_STATE_CATEGORY, mCategoryId);
        outState.putString(SAVE_STATE_NAME, mCategoryName);
    }

    /**
     * 输入框的监听器
     */
    private class MyTextWatcher implements TextWatcher {

        private int mLimitLength;
        private TextView mTv;
        private EditText mEt;


        public MyTextWatcher(int limitLength, TextView tv, EditText et) {
            mLimitLength = limitLength;
            mTv = tv;
            mEt = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, limit 13 with 15 characters gives -2 and shows "-2/13"; empty text
            // gives 13, which hides the counter.
            int residueWorld = mLimitLength - s.length();

            if (residueWorld == mLimitLength) {
                mTv.setVisibility(View.GONE);
                mEt.setBackgroundResource(R.color.white1);
            } else {
                mTv.setVisibility(View.VISIBLE);
                if (residueWorld >= 0) {
                    mTv.setText(residueWorld + "/" + mLimitLength);
                    mEt.setBackgroundResource(R.color.white1);
                } else {
                    // Length of the negative number including its minus sign, so exactly "-2" is
                    // colored red and the field gets the red background.
                    int redRend = String.valueOf(residueWorld).length();
                    mTv.setText(residueWorld + "/" + mLimitLength, TextView.BufferType.SPANNABLE);
                    Spannable text = (Spannable) mTv.getText();
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, redRend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mEt.setBackgroundResource(R.drawable.edit_red_color);
                }
            }
        }
    }

    @Override
    public void scuess(long id) {
        stopLoading();
    }

    @Override
    public void error() {

    }
}
