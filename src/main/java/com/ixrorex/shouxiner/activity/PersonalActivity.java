/*
 * Shows the logged-in user's profile (avatar, signature, gender, mobile, name, area, grade,
 * school) and lets each field be edited. onCreate restores saved state, fills the views from the
 * current user, then wires the click handlers. An avatar change goes from the permission checks to
 * a camera or gallery choice, through request codes 50 and 60 to a crop, then code 70 uploads the
 * cropped file, setAvatarAsync records it and scuess refreshes the UI, the database and listeners.
 * The other fields open editor screens whose results come back through onActivityResult and are
 * copied into loginUser and the views.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.common.view.toast.Crouton;
import com.ixrorex.common.view.toast.Style;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AttService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.UserInfoView;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalActivity extends ActivityBase {

	/**
	 * Action of the local broadcast sent by scuess once a new avatar is accepted; RESULT_URL is
	 * the extra key that carries the avatar URL.
	 */
	public static final String RECEIVER_MODIFYHEAD_ACTION = "com.ixrorex.shouxiner.activity.PersonalActivity.modify_head_action";
	public static final String RESULT_URL = "resulturl";
	private static final String SAVE_STATE_URI = "uri";
	private static final String SAVE_STATE_GROUP = "group";
	/**
	 * Request code for the storage permission; a grant under it goes on to check the camera
	 * permission, while a grant under code 2 opens the photo dialog directly.
	 */
	private static final int PERMISSION_REQUEST_1 = 1;
	private static final int PERMISSION_REQUEST_2 = 2;

	/**
	 * Set when the camera is launched and read under request code 50 to start the crop; it is
	 * saved in onSaveInstanceState so a result that arrives after the activity is recreated can
	 * still find the photo.
	 */
	private Uri tempuri;// 原图uri
	/**
	 * Set by startPhotoZoom under codes 50 and 60; code 70 uploads only when this is non-null.
	 */
	private Uri zoomuri;// 显示头像uri

	private TitleView mMTitleBar;
	private UserInfoView mInfoView;
	private LinearLayoutListItemView mSignatureView;// 签名
	private LinearLayoutListItemView mSexView;// 性别
	private LinearLayoutListItemView mMobileView;// 电话
	private LinearLayoutListItemView mNameView;//姓名
	private LinearLayoutListItemView mAreaView;//地区
	private LinearLayoutListItemView mGradeView;//年级
	private LinearLayoutListItemView mSchoolView;//学校
	private LinearLayoutListItemView mPasswordView;//修改密码
	private LoginUser loginUser;
	private String mNewIconUrl = "";
	/**
	 * Gender picked in the dialog; it is copied into loginUser only after the server call
	 * succeeds.
	 */
	int mGender = 0;

	public static final int SEX_WOMAN = 0;// 女
	public static final int SEX_MAN = 1;// 男
	/**
	 * Only restored from saved state; used for grade and school when RuntimeConfig has no selected
	 * group.
	 */
	private Group mGroup =null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalsettings);
		// The bundle is null on a first launch, so both fields keep their defaults.
		if (savedInstanceState != null) {
			tempuri = (Uri) savedInstanceState.getParcelable(SAVE_STATE_URI);
			mGroup = (Group) savedInstanceState.getSerializable(SAVE_STATE_GROUP);
		}

		// bindViews must run first because setTitle and setListenter use the fields it assigns.
		bindViews();
		setTitle();
		setListenter();
	}

	private void setTitle() {
		mMTitleBar.setTitle(R.string.fragment_my_personal_title);
		mMTitleBar.setLeftButtonAsFinish(this);
	}


	/**
	 * 获取控件
	 */
	private void bindViews() {
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mInfoView = (UserInfoView) findViewById(R.id.mUIV_UserInfo);
		mSignatureView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Signature);
		mSexView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Sex);
		mMobileView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Mobile);
		mNameView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Name);
		mAreaView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Area);
		mGradeView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Grade);
		mSchoolView = (LinearLayoutListItemView) findViewById(R.id.mLIV_School);
		mPasswordView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Password);
		loginUser = AppService.getInstance().getCurrentUser();
		// Without a logged-in user the screen closes and every field after this point stays
		// unfilled.
		if (loginUser == null) {
			finish();
			return;
		}
		ImageManager.displayImage(loginUser.icon, mInfoView.getHeadImageView(), R.drawable.default_avatar,
				R.drawable.default_avatar);
		if (loginUser.signature != null && !loginUser.signature.isEmpty()) {
			mSignatureView.setRightText(loginUser.signature);
		} else {
			mSignatureView.setRightText(getString(R.string.activity_personal_info_say_something));
		}

		if (TextUtils.isEmpty(mSignatureView.getRightText().toString())) {
			mSignatureView.setRightText(getString(R.string.activity_personal_info_say_something));
		}
		String mobile = loginUser.mobile;
		// Masks the middle digits: for "13812345678" (length 11) this gives "138" + "****" +
		// "5678" = "138****5678". It keeps the first length-8 characters and the last 4, and runs
		// only when isMobile accepts the number.
		if (!TextUtils.isEmpty(mobile) && TextUtil.isMobile(mobile)) {
			mobile = mobile.substring(0, mobile.length() - 8) + "****" + mobile.substring(mobile.length() - 4, mobile.length());
		}
		mMobileView.setRightText(mobile == null ? "" : mobile);
		mNameView.setRightText(loginUser.userName == null ? "" : loginUser.userName);
		mAreaView.setRightText(loginUser.cityName == null ? "" : loginUser.cityName);

		// The group selected at runtime wins over the group restored from saved state; if both are
		// null, grade and school stay blank.
		if (RuntimeConfig.getInstance().getLastSelectedGroup() != null) {
			String gradeName = RuntimeConfig.getInstance().getLastSelectedGroup().gradeName;
			String school = RuntimeConfig.getInstance().getLastSelectedGroup().school;
			mGradeView.setRightText(gradeName == null ? "" : gradeName);
			mSchoolView.setRightText(school == null ? "" : school);
		}else if (mGroup != null){
			String gradeName = mGroup.gradeName;
			String school = mGroup.school;
			mGradeView.setRightText(gradeName == null ? "" : gradeName);
			mSchoolView.setRightText(school == null ? "" : school);
		}
		// 0 and 1 map to woman and man; any other stored value is shown as unknown.
		if (loginUser.gender == SEX_WOMAN) {
			mSexView.setRightText(getResourceString(R.string.personal_sex_woman));
		} else if (loginUser.gender == SEX_MAN) {
			mSexView.setRightText(getResourceString(R.string.personal_sex_man));
		} else {
			mSexView.setRightText(getResourceString(R.string.personal_sex_unknown));
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// A denial, or a cancelled request with empty results, does nothing, so the user has to
		// tap the avatar again.
		if (grantResults.length == 0 || PackageManager.PERMISSION_GRANTED != grantResults[0]) {// 没有获取到权限
			return;
		}

		switch (requestCode) {
			// Storage was just granted; the camera is asked for next under code 2, so its grant
			// goes straight to selectPhoto.
			case PERMISSION_REQUEST_1:
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_2);

				} else {
					selectPhoto();
				}
				break;
			case PERMISSION_REQUEST_2:
				selectPhoto();
				break;
			default:
				break;
		}
	}

	/**
	 * 设置点击监听
	 */
	private void setListenter() {
		mInfoView.setOnItemClickListener(new UserInfoView.OnItemClickListener() {
			@Override
			public void onItemClick() {
				// Storage is checked before camera, and the photo dialog opens only when both are
				// already granted.
				if (ContextCompat.checkSelfPermission(PersonalActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(PersonalActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							PERMISSION_REQUEST_1);

				} else if (ContextCompat.checkSelfPermission(PersonalActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(PersonalActivity.this,
							new String[]{Manifest.permission.CAMERA},
							PERMISSION_REQUEST_2);

				} else {
					selectPhoto();
				}
			}
		});
		mMobileView.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object data) {
				buildPhone();
			}
		});

		mSexView.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object data) {
				selectSex();
			}
		});
		mSignatureView.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object data) {
				setSignature();
			}
		});
		mNameView.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object data) {
				setName();
			}
		});
		mPasswordView.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object data) {
				setPassword();
			}
		});
	}

	/**
	 * 修改签名
	 */
	private void setSignature() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("Signature", loginUser.signature);
		// Code 100 and the key "Signature" match the signature branch of onActivityResult.
		IntentUtil.newIntent(this, EditSignatureActivity.class, params, 100, true);
	}

	/**
	 * 绑定手机号、更换手机号
	 */
	private void buildPhone() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("phone", loginUser.mobile);
		// Code 90 returns the new number under the extra "phone".
		IntentUtil.newIntent(this, BindMobileActivity.class, params, 90, true);
	}


	/**
	 * 修改姓名
	 */
	private void setName() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("Name", loginUser.userName);
		// Code 110 returns the new name under the extra "Name".
		IntentUtil.newIntent(this, EditNameActivity.class, params, 110, true);
	}

	/**
	 * 修改密码Activity
	 */
	private void setPassword() {
		// Code 120 returns the new password under the extra "Password".
		IntentUtil.newIntentForResult(this, EditPasswordActivity.class,120);
	}

	/**
	 * 选择性别
	 */
	private void selectSex() {
		List<String> mSelectList = new ArrayList<>();
		// Man is added before woman, so position 0 maps to SEX_MAN and position 1 to SEX_WOMAN.
		mSelectList.add(Resource.getResourceString(R.string.personal_sex_man));
		mSelectList.add(Resource.getResourceString(R.string.personal_sex_woman));
		showDialog(new SelectDialog.SelectDialogListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Any other position leaves mGender at its previous value, and that value is still
				// sent to the server.
				switch (position) {
					case 0:
						mGender = SEX_MAN;
						break;
					case 1:
						mGender = SEX_WOMAN;
						break;

					default:
						break;
				}
				AppService.getInstance().setGenderAsync(mGender, new AsyncCallbackWrapper<ApiResult>() {
					@Override
					public void onComplete(ApiResult result) {
						// Local state and the label change only on resultCode 0; on any other code
						// nothing is shown.
						if (result.resultCode == 0) {
							Crouton.makeText(PersonalActivity.this, R.string.modification_toast, Style.ALERT).show();
							loginUser.gender = mGender;
							if (mGender == SEX_MAN) {
								mSexView.setRightText(getResourceString(R.string.personal_sex_man));
							} else {
								mSexView.setRightText(getResourceString(R.string.personal_sex_woman));
							}
						}

					}
				});
			}
		}, mSelectList);
	}

	/**
	 * 选择照片或相册
	 */
	private void selectPhoto() {
		List<String> mSelectList = new ArrayList<>();
		mSelectList.add(com.ixrorex.common.Resource.getResourceString(R.string.take_photos));
		mSelectList.add(com.ixrorex.common.Resource.getResourceString(R.string.choose_photos));
		showDialog(new SelectDialog.SelectDialogListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				switch (position) {
					case 0:
						// The URI returned by the camera call is kept for the crop step under
						// request code 50.
						tempuri = PhotoUtil.camera(PersonalActivity.this);
						break;
					case 1:
						Log.e("de---选择相册,更改头像");
						PhotoUtil.getIconFromPhoto(PersonalActivity.this);
						break;
					default:
						break;
				}

			}
		}, mSelectList);
	}


	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> mSelectList) {
		SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, mSelectList);
		// The dialog is always built and returned, but it is shown only while canUpdateUI allows
		// it.
		if (canUpdateUI()) {
			dialog.show();
		}
		return dialog;
	}
	/**
	 * 获得文件名称
	 */
	public static String getFileName(String pathandname) {
		// Takes everything after the last '/': "a/b/c.png" gives "c.png". A path without a slash
		// gives index -1, so the whole string is returned.
		int start = pathandname.lastIndexOf("/");
		return pathandname.substring(start + 1);
	}

	/**
	 * 更新服务器中的用户资料数据
	 */
	private void updateUserInfo(String fileName, final String avatarUrl) {

		// The full URL is kept for scuess, while only the file name is sent to the server.
		final String avatarStr = avatarUrl;
		/**
		 * 调用发送 资料 接口更新资料
		 */
		AppService.getInstance().setAvatarAsync(fileName, new IAsyncCallback<ApiResult>() {

			@Override
			public void onError(ErrorInfo error) {

				Toast.makeText(PersonalActivity.this, "更新用户资料失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(ApiResult result) {

				// A null result or a non-zero code shows the server's message, or a generic
				// failure text when there is no result.
				if (result == null || result.resultCode != 0) {
					Toast.makeText(PersonalActivity.this, result == null ? "更新用户资料失败" : result.resultMsg, Toast.LENGTH_SHORT).show();
				} else {
					scuess(avatarStr);
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 50 is the camera result and crops tempuri unless it was cancelled. Code 60 is the
		// gallery pick and crops only when a data URI is present. Code 70 is the crop result and
		// uploads the cropped image.
		switch (requestCode) {
			case 50:
				Log.e("de---1");
				if (resultCode == RESULT_CANCELED) {
					return;
				}
				zoomuri = PhotoUtil.startPhotoZoom(this, tempuri);
				break;
			case 60:
				Log.e("de---2");
				if (data != null && data.getData() != null) {
					zoomuri = PhotoUtil.startPhotoZoom(this, data.getData());
				}
				break;
			case 70:
				Log.e("de---3");
				if (zoomuri != null && resultCode == RESULT_OK) {
					String imageUrlFromActivityResult = PhotoUtil.getImageUrlFromActivityResult(this, zoomuri);
					final File file = new File(imageUrlFromActivityResult);

					AttService.getInstance().uploadAttachAsync(file, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {

						@Override
						public void onComplete(ApiDataResult<UploadAttachResult> result) {

							// On success the file name is cut from the returned URL and sent
							// together with the full URL; a success code with no data shows the
							// server message.
							if (result != null && result.resultCode == 0) {
								if (result.data != null) {

									String fileName = getFileName(result.data.url);

									Log.e("aa---%s\naa---%s\naa---%s", new Object[]{result.data.rawInfo, result.data.url, result.data});

									updateUserInfo(fileName, result.data.url);
								} else {
									Toast.makeText(PersonalActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();

								}
							} else {
								Log.e("de---修改失败 : Line 406, %s",new Object[]{result});
								Toast.makeText(PersonalActivity.this, result == null ? "更新用户资料失败" : result.resultMsg, Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onError(ErrorInfo error) {
							Toast.makeText(PersonalActivity.this, "更新用户资料失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
			case 90:// 绑定手机号、更换手机号
				// A null Intent, such as when the editor is left without saving, leaves the view
				// and loginUser unchanged; an empty phone shows an alert instead.
				if (data != null) {
					String phone = data.getStringExtra("phone");
					if (!TextUtils.isEmpty(phone)) {
						mMobileView.setRightText(phone);
						loginUser.mobile = phone;
					} else {
						Crouton.makeText(this, R.string.bind_moblie_toast4, Style.ALERT).show();
					}
				}
				break;
			case 100:// 修改签名
				if (data != null) {
					String signature = data.getStringExtra("Signature");
					// Unlike the phone check, an empty signature is accepted here; only a missing
					// extra shows the alert.
					if (signature != null) {
						mSignatureView.setRightText(signature);
						loginUser.signature = signature;
					} else {
						Crouton.makeText(this, R.string.bind_moblie_toast4, Style.ALERT).show();
					}
				}
				break;
			case 110:// 修改姓名
				if (data != null) {
					String name = data.getStringExtra("Name");
					if (name != null) {
						mNameView.setRightText(name);
						loginUser.userName = name;
						// The new name is also written to the local user database; a null callback
						// means the result is not observed.
						UserDbService.getCurrentUserInstance().updateUserNameAsync(loginUser.uid, loginUser.userName, null);
					} else {
						Crouton.makeText(this, R.string.bind_moblie_toast4, Style.ALERT).show();
					}
				}
				break;
			case 120:// 修改密码
				if (data != null) {
					String password = data.getStringExtra("Password");
					if (password != null) {
						loginUser.password = password;
						// Saving the new password as the last-login password keeps the stored
						// credentials in step with the change.
						AppConfig.getInstance().setLastLoginUserPwd(password);
						AppConfig.getInstance().save();
						Crouton.makeText(this, R.string.edit_pwd_success, Style.ALERT).show();
					} else {
						Crouton.makeText(this, R.string.bind_moblie_toast4, Style.ALERT).show();
					}
				}
				break;

			default:
				break;
		}



	}

	/**
	 * Runs only after both the upload and setAvatarAsync succeed. It updates the field and
	 * loginUser.icon, shows the image through getMmlogoUrl and writes the icon to the database
	 * when an instance exists. Finally it broadcasts the raw URL under RECEIVER_MODIFYHEAD_ACTION.
	 */
	private void scuess(String avatarUrl) {
		Log.e("de---修改成功 : scuess");
		mNewIconUrl = avatarUrl;
		loginUser.icon = mNewIconUrl;
		ImageManager.displayImage(AttachHelper.getMmlogoUrl(avatarUrl), mInfoView.getHeadImageView(), R.drawable.default_avatar,
				R.drawable.default_avatar);
		Toast.makeText(this, getString(R.string.modification_toast), Toast.LENGTH_SHORT).show();
		if (UserDbService.getCurrentUserInstance() != null) {
			UserDbService.getCurrentUserInstance().updateUserIconAsync(loginUser.uid, loginUser.icon, null);
		}

		Intent intent = new Intent();
		intent.setAction(RECEIVER_MODIFYHEAD_ACTION);
		intent.putExtra(RESULT_URL,avatarUrl);
		BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			outState.putParcelable(SAVE_STATE_URI, tempuri);
			// The group saved here is the one from RuntimeConfig, not mGroup; onCreate restores it
			// into mGroup as the fallback for grade and school.
			outState.putSerializable(SAVE_STATE_GROUP, RuntimeConfig.getInstance().getLastSelectedGroup());
		}
	}
}
