/*
 * Collects a child's name, the parent relation and an optional avatar, then joins the group whose
 * id was passed as EXTRA_GROUP_ID. For the avatar, selectPhoto offers two sources.
 * onActivityResult passes the picked or captured image to PhotoUtil's crop and stores the cropped
 * image path in mStr_HeadImagePath. On commit, joinClass sends the join. If it succeeds, setIcon
 * uploads the avatar when one was chosen, and then showAlertDialog runs. Confirming or backing out
 * of that dialog finishes with RESULT_OK and broadcasts a group-list change. mTempUri is saved in
 * the instance state so a recreated activity can still crop it.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.ContactsHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.SetAvatarResult;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.view.NoviceTaskDialog;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchClassSetup3Activity extends ActivityBase {

    public final static int RESULT_CODE_SEARCH_CLASS_SETUP2 = 2000;
    public final static String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

    private TitleView mTitleView;
    private RoundImageView mIv_Head;
    private EditText mEdt_Student_Name;
    private CheckBox mChk_Mother;
    private CheckBox mChk_Father;
    private CheckBox mChk_Other;
    private RelativeLayout mRL_Mother;
    private RelativeLayout mRL_Father;
    private RelativeLayout mRL_Other;
    private ImageButton mBtn_Commit;
    /**
     * Stays -1 when the extra is missing and is passed to joinClassAsync as is.
     */
    private long mGroupId = -1L;

    /**
     * Set only after a crop result is displayed. Being non-empty is what makes joinClass upload an
     * avatar.
     */
    private String mStr_HeadImagePath;
    /**
     * The Uri returned by PhotoUtil.camera; request 50 crops it. It is saved and restored so the
     * value survives recreation while another activity is in front.
     */
    private Uri mTempUri;
    /**
     * The Uri returned by startPhotoZoom, kept so that request 70 can read the cropped image from
     * it.
     */
    private Uri zoomuri;

    /**
     * The current user's existing icon URL, shown in the avatar view when it is not empty.
     */
    private String mUserIconUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTempUri is restored before anything else, so a later request-50 result still finds it.
        if (savedInstanceState != null) {
            mTempUri = savedInstanceState.getParcelable("uri");
        }
        this.setContentView(R.layout.activity_search_class_setup3);
        mGroupId = getIntent().getLongExtra(EXTRA_GROUP_ID, -1L);
        // With no service or no current user, mUserIconUrl stays null and the avatar keeps its
        // layout default.
        if (AppService.getInstance() != null && AppService.getInstance().getCurrentUser() != null) {
            mUserIconUrl = AppService.getInstance().getCurrentUser().icon;
        }

        this.bindView();
        this.setTitle();
        this.setListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uri", mTempUri);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String url;
        // Requests 50 and 60 both start a crop and store its Uri in zoomuri. Request 70 then reads
        // the cropped image from zoomuri.
        switch (requestCode) {
            case 50:
                //如果用户选择取消选择相机的话
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                zoomuri = PhotoUtil.startPhotoZoom(this, mTempUri);
                break;
            case 60:
                // This case does not check resultCode; it crops only when the returned Intent
                // carries a Uri.
                if (data != null && data.getData() != null) {
                    zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                }
                break;
            case 70:
                // The crop result is used only on RESULT_OK with a zoomuri from an earlier step.
                // The path is stored only when the avatar view exists, so no upload happens
                // without that view.
                if (resultCode == RESULT_OK && zoomuri != null) {
                    url = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    if (this.mIv_Head != null) {
                        ImageManager.displayImage(url, this.mIv_Head, R.drawable.default_avatar, R.drawable.default_avatar);
                        mStr_HeadImagePath = url;
                    }
                }
                break;
        }

    }

    private void bindView() {
        this.mTitleView = (TitleView) this.findViewById(R.id.mTitleBar);
        this.mIv_Head = (RoundImageView) this.findViewById(R.id.mIv_Head);
        this.mEdt_Student_Name = (EditText) this.findViewById(R.id.mEdt_Student_Name);
        this.mChk_Mother = (CheckBox) this.findViewById(R.id.mChk_Mother);
        this.mChk_Father = (CheckBox) this.findViewById(R.id.mChk_Father);
        this.mChk_Other = (CheckBox) this.findViewById(R.id.mChk_Other);
        this.mRL_Mother = (RelativeLayout) this.findViewById(R.id.mRL_Mother);
        this.mRL_Father = (RelativeLayout) this.findViewById(R.id.mRL_Father);
        this.mRL_Other = (RelativeLayout) this.findViewById(R.id.mRL_Other);
        this.mBtn_Commit = (ImageButton) this.findViewById(R.id.mBtn_Commit);

        // The circle styling and image load apply only when the user already has an icon URL.
        if (!TextUtils.isEmpty(mUserIconUrl) && mIv_Head != null) {
            mIv_Head.setCircleWidth(20);
            mIv_Head.setLevel(4);
            ImageManager.displayImage(mUserIconUrl, mIv_Head, R.drawable.default_avatar, R.drawable.default_avatar);

        }
    }

    private void setListener() {
        if (mIv_Head != null) {

            mIv_Head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPhoto();
                }
            });
        }

        // Tapping a whole row goes through setCheckBoxChecked, which keeps at most one relation
        // checked.
        if (mRL_Mother != null) {
            mRL_Mother.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckBoxChecked(mChk_Mother);
                }
            });
        }

        if (mRL_Father != null) {
            mRL_Father.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckBoxChecked(mChk_Father);
                }
            });
        }

        if (mRL_Other != null) {
            mRL_Other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckBoxChecked(mChk_Other);
                }
            });
        }

        // This shared listener only animates a box when it becomes checked. Keeping the boxes
        // exclusive is left to the row handlers.
        if (this.mChk_Mother != null) {
            this.mChk_Mother.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }

        if (this.mChk_Father != null) {
            this.mChk_Father.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }

        if (this.mChk_Other != null) {
            this.mChk_Other.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }

        if (this.mBtn_Commit != null) {
            this.mBtn_Commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!com.ixrorex.common.view.ActivityBase.isFastClick()) {
                        // TextUtils.isEmpty rejects only an empty string, so a name made only of
                        // spaces passes.
                        if (TextUtils.isEmpty(mEdt_Student_Name.getText().toString())) {
                            Toast.makeText(SearchClassSetup3Activity.this, getString(R.string.activity_open_register_setup3_toast_student_name_is_null), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        joinClass(mEdt_Student_Name.getText().toString(), getParentRelation());
                    }
                }
            });
        }

    }

    private void setTitle() {
        this.mTitleView.setTitle(R.string.activity_search_class_setup3_child_info);
        this.mTitleView.setLeftButtonAsFinish(this);
    }

    private void onBack() {
        this.setResult(RESULT_CANCELED, null);
        this.finish();
    }

    /*
     * 选择单选按钮
     */
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean chk) {
            if (chk) {
                compoundButton.startAnimation(AnimationUtils.loadAnimation(SearchClassSetup3Activity.this, R.anim.anim_checkbox));
            }
        }
    };

    /**
     * 选择照片
     */
    private void selectPhoto() {
        // The order of these items must match the positions 0 and 1 handled in onItemClick below.
        List<String> list_Select_Photo = new ArrayList<String>();
        list_Select_Photo.add(Resource.getResourceString(R.string.take_photos));
        list_Select_Photo.add(Resource.getResourceString(R.string.choose_photos));
        // 弹出Dialog
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                switch (position) {
                    case 0:
                        // Stores the Uri the camera call returns, so request 50 can crop it later.
                        mTempUri = PhotoUtil.camera(SearchClassSetup3Activity.this);
                        break;
                    case 1:
                        PhotoUtil.getIconFromPhoto(SearchClassSetup3Activity.this);
                        break;
                }
            }
        }, list_Select_Photo);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list);
        // The dialog is always built, but it is shown only while canUpdateUI allows it.
        if (this.canUpdateUI()) {
            dialog.show();
        }
        return dialog;

    }

    /**
     * 设置CheckBox状态
     */
    private void setCheckBoxChecked(CheckBox _chk) {
        // Clears all three boxes first, then checks only the one matching _chk's id. Each row tap
        // therefore leaves exactly one box checked.
        if (mChk_Mother != null) {
            mChk_Mother.setChecked(false);
        }
        if (mChk_Father != null) {
            mChk_Father.setChecked(false);
        }
        if (mChk_Other != null) {
            mChk_Other.setChecked(false);
        }

        switch (_chk.getId()) {
            case R.id.mChk_Mother:
                if (mChk_Mother != null) {
                    mChk_Mother.setChecked(true);
                }
                break;
            case R.id.mChk_Father:
                if (mChk_Father != null) {
                    mChk_Father.setChecked(true);
                }
                break;
            case R.id.mChk_Other:
                if (mChk_Other != null) {
                    mChk_Other.setChecked(true);
                }
                break;
        }
    }

    /**
     * 获取用户选择的家长关系
     */
    private int getParentRelation() {
        // 母亲使用默认值
        int relate = 2;
        if (mChk_Mother != null) {
            mChk_Mother.isChecked();
        }

        if (mChk_Father != null && mChk_Father.isChecked()) {
            relate = 1;

        }
        if (mChk_Other != null && mChk_Other.isChecked()) {
            relate = 7;
        }

        return relate;
    }

    /**
     * 输入信息完成
     */
    private void joinClass(String studentName, int relation) {
        final AppService app = AppService.getInstance();
        // Sends mGroupId, the typed name and the relation value from getParentRelation.
        app.joinClassAsync(mGroupId, studentName, relation, new AsyncCallbackWrapper<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                // A non-zero code only shows the server's message; the screen stays open so the
                // user can retry.
                if (result.resultCode != 0) {
                    Toast.makeText(SearchClassSetup3Activity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                } else if (result.resultCode == 0) {
                    // On success the dialog appears once: straight away when there is no avatar,
                    // or after the upload callback in setIcon.
                    if (!TextUtils.isEmpty(mStr_HeadImagePath)) {
                        setIcon(mStr_HeadImagePath);
                    } else {
                        showAlertDialog();
                    }
                }
                super.onComplete(result);
            }
        });
    }

    /**
     * 设置图标
     */
    private void setIcon(String avatar) {
        AppService app = AppService.getInstance();
        // Builds the upload file from the local path that request 70 stored.
        File avatarFile = new File(avatar);

        app.setIconAsync(avatarFile, new AsyncCallbackWrapper<ApiDataResult<SetAvatarResult>>() {
            @Override
            public void onComplete(ApiDataResult<SetAvatarResult> result) {
                // On success the code shows an award dialog when one was granted, shows a toast,
                // and stores the returned avatar URL on the in-memory current user.
                if (result != null && result.resultCode == 0) {
                    if (result.data != null && result.data.userTaskAward != null) {
                        NoviceTaskDialog dlg = new NoviceTaskDialog(SearchClassSetup3Activity.this, result.data.userTaskAward);
                        dlg.show();
                    }
                    Toast.makeText(SearchClassSetup3Activity.this, getString(R.string.activity_open_register_setup3_toast_register_successfully), Toast.LENGTH_SHORT).show();
                    //修改群成员账户图片URL字段
                    if (result.data != null) {
                        AppService.getInstance().getCurrentUser().icon = result.data.avatar;
                    }
                } else {
                    // A null result still produces a message, using the generic unknown-error
                    // string.
                    String errorMessage = result != null ?
                            result.resultMsg : getString(R.string.common_text_unknow);
                    Toast.makeText(
                            SearchClassSetup3Activity.this,
                            getString(R.string.activity_open_register_setup3_toast_update_image_failure, errorMessage),
                            Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not the upload succeeded, because the join itself already
                // succeeded.
                showAlertDialog();
                super.onComplete(result);
            }
        });
    }

    /**
     * 显示提示对话框
     */
    private void showAlertDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.activity_open_register_setup3_alert_title_commit_successfully))
                .setMessage(this.getResources().getString(R.string.activity_search_class_setup1_add_success))
                .setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the chain with RESULT_OK, which the setup2 screens pass upward. The
                        // broadcast carries mGroupId so listeners can refresh their group list.
                        SearchClassSetup3Activity.this.setResult(RESULT_OK, null);
                        SearchClassSetup3Activity.this.finish();
                        //通知Circle进行刷新
                        Intent intent = new Intent("com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change");
                        intent.putExtra("com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change_id", mGroupId);
                        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                    }
                })
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacts only to the back key's key-up, so one press does not act twice. It ends
                // the same way as OK; returning false leaves default key handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.cancel();
                    SearchClassSetup3Activity.this.setResult(RESULT_OK, null);
                    SearchClassSetup3Activity.this.finish();
                    //通知Circle进行刷新
                    Intent intent = new Intent("com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change");
                    intent.putExtra("com.ixrorex.shouxiner.fragment.CircleFragment.group_list_change_id", mGroupId);
                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                }
                return false;
            }
        })
        .create();

        // Taps outside the dialog do not dismiss it, so the screen can only be left through the
        // button or back.
        dialog.setCanceledOnTouchOutside(false);

        if (this.canUpdateUI()) {
            dialog.show();
        }
        //加入成功，开始同步联系人
        ContactsHelper.syncContacts(new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void result) {
            }
        });

    }

}
