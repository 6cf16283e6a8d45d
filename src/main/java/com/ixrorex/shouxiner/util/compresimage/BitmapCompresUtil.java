package com.ixrorex.shouxiner.util.compresimage;

import android.app.Activity;

import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 上传前压缩图片：较长的边不超过 1280 像素，JPEG 质量 80，按 Exif 方向转正。
 */
public class BitmapCompresUtil {
	private static final int MAX_SIZE = 1280;
	private static final int QUALITY = 80;

	private Activity mActivity;

	public BitmapCompresUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 压缩到一个新的临时文件，返回它的路径
	 */
	public String reSizeBitmap2File(String path, Activity activity) throws IOException, LowMemoryException {
		if (path == null || !new File(path).exists())
			throw new FileNotFoundException(path);
		File file = LocalStorageHelper.createTempFile(".jpg");
		try {
			ImageUtil.compresImage(path, file.getAbsolutePath(), QUALITY, MAX_SIZE, true);
		} catch (OutOfMemoryError e) {
			throw new LowMemoryException("内存不足，无法压缩图片：" + path, e);
		}
		return file.getAbsolutePath();
	}
}
