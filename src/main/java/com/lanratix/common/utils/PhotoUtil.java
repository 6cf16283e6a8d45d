package com.lanratix.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lanratix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像：拍照（请求码 50）、从相册选（60）、裁剪（70）并保存裁剪结果
 */
public class PhotoUtil {
	public static final int REQUEST_CAMERA = 50;
	public static final int REQUEST_PICK = 60;
	public static final int REQUEST_ZOOM = 70;

	/**
	 * 打开相机，照片写到返回的 Uri
	 */
	public static Uri camera(Activity activity) {
		Uri uri = Uri.fromFile(FileUtil.getImageFilePath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		return uri;
	}

	public static void getIconFromPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	/**
	 * 裁剪成 300x300 的正方形，结果以 "data" 位图返回
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_ZOOM);
	}

	/**
	 * 把裁剪结果存成 jpg 文件，没有结果或写入失败时返回 null
	 */
	public static File setPicToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras == null) {
			return null;
		}
		Bitmap photo = extras.getParcelable("data");
		if (photo == null) {
			return null;
		}
		File file = FileUtil.getImageFilePath();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file;
	}
}
