/*
 * Shows the signed-in user's profile (name, sex, city, signature, avatar) and lets the user
 * replace the avatar. The Profile arrives in the "extar_data_user" extra; without it the activity
 * closes. Tapping the avatar opens AddImageDialogFragment, and the chosen image comes back through
 * onAvatarImgPicked. That callback stores the local path and starts UpdateUserInfoTask. The task
 * uploads the file, posts the returned avatar value to the user-info endpoint, then caches the new
 * avatar URL in the profile and shows the local file in the view.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.utils.UploadUtils;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.ui.ImagePickActivity;
import com.lanratix.shouxinparent.ui.command.CommandInterfaces;
import com.lanratix.shouxinparent.ui.fragment.AddImageDialogFragment;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EditUserInfoActvity extends ImagePickActivity implements CommandInterfaces.OpenActivity, View.OnClickListener {

    /**
     * Upload base URL; the account uid and the SUID cookie are appended for each request.
     */
    public static final String UPLOAD_URL = "http://att.school-app.example/attachment/put/open/project/";
    public static final String UPDATE_AVATAR = "http://www.school-app.example/mapi/setUserInfo";

    /**
     * Empty implementation of CommandInterfaces.OpenActivity, so calls here have no effect.
     */
    @Override
    public void requestOpenActivity(Intent intent, int requestCode) {
        
    }

    /**
     * Also empty; forwarding to a profile screen does nothing here.
     */
    @Override
    public void requestForwardProfileActivity() {
        
    }
    
    private Profile mProfile;
    
    private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
    
    private TitleView mTitleBar;
    private View mInfo1;
    private View mInfo2;
    private ImageView mAvatar;
    private TextView mNickName;
    private TextView mSex;
    private TextView mLocation;
    private TextView mPublicNotice;
    private String mUpdateAvatarPath;

    /**
     * Hides the action bar, because the screen uses its own TitleView as the header.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_edit_info);
        setupActionBar();

        mTitleBar = (TitleView) findViewById(R.id.title);
        mTitleBar.setLeftButtonResource(R.drawable.shouxin_friendcycle_back, new TitleView.OnButtonClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        mTitleBar.removeRightButton();
        mTitleBar.setTitle("个人信息");
        
        findWidgets(findViewById(R.id.main));
        
        // Same key as EditSignatureActivity.EXTRA_DATA. A missing profile closes the screen and
        // skips filling the widgets.
        mProfile = (Profile) getIntent().getSerializableExtra("extar_data_user");
        if (mProfile == null) {
            finish();
        } else {
            initWidgets(mProfile);
        }
    }
    
    private void findWidgets(View view) {
        mInfo1 = view.findViewById(R.id.info1);
        mAvatar = (ImageView) mInfo1.findViewById(R.id.myself_avatar);
        mAvatar.setOnClickListener(this);
        View nick = mInfo1.findViewById(R.id.nickname);
        // The nickname row gets this listener, but onClick acts only on the avatar id, so taps on
        // it do nothing.
        nick.setOnClickListener(this);
        mNickName = (TextView) nick.findViewById(R.id.myself_nickname);
        mInfo2 = view.findViewById(R.id.info2);
        mSex = (TextView) mInfo2.findViewById(R.id.myself_sex);
        mLocation = (TextView) mInfo2.findViewById(R.id.myself_location);
        mPublicNotice = (TextView) mInfo2.findViewById(R.id.myself_public_notice);
    }
    
    private synchronized void initWidgets(Profile profile) {
        if (profile != null) {
            if (TextUtils.isEmpty(profile.username)) {
                mNickName.setText("未知");
            } else {
                mNickName.setText(profile.username);
            }
            // 0 shows female and 1 shows male; any other value leaves the layout's text unchanged.
            if (profile.sex == 0) {
                mSex.setText("女");
            } else if (profile.sex == 1) {
                mSex.setText("男");
            }
            if (TextUtils.isEmpty(profile.cityname)) {
                mLocation.setText("未知");
            } else {
                mLocation.setText(profile.cityname);
            }
            // An empty signature keeps whatever text the layout defines.
            if (!TextUtils.isEmpty(profile.sign)) {
                mPublicNotice.setText(profile.sign);
            }
            String avatar = TextUtils.isEmpty(profile.avatar) ? "" : profile.avatar;
            if (!"".equals(avatar)) {
                Log.e("MeFragment", "avatar=" + avatar);
                mImageLoader.displayImage(avatar, mAvatar);
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.myself_avatar:
                // The dialog is added through a fragment transaction under its own tag; the picked
                // image is delivered back through the ImagePickActivity callbacks.
                AddImageDialogFragment fr = new AddImageDialogFragment(false, 1);
                getSupportFragmentManager().beginTransaction().add(fr, fr.getStringTag()).commit();
                break;
        }
    }

    @Override
    protected void onAvatarImgPicked(String filePath) {
        Log.e("TakePhotoActivity" , "选择的图片本地路径为"+filePath);
        if (!TextUtils.isEmpty(filePath)) {
            int index = "file://".length();
            mUpdateAvatarPath = filePath.substring(index);
            new UpdateUserInfoTask().execute();
        }
    }
    
    private class UpdateUserInfoTask extends AsyncTask<String, Void, Result> {

        /**
         * Server-side avatar URL from the upload response; it stays null if the upload does not
         * succeed.
         */
        private String uploadedAvatar = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProcessDialog("正在上传头像…");
        }

        @Override
        protected Result doInBackground(String... params) {
            File file = new File(mUpdateAvatarPath);
            // Runs off the main thread. The URL is UPLOAD_URL + uid + "?SUID=" + cookie, e.g. uid
            // 42 gives ".../project/42?SUID=<cookie>".
            UploadUtils.UploadResult finalRet = UploadUtils.uploadFileWithResult(file, UPLOAD_URL + App.getInstance().getAccountInfo().uid + "?SUID=" + App.getCookie("SUID"));
            Result ret = null;
            // Only an upload reply of "OK" leads to the user-info post. Otherwise null is
            // returned, and onPostExecute reports failure.
            if (finalRet != null && finalRet.ret.equals("OK")) {
                Map<String, String> data = new HashMap<String, String>();
                // From the first record of the upload reply, element 4 is posted as the avatar
                // field and element 5 is kept for the cached profile.
                data.put("avatar", String.valueOf(finalRet.data.get(0).get(4)));
                uploadedAvatar = (String) finalRet.data.get(0).get(5);
                ret = HttpClient.postForm(UPDATE_AVATAR, data, Result.class, DefaultHttpErrorHandler.INSTANCE);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dismissProcessDialog();
            if (result != null && result.errno == 0) {
                // This cache entry is keyed by the account's uname.
                if (uploadedAvatar != null) {
                    mProfile.avatar = uploadedAvatar;
                    ManageSelfAPI.getInstance().saveProfileCache(App.getInstance().getAccountInfo().uname, mProfile);
                }
                // Shows the local file just uploaded instead of downloading the server copy.
                mImageLoader.displayImage("file://" + mUpdateAvatarPath, mAvatar);
                showToast("更新成功！");
            } else {
                showToast("更新失败！");
            }
        }
    }

    /**
     * Only avatar picks are used on this screen; the other picker callbacks do nothing.
     */
    @Override
    protected void onLifeImgPicked(String filePath) {
        // not handled
    }

    @Override
    protected void onIdImgPicked(String filePath) {
        // not handled
    }
    
    protected void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }   
    }
    
}
