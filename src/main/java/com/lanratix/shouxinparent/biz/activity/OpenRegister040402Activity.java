/*
 * Runs a join-class form: the user enters a student name, picks one of three parent relations and
 * can pick a cropped avatar picture. The avatar comes from a camera-or-gallery chooser, then a
 * crop step, and only the resulting local file path is kept in mStr_HeadImagePath. Commit runs
 * RegisterAccountTask. When that succeeds and a cropped file exists, UpdateUserHeadImageTask
 * uploads the file, sets it as the account avatar and refreshes the cached profile. Either path
 * ends in showAlertDialog, which returns RESULT_OK with the mobile extra to the caller.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.shouxinparent.ui.BaseActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.common.view.SelectDialog;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.utils.UploadUtils;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenRegister040402Activity extends BaseActivity {
	public final String TAG = getClass().getSimpleName();
	public static final String URL_SET_AVATAR = "http://www.parent-app.example/moregister/classApply";
	public static final String URL = "http://www.parent-app.example/moregister_join/classApply";
	public static final String URL_SESSIONId = "http://www.parent-app.example/moregister/classApply";
	public static final String UPLOAD_URL = "http://att.parent-app.example/attachment/put/open/project/";
	public static final String UPDATE_AVATAR = "http://www.parent-app.example/mapi/setUserInfo";
	private Profile mProfile;
	private Uri mURI_Temp;// 相机拍照返回头像临时保存地址
	private RoundImageView mIv_Head;
	private EditText mEdt_Student_Name;
	private CheckBox mChk_Mother;
	private CheckBox mChk_Father;
	private CheckBox mChk_Other;
	private RelativeLayout mRL_Mother;
	private RelativeLayout mRL_Father;
	private RelativeLayout mRL_Other;
	private ImageButton mBtn_Commit;
	private ImageView mIv_Back;
	private TextView mTv_Title;
	private String mStr_Extra_HeadImageUrl;
	private String mStr_Extra_Mobile;
	private String mStr_Extra_Type;
	private String mStr_HeadImagePath;// 上传头像时本地头像的路径

	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	// 传入参数
	public static final String EXTRA_CODE_HEAD_IMAGE_URL = "EXTRA_CODE_HEAD_IMAGE_URL";
	/**
	 * The mobile number passed in here is not used by the form; it is only handed back to the
	 * caller as EXTRA_CODE_ACCOUNT when the success dialog closes.
	 */
	public static final String EXTRA_CODE_MOBILE = "EXTRA_CODE_MOBILE";
	/**
	 * Compared in initView with OpenRegister0403Activity's simple class name to pick the screen
	 * title.
	 */
	public static final String EXTRA_CODE_TYPE = "EXTRA_CODE_TYPE";
	// 请求码
	public static final int RESULT_CODE_OPEN_REGISTER_040402 = 40402;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mURI_Temp is the camera output location, and the camera branch of onActivityResult needs
		// it. Restoring it here keeps it if the activity is recreated while the camera app is
		// open.
		if (savedInstanceState != null) {
			mURI_Temp = savedInstanceState.getParcelable("mURI_Temp");
		}
		setContentView(R.layout.activity_open_register_040402);
		setTitle(R.string.activity_open_register_040402_title);
		// Order matters: the extras must be read before initView uses them, and views must be
		// bound before setLinstener attaches listeners to them.
		getExtraData();
		bindView();
		initView();
		setLinstener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so the camera target survives recreation.
		outState.putParcelable("mURI_Temp", mURI_Temp);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo selection runs as a chain: gallery or camera result, then PhotoUtil's zoom/crop
		// request, then REQUEST_CODE_ZOOM, which yields the final file.
		switch (requestCode) {
		case PhotoUtil.REQUEST_CODE_PHOTO:
			// A cancelled gallery pick gives null data, so nothing happens and any earlier cropped
			// path stays in place.
			if (data != null) {
				if (data.getData() != null) {
					PhotoUtil.startPhotoZoom(OpenRegister040402Activity.this, data.getData());
				}
			}
			break;
		case PhotoUtil.REQUEST_CODE_CAMERA:
			// A resultCode of 0 is Activity.RESULT_CANCELED. Any other code starts the crop from
			// mURI_Temp, because the picture was written to that location rather than returned in
			// data.
			if (resultCode != 0) {
				PhotoUtil.startPhotoZoom(OpenRegister040402Activity.this, mURI_Temp);
			}
			break;
		case PhotoUtil.REQUEST_CODE_ZOOM:
			if (data != null) {
				// The cropped file becomes the avatar preview and its absolute path is stored.
				// RegisterAccountTask later checks that path to decide whether to upload an
				// avatar.
				File finalfile = PhotoUtil.setPicToView(data);
				if (finalfile != null) {
					if (mIv_Head != null) {
						mImageLoader.displayImage("file://" + finalfile, mIv_Head);
					}
					mStr_HeadImagePath = finalfile.getAbsolutePath();
				}
			}
			break;
		}
	}

	private void getExtraData() {
		mStr_Extra_HeadImageUrl = this.getIntent().getStringExtra(EXTRA_CODE_HEAD_IMAGE_URL);
		mStr_Extra_Mobile = this.getIntent().getStringExtra(EXTRA_CODE_MOBILE);
		mStr_Extra_Type = this.getIntent().getStringExtra(EXTRA_CODE_TYPE);
	}

	/**
	 * 点击用户头像时，用户选择修改头像的方式
	 */
	private void selectPhoto() {
		// List order fixes the dialog positions that onItemClick switches on: 0 is the camera, 1
		// is the gallery.
		List<String> names = new ArrayList<String>();
		names.add(getResources().getString(R.string.activity_open_register_0404_take_photo));
		names.add(getResources().getString(R.string.activity_open_register_0404_select_photo));

		showDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// PhotoUtil.camera returns the URI the photo will be written to; it is kept so
					// the camera result can be cropped.
					mURI_Temp = PhotoUtil.camera(OpenRegister040402Activity.this);
					break;
				case 1:
					PhotoUtil.getIconFromPhoto(OpenRegister040402Activity.this);
					break;
				}
			}
		}, names);
	}

	/**
	 * Shows the chooser at once and returns it, so a caller could dismiss it later.
	 */
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
		SelectDialog dialog = new SelectDialog(OpenRegister040402Activity.this, R.style.transparentFrameWindowStyle, listener,
				names);
		dialog.show();
		return dialog;
	}

	private void onBack() {
		// Cancelled result with no data, so the caller receives no account extra.
		setResult(Activity.RESULT_CANCELED, null);
		OpenRegister040402Activity.this.finish();
	}

	protected void bindView() {
		mIv_Back = (ImageView) findViewById(R.id.mIv_Back);
		mTv_Title = (TextView) findViewById(R.id.mTv_Title);
		mIv_Head = (RoundImageView) findViewById(R.id.mIv_Head);
		mEdt_Student_Name = (EditText) findViewById(R.id.mEdt_Student_Name);
		mChk_Mother = (CheckBox) findViewById(R.id.mChk_Mother);
		mChk_Father = (CheckBox) findViewById(R.id.mChk_Father);
		mChk_Other = (CheckBox) findViewById(R.id.mChk_Other);
		mRL_Mother = (RelativeLayout) findViewById(R.id.mRL_Mother);
		mRL_Father = (RelativeLayout) findViewById(R.id.mRL_Father);
		mRL_Other = (RelativeLayout) findViewById(R.id.mRL_Other);
		mBtn_Commit = (ImageButton) findViewById(R.id.mBtn_Commit);
	}

	protected void initView() {
		// A non-empty type equal to OpenRegister0403Activity's simple name selects the 0404 title;
		// anything else, including a missing extra, selects the 040402 title.
		if (!TextUtils.isEmpty(mStr_Extra_Type) && mStr_Extra_Type.equals(OpenRegister0403Activity.class.getSimpleName().toString())) {// 来源于0403
			if (mTv_Title != null) {
				mTv_Title.setText(getString(R.string.activity_open_register_0404_title));
			}
		} else {
			if (mTv_Title != null) {
				mTv_Title.setText(getString(R.string.activity_open_register_040402_title));
			}
		}

		// Circle width and level are set only when a remote head image URL was passed in.
		if (!TextUtils.isEmpty(mStr_Extra_HeadImageUrl) && mIv_Head != null) {
			mIv_Head.setCircleWidth(20);
			mIv_Head.setLevel(4);
			mImageLoader.displayImage(mStr_Extra_HeadImageUrl, mIv_Head);
		}
	}

	protected void setLinstener() {
		if (mIv_Back != null) {
			mIv_Back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBack();
				}
			});
		}
		if (mIv_Head != null) {
			mIv_Head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectPhoto();
				}
			});
		}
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
		if (mChk_Mother != null) {
			mChk_Mother.setOnCheckedChangeListener(onCheckedChangeListener);
		}
		if (mChk_Father != null) {
			mChk_Father.setOnCheckedChangeListener(onCheckedChangeListener);
		}
		if (mChk_Other != null) {
			mChk_Other.setOnCheckedChangeListener(onCheckedChangeListener);
		}
		if (mBtn_Commit != null) {
			mBtn_Commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click is ignored when isFastClick reports a repeat, which keeps a double
					// tap from starting two registration tasks.
					if (!isFastClick()) {
						String strStudentName = mEdt_Student_Name.getText().toString();
						// Only the student name is checked. The relation always resolves to a
						// value through getParentRelation's default. A duration of 0 is
						// Toast.LENGTH_SHORT.
						if (TextUtils.isEmpty(strStudentName)) {
							Toast.makeText(
									OpenRegister040402Activity.this,
									OpenRegister040402Activity.this
											.getString(R.string.activity_open_register_0404_toast_student_name_is_null), 0)
									.show();
						} else {
							new RegisterAccountTask().execute();
						}
					}
				}
			});
		}
	}

	/**
	 * Shared by all three checkboxes. It only plays the check animation when a box becomes checked
	 * and never changes the selection.
	 */
	public CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				buttonView.startAnimation(AnimationUtils.loadAnimation(OpenRegister040402Activity.this, R.anim.anim_checkbox));
			}
		}
	};

	/**
	 * Makes the three rows act like radio buttons: all boxes are cleared, then the box whose id
	 * matches the argument is checked. This fires the animation on the newly checked box. The
	 * argument must not be null, because its id is read without a check.
	 */
	private void setCheckBoxChecked(CheckBox checkBox) {
		if (mChk_Mother != null)
			mChk_Mother.setChecked(false);
		if (mChk_Father != null)
			mChk_Father.setChecked(false);
		if (mChk_Other != null)
			mChk_Other.setChecked(false);
		switch (checkBox.getId()) {
		case R.id.mChk_Mother:
			if (mChk_Mother != null)
				mChk_Mother.setChecked(true);
			break;
		case R.id.mChk_Father:
			if (mChk_Father != null)
				mChk_Father.setChecked(true);
			break;
		case R.id.mChk_Other:
			if (mChk_Other != null)
				mChk_Other.setChecked(true);
			break;
		}
	}

	/**
	 * Checks are made in the order Mother, Father, Other, and a later match overwrites an earlier
	 * one. With no box checked the result is "2", the same as Mother. If both Father and Other
	 * were checked, "7" would win.
	 */
	private String getParentRelation() {
		String strResult = "2";
		if (mChk_Mother != null && mChk_Mother.isChecked()) {
			strResult = "2";
		}
		if (mChk_Father != null && mChk_Father.isChecked()) {
			strResult = "1";
		}
		if (mChk_Other != null && mChk_Other.isChecked()) {
			strResult = "7";
		}

		return strResult;
	}

	/***
	 * 注册学生账号所需要的数据bean
	 */
	public class RegisterAccountData {
		private String errno;

	}

	/**
	 * 更新用户头像任务
	 */
	private class UpdateHeadImageTask extends AsyncTask<String, Void, HttpClient.UploadResult> {

		/**
		 * The wait dialog opened here is closed in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog(getResources().getString(R.string.activity_open_register_0404_toast_updating_image));
		}

		@Override
		protected HttpClient.UploadResult doInBackground(String... params) {
			File file = new File(mStr_HeadImagePath);
			HttpClient.UploadResult uploadResult = null;
			if (file != null) {
				// Sends the file to the class-apply endpoint with the user_avatar_set action
				// through HttpClient's SUID-carrying upload.
				String url_upload = "http://www.parent-app.example/moregister/classApply/?action=user_avatar_set";
				uploadResult = HttpClient.uploadFileWithResult_SUID(file, url_upload);
			}
			return uploadResult;
		}

		@Override
		protected void onPostExecute(HttpClient.UploadResult result) {
			super.onPostExecute(result);
			dismissProcessDialog();
			// Success means a non-null result with errno 0; failure shows the server's error text
			// or the generic unknown text. The success dialog follows in both cases.
			if (result != null && result.errno == 0) {
				Toast.makeText(OpenRegister040402Activity.this,
						getString(R.string.activity_open_register_0404_toast_register_successfully), Toast.LENGTH_SHORT).show();
			} else {
				String errorMsg = result != null ? result.error
						: OpenRegister040402Activity.this.getResources().getString(R.string.common_text_unknow);
				Toast.makeText(
						OpenRegister040402Activity.this,
						getResources().getString(R.string.activity_open_register_0404_toast_update_image_failure_try_again,
								errorMsg), Toast.LENGTH_SHORT).show();
			}
			showAlertDialog();
		}
	}

	/**
	 * 注册异步任务
	 */
	private class RegisterAccountTask extends AsyncTask<String, Void, RegisterAccountResult> {
		private boolean isCancel = false;

		@Override
		protected RegisterAccountResult doInBackground(String... params) {
			// Builds the class-join form: action user_class_join, the typed real name and the
			// relation code from getParentRelation.
			Map<String, String> data = new HashMap<String, String>();
			String strRealName = mEdt_Student_Name.getText().toString();
			String strRelation = getParentRelation();
			data.put("action", "user_class_join");
			data.put("realname", strRealName);
			data.put("relation", strRelation);
			// Posts the form to URL using DefaultHttpErrorHandler; a null result is treated in
			// onPostExecute as a failure with unknown text.
			RegisterAccountResult result = HttpClient.postForm(URL, data, RegisterAccountResult.class,
					DefaultHttpErrorHandler.INSTANCE);
			return result;
		}

		@Override
		protected void onPostExecute(RegisterAccountResult result) {
			super.onPostExecute(result);
			dismissProcessDialog();
			// After a successful join, the avatar step runs only if a cropped file path exists.
			// Otherwise the success dialog shows at once. When the avatar step runs, it shows the
			// dialog itself.
			if (result != null && result.errno == 0) {
				if (result.errno == 0) {
					if (!TextUtils.isEmpty(mStr_HeadImagePath)) {
						new UpdateUserHeadImageTask().execute();
					} else {
						showAlertDialog();
					}
				}
			} else {
				String error_msg = result != null ? result.error : getResources().getString(R.string.common_text_unknow);
				// errno 6 gets its own message, and every other failure gets the general one. Both
				// put the server's error, or the unknown text, into the string format.
				if (result != null && result.errno == 6) {
					Toast.makeText(
							OpenRegister040402Activity.this,
							getString(R.string.activity_open_register_0404_toast_register_failure_errorno_6, error_msg),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(OpenRegister040402Activity.this,
							getString(R.string.activity_open_register_0404_toast_register_failure, error_msg), Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog is closed in onPostExecute, or in onCancelled if the task is
			// cancelled.
			showProcessDialog(getResources().getString(R.string.common_text_commit_data_please_wait));
		}

		@Override
		protected void onCancelled() {
			dismissProcessDialog();
		}

	}

	private class RegisterAccountResult extends Result {
		/**
		 * errno comes from Result. error is the only field read here, and it is shown in the
		 * failure toast.
		 */
		public Map<String, String> data;
		public ArrayList<List> list;
		public String error;
	}

	/**
	 * 更新用户头像信息
	 */
	private class UpdateUserHeadImageTask extends AsyncTask<String, Void, UpdateUserResult> {
		/**
		 * Written in doInBackground and read in onPostExecute. It stays null unless the file
		 * upload returned OK.
		 */
		private String uploadedAvatar = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessDialog("正在上传头像…");
		}

		@Override
		protected UpdateUserResult doInBackground(String... params) {
			File file = new File(mStr_HeadImagePath);
			UpdateUserResult result = null;

			// Step one uploads the cropped file to UPLOAD_URL followed by the account uid, passing
			// the SUID cookie as a query parameter. Only a ret of "OK" leads on to step two.
			UploadUtils.UploadResult uploadResult = UploadUtils.uploadFileWithResult(file, UPLOAD_URL + App.getInstance().getAccountInfo().uid + "?SUID=" + App.getCookie("SUID"));
			if (uploadResult != null && uploadResult.ret.equals("OK")) {
				Map<String, String> data = new HashMap<String, String>();
				// Taken from the first row of the upload response: element 4 becomes the avatar
				// form value and element 5 is kept for the local profile.
				data.put("avatar", String.valueOf(uploadResult.data.get(0).get(4)));
				uploadedAvatar = (String) uploadResult.data.get(0).get(5);

				// Step two posts the avatar value to UPDATE_AVATAR. If the upload failed, this
				// request is skipped, the result stays null and onPostExecute reports failure.
				result = HttpClient.postForm(UPDATE_AVATAR, data, UpdateUserResult.class, DefaultHttpErrorHandler.INSTANCE);
			}

			return result;
		}

		@Override
		protected void onPostExecute(UpdateUserResult result) {
			super.onPostExecute(result);
			dismissProcessDialog();
			// On success the cached profile is loaded by user name. When an uploaded avatar value
			// exists, it is stored in the profile and saved back under the user name. The profile
			// is then saved under its uid as well and set on App.
			if (result != null && result.errno == 0) {
				Toast.makeText(OpenRegister040402Activity.this,
						getString(R.string.activity_open_register_0404_toast_register_successfully), Toast.LENGTH_SHORT).show();
				// 注册成功，保存个人信息
				mProfile = ManageSelfAPI.getInstance().getProfileCache(App.getInstance().getAccountInfo().uname);
				if (uploadedAvatar != null) {
					mProfile.avatar = uploadedAvatar;
					ManageSelfAPI.getInstance().saveProfileCache(App.getInstance().getAccountInfo().uname, mProfile);
				}
				ManageSelfAPI.getInstance().saveProfileCache(String.valueOf(mProfile.uid), mProfile);
				App.getInstance().mProfile = mProfile;

			} else {
				String errorMsg = result != null ? result.error
						: OpenRegister040402Activity.this.getResources().getString(R.string.common_text_unknow);
				Toast.makeText(
						OpenRegister040402Activity.this,
						getResources().getString(R.string.activity_open_register_0404_toast_update_image_failure_try_again,
								errorMsg), Toast.LENGTH_SHORT).show();
			}
			// The success dialog closes the screen whether or not the avatar step worked, because
			// registration itself already succeeded.
			showAlertDialog();
		}
	}

	private class UpdateUserResult extends Result {
		private String error;
	}

	/**
	 * 注册成功后，弹出提示框
	 */
	private void showAlertDialog() {
		// The OK button and a released back key are the two ways to close the dialog. Both return
		// RESULT_OK with the mobile extra as EXTRA_CODE_ACCOUNT, then finish the activity.
		AlertDialog alert = new AlertDialog.Builder(OpenRegister040402Activity.this)
				.setTitle(getResources().getString(R.string.activity_open_register_0404_alert_title_commit_successfully))
				.setMessage(
						getResources().getString(R.string.activity_open_register_0404_alert_content_commit_successfully_tip))
				.setPositiveButton(getResources().getString(R.string.common_text_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intentResult = new Intent();
						intentResult.putExtra("EXTRA_CODE_ACCOUNT", mStr_Extra_Mobile);
						setResult(Activity.RESULT_OK, intentResult);
						// 结束当前Activity
						OpenRegister040402Activity.this.finish();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Acting only on ACTION_UP keeps the back key from finishing twice, once
						// on its down event and once on its up event.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							dialog.cancel();
							Intent intentResult = new Intent();
							intentResult.putExtra("EXTRA_CODE_ACCOUNT", mStr_Extra_Mobile);
							setResult(Activity.RESULT_OK, intentResult);
							// 结束当前Activity
							OpenRegister040402Activity.this.finish();
						}
						return false;
					}
				}).create();
		// A touch outside the dialog does not close it, so the screen can only end through the two
		// handlers above.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
}
