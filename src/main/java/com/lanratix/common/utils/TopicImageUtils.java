/*
 * Loads an image file subsampled so that its longer side is near maxNumOfPixels. getPreviewImage
 * returns that bitmap as it is. compressImage can also turn it by 90 degrees, then applies the
 * EXIF orientation and writes a JPEG at the given quality to the file from
 * FileUtil.getImageFilePath, returning that file's path or null on any failure.
 */
package com.lanratix.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**压缩图片工具类
 */

public class TopicImageUtils {

	/**
	 * @description 压缩原始图片到预览图
	 * @param path原始图片路径
	 * @param maxNumOfPixels图片最大高度/宽度
	 */
	public static Bitmap getPreviewImage(String path, int quality,
			int maxNumOfPixels) {
		Bitmap oldBitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		int ratio;

		// The bounds-only pass goes through AlravanBitmapFactory, which also sets inPurgeable on
		// opts, so only outWidth and outHeight are read here.
		oldBitmap = AlravanBitmapFactory.decodeFile(path, opts);

		// The ratio is the longer side divided by the limit and rounded: 3000x2000 with a limit of
		// 1024 gives 2.93, which rounds to 3, while 1400 gives 1.37, which rounds to 1 and keeps
		// the full size.
		if (opts.outHeight >= opts.outWidth) {
			// 高大于宽
			ratio = Math.round((float) opts.outHeight / (float) maxNumOfPixels);
		} else {
			// 宽大于高
			ratio = Math.round((float) opts.outWidth / (float) maxNumOfPixels);
		}

		// Math.round gives 0 when the longer side is under half the limit, so the ratio is raised
		// to 1; both branches then decode the same way.
		if (ratio < 1) {
			ratio = 1;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = ratio;
			oldBitmap = AlravanBitmapFactory.decodeFile(path, opts);
		} else {
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = ratio;
			oldBitmap = AlravanBitmapFactory.decodeFile(path, opts);
		}

		return oldBitmap;
	}

	/**
	 * @description 压缩原始图片
	 * @param path原始图片路径
	 * @param maxNumOfPixels图片最大高度/宽度
	 */
	public static String compressImage(String path, int quality,
			int maxNumOfPixels, Boolean b) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap oldBitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		int ratio;

		oldBitmap = AlravanBitmapFactory.decodeFile(path, opts);

		if (opts.outHeight >= opts.outWidth) {
			// 高大于宽
			ratio = Math.round((float) opts.outHeight / (float) maxNumOfPixels);
		} else {
			// 宽大于高
			ratio = Math.round((float) opts.outWidth / (float) maxNumOfPixels);
		}

		if (ratio < 1) {
			ratio = 1;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = ratio;
			oldBitmap = AlravanBitmapFactory.decodeFile(path, opts);
		} else {
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = ratio;
			oldBitmap = AlravanBitmapFactory.decodeFile(path, opts);
		}

		if (oldBitmap == null) {
			return null;
		}

		Bitmap mBitmap = oldBitmap;

		// When b is false, the bitmap is turned 90 degrees about its centre, with filtering.
		if (!b) {
			Matrix matrix = new Matrix();
			matrix.setRotate(90, (float) oldBitmap.getWidth() / 2,
					(float) oldBitmap.getHeight() / 2);
			mBitmap = Bitmap.createBitmap(oldBitmap, 0, 0,
					oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);
		}
		if (mBitmap == null) {
			return null;
		}

		File file = FileUtil.getImageFilePath();
		// The target file must already exist, or no JPEG is written and null is returned.
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			// 调整图片显示方向
			int nExifDegree = FileUtil.getExifOrientation(path);
			Matrix vMatrix = new Matrix();
			vMatrix.postRotate(nExifDegree);
			Bitmap finalBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
					mBitmap.getWidth(), mBitmap.getHeight(), vMatrix, true);
			BufferedOutputStream fOut = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (IOException e) {
			// If writing fails, the partial file is deleted so that no broken JPEG is left behind.
			file.delete();
			return null;
		} finally {
			// mBitmap is recycled whether or not the write succeeds, and the JPEG has already been
			// encoded from finalBitmap by then.
			mBitmap.recycle();
		}
		return file.getAbsolutePath();

	}

}
