/*
 * Shows the profile passed in the launching intent and lets the user change avatar, sex, mobile
 * and signature. An avatar change runs through three activity results: a camera or gallery pick,
 * then a square crop that returns a bitmap, then saving that bitmap to a timestamped file and
 * running an AsyncTask that uploads it and posts the returned value to the user-info endpoint. A
 * sex change posts straight to the same endpoint from a second AsyncTask. Mobile and signature
 * open other activities and copy back the text carried in the result's data Uri. Both tasks share
 * one progress dialog field, and a successful update writes mProfile to the profile cache.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.common.utils.BitmapUtil;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.utils.UploadUtils;
import com.lanratix.shouxinparent.biz.view.PhotoSelectDialog;
import com.lanratix.shouxinparent.biz.view.SexSelectDialog;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 个人设置
 */
public class PersonalSettingsActivity extends Activity implements View.OnClickListener{
	/**
	 * Camera captures and cropped avatars are both written here under timestamped names from
	 * getPhotoFileName.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Shouxiner/Images");
	private RoundImageView mRIV_Head;
	/**
	 * The account uid and the SUID cookie are appended to this base in
	 * UpdateUserInfoTask.doInBackground.
	 */
	public static final String UPLOAD_URL = "http://att.parentapp.example/attachment/put/open/project/";
	private LinearLayout mLL_Mobile, mLL_Sex, mLL_Signature;
	private TextView mTv_Name, mTv_Area, mTv_Mobile, mTv_Sex, mTv_Signature;
	private String mUpdateAvatarPath;
	private SharedPreferences sPreferences;
	private TitleView mTitleBar;
	private File tempFile;
	private String temppath;
	/**
	 * The camera writes to this Uri, and its result intent does not carry it back, so it is kept
	 * across recreation through onSaveInstanceState.
	 */
	private Uri tempuri;
	private AtomicBoolean isRefreshing = new AtomicBoolean(false);

	/**
	 * Both the avatar task and the sex task post their form to this endpoint.
	 */
	public static final String UPDATE_AVATAR = "http://www.parentapp.example/mapi/setUserInfo";

	/**
	 * Carries the serialized Profile into this activity and on to the mobile and signature
	 * screens.
	 */
	public static final String EXTRA_DATA = "extar_data_user";// 传递账户个人信息

	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	private ProgressDialog mProgressDialog;


	/* 请求识别码 */
	private static final int CAMERA_WITH_DATA = 50;// 拍照获取图片
	private static final int PHOTO_PICKED_WITH_DATA = 60;// 从SD卡中查找图片
	private static final int CUT_PHOTO = 70;
	/**
	 * Request codes for the mobile screen (1) and the signature screen (2), handled in
	 * onActivityResult.
	 */
	private static final int SUBACTIVITY1 = 1;
	private static final int SUBACTIVITY2 = 2;
	private File finalfile;
	/**
	 * Set by the sex dialog just before UpdateUserInfoSex_Task starts, then read in both its
	 * background step and its UI step.
	 */
	private String mStr_Tmp_Sex;// 临时性别
	private Profile mProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target so that a CAMERA_WITH_DATA result can still be cropped after
		// the activity is recreated.
		if (savedInstanceState != null) {
			tempuri = savedInstanceState.getParcelable("tempuri");
		}
		setContentView(R.layout.activity_personalsettings);
		// Views must be looked up before the next three calls, which dereference them.
		findViewById();
		setListener();
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("tempuri", tempuri);
	}

	private void findViewById() {
		try {
			mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
			mRIV_Head = (RoundImageView)findViewById(R.id.mRIV_Head);
			mTv_Name = (TextView)findViewById(R.id.mTv_Name);
			mTv_Area = (TextView)findViewById(R.id.mTv_Area);

			mLL_Mobile = (LinearLayout)findViewById(R.id.mLL_Mobile);
			mTv_Mobile = (TextView)findViewById(R.id.mTv_Mobile);
			mLL_Sex = (LinearLayout)findViewById(R.id.mLL_Sex);
			mTv_Sex = (TextView)findViewById(R.id.mTv_Sex);
			mLL_Signature = (LinearLayout)findViewById(R.id.mLL_Signature);
			mTv_Signature = (TextView)findViewById(R.id.mTv_Signature);
		} catch (Exception e) {
		}

	}

	private void setListener() {
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mRIV_Head.setOnClickListener(this);	
		mRIV_Head.setCircleWidth(10);  // 圆的粗细  
		mRIV_Head.setLevel(2);    // 外圆的层次
		mLL_Mobile.setOnClickListener(this);	
		mLL_Sex.setOnClickListener(this);
		mLL_Signature.setOnClickListener(this);
	}

	private void initView() {
		mTitleBar.setTitle("个人信息");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.removeRightButton();		

	}

	private void initData() {
		sPreferences = getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);

		mProfile = (Profile) getIntent().getSerializableExtra(EXTRA_DATA);

		// finish() does not stop this method, so initWidgets still runs with null and returns at
		// its null check.
		if (mProfile == null) {
			finish();
		}
		initWidgets(mProfile);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fills the views from the profile. Sex 0 shows 女, 1 shows 男, and any other value shows 保密. An
	 * empty signature or mobile leaves the layout's default text in place.
	 */
	private synchronized void initWidgets(final Profile profile) {
		if (profile == null) {
			return;
		}
		if (TextUtils.isEmpty(profile.username)) {
			mTv_Name.setText("未知");

		} else {
			mTv_Name.setText(profile.username);

		}
		if(profile.sex == 0){
			mTv_Sex.setText("女");
		} else if(profile.sex == 1) {
			mTv_Sex.setText("男");
		} else {
			mTv_Sex.setText("保密");
		}
		if (TextUtils.isEmpty(profile.cityname)) {
			mTv_Area.setText("未知");
		} else {
			mTv_Area.setText(profile.cityname);
		}
		if(!TextUtils.isEmpty(profile.sign)){
			mTv_Signature.setText(profile.sign);
		}
		if(!TextUtils.isEmpty(profile.mobile)){
			mTv_Mobile.setText(profile.mobile);
		}
		
		// A null or empty avatar is normalised to "", so no image load starts and the view keeps
		// its default image.
		String avatar;
		if (TextUtils.isEmpty(profile.avatar)) {
			avatar = "";
		} else {
			avatar = profile.avatar;
		}
		if (!"".equals(avatar)) {
			Log.e("MeFragment", "avatar=" + avatar);
			mImageLoader.displayImage(avatar, mRIV_Head);
		} 

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mRIV_Head:
		{
			// Create an custom dialog.
			PhotoSelectDialog dPhotoSelectDialog = new PhotoSelectDialog(this,
					R.style.transparentFrameWindowStyle, new PhotoSelectDialog.PhotoDialogListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.mBtn_Camera:
						// With EXTRA_OUTPUT set, the camera saves the full image to tempFile
						// rather than returning it, so the result handler crops from tempuri.
						Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断文件是否存在
							if (!PHOTO_DIR.exists()) {
								PHOTO_DIR.mkdirs();// 创建照片的存储目录
							}
							tempFile = new File(PHOTO_DIR, getPhotoFileName());
							temppath = tempFile.getAbsolutePath();
							tempuri = Uri.fromFile(tempFile);
							cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
							startActivityForResult(cameraintent, CAMERA_WITH_DATA);
							break;
							case R.id.mBtn_Photo:
								// A gallery pick returns the chosen image's content Uri in the
								// result's data, which is then passed to the crop.
								Intent intentFromgallery = new Intent(Intent.ACTION_PICK, null);
								intentFromgallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								startActivityForResult(intentFromgallery, PHOTO_PICKED_WITH_DATA);
								break;

							default:
								break;
							}
						}
					});
			dPhotoSelectDialog.show();
		}
		break;
		case R.id.mLL_Mobile:
		{
			Intent i_intent = new Intent();
			Bundle mBundle = new Bundle();
			// Passes the profile and the number currently shown. The new number comes back as the
			// result's data Uri under SUBACTIVITY1.
			i_intent.putExtra(EXTRA_DATA, mProfile);
			mBundle.putString("para_Mobile", mTv_Mobile.getText().toString());
			i_intent.putExtras(mBundle);
			i_intent.setClass(this, BindMobileActivity.class);
			startActivityForResult(i_intent, SUBACTIVITY1);
		}
		break;
		case R.id.mLL_Sex:
		{
			// Create an custom dialog.
			SexSelectDialog dSexSelectDialog = new SexSelectDialog(this, R.style.transparentFrameWindowStyle,
					new SexSelectDialog.SexDialogListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.mBtn_Man:
						mStr_Tmp_Sex = "男";
						new UpdateUserInfoSex_Task().execute();
						break;
					case R.id.mBtn_Woman:
						mStr_Tmp_Sex = "女";
						new UpdateUserInfoSex_Task().execute();
						break;							
					default:
						break;
					}
				}
			});
			dSexSelectDialog.show();
		}
		break;
		case R.id.mLL_Signature:
			Intent i_intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("para_Signature", mTv_Signature.getText().toString());
			i_intent.putExtra(EXTRA_DATA, mProfile);
			i_intent.putExtras(mBundle);
			i_intent.setClass(this, EditSignatureActivity.class);
			startActivityForResult(i_intent, SUBACTIVITY2);
			break;				

		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SUBACTIVITY1:
			if (resultCode == RESULT_OK) {
				// The child screen returns the edited text as the data Uri, and its string form is
				// shown as is.
				Uri mUri = data.getData();
				mTv_Mobile.setText(mUri.toString());
			}
			break;
		case SUBACTIVITY2:
			if (resultCode == RESULT_OK) {
				Uri mUri = data.getData();
				mTv_Signature.setText(mUri.toString());
			}
			break;				
		case CAMERA_WITH_DATA:
		Log.i("resultCode", "" + resultCode);
		// RESULT_CANCELED is 0, so any other code, for example RESULT_OK (-1), goes on to the
		// crop.
		if (resultCode != 0) {
			// 对资源文件进行切割
			startPhotoZoom(tempuri);
		}
		break;
		case PHOTO_PICKED_WITH_DATA:
			// 调用图库
			if (data != null && data.getData() != null) {
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				// 对资源文件进行切割
				startPhotoZoom(originalUri);
			}
			break;
		case CUT_PHOTO:
			// Because startPhotoZoom asks for return-data, the cropped bitmap arrives in the
			// result extras. A null intent means nothing was cropped.
			if (data != null) {
				setPicToView(data);
			}
			break;
			default:
				break;

		}
	}

	/**
	 * 保存裁剪后的图片并上传头像
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The crop bitmap, sized 120x120 by startPhotoZoom, is saved to a new file whose path
			// the upload task reads.
			Bitmap photo = extras.getParcelable("data");
			finalfile = new File(PHOTO_DIR, getPhotoFileName());

			BitmapUtil.saveImg(photo, finalfile);
			new BitmapDrawable(photo);
			mUpdateAvatarPath = finalfile.getAbsolutePath();

			new UpdateUserInfoTask().execute();
		}
	}

	/**
	 * 修改用户信息
	 * 
	 */
	private class UpdateUserInfoTask extends AsyncTask<String, Void, UpdateUserResult> {

		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask makes the background write
		 * visible to the UI thread.
		 */
		private String uploadedAvatar = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog("正在上传头像…");
		}

		@Override
		protected UpdateUserResult doInBackground(String... params) {
			File rfile = new File(mUpdateAvatarPath);
			//下面是上传文件的url。
			UploadUtils.UploadResult result = UploadUtils.uploadFileWithResult(rfile, UPLOAD_URL
					+ App.getInstance().getAccountInfo().uid + "?SUID=" + App.getCookie("SUID"));
			UpdateUserResult res = null;
			// The user-info post is made only after the upload reports "OK". Otherwise the null
			// result leads to the failure toast with 未知.
			if (result != null && result.ret.equals("OK")) {
				Map<String, String> data = new HashMap<String, String>();
				// The form value sent is the fifth entry of the upload's first data row, while the
				// sixth entry is what is stored into mProfile.avatar.
				data.put("avatar", String.valueOf(result.data.get(0).get(4)));
				uploadedAvatar = (String) result.data.get(0).get(5);
				res = HttpClient.postForm(UPDATE_AVATAR, data, UpdateUserResult.class, DefaultHttpErrorHandler.INSTANCE);

			} else {
				res = null;
			}
			return res;
		}

		@Override
		protected void onPostExecute(UpdateUserResult result) {
			super.onPostExecute(result);
			dismissProcessDialog();
			Log.e("-----------------------------------更新头像-----------------------------", mUpdateAvatarPath);
			if ((result != null) && (result.errno == 0)) {
				// The profile cache is written here under the account's uname.
				if (uploadedAvatar != null) {
					mProfile.avatar = uploadedAvatar;
					// 修改本地缓存。
					ManageSelfAPI.getInstance().saveProfileCache(
							App.getInstance().getAccountInfo().uname, mProfile);
				}
				// Shows the local cropped file rather than fetching the uploaded copy.
				mImageLoader.displayImage("file://" + mUpdateAvatarPath, mRIV_Head);
				showToast("更新成功！");
			} else {
				String errorText = result != null ? result.error : "未知";
				Toast.makeText(PersonalSettingsActivity.this, "更新失败：" + errorText, Toast.LENGTH_LONG).show();

			}

		}
	}

	
	/**
	 * Starts the system crop activity with a 1:1 aspect ratio and a 120x120 output, asking for the
	 * bitmap back in the result's "data" extra under CUT_PHOTO.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		// 是否返回bitmap
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO);
	}

	/**
	 * Produces "IMG_", eight date digits, "_", six time digits and ".jpg". Names only resolve to
	 * the second, so two saves in the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) +".jpg";
	}
	/**
	 * 更新用户性别设置
	 * 
	 */
	private class UpdateUserInfoSex_Task extends AsyncTask<String, Void, UpdateUserResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog("正在更新性别…");
		}

		@Override
		protected UpdateUserResult doInBackground(String... params) {
			Map<String, Integer> data = new HashMap<String, Integer>();
			// 女 maps to 0 and anything else to 1, matching the display mapping in initWidgets.
			Integer sex = 0;
			if(mStr_Tmp_Sex.equals("女")){
				sex = 0;
			} else {
				sex = 1;
			}
			data.put("sex", sex);
			return HttpClient.postForm(UPDATE_AVATAR, data, UpdateUserResult.class, DefaultHttpErrorHandler.INSTANCE);
	
		}

		@Override
		protected void onPostExecute(UpdateUserResult result) {
			super.onPostExecute(result);
			dismissProcessDialog();
			// The label, mProfile and the caches change only after the server returns errno 0. On
			// failure the screen keeps its old value.
			if ((result != null) && (result.errno == 0)) {
				showToast("更新成功！");
					//保存接口数据到mProfile中
					mTv_Sex.setText(mStr_Tmp_Sex);
					if(mStr_Tmp_Sex.equals("女")){
						mProfile.sex = 0;
					} else {
						mProfile.sex = 1;
					}	
					// 保存profile到缓存，由ME页重新加载这些资料。
					ManageSelfAPI.getInstance().saveProfileCache(
							String.valueOf(mProfile.uid), mProfile);
					// 保存至App缓存
					App.getInstance().mProfile = mProfile;					
			} else {
				String errorText = result != null ? result.error : "未知";
				Toast.makeText(PersonalSettingsActivity.this, "更新失败：" + errorText, Toast.LENGTH_LONG).show();

			}

		}
	}

	/**
	 * Adds the server's error text to the errno field inherited from Result. The failure toasts
	 * show it.
	 */
	private class UpdateUserResult extends Result {
		
		private String error;

	}
	
	/**
	 * Empty or null messages are silently skipped.
	 */
	protected void showToast(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Resolves a string resource id, then delegates to the String overload.
	 */
	public void showProcessDialog(int message) {
		String messageStr = getString(message);
		showProcessDialog(messageStr);
	}

	public void showProcessDialog(String message) {
		// A dialog that is still showing is dismissed first, so each task replaces any earlier
		// spinner. The new spinner cannot be cancelled by the user.
		if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public void dismissProcessDialog() {
		// The field is cleared even when nothing is showing, so a later call to showProcessDialog
		// always builds a fresh dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mProgressDialog = null;
	}

}
