package com.lanratix.shouxinparent.biz.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanratix.shouxinparent.biz.fragment.TakePhotoDialogFragment;
import com.lanratix.shouxinparent.biz.utils.TopicImageUtils;
import com.lanratix.shouxinparent.ui.BaseFragmentActivity;

import java.io.File;

public abstract class TakePhotoActivity extends BaseFragmentActivity implements TakePhotoDialogFragment.PickImageInterface{

	public static final int FIRST_REQUEST_IMAGE = 999;
	public static final String TAG = "TakePhotoActivity";
	
	/**
	 * 记录拍照文件路径
	 */
	protected static String mCurrentPhotoPath;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Results other than RESULT_OK are dropped here without reaching the superclass.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 && mCurrentPhotoPath != null) {
				Log.d(TAG, "onActivityResult LIFE_FROM_CAMERA");
				Log.d(TAG, "file path:" + mCurrentPhotoPath);
				File file = new File(mCurrentPhotoPath);
				if(!TextUtils.isEmpty(mCurrentPhotoPath)){
					if(file == null){
						Log.d(TAG, "file is null");
					}else if(!file.exists()){
						Log.d(TAG, "file not exist");
					}else{
						Log.d(TAG, "file exist");
					}
					Uri uri=Uri.fromFile(file);
					if(uri == null){
						Log.d(TAG, "uri is null");
					}else{
						// The compressed copy's path is delivered instead of the original; an
						// empty return yields an empty array, so the subclass is still called.
						String newFilePath = TopicImageUtils.compressImage(
								mCurrentPhotoPath, 
								70, 
								1280);
						
						if(!TextUtils.isEmpty(newFilePath)){
							onMultiImgPicked(new String[] { "file://" + newFilePath });
						}else{
							onMultiImgPicked(new String[0]);
						}
					}
				}
			} else if (requestCode == 2) {
				// A missing or empty image list leaves onMultiImgPicked uncalled.
				if(imageReturnedIntent != null){
					String[] images = imageReturnedIntent.getStringArrayExtra("com.lanratix.imagelist");
					if(images != null && images.length > 0){
						for (int i = 0; i < images.length; i++) 
							images[i] = "file://" + images[i];
						onMultiImgPicked(images);
						return;
					}
				}
			} else {
				super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
			}
		}
	}
	
	
	/**
	 * 当用户选择了生活照之后， 这个方法将会被调用。
	 * 
	 * @param imgPath
	 */
	protected abstract void onLifeImgPicked(String imgPath);

	/**
	 * 当用户选择了多个图片之后， 这个方法将会被调用。
	 * 
	 * @param imgPaths
	 */
	protected abstract void onMultiImgPicked(String[] imgPaths);
	
	/**
	 * 当用户选择了头像之后， 这个方法将会被调用。
	 * 
	 * @param imgPath
	 */
	protected abstract void onAvatarImgPicked(String imgPath);

	/**
	 * 当用户选择了学生证 之后， 这个方法将会被调用。
	 * 
	 * @param imgPath
	 */
	protected abstract void onIdImgPicked(String imgPath);
	
	
	/**
	 * 摄像头文件获取成功回调
	 * @param imgUrl
	 */
	@Override
	public void onCameraFileOk(String imgUrl) {
		Log.d(TAG, "onCameraFileOk imgUrl:" + imgUrl);
		// The field is static, so the path is shared across all instances until the next capture
		// overwrites it.
		mCurrentPhotoPath = imgUrl;
	}
	
	
}
