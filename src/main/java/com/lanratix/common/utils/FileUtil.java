package com.lanratix.common.utils;

import java.io.File;

/**
 * 图片文件路径与 EXIF 旋转角度，与 com.lanratix.util.FileUtil 相同
 */
public class FileUtil {

	public static File getImageFilePath() {
		return com.lanratix.util.FileUtil.getImageFilePath();
	}

	public static int getExifOrientation(String filepath) {
		return com.lanratix.util.FileUtil.getExifOrientation(filepath);
	}
}
