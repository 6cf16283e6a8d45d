package com.ixrorex.common.io;

import android.os.StatFs;

import com.ixrorex.common.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileHelper {
	/** 没有外部存储 */
	public static final int EXTERNAL_STORAGE_NONE = 0;
	/** 外部存储只读 */
	public static final int EXTERNAL_STORAGE_READ_ONLY = 1;
	/** 外部存储可读写 */
	public static final int EXTERNAL_STORAGE_WRITEABLE = 2;

	/**
	 * 外部存储的状态：0 没有，1 只读，2 可读写
	 */
	public static int hasExternalStorage() {
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state))
			return EXTERNAL_STORAGE_WRITEABLE;
		if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			return EXTERNAL_STORAGE_READ_ONLY;
		return EXTERNAL_STORAGE_NONE;
	}

	/**
	 * 外部存储的可用空间（字节），没有外部存储时为0
	 */
	public static long getAvailableExternalStorageSize() {
		if (hasExternalStorage() == EXTERNAL_STORAGE_NONE)
			return 0;
		File path = android.os.Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 缓存目录：有外部存储时用外部缓存目录，否则用内部缓存目录
	 */
	public static File getCacheDir() {
		File dir = null;
		if (hasExternalStorage() == EXTERNAL_STORAGE_WRITEABLE)
			dir = Environment.getAppContext().getExternalCacheDir();
		if (dir == null)
			dir = Environment.getAppContext().getCacheDir();
		return dir;
	}

	/**
	 * 在缓存目录下生成一个新的图片文件路径（文件本身不创建）
	 */
	public static File getImageFilePath() {
		File dir = new File(getCacheDir(), "images");
		if (!dir.exists())
			dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return new File(dir, "IMG_" + name + ".jpg");
	}
}
