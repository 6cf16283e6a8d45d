/*
 * Decodes, downsamples, rotates and re-encodes local images, and resolves the file path of a
 * picked image from an activity result. getLocalBitmap and compressImage both decode bounds only
 * first to choose an inSampleSize, then decode for real, then apply the EXIF rotation through a
 * Matrix. The three public compress methods differ only in maximum edge, JPEG quality and whether
 * the source file is deleted after success. proportionalScaling recycles the bitmap it is given
 * whenever it scales, so callers must keep only the returned bitmap.
 */
package com.lanratix.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ixrorex.common.CoderHelper;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.ui.bean.ConvertResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Target edge sizes in pixels, passed to compressImage as maxHeight; compressImage compares
     * them against whichever of width or height is larger.
     */
    private static final int maxAvatarHeight = 640;
    private static final int maxIDPicHeight = 320;
    private static final int maxIMPicHeight = 960;

    /**
     * JPEG quality values (0-100) for Bitmap.compress; IM pictures use the lower one to keep
     * uploads small.
     */
    private static final int default_jpegQuality = 80;
    private static final int im_jpegQuality = 50;

    public final static class ExtraKey {
        public final static String IMAGE_VIEW_URL = "image_view_url";
    }

    /**
     * Decodes so the height lands near 200 px, then rotates the image upright by its EXIF tag;
     * returns null if the file cannot be decoded.
     */
    public static Bitmap getLocalBitmap(String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        AlravanBitmapFactory.decodeFile(filepath, options);
        options.inJustDecodeBounds = false;
        // For example, an outHeight of 1000 gives be = 5, and a height of 150 gives 0, which is
        // raised to 1. The decoder may round the sample size down to a power of two.
        int be = (int) (options.outHeight / (float) 200);
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;

        Bitmap bitmap = AlravanBitmapFactory.decodeFile(filepath, options);
        int nExifDegree = getExifOrientation(filepath);
        Matrix vMatrix = new Matrix();
        vMatrix.postRotate(nExifDegree);
        Bitmap finalBitmap = null;
        if (bitmap != null) {
            // With an EXIF degree of 0 the matrix is identity, so this only copies the bitmap.
            finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  bitmap.getHeight(), vMatrix, true);
        }
        bitmap = finalBitmap != null ? finalBitmap : bitmap;
        return bitmap;
    }

    /**
     * 等比例缩放图片，maxH 或 maxW 不大于 0 时不按该项缩放
     */
    public static synchronized Bitmap proportionalScaling( Bitmap bitmap
            , int maxH, int maxW ) {

        // A null or recycled input yields null rather than an exception.
        if( bitmap == null || bitmap.isRecycled() ) {
            bitmap = null;
        } else {
            final int oldH = bitmap.getHeight();
            final int oldW = bitmap.getWidth();

            // An image smaller than both limits is returned untouched. A limit of 0 or less never
            // satisfies this test, so such a call falls through to the passes below, which each
            // skip a non-positive limit.
            if( oldH < maxH && oldW < maxW ) {

            } else {
                int newH;
                int newW;
                Bitmap newBit = null;

                // 用宽去计算最终高，防止宽太长，高缩放后太短
                if( maxW > 0 && oldW > maxW && !bitmap.isRecycled() ) {
                    newW = maxW;
                    // For example, with width 2000, height 1000 and maxW 800: wr = 2.5, newH =
                    // 400, result 800x400. The source is then recycled, so the height pass below
                    // is skipped.
                    double wr = oldW * 1.0 / maxW;
                    newH = (int) Math.floor( oldH / wr );
                    newBit = Bitmap.createScaledBitmap( bitmap, newW, newH, false );

                    if( !bitmap.isRecycled() ) {
                        bitmap.recycle();
                    }

                }

                // 用高去计算最终宽，防止高太宽，宽太短
                if( maxH > 0 && oldH > maxH && !bitmap.isRecycled() ) {
                    newH = maxH;
                    double hr = oldH * 1.0 / maxH;
                    newW = ( int ) Math.floor( oldW / hr );
                    newBit = Bitmap.createScaledBitmap( bitmap, newW, newH, false );

                    if( !bitmap.isRecycled() ) {
                        bitmap.recycle();
                    }
                }

                if( newBit != null ) {
                    // 回收原图
                    if( bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    bitmap = newBit;
                }
            }
        }// end if 参数检测

        return bitmap;
    }

    /**
     * Maps only the 90, 180 and 270 rotation tags. A missing tag, any other tag value, or an
     * unreadable file yields 0.
     */
    private static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    -1);
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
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
            }
        }
        return degree;
    }

    public static String getImageUrlFromActivityResult(Activity context, Intent data) {
        String result = null;
        String imgPath = null;
        Uri photoUri = data.getData();
        String[] proj = {MediaStore.Images.Media.DATA};
        @SuppressWarnings("deprecation")
        Cursor actualimagecursor = context.managedQuery(photoUri, proj, null, null, null);

        if (null == actualimagecursor || 0 == actualimagecursor.getCount()) {
            boolean bFindPath = false;
            if (photoUri.getScheme().equals("file")) {
                imgPath = photoUri.getPath();
                File file = new File(imgPath);
                if (file != null && file.exists()) {
                    bFindPath = true;
                }
            }

            if (!bFindPath) {
                return result;
            }

        } else {
            int actualIndex = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read.
            actualimagecursor.moveToFirst();
            imgPath = actualimagecursor.getString(actualIndex);
            if (TextUtils.isEmpty(imgPath)) {
                return result;
            }

            File file = new File(imgPath);
            if (file == null || !file.exists()) {
                return result;
            }
        }

        result = imgPath;

        return result;
    }

    /**
     * IM picture: longest edge about 960 px, quality 50, and the source is kept.
     */
    public static ConvertResult compressIMImage(String filePath) {
        return compressImage(filePath, true, im_jpegQuality, maxIMPicHeight);
    }

    /**
     * Avatar: longest edge about 640 px, quality 80, and the source is deleted on success.
     */
    public static ConvertResult compressAvatarImage(String filePath) {
        return compressImage(filePath, false, default_jpegQuality, maxAvatarHeight);
    }

    public static ConvertResult compressIDImage(String filePath) {
        return compressImage(filePath, false, default_jpegQuality, maxIDPicHeight);
    }

    /**
     * On success, code is 0 and path points to a new JPEG. Code 1 means either the image was too
     * small to shrink, in which case path is the untouched source, or writing failed.
     */
    private static ConvertResult compressImage(String filePath, boolean isIMPic, int jpegQuality,
                                               int maxHeight) {
        ConvertResult result = new ConvertResult();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        AlravanBitmapFactory.decodeFile(filePath, options);
        final int REQUIRED_SIZE = maxHeight;
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;
        // The scale comes from the longer side. For example, 3000x4000 with a limit of 960 gives
        // round(4.17) = 4. A height of 1200 gives round(1.25) = 1, so the image is decoded at full
        // size and still re-encoded. A height of 400 gives round(0.42) = 0, and the source is
        // passed through.
        if (height_tmp >= width_tmp) {
            scale = Math.round(height_tmp / ((float) REQUIRED_SIZE));
        } else {
            scale = Math.round(width_tmp / ((float) REQUIRED_SIZE));
        }
        if (scale < 1) {
            result.path = filePath;
            result.code = 1;
        } else {
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            Bitmap bitmap = AlravanBitmapFactory.decodeFile(filePath, options);
            if (bitmap != null) {
                // FileUtil.getImageFilePath must return a file that already exists; otherwise code
                // is set to 1 and nothing is written.
                File newFile = FileUtil.getImageFilePath();
                if (newFile != null && newFile.exists()) {
                    BufferedOutputStream fOut = null;
                    try {
                        // Rotation here comes from FileUtil.getExifOrientation, not from this
                        // class's private helper.
                        int nExifDegree = FileUtil.getExifOrientation(filePath);
                        Matrix vMatrix = new Matrix();
                        vMatrix.postRotate(nExifDegree);
                        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), vMatrix, true);
                        fOut = new BufferedOutputStream(new FileOutputStream(newFile));
                        finalBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fOut);
                        fOut.flush();
                        fOut.close();
                        result.path = newFile.getCanonicalPath();
                        result.code = 0;
                        finalBitmap.recycle();
                        // 通知图库刷新
                        Uri uri = Uri.fromFile(new File(result.path));
                        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new
                        // JPEG so the gallery shows it.
                        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    } catch (IOException e) {
                        result.code = 1;
                        e.printStackTrace();
                    } finally {
                        bitmap.recycle();
                        CoderHelper.close(fOut);
                    }
                } else {
                    result.code = 1;
                }
                bitmap.recycle();
            }
        }

        // Deletes the original only after a successful write, and never for IM pictures.
        if (result.code == 0) {
            if (!isIMPic) {
                // 非IM图片压缩成功后删除压缩前的原文件
                try {
                    File file = new File(filePath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    Log.w("ImageUtil", "delete old file failed");
                }
            }
        }
        return result;
    }
}
