/*
 * Loads an image file scaled down so its longer side comes near a target size. It can return that
 * bitmap for preview, or rotate it by its EXIF orientation and write it as a JPEG to a file from
 * FileUtil. Both methods first decode only the bounds, derive a sample size from the longer side,
 * and then decode the pixels.
 */
package com.lanratix.shouxinparent.biz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.lanratix.util.AlravanBitmapFactory;
import com.lanratix.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TopicImageUtils
{
	

	/***
	 * 返回调整后的图片
	 * 
	 * @param inString
	 * @param nJpegCompressQuality
	 * @param nMaxHeight
	 * @return
	 */
	public static Bitmap getPreviewImage(String inString,
			int nJpegCompressQuality, int nMaxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		AlravanBitmapFactory.decodeFile(inString, opts);
		Log.e("getPreviewImage", "压缩前图片参数为" + opts.outHeight + "*" + opts.outWidth);
		// The longer side over nMaxHeight, rounded: 4000x3000 with 1000 gives 4; a 400px side with
		// 1000 gives round(0.4)=0, which the clamp below raises to 1.
		int nomalizeSample = Math.round((float)
				(opts.outHeight >= opts.outWidth ? opts.outHeight
						: opts.outWidth) / nMaxHeight);
		if (nomalizeSample < 1)
			nomalizeSample = 1;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = nomalizeSample;
		final Bitmap jbt = AlravanBitmapFactory.decodeFile(inString, opts);
		// After the real decode, outHeight and outWidth hold the sampled size, so this line logs
		// the reduced dimensions.
		Log.e("getPreviewImage", "压缩后图片参数为" + opts.outHeight + "*" + opts.outWidth);
		return jbt;
	}
	
	/***
	 * 压缩图片，并存到sd卡
	 * 
	 * @param inString
	 * @param nJpegCompressQuality
	 * @param nMaxHeight
	 * @return 压缩后的文件路径
	 */
	public static String compressImage(String inString,
			int nJpegCompressQuality, int nMaxHeight) {
		if (TextUtils.isEmpty(inString))
			return null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		AlravanBitmapFactory.decodeFile(inString, opts);

		int nomalizeSample = Math.round((float)
				(opts.outHeight >= opts.outWidth ? opts.outHeight : opts.outWidth) / nMaxHeight);
		if (nomalizeSample < 1) {
			nomalizeSample = 1;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = nomalizeSample;
		Bitmap b = AlravanBitmapFactory.decodeFile(inString, opts);

		// A null bitmap means the file could not be decoded, so nothing is written.
		if (b == null) {
			return null;
		}

		File outFile = FileUtil.getImageFilePath();
		// Null is returned unless FileUtil supplies a file that already exists.
		if (outFile == null || !outFile.exists()) {
			return null;
		}

		try {
			int nExifDegree = FileUtil.getExifOrientation(inString);

			Matrix vMatrix = new Matrix();
			// Rotating the pixels by the EXIF angle builds the orientation into the saved JPEG; at
			// 0 degrees the matrix leaves the image unchanged.
			vMatrix.postRotate(nExifDegree);

			Bitmap bmpCompress = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					b.getHeight(), vMatrix, true);

			long timeStart = System.currentTimeMillis();

			BufferedOutputStream os = new BufferedOutputStream(
					new FileOutputStream(outFile));

			try {
				bmpCompress.compress(Bitmap.CompressFormat.JPEG, nJpegCompressQuality, os);
				os.flush();
			} finally {
				// Closing in finally releases the file even when compress throws.
				os.close();
			}
			
			long timeEnd = System.currentTimeMillis();
			Log.e("图片存储时间", "时间为" + (timeEnd - timeStart));
			
			bmpCompress.recycle();
		} catch (IOException e) {
			// On a write failure the output file is deleted and no path is returned.
			outFile.delete();
			return null;
		} finally {
			// The sampled source bitmap is recycled on every way out of the try, including the
			// IOException return.
			b.recycle();
		}

		return outFile.getAbsolutePath();
	}	

}
