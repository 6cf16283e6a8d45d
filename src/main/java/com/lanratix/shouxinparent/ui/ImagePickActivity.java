package com.lanratix.shouxinparent.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanratix.shouxinparent.ui.fragment.AddImageDialogFragment;
import com.lanratix.util.ImageUtil;

/**
 * 选图的基类：AddImageDialogFragment 从相机或相册取图后，按请求码把本地路径（"file://" 开头）交给
 * 对应的 onAvatarImgPicked / onLifeImgPicked / onIdImgPicked
 */
public abstract class ImagePickActivity extends BaseFragmentActivity implements AddImageDialogFragment.PickImageInterface {
	private static final String TAG = "ImagePickActivity";

	/**
	 * 记录拍照文件路径
	 */
	protected String mCameraImagePath;

	@Override
	public void onCameraFileOk(String imageUrl) {
		mCameraImagePath = imageUrl;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		String path = null;
		switch (requestCode) {
		case AddImageDialogFragment.AVATAR_FROM_CAMERA:
		case AddImageDialogFragment.LIFE_FROM_CAMERA:
		case AddImageDialogFragment.ID_FROM_CAMERA:
			path = mCameraImagePath;
			break;
		case AddImageDialogFragment.AVATAR_FROM_GALLERY:
		case AddImageDialogFragment.LIFE_FROM_GALLERY:
		case AddImageDialogFragment.ID_FROM_GALLERY:
			path = data == null ? null : ImageUtil.getImageUrlFromActivityResult(this, data);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (TextUtils.isEmpty(path)) {
			Log.w(TAG, "no image for request " + requestCode);
			return;
		}
		String fileUrl = "file://" + path;
		switch (requestCode) {
		case AddImageDialogFragment.AVATAR_FROM_CAMERA:
		case AddImageDialogFragment.AVATAR_FROM_GALLERY:
			onAvatarImgPicked(fileUrl);
			break;
		case AddImageDialogFragment.LIFE_FROM_CAMERA:
		case AddImageDialogFragment.LIFE_FROM_GALLERY:
			onLifeImgPicked(fileUrl);
			break;
		default:
			onIdImgPicked(fileUrl);
			break;
		}
	}

	/**
	 * 当用户选择了头像之后， 这个方法将会被调用。
	 */
	protected abstract void onAvatarImgPicked(String filePath);

	/**
	 * 当用户选择了生活照之后， 这个方法将会被调用。
	 */
	protected abstract void onLifeImgPicked(String filePath);

	/**
	 * 当用户选择了证件照之后， 这个方法将会被调用。
	 */
	protected abstract void onIdImgPicked(String filePath);
}
