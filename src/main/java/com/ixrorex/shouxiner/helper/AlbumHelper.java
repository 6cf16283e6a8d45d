package com.ixrorex.shouxiner.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixrorex.shouxiner.model.ImageBucket;
import com.ixrorex.shouxiner.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从媒体库读取手机中的图片，按相册（bucket）分组，每个相册带图片列表（新的在前）。
 * 第一次读取后缓存，refresh 为 true 时重新读取；cleanAlbumHelper 释放缓存。
 */
public class AlbumHelper {
    private static AlbumHelper instance;

    private ContentResolver mContentResolver;
    private final LinkedHashMap<String, ImageBucket> mBuckets = new LinkedHashMap<String, ImageBucket>();
    private boolean mHasBuild = false;

    public static synchronized AlbumHelper getHelper() {
        if (instance == null)
            instance = new AlbumHelper();
        return instance;
    }

    public static synchronized void cleanAlbumHelper() {
        instance = null;
    }

    private AlbumHelper() {
    }

    public void init(Context context) {
        if (mContentResolver == null)
            mContentResolver = context.getContentResolver();
    }

    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        synchronized (mBuckets) {
            if (refresh || !mHasBuild) {
                mBuckets.clear();
                buildImagesBucketList();
                mHasBuild = true;
            }
            return new ArrayList<ImageBucket>(mBuckets.values());
        }
    }

    private void buildImagesBucketList() {
        String[] columns = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE
        };
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor == null)
                return;
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                if (path == null)
                    continue;
                String bucketId = cursor.getString(bucketIdIndex);
                ImageBucket bucket = mBuckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.BucketID = bucketId != null ? bucketId.hashCode() : 0;
                    bucket.BucketName = cursor.getString(bucketNameIndex);
                    bucket.BucketImage = path;
                    bucket.BucketThumbnailImage = path;
                    bucket.imageList = new ArrayList<ImageItem>();
                    mBuckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.ImageId = cursor.getString(idIndex);
                item.PhotoPath = path;
                item.ThumbnailPath = path;
                item.fileName = cursor.getString(nameIndex);
                item.fileSize = cursor.getLong(sizeIndex);
                bucket.imageList.add(item);
                bucket.Count++;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
