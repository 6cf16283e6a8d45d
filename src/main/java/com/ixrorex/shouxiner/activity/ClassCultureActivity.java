/*
 * Shows the selected class's avatar, name, sign, song, poem and promise, and opens screens to edit
 * them or replace the avatar. Text rows are filled from the group held by the runtime config and
 * read again when an edit screen returns. Replacing the avatar runs as a chain: storage
 * permission, then camera permission, a choice dialog, the camera or gallery, a crop, and an
 * upload. A successful upload changes the shared group, notifies the circle screen by local
 * broadcast, and updates the local database. tempuri, mGroup and mGroupId survive recreation
 * through the saved-state bundle.
 */
package com.ixrorex.shouxiner.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 班级文化
 */
public class ClassCultureActivity extends ActivityBase {

    /**
     * Codes for the two permission steps. StoragePermissionClickListener passes the literal values
     * 1 and 2, so these must stay equal to them.
     */
    private static final int PERMISSION_REQUEST_1 = 1;
    private static final int PERMISSION_REQUEST_2 = 2;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private final static String SAVE_STATE_URI = "uri";//保存预览图片地址
    private final static String SAVE_STATE_GROUP = "group";//保存Group
    private final static String SAVE_STATE_GID = "gid";//保存Group id

    /**
     * Each code matches an onActivityResult case that reads its field again. They share that
     * switch with PhotoUtil's codes, so the values must not clash.
     */
    private final static int REQUEST_CODE_SET_NAME = 110;            //班级名称
    private final static int REQUEST_CODE_SET_SIGN = 120;            //班级签名
    private final static int REQUEST_CODE_SET_POEM = 130;            //班级班训
    private final static int REQUEST_CODE_SET_PROMISE = 140;         //班级誓言

    //控件对象
    private TitleView mTitleBar;                                    //顶部标题栏

    private RoundImageView mRIV_ClassAvatar;                        //班级头像
    private LinearLayoutListItemView mLIV_ClassName;                //班级名称
    private LinearLayoutListItemView mLIV_ClassSign;                //班级签名
    private LinearLayoutListItemView mLIV_ClassSong;                //班级班歌
    private LinearLayoutListItemView mLIV_ClassPoem;                //班级班训
    private LinearLayoutListItemView mLIV_ClassPromise;             //班级誓言


    /**
     * tempuri is where the camera writes its photo and is set in selectPhoto. zoomuri is the crop
     * output returned by PhotoUtil.startPhotoZoom and is read when the crop returns.
     */
    private Uri tempuri, zoomuri;       //预览图片地址
    /**
     * Holds the URL returned by the last successful avatar upload.
     */
    private String mNewIconUrl = "";    //新修改的头像
    /**
     * 0 means no id yet. getGroupId fills it from the user config only in that case.
     */
    private long mGroupId = 0;
    private Group mGroup = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_class_culture);
        super.onCreate(savedInstanceState);

        // State is restored before getGroupId runs, so a restored nonzero id is kept rather than
        // replaced by the user config's value.
        if (savedInstanceState != null) {
            tempuri = savedInstanceState.getParcelable(SAVE_STATE_URI);
            mGroup = (Group) savedInstanceState.getSerializable(SAVE_STATE_GROUP);
            mGroupId = savedInstanceState.getLong(SAVE_STATE_GID);
        }

        // Views are bound before the listeners and getters below use them. Each getter then
        // reloads mGroup from the runtime config.
        bindView();
        setTitle();
        setListener();
        getGroupId();
        getClassName();
        getClassSign();
        getCLassAvatar();
        getClassSong();
        getClassPome();
        getClassPromise();
    }


    /**
     * @Description:控件绑定
     */
    private void bindView() {
        mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mRIV_ClassAvatar = (RoundImageView) findViewById(R.id.mRIV_AvatarImage);
        mLIV_ClassName = (LinearLayoutListItemView) findViewById(R.id.mLIV_ClassName);
        mLIV_ClassSign = (LinearLayoutListItemView) findViewById(R.id.mLIV_ClassSign);
        mLIV_ClassSong = (LinearLayoutListItemView) findViewById(R.id.mLIV_ClassSong);
        mLIV_ClassPoem = (LinearLayoutListItemView) findViewById(R.id.mLIV_ClassPoem);
        mLIV_ClassPromise = (LinearLayoutListItemView) findViewById(R.id.mLIV_ClassPromise);
    }

    /**
     * @Description:标题栏设置
     */
    private void setTitle() {
        if (mTitleBar != null) {
            mTitleBar.setTitle(R.string.activity_class_management_class_culture);
            mTitleBar.setLeftButtonAsFinish(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because each request asks for one permission. A
        // denial, or an empty result from a cancelled request, ends the chain with no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSION_REQUEST_1:
                    // Storage was just granted, but the camera may still be missing. If so, it is
                    // requested with code 2; if not, the dialog opens at once.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_2);
                    } else {
                        selectPhoto();
                    }
                    break;
                case PERMISSION_REQUEST_2:
                    // Code 2 is requested only after storage is already granted, so both are now
                    // held.
                    selectPhoto();
                    break;
            }
        }
    }

    /**
     * @Description:监听器设置
     */
    private void setListener() {
        if (mRIV_ClassAvatar != null) {

            // The listener checks storage and camera permissions before it opens the photo dialog.
            mRIV_ClassAvatar.setOnClickListener(new StoragePermissionClickListener(this));   //点击头像,修改头像

        }
        if (mLIV_ClassName != null) {
            //设置钱头静态图片的icon
            mLIV_ClassName.setItemStyle(0);
            mLIV_ClassName.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

                @Override
                public void onLinearLayoutListItemClick(Object sender) {
                    // The edit screen opens only when the runtime config holds a selected group;
                    // otherwise the tap does nothing.
                    if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
                        IntentUtil.newIntentForResult(ClassCultureActivity.this, EditClassNameActivity.class, REQUEST_CODE_SET_NAME);
                    }
                }

            });
        }

        if (mLIV_ClassSign != null) {
            mLIV_ClassSign.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

                @Override
                public void onLinearLayoutListItemClick(Object sender) {
                    if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("EXTRA_CAN_EDIT", false);
                        // Passes false under EXTRA_CAN_EDIT. The request code leads back to the
                        // onActivityResult case that reads the sign again.
                        IntentUtil.newIntent(ClassCultureActivity.this, EditClassSignActivity.class, hashMap, REQUEST_CODE_SET_SIGN, true);
                    }
                }

            });
        }

        if (mLIV_ClassSong != null) {
            mLIV_ClassSong.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

                @Override
                public void onLinearLayoutListItemClick(Object sender) {
                    // Opens with no selected-group check and no request code. onActivityResult has
                    // no song case, so this row is not refreshed when that screen closes.
                    IntentUtil.newIntent(ClassCultureActivity.this, ClassSongActivity.class);
                }

            });
        }

        if (mLIV_ClassPoem != null) {
            mLIV_ClassPoem.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

                @Override
                public void onLinearLayoutListItemClick(Object sender) {
                    if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("EXTRA_CAN_EDIT", false);
                        IntentUtil.newIntent(ClassCultureActivity.this, EditClassPoemActivity.class, hashMap, REQUEST_CODE_SET_POEM, true);
                    }
                }

            });
        }

        if (mLIV_ClassPromise != null) {
            mLIV_ClassPromise.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

                @Override
                public void onLinearLayoutListItemClick(Object sender) {
                    if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {

                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("EXTRA_CAN_EDIT", false);
                        IntentUtil.newIntent(ClassCultureActivity.this, EditClassPromiseActivity.class, hashMap, REQUEST_CODE_SET_PROMISE, true);
                    }
                }

            });
        }

    }

    /**
     * @Description:获取当前选中的Group
     */
    private void getGroupId() {
        //获取最近选择的Group id
        if (UserConfig.getCurrentUserInstance() != null && mGroupId == 0) {
            // Used only when nothing was restored. Without a user config the id stays 0, and an
            // avatar upload then sends 0.
            mGroupId = UserConfig.getCurrentUserInstance().getLastSelectedGroupId();
        }
    }

    /**
     * @Description:获取班级名称
     */
    private void getClassName() {
        //将保存的信息得到
        if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
            // Each getter prefers the runtime config's group, so a group restored from saved state
            // is used only when the runtime config has none.
            mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        }

        // A null nickName leaves the row's text as it was.
        if (mGroup != null && mGroup.nickName != null) {
            mLIV_ClassName.setLeftText2(mGroup.nickName);
        }
    }

    /**
     * @Description:获取班级签名
     */
    private void getClassSign() {
        //将保存的信息得到
        if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
            mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        }

        if (mGroup != null && mGroup.sign != null) {
            mLIV_ClassSign.setLeftText2(mGroup.sign);
        }
    }

    /**
     * @Description:获取班级头像
     */
    private void getCLassAvatar() {
        //将保存的信息得到
        if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
            mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        }

        if (mGroup != null && mGroup.avatar != null) {
            // A load starts only for a non-null avatar, and the stored value passes through
            // AttachHelper.getMmlogoUrl first.
            ImageManager.displayImage(AttachHelper.getMmlogoUrl(mGroup.avatar), mRIV_ClassAvatar, R.drawable.plus, R.drawable.plus);
        }
    }

    /**
     * @Description:获取班级班歌
     */
    private void getClassSong() {
        //将保存的信息得到
        if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
            mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        }

        // Song, poem and promise rows follow the same pattern: text is set only when the field is
        // non-null.
        if (mGroup != null && mGroup.songName != null) {
            mLIV_ClassSong.setLeftText2(mGroup.songName);
        }
    }

    /**
     * @Description:获取班级班训
     */
    private void getClassPome() {
        //将保存的信息得到
        if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
            mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        }

        if (mGroup != null && mGroup.poemName != null) {
            mLIV_ClassPoem.setLeftText2(mGroup.poemName);
        }
    }

    /**
     * @Description:获取班级誓言
     */
    private void getClassPromise() {
        //将保存的信息得到
        if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
            mGroup = RuntimeConfig.getInstance().getLastSelectedGroup();
        }

        if (mGroup != null && mGroup.vow != null) {
            mLIV_ClassPromise.setLeftText2(mGroup.vow);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // One switch handles both the photo chain's PhotoUtil codes and the edit screens' codes.
        switch (requestCode) {
            case PhotoUtil.REQUEST_CODE_CAMERA:
                // Nothing was captured, so no crop starts.
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                //相机调回
                zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
                break;
            case PhotoUtil.REQUEST_CODE_PHOTO:

                // The gallery returns the picked image's URI in data; if there is no data, nothing
                // was picked.
                if (data == null || data.getData() == null) {
                    return;
                }
                //相册调回
                zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
                break;
            case PhotoUtil.REQUEST_CODE_ZOOM:
                //获取到选择的头像，进行上传
                if (zoomuri != null && resultCode == RESULT_OK) {
                    // Uploads only when the crop succeeded and zoomuri was set by a crop started
                    // in this instance. The file path is resolved from zoomuri and sent for
                    // mGroupId.
                    String avatarPath = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
                    File iconFile = new File(avatarPath);
                    AppService.getInstance().setClassAvatar(mGroupId, iconFile, new IAsyncCallback<ApiDataResult<String>>() {
                        @Override
                        public void onComplete(ApiDataResult<String> result) {
                            // resultCode 0 means success, and data then carries the new avatar
                            // URL. Any other code shows the server's resultMsg and changes
                            // nothing.
                            if (result.resultCode == 0) {
                                mNewIconUrl = result.data;

                                //班级数据更新, 发送本地广播通知圈子页面
                                if (RuntimeConfig.getInstance() != null && RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
                                    // Changes the shared group object in place, so later readers
                                    // of the runtime config see the new avatar. The same object is
                                    // then broadcast under "modifyGroup".
                                    Group group = RuntimeConfig.getInstance().getLastSelectedGroup();
                                    group.avatar = mNewIconUrl;

                                    Intent intent = new Intent("com.ixrorex.shouxiner.fragment.CircleFragment.modify.data");
                                    intent.putExtra("modifyGroup", group);
                                    BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
                                }

                                // Shows the avatar from the returned URL, not the local file. The
                                // database update after it runs asynchronously with a null
                                // callback, so the success toast does not wait for it.
                                ImageManager.displayImage(AttachHelper.getMmlogoUrl(mNewIconUrl), mRIV_ClassAvatar, R.drawable.plus, R.drawable.plus);

                                //更新Group中的Avatar
                                UserDbService.getCurrentUserInstance().updateGroupAvatarAsync(mGroupId, mNewIconUrl, null);

                                Toast.makeText(ClassCultureActivity.this, getString(R.string.activity_edit_class_avatar_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ClassCultureActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            // A failed request shows a generic failure toast and leaves the avatar
                            // and all stored values unchanged.
                            Toast.makeText(ClassCultureActivity.this, getString(R.string.activity_edit_class_avatar_fail), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case REQUEST_CODE_SET_NAME:
                // The field is read again whatever the resultCode, so the row shows whatever the
                // runtime config's group holds now.
                getClassName();
                break;
            case REQUEST_CODE_SET_SIGN:
                getClassSign();
                break;
            case REQUEST_CODE_SET_POEM:
                getClassPome();
                break;
            case REQUEST_CODE_SET_PROMISE:
                getClassPromise();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Saves tempuri so a camera result after recreation can still be cropped, and saves mGroup
        // and mGroupId for onCreate to restore.
        if (outState != null) {
            outState.putParcelable(SAVE_STATE_URI, tempuri);
            outState.putSerializable(SAVE_STATE_GROUP, mGroup);
            outState.putLong(SAVE_STATE_GID, mGroupId);
        }
    }

    /**
     * Package-private so StoragePermissionClickListener can call it once both permissions are
     * held. Position 0 opens the camera, 1 opens the gallery.
     */
    final void selectPhoto()
    {
        List<String> items = new ArrayList<>();
        items.add(Resource.getResourceString(R.string.take_photos));
        items.add(Resource.getResourceString(R.string.choose_photos));

        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                switch (position) {
                    case 0:
                        // Must be stored here, because the REQUEST_CODE_CAMERA case crops from
                        // tempuri.
                        tempuri = PhotoUtil.camera(ClassCultureActivity.this);
                        break;
                    case 1:
                        PhotoUtil.getIconFromPhoto(ClassCultureActivity.this);
                        break;
                }
            }
        }, items);
    }

    private SelectDialog showDialog(SelectDialog.SelectDialogListener clickListener, List<String> items) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, clickListener, items);

        // The dialog is shown only while canUpdateUI() is true. It is returned whether or not it
        // was shown, and selectPhoto ignores the return value.
        if (canUpdateUI()) {
            dialog.show();
        }

        return dialog;
    }

}
