package com.ixrorex.shouxiner.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixrorex.shouxiner.helper.LocalStorageHelper;

import java.io.File;

/**
 * 拍照、从相册选图和裁剪头像。
 * 请求码：拍照 50，相册 60，裁剪 70（结果回到 activity 的 onActivityResult）。
 */
public class PhotoUtil {
	public static final int REQUEST_CODE_CAMERA = 50;
	public static final int REQUEST_CODE_PHOTO = 60;
	public static final int REQUEST_CODE_ZOOM = 70;

	/**
	 * 打开相机拍照，返回照片将保存到的地址
	 */
	public static Uri camera(Activity activity) {
		File file = LocalStorageHelper.createTempFile(".jpg");
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
		return uri;
	}

	/**
	 * 打开相册选一张图片
	 */
	public static void getIconFromPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
	}

	/**
	 * 裁剪成正方形，返回裁剪结果将保存到的地址
	 */
	public static Uri startPhotoZoom(Activity activity, Uri uri) {
		File file = LocalStorageHelper.createTempFile(".jpg");
		Uri output = Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CODE_ZOOM);
		return output;
	}

	/**
	 * 地址对应的本地文件路径：file 地址直接取路径，content 地址从媒体库查询
	 */
	public static String getImageUrlFromActivityResult(Activity activity, Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
			return uri.getPath();
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String path = null;
			Cursor cursor = null;
			try {
				cursor = activity.getContentResolver().query(uri,
						new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1)
						path = cursor.getString(index);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return path;
		}
		return uri.getPath();
	}

	/**
	 * 把裁剪返回的图片(extras 中的 "data")保存为文件；没有图片时返回 null
	 */
	public static File setPicToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras == null)
			return null;
		Bitmap photo = extras.getParcelable("data");
		if (photo == null)
			return null;
		File file = LocalStorageHelper.createTempFile(".jpg");
		if (ImageUtil.saveBitmapToFile(photo, file.getAbsolutePath(), 100, false))
			return file;
		return null;
	}
}
