package com.lanratix.util;

import android.media.ExifInterface;
import android.os.Environment;

import com.lanratix.shouxinparent.App;

import java.io.File;
import java.io.IOException;

/**
 * 应用文件目录（SD 卡可用时在外部存储，否则在应用缓存目录）及新文件的命名
 */
public class FileUtil {
	private static final String DIR_IMAGE = "image";
	private static final String DIR_AUDIO = "audio";
	private static final String DIR_FILE = "file";

	private static File getRoot() {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = App.getInstance().getExternalFilesDir(null);
		}
		if (root == null) {
			root = App.getInstance().getCacheDir();
		}
		return root;
	}

	/**
	 * type 为 null 时返回普通文件目录
	 */
	public static File getDirByType(String type) {
		File dir = new File(getRoot(), type == null ? DIR_FILE : type);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getFileDir() {
		return getDirByType(DIR_FILE);
	}

	public static File getImageDir() {
		return getDirByType(DIR_IMAGE);
	}

	/**
	 * 在 dir 下按时间生成一个带 suffix 后缀的新文件名（文件本身不创建）
	 */
	public static File getFile(String suffix, File dir) {
		return new File(dir, System.currentTimeMillis() + suffix);
	}

	public static File getImageFilePath() {
		return getFile(".jpg", getImageDir());
	}

	public static File getAudioFilePath() {
		return getFile(".amr", getDirByType(DIR_AUDIO));
	}

	/**
	 * 图片的 EXIF 旋转角度（0/90/180/270），读不到时为 0
	 */
	public static int getExifOrientation(String filepath) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(filepath);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
		}
		return degree;
	}
}
