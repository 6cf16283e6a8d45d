/*
 * Shows the signed-in user's profile and lets the user change the avatar, sex, signature and
 * mobile. On create it reads the cached profile for the account name and the circle whose groupid
 * matches the last selected group id, and onResume fills the rows from them. A new avatar is
 * chosen from the camera or the gallery, cropped through onActivityResult, and uploaded by
 * UpdateUserHeadImageTask, which then posts the returned attachment field to the profile endpoint.
 * UpdateUserSexTask posts the chosen sex. On success both tasks update mProfile, re-save it to the
 * cache and set it on App. mURI_Temp is kept in the saved state so that a camera result can still
 * be cropped after the activity is recreated.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.shouxinparent.ui.BaseActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.common.myspace.view.LinearLayoutListItemView;
import com.lanratix.common.myspace.view.UserInfoView;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.common.view.SelectDialog;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.utils.UploadUtils;
import com.lanratix.shouxinparent.circlemanager.Circle;
import com.lanratix.shouxinparent.circlemanager.CircleManagerService;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 个人资料设置界面
 * 
 */
public class PersonalInfoSettingsActivity extends BaseActivity implements
		View.OnClickListener {
    /**
     * Key under which mProfile is put into the intents for the signature and mobile screens.
     */
    public static final String EXTRA_DATA = "extar_data_user";

	/** 个性签名回调 request code */
	public static final int RESULT_CODE_EDIT_SIGNATURE = 101;
	/** 手机绑定 request code */
	public static final int RESULT_CODE_EDIT_MOBILE = 102;
	/** 头像上传路径 */
	public static final String UPLOAD_URL = "http://att.homeschool.example/attachment/put/open/project/";
	/** 头像上传成功设置路径 */
	public static final String UPDATE_AVATAR = "http://www.homeschool.example/mapi/setUserInfo";

	/** 页面标题控件 */
	private TitleView mTitleBar;
	/** 用户信息控件 */
	private UserInfoView mUIV_UserInfo;

	/** 选项控件--个性签名 */
	private LinearLayoutListItemView mLIV_Signature;
	/** 选项控件--性别 */
	private LinearLayoutListItemView mLIV_Sex;
	/** 选项控件--手机号码 */
	private LinearLayoutListItemView mLIV_Mobile;
	/** 选项控件--姓名 用户名*/
	private LinearLayoutListItemView mLIV_Name;
	/** 选项控件--所在地 */
	private LinearLayoutListItemView mLIV_Area;
	/** 选项控件--年级 */
	private LinearLayoutListItemView mLIV_Grade;
	/** 选项控件--学校 */
	private LinearLayoutListItemView mLIV_School;

	/** 上传处理判断 */
	private AtomicBoolean isRefreshing = new AtomicBoolean(false);

	private SharedPreferences sPreferences;

	/** 图片加载器 */
	private ImageLoader mImageLoader = ImageLoaderFactory
			.getInstance().createImageLoader();
	/**
	 * Profile read from the cache under the account's uname. It is reloaded in onResume, and both
	 * update tasks change it and save it again.
	 */
	private Profile mProfile;
	/**上传手机照相或者相册选择的图片最终路径*/
	private String mStr_HeadImagePath;
	/**
	 * 0 stands for woman and 1 for man, matching the sex dialog order and the values that updateUI
	 * checks. It is set before UpdateUserSexTask starts and read by that task in the background.
	 */
	private Integer mIntSex = 0;
	private List<Circle>mCircleList;
	
	/**
	 * Null when no circle matches the last selected group id, and then the grade and school rows
	 * keep their layout text.
	 */
	private Circle mCircle;
	
	private CircleManagerService cmr;
	
	/**
	 * Camera output uri returned by PhotoUtil.camera, which is needed again when the camera result
	 * arrives so the photo can be cropped.
	 */
	private Uri mURI_Temp;

	/** 回调结果 */
	private class UpdateUserResult extends Result {
		/** 判断错误信息返回 */
		private String error;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The uri is restored before anything else, so a camera result delivered to a recreated
		// activity still points at the photo file.
		if (savedInstanceState != null) {
			mURI_Temp = savedInstanceState.getParcelable("mURI_Temp");
		}
		setContentView(R.layout.activity_personal_info_settings);
		cmr = new CircleManagerService();
		// Views must be found before setListener and initView use them. initData runs last and may
		// close the screen.
		findViewById();
		setListener();
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mURI_Temp", mURI_Temp);
	}

	/**
	 * 获取组件实例
	 */
	private void findViewById() {
		try {
			mTitleBar = (TitleView) findViewById(R.id.mTitleBar);// 页面标题控件 
			
			mUIV_UserInfo = (UserInfoView) findViewById(R.id.mUIV_UserInfo);// 用户信息控件

			mLIV_Signature = (LinearLayoutListItemView) findViewById(R.id.mLIV_Signature);
			mLIV_Sex = (LinearLayoutListItemView) findViewById(R.id.mLIV_Sex);
			mLIV_Mobile = (LinearLayoutListItemView) findViewById(R.id.mLIV_Mobile);
			mLIV_Name = (LinearLayoutListItemView) findViewById(R.id.mLIV_Name);
			mLIV_Area = (LinearLayoutListItemView) findViewById(R.id.mLIV_Area);
			mLIV_Grade = (LinearLayoutListItemView) findViewById(R.id.mLIV_Grade);
			mLIV_School = (LinearLayoutListItemView) findViewById(R.id.mLIV_School);
		} catch (Exception e) {
		}

	}

	/**
	 * 设置控件监听
	 */
	private void setListener() {
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
				new TitleView.OnButtonClickListener() {

					@Override
					public void onClick(View button) {
						finish();
					}
				});
		if(null!=mUIV_UserInfo){
			mUIV_UserInfo
			.setOnItemClickListener(new UserInfoView.OnItemClickListener() {
				@Override
				public void onItemClick() {
					selectPhoto();
				}
			});
		}
		mLIV_Signature.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object object) {
				//初始化intent对象，放入账号数据，跳转到个性签名编辑界面
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The editor receives the row's current text, which can be the placeholder that
				// updateUI sets when the signature is empty.
				bundle.putString("para_Signature", mLIV_Signature.getRightText().toString()); //存入
				intent.putExtra(EXTRA_DATA, mProfile); 
				intent.putExtras(bundle); 
				intent.setClass(PersonalInfoSettingsActivity.this,
						EditSignatureActivity.class);
				//使用携带数据的方式调用页面
				startActivityForResult(intent,RESULT_CODE_EDIT_SIGNATURE);
			}
		});
		
		mLIV_Mobile.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object object) {
				//初始化intent对象，放入账号数据，跳转到绑定手机界面
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtra(EXTRA_DATA, mProfile); 
				// The full mobile number from the profile is passed on, not the masked text shown
				// in the row.
				bundle.putString("para_Mobile", mProfile.mobile); //存入
				intent.putExtras(bundle); 
				intent.setClass(PersonalInfoSettingsActivity.this,
						BindMobileActivity.class);
				//使用携带数据的方式调用页面
				startActivityForResult(intent,RESULT_CODE_EDIT_MOBILE);
			}
		});
		mLIV_Sex.setOnLinearLayoutListItemClickListener(new LinearLayoutListItemView.OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object object) {
				selectSex();
			}
		});
	}
	
	/**
	 * <打开选择对话框>
	 * <打开相机-sdcard，生成一个临时图片，再裁剪>
	 * <相册-不生成临时路径，裁剪后显示到ImageView>
	 * 
	 */
	private void selectPhoto(){
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.common_text_take_photo));
		list.add(getResources().getString(R.string.common_text_select_photo));
		showDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the list order built above: 0 is the camera and 1 is the
				// gallery.
				switch (position) {
				// The camera uri is stored because the camera result does not carry it, and
				// onActivityResult crops from it.
				case 0:	
					// 打开相机 
					mURI_Temp = PhotoUtil.camera(PersonalInfoSettingsActivity.this);
					break;
				// The gallery returns the picked image's uri in its result intent, so nothing is
				// stored here.
				case 1:
					// 打开本地相册
					PhotoUtil.getIconFromPhoto(PersonalInfoSettingsActivity.this);

					break;
				default:
					break;
				}
			}
		}, list);
	}
	
	/**
	 * 选择性别
	 * 
	 */
	private void selectSex(){
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.common_text_woman));
		list.add(getResources().getString(R.string.common_text_man));
		showDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the list order: 0 is woman and 1 is man.
				switch (position) {
				case 0:	//女
					mIntSex = 0;
					// mIntSex is set before the task starts so doInBackground posts this choice.
					// The row text changes only after the server reports success.
					new UpdateUserSexTask().execute();
					break;
				case 1://男
					mIntSex = 1;
					new UpdateUserSexTask().execute();
					break;
				default:
					break;
				}
			}
		}, list);
	}
	
	/** 显示Dialog */
	 private SelectDialog showDialog(SelectDialog.SelectDialogListener listener,List<String> list) {
	     // A new dialog is built and shown on each call, and the listener receives the tapped
	     // position.
	     final SelectDialog dialog = new SelectDialog(PersonalInfoSettingsActivity.this, R.style.transparentFrameWindowStyle, listener,list);
		 dialog.show();
		 return dialog;
	 }
	
	/**
	 * 初始化 view
	 */
	private void initView() {
		mTitleBar.setTitle(getString(R.string.common_text_myspace_personal_info));
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.removeRightButton();	
	}

	/**
	 * 初始化 data
	 */
	private void initData() {
		sPreferences = getSharedPreferences("LocalSettings", 0);
		// 获取用户数据
		mProfile = ManageSelfAPI.getInstance().getProfileCache(App.getInstance().getAccountInfo().uname);
		// 加载群数据(从本地数据库获取)
		mCircleList = cmr.getAllCircles();
		// The group id is compared against every circle. If several circles match, the last one
		// wins, and a null list skips the loop so mCircle stays null.
		for (int i = 0; mCircleList != null && i < mCircleList.size(); i++) {
			long groupid = PrefUtil.getLastSelectedGroupId();
			if (mCircleList.get(i).groupid == groupid) {
				mCircle = mCircleList.get(i);
			}
		}
		// With no cached profile the screen closes, since the click handlers and tasks read fields
		// of mProfile.
		if (null == mProfile)
			finish();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The profile is re-read from the cache each time the screen comes back, so changes saved
		// elsewhere show up, unless isRefreshing is set.
		if (!isRefreshing.get()) {
			mProfile = ManageSelfAPI.getInstance().getProfileCache(App.getInstance().getAccountInfo().uname);
			updateUI(mProfile);
		}
	}

	/**
	 * 更新UI显示信息
	 * 
	 * @param profile
	 *            用户数据
	 */
	private synchronized void updateUI(Profile profile) {
		// A null profile leaves every row as it is.
		if (null != profile) {
			if (!TextUtils.isEmpty(profile.sign)) {
				mLIV_Signature.setRightText(profile.sign);
			} else {
				mLIV_Signature.setRightText(getString(R.string.common_text_talk_something));
			}
			// This second check catches a signature row that is still empty after the lines above.
			if (TextUtils.isEmpty(mLIV_Signature.getRightText().toString())) {
				mLIV_Signature
						.setRightText(PersonalInfoSettingsActivity.this
								.getString(R.string.common_text_talk_something));
			}
			//性别
			if(profile.sex==0){
				// Sex values other than 0 and 1 leave the row's text unchanged.
				mLIV_Sex.setRightText(getString(R.string.common_text_woman));
			}else if(profile.sex==1){
				mLIV_Sex.setRightText(getString(R.string.common_text_man));
			}
			if (!TextUtils.isEmpty(profile.mobile)) {
				// Shows the first seven characters followed by four asterisks, for example
				// "12345678901" becomes "1234567****".
				mLIV_Mobile.setRightText(profile.mobile.substring(0, 7)+"****");
			}			
			
			if (!TextUtils.isEmpty(profile.username)) {
				mLIV_Name.setRightText(profile.username);
			}

			if (!TextUtils.isEmpty(profile.cityname)) {
				mLIV_Area.setRightText(profile.cityname);
			}
			
			// Grade and school come from the selected circle, not from the profile.
			if(null!=mCircle && !TextUtils.isEmpty(mCircle.nianji)){
				if(null!=mLIV_Grade ){
					mLIV_Grade.setRightText(mCircle.nianji);
				}			
			}
			
			if(null!=mCircle && !TextUtils.isEmpty(mCircle.school)){
				if(null!=mLIV_School ){
					mLIV_School.setRightText(mCircle.school);
				}				
			}
			
			// Only a non-empty avatar url is loaded, so an empty one keeps the current head image.
			String avatarUrl = TextUtils.isEmpty(profile.avatar) ? ""
					: profile.avatar;
			if (!TextUtils.isEmpty(avatarUrl))
				mImageLoader.displayImage(avatarUrl,
						mUIV_UserInfo.getHeadImageView());
		}
	}
	
	/**
	 * 照相放到sdcard，然后裁剪，其他就直接裁剪。 
	 */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) { 
            //相机  
        case PhotoUtil.REQUEST_CODE_CAMERA:  
        	// A result code of 0 is RESULT_CANCELED. Any other code starts the crop on the stored
        	// camera uri.
        	if(resultCode!=0){//用户未取消拍照
        		PhotoUtil.startPhotoZoom(this ,mURI_Temp);  
        	}
            break;  
            //本地图库  
        case PhotoUtil.REQUEST_CODE_PHOTO:  
            // The gallery result carries the picked image's uri, which is cropped directly.
            if (data != null && data.getData() != null) {  
                PhotoUtil.startPhotoZoom(this,data.getData());  
            }  
            break;  
            //设置图片
        case PhotoUtil.REQUEST_CODE_ZOOM:  
            if (data != null) {  
                // The cropped picture is saved to a file. It is shown at once from that local
                // file, and its path is kept for the upload task.
                File finalfile = PhotoUtil.setPicToView(data);  
                if (finalfile != null){ 
                	if(mUIV_UserInfo.getHeadImageView()!=null){
                		mImageLoader.displayImage("file://"+finalfile, mUIV_UserInfo.getHeadImageView());
                	}
                	// UpdateUserHeadImageTask reads this path in doInBackground, so it must be set
                	// before execute.
                	mStr_HeadImagePath = finalfile.getAbsolutePath();
                	//上传头像
                	new UpdateUserHeadImageTask().execute();
                }
            }  
            break;
        case RESULT_CODE_EDIT_SIGNATURE:
    		//被调用的activity成功结束
            if (resultCode == RESULT_OK) { 
            	//获取个性签名编辑页返回的数据
	            Uri uriData = data.getData();
	    		// The signature editor returns the new text as the string form of the result
	    		// intent's data uri.
	    		mLIV_Signature.setRightText(uriData.toString());
            }
           break;
        case RESULT_CODE_EDIT_MOBILE:
    		//被调用的activity成功结束
            if (resultCode == RESULT_OK) { 
            	//获取绑定手机页返回的数据
	            Uri uriData = data.getData();
	            // The bind screen returns the new mobile value in the same way, and it is shown as
	            // returned.
	            mLIV_Mobile.setRightText(uriData.toString());
            }
           break;
        }  
    } 
    /**
     * Clicks are handled by the listeners set on each view in setListener.
     */
    @Override
	public void onClick(View v) {
	}
    
    /**
	 * 上传头像
	 */
	private class UpdateUserHeadImageTask extends
			AsyncTask<String, Void, UpdateUserResult> {
		/**上传头像后返回的路径*/
		private String uploadedAvatar = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog("正在上传头像…");
		}

		@Override
		protected UpdateUserResult doInBackground(String... params) {
			File file = new File(mStr_HeadImagePath);
			// The upload url is the base path plus the account uid, with the SUID cookie added as
			// a query parameter.
			UploadUtils.UploadResult ur = UploadUtils.uploadFileWithResult(file, UPLOAD_URL
					+ App.getInstance().getAccountInfo().uid + "?SUID="
					+ App.getCookie("SUID"));
			UpdateUserResult result = null;
			// The profile update is posted only when the upload reports "OK". Otherwise the result
			// stays null and onPostExecute shows the failure message with the generic text.
			if (ur != null && ur.ret.equals("OK")) {
				// Both values come from the first row of the upload data: column 4 is posted as
				// the avatar field, and column 5 is kept for the local profile cache.
				int index=0,index1=4,index2=5;
				Map<String, String> params1 = new HashMap<String, String>();
				params1.put("avatar", String.valueOf(ur.data.get(index).get(index1)));
				uploadedAvatar = (String) ur.data.get(index).get(index2);
				result = HttpClient.postForm(UPDATE_AVATAR,params1,
						UpdateUserResult.class,DefaultHttpErrorHandler.INSTANCE);
			}

			return result;
		}

		@Override
		protected void onPostExecute(UpdateUserResult result) {
			super.onPostExecute(result);
			dismissProcessDialog();
			// An errno of 0 from the profile endpoint means the update was accepted.
			if (result != null && result.errno == 0) {
				showToast(getString(R.string.common_text_update_successfully));
				// The cached profile under the uname key gets the new avatar only when the upload
				// returned a value in column 5.
				if (uploadedAvatar != null) {
					mProfile.avatar = uploadedAvatar;
					ManageSelfAPI
							.getInstance()
							.saveProfileCache(
									App.getInstance().getAccountInfo().uname,
									mProfile);
				}
				// The head image is shown again from the local cropped file, not from the uploaded
				// url.
				mImageLoader.displayImage("file://"+mStr_HeadImagePath,
						mUIV_UserInfo.getHeadImageView());
				// The profile is also saved under the uid key and set on App, so code reading
				// either cache or the App copy sees the change.
				ManageSelfAPI.getInstance().saveProfileCache(String.valueOf(mProfile.uid),mProfile);
        		App.getInstance().mProfile = mProfile;
				
			} else {
				// The server's error text is used when there is a response. Otherwise a generic
				// string is passed into the failure message.
				String error = result != null ? result.error
						: getString(R.string.common_text_know);
				Toast.makeText(
						PersonalInfoSettingsActivity.this,
						getString(R.string.common_text_update_fail, error),
						Toast.LENGTH_LONG).show();
			}
		}
	}
    
    /**
     * 修改用户性别
     */
	private class UpdateUserSexTask extends
		AsyncTask<String, Void, UpdateUserResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog("正在更新性别…");
		}
	
		@Override
		protected UpdateUserResult doInBackground(String... params) {
			
			Map<String, Integer> params1 = new HashMap<String, Integer>();
			// The value is copied into a local before it is put into the form parameters.
			Integer sex = mIntSex;
			params1.put("sex", sex);
			// Sex is posted as a single form field to the same profile endpoint used for the
			// avatar.
			UpdateUserResult result = HttpClient.postForm(
					UPDATE_AVATAR,params1, UpdateUserResult.class,DefaultHttpErrorHandler.INSTANCE);
	
			return result;
		}
	
		@Override
		protected void onPostExecute(UpdateUserResult result) {
			super.onPostExecute(result);
			dismissProcessDialog();
			if (result != null && result.errno == 0) {
				showToast(getString(R.string.common_text_update_successfully));
				// The row is set from mIntSex, the value that was just posted.
				if (mIntSex == 0) {
					mLIV_Sex.setRightText(getString(R.string.common_text_woman));	
				}else{
					mLIV_Sex.setRightText(getString(R.string.common_text_man));	
				}
				// The new sex is written into the profile and saved under both the uname and uid
				// keys, then set on App, matching the avatar task.
				mProfile.sex = mIntSex;
				ManageSelfAPI.getInstance().saveProfileCache(App.getInstance().getAccountInfo().uname,mProfile);
				ManageSelfAPI.getInstance().saveProfileCache(String.valueOf(mProfile.uid),mProfile);
        		App.getInstance().mProfile = mProfile;
			} else {
				// Same failure path as the avatar task: the server error text, or the generic
				// string when there is no response.
				String error = result != null ? result.error
						: getString(R.string.common_text_know);
				Toast.makeText(
						PersonalInfoSettingsActivity.this,
						getString(R.string.common_text_update_fail, error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
