package com.ixrorex.shouxiner.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import com.ixrorex.common.CoderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的解码、缩放、旋转和保存
 */
public class ImageUtil {

	/**
	 * 解码 base64 编码的图片，flags 为 Base64 的标志
	 */
	public static Bitmap decodeString(String base64, int flags) {
		try {
			byte[] data = Base64.decode(base64, flags);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解码图片数据，较长的边缩小到不超过 maxSize 像素
	 */
	public static Bitmap decodeByteArray(byte[] data, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxSize);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return scaleToMaxSize(bitmap, maxSize);
	}

	/**
	 * 顺时针旋转 degree 度
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null || degree % 360 == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 保存为 JPEG；recycle 为 true 时保存后回收 bitmap
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String filePath, int quality, boolean recycle) {
		if (bitmap == null)
			return false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			CoderHelper.close(fos);
			if (recycle && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	/**
	 * 压缩图片 srcPath 保存到 destPath：较长的边不超过 maxSize 像素，JPEG 质量 quality；
	 * rotate 为 true 时按照片的 Exif 方向转正
	 */
	public static void compresImage(String srcPath, String destPath, int quality, int maxSize, boolean rotate) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			throw new IOException("无法解码图片：" + srcPath);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxSize);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null)
			throw new IOException("无法解码图片：" + srcPath);
		bitmap = scaleToMaxSize(bitmap, maxSize);
		if (rotate)
			bitmap = rotateBitmap(bitmap, readPictureDegree(srcPath));
		File destFile = new File(destPath);
		if (destFile.getParentFile() != null && !destFile.getParentFile().exists())
			destFile.getParentFile().mkdirs();
		if (!saveBitmapToFile(bitmap, destPath, quality, true))
			throw new IOException("无法保存图片：" + destPath);
	}

	/**
	 * 照片 Exif 中记录的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private static int calculateInSampleSize(int width, int height, int maxSize) {
		int sample = 1;
		if (maxSize <= 0)
			return sample;
		int longer = Math.max(width, height);
		while (longer / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap scaleToMaxSize(Bitmap bitmap, int maxSize) {
		if (bitmap == null || maxSize <= 0)
			return bitmap;
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= maxSize)
			return bitmap;
		float scale = (float) maxSize / longer;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}
}
