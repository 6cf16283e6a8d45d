/*
 * Holds the shared request codes, size limits and selection state for picking images and videos,
 * plus small helpers for file size, video duration text and media scanning. The selection lists
 * and items are static and mutable, so every caller reads and changes the same state. The two
 * reset methods clear either the committed selection or the temporary one. updateMedia also
 * rescans URI_CameraPhoto whenever it is non-null.
 */
package com.ixrorex.shouxiner.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixrorex.shouxiner.model.MediaModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MediaStoreConstants {

    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    public static final int BUCKET_SELECT_IMAGE_CODE = 1000;
    public static final int BUCKET_SELECT_VIDEO_CODE = 2000;

    // Media type: image
    public static final int MEDIA_TYPE_IMAGE = 1;
    // Media type: video
    public static final int MEDIA_TYPE_VIDEO = 2;

    // 图片和视频最大大小限制
    public static int SELECTED_IMAGE_SIZE_IN_KB = 8192; //单位kb
    public static int SELECTED_VIDEO_SIZE_IN_KB = 8192; //单位kb
    public static int MAX_MEDIA_LIMIT = 9;
    public static boolean IS_SELECTED_VIDEO = false;

    public static Uri URI_CameraPhoto;
    /**
     * There are two image lists and two video items. The Selected pair and the Temp pair are
     * cleared by separate reset methods below, so one pair can be reset without touching the
     * other.
     */
    public static ArrayList<MediaModel> SelectedImageList = new ArrayList<MediaModel>();
    public static ArrayList<MediaModel> TempImageList = new ArrayList<MediaModel>();
    public static MediaModel SelectedVideoItem;
    public static MediaModel TempVideoItem;

    // 计算多媒体文件大小
    public static long calcMediaFileSize_KB(File file) {
        // Integer division truncates, so a 1,500-byte file reports 1 KB and any file under 1,024
        // bytes reports 0.
        return file.length() / 1024;
    }

    // 计算多媒体文件大小
    public static long calcMediaFileSize(File file, boolean bol_IsImg) {
        // kb
        long KB = file.length() / 1024;
        // kb 转 mb
        long MB = KB / 1024;
        // Returns the size in whole MB only when it exceeds the matching KB limit, and 0
        // otherwise, so a non-zero result means the file is too large. For example, a 10 MB image
        // is 10,240 KB, which is over 8,192, so the result is 10; an 8 MB image gives 0.
        if (bol_IsImg) {
            if (KB > SELECTED_IMAGE_SIZE_IN_KB) {
                return MB;
            }
        } else {
            if (KB > SELECTED_VIDEO_SIZE_IN_KB) {
                return MB;
            }
        }
        return 0;
    }

    // 计算视频时长
    @SuppressLint("SimpleDateFormat")
    public static String calcMediaVideoFileDuration(int duration) {
        // duration is taken as milliseconds and formatted in UTC so no local offset shifts it; for
        // example, 125000 gives 02:05. Only minutes and seconds are printed, so hours are dropped.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        date.setTime(duration);
        return dateFormat.format(date);
    }

    /**
     * Asks the media scanner to index the given file and the camera photo
     */
    public static void updateMedia(Activity activity, String fullFileName) {
        // The file path goes through MediaScannerConnection, whose listener only logs the path and
        // the resulting URI.
        if (!TextUtils.isEmpty(fullFileName)) {
            MediaScannerConnection.scanFile(
                    activity,
                    new String[] {
                             fullFileName
                    },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    }
                 );
        }

        // This runs whether or not a path was given, sending the camera photo URI through the
        // scan-file broadcast, so both scans may happen in one call.
        if (URI_CameraPhoto != null) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(URI_CameraPhoto);
            activity.sendBroadcast(mediaScanIntent);
        }
    }

    // 清空已选图片列表和选择视频
    public static void resetMediaConstntsSelectItemAndList() {
        SelectedImageList.clear();
        SelectedVideoItem = null;
    }

    // 清空临时已选图片列表和选择视频
    public static void resetMediaConstntsTempItemAndList() {
        TempImageList.clear();
        TempVideoItem = null;
    }

}
