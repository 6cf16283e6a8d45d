package com.lanratix.common.view.multiselect;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从媒体库读取手机里的图片，按相册分组（新的在前）；第一次读取后缓存，refresh 为 true 时重读
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private ContentResolver mContentResolver;
	private final LinkedHashMap<String, ImageBucket> mBuckets = new LinkedHashMap<String, ImageBucket>();
	private boolean mHasBuild = false;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	private AlbumHelper() {
	}

	public void init(Context context) {
		if (mContentResolver == null) {
			mContentResolver = context.getContentResolver();
		}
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
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor == null) {
				return;
			}
			int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataIndex);
				if (path == null) {
					continue;
				}
				String bucketId = cursor.getString(bucketIdIndex);
				ImageBucket bucket = mBuckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(bucketNameIndex);
					bucket.imageList = new ArrayList<ImageItem>();
					mBuckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(idIndex);
				item.imagePath = path;
				item.thumbnailPath = path;
				bucket.imageList.add(item);
				bucket.count++;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
