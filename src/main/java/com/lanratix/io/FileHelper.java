package com.lanratix.io;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileHelper {

	/**
	 * 外部存储的可用字节数，不可用时为 0
	 */
	public static long getAvailableExternalStorageSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * 在 dir（为 null 时用外部存储的 DCIM 目录）下生成一个随机文件名，默认后缀 .jpg
	 */
	public static File getRandomFileName(File dir) {
		return getRandomFileName(dir, ".jpg");
	}

	public static File getRandomFileName(File dir, String suffix) {
		if (dir == null) {
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + suffix);
	}
}
