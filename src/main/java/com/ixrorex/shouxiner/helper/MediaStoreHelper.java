/*
 * Reads the device's image and video collections through the ContentResolver and groups the images
 * into buckets for a picker. The single shared instance must receive a Context through initHelper
 * before any query, since the resolver comes from that Context. A build first loads the thumbnail
 * table into a map keyed by image ID. It then walks every image row, creating one bucket per
 * bucket ID plus a combined all-images bucket. The build result stays cached in fields until
 * getImagesBucketList is asked to refresh, while the video bucket is queried afresh on every call.
 */
package com.ixrorex.shouxiner.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.ImageBucket;
import com.ixrorex.shouxiner.model.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MediaStoreHelper {

    private final String TAG = getClass().getSimpleName();
    private ContentResolver mContentResolver;
    private Context mContext;
    /**
     * Row count of the last image query; it becomes the Count of the combined bucket.
     */
    private int mInt_All_Bucket_ImageCount = 0;
    /**
     * Set after every build, even one whose query returned no rows, so the lazy getters do not
     * rebuild again.
     */
    private boolean hasBuildImageBucketList = false;
    private ImageBucket mImageBucket;
    /**
     * Maps an image ID, as a decimal string, to its thumbnail file path. It is not cleared on
     * refresh, so later builds overwrite entries that have the same ID.
     */
    private HashMap<String, String> mImageThumbnailList = new HashMap<String, String>();
    /**
     * Per-bucket entries keyed by bucket ID as a string; the combined bucket is kept separately in
     * mImageBucket.
     */
    private HashMap<String, ImageBucket> mImageBucketList = new HashMap<String, ImageBucket>();

    private static MediaStoreHelper instance;
    public static MediaStoreHelper getHelper() {
        // Creates the instance on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new MediaStoreHelper();
        }
        return instance;
    }

    public void initHelper(Context context) {
        // Only the first Context is kept, and later calls with another Context change nothing.
        if (mContext == null) {
            mContext = context;
            mContentResolver = mContext.getContentResolver();
        }
    }

    private void getImageThumbnail() {
        Cursor cursor = null;
        String[] projection = new String[] {
                                 MediaStore.Images.Thumbnails._ID,
                                 MediaStore.Images.Thumbnails.IMAGE_ID,
                                 MediaStore.Images.Thumbnails.DATA
                             };

        cursor = mContentResolver.query(
                     MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                     projection, null, null, null
                 );
        // The column reader handles a null or empty cursor itself, and the cursor is closed here
        // afterwards.
        getImageThumbnailColumnData(cursor);
        if (cursor != null) {
            cursor.close();
        }
    }

    private void getImageThumbnailColumnData(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int _id;
            int image_id;
            String image_path;
            int _idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                _id = cursor.getInt(_idColumn);
                image_id = cursor.getInt(image_idColumn);
                image_path = cursor.getString(dataColumn);
                // A later thumbnail row for the same image ID replaces the earlier path.
                mImageThumbnailList.put("" + image_id, image_path);
            } while (cursor.moveToNext());
        }
    }

    private void buildImagesBucketList() {
        Cursor cursor;

        // 获得缩略图
        getImageThumbnail();

        // 需要查询的图片信息列表
        String columns[] = new String[] {// 图片id
                                         Media._ID,
                                         // 桶id
                                         Media.BUCKET_ID,
                                         // picasa id
                                         Media.PICASA_ID,
                                         // 图片绝对路径
                                         Media.DATA,
                                         // 图片显示名称
                                         Media.DISPLAY_NAME,
                                         // A description of the image
                                         Media.TITLE,
                                         // Total bytes of the image
                                         Media.SIZE,
                                         // The bucket display name of the image
                                         Media.BUCKET_DISPLAY_NAME
                                        };

        // 对应列表字段
        int _idColumn;
        int titleColumn;
        int dataColumn;
        int sizeColumn;

        //  图片的显示名称
        int displayNameColumn;
        // 图片所在桶ID(相同的桶，可以理解成一个组)
        int bucketIdColumn;
        // 桶显示名称
        int bucketDisplayNameColumn;
        int picasaIdColumn;
        // No sort order is given, so rows arrive in the provider's order, and that order decides
        // each bucket's cover image.
        cursor = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int _id;
            String displayName;
            String imageId;
            String path;
            String title;
            String size;
            String bucketDisplayName;
            int bucketId;
            String picasaId;

            // getColumnIndexOrThrow throws if a requested column is absent, which ends the build
            // before the built flag is set.
            _idColumn = cursor.getColumnIndexOrThrow(Media._ID);
            dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
            displayNameColumn = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME);
            titleColumn = cursor.getColumnIndexOrThrow(Media.TITLE);
            sizeColumn = cursor.getColumnIndexOrThrow(Media.SIZE);
            bucketDisplayNameColumn = cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
            bucketIdColumn = cursor.getColumnIndexOrThrow(Media.BUCKET_ID);
            picasaIdColumn = cursor.getColumnIndexOrThrow(Media.PICASA_ID);

            // all图片数量
            mInt_All_Bucket_ImageCount = cursor.getCount();
            do {
                _id = cursor.getInt(_idColumn);
                // The same ID column is read as a string to key into the thumbnail map.
                imageId = cursor.getString(_idColumn);
                displayName = cursor.getString(displayNameColumn);
                path = cursor.getString(dataColumn);
                title = cursor.getString(titleColumn);
                size = cursor.getString(sizeColumn);
                bucketDisplayName = cursor.getString(bucketDisplayNameColumn);
                bucketId = cursor.getInt(bucketIdColumn);
                picasaId = cursor.getString(picasaIdColumn);
                ImageBucket item = mImageBucketList.get(String.valueOf(bucketId));
                // The first image met in a bucket supplies its cover thumbnail, path, name and ID,
                // and later images only raise Count. For example, three rows in bucket 42 give one
                // bucket with Count 3 and the first row's path.
                if (item == null) {
                    item = new ImageBucket();
                    mImageBucketList.put(String.valueOf(bucketId), item);

                    item.BucketThumbnailImage = mImageThumbnailList.get(imageId);
                    item.BucketImage = path;
                    item.BucketName = bucketDisplayName;
                    item.BucketID = bucketId;
                }

                item.Count++;
                // Built once per build. A refresh clears it first, so its Count and cover follow
                // the latest build.
                if (mImageBucket == null) {
                    mImageBucket = new ImageBucket();
                    mImageBucket.BucketID = -1;
                    mImageBucket.BucketName = mContext.getResources().getString(R.string.image_bucket);
                    // The current row's bucket was just added, so the map is non-empty here. The
                    // combined cover takes the first row's thumbnail, which is null if that image
                    // has no thumbnail entry.
                    if (mImageBucketList != null && mImageBucketList.size() > 0) {
                        mImageBucket.BucketThumbnailImage = mImageThumbnailList.get(imageId);
                    }
                    mImageBucket.BucketImage = path;
                    // Count is the full cursor count taken before the loop, not a running total,
                    // so it is already final on the first row.
                    mImageBucket.Count = mInt_All_Bucket_ImageCount;
                    mImageBucket.IsSelected = true;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // 标记为已创建
        hasBuildImageBucketList = true;
    }

    /**
     * Returns a new list of the per-bucket entries without the combined bucket, which comes from
     * getCameraImageBucket. The order follows HashMap iteration, not query order.
     */
    public ArrayList<ImageBucket> getImagesBucketList(boolean refresh) {
        // 如果刷新 或者 还没构建
        if (refresh || (!refresh && !hasBuildImageBucketList)) {
            // 清空
            if (mImageBucketList != null) {
                // A rebuild runs when refresh is true or nothing has been built yet. The map is
                // emptied first because the build only adds to it and would otherwise keep
                // counting into the old buckets.
                mImageBucketList.clear();
            }
            // Cleared so the build creates a fresh combined bucket; otherwise the old one, with
            // its old Count, would be kept.
            mImageBucket = null;
            buildImagesBucketList();
        }
        ArrayList<ImageBucket> tmpList = new ArrayList<ImageBucket>();
        Iterator<Map.Entry<String, ImageBucket>> itr = mImageBucketList.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, ImageBucket> entry = (Map.Entry<String, ImageBucket>) itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }

    public int getImageCount() {
        // Builds lazily without clearing, so the count stays from the first build until
        // getImagesBucketList refreshes it.
        if (!hasBuildImageBucketList) {
            buildImagesBucketList();
        }
        return mInt_All_Bucket_ImageCount;
    }

    public ImageBucket getCameraImageBucket() {
        if (!hasBuildImageBucketList) {
            buildImagesBucketList();
        }
        // Null when the image query returned no rows, since the combined bucket is only created
        // inside the row loop.
        return mImageBucket;
    }

    public ImageBucket getCameraVideoBucket() {
        ImageBucket bucket = new ImageBucket();
        Cursor imagecursor = null;
        try {
            final String[] columns = {
                                         MediaStore.Video.Media.DATA,
                                         BaseColumns._ID
                                     };
            // Rows are sorted by date taken, newest first, so position 0 holds the most recent
            // video.
            final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
            imagecursor = mContentResolver.query(
                                     MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
                                     null, orderBy + " DESC"
                                 );
            if (imagecursor.getCount() > 0) {
                imagecursor.moveToPosition(0);
                new ImageItem();
                // The thumbnail is decoded from the newest video's file at full-screen size, and
                // no other video is read.
                bucket.VideoBucketThumbnailImage = ThumbnailUtils.createVideoThumbnail(
                                                       imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                                                       MediaStore.Images.Thumbnails.FULL_SCREEN_KIND
                                                   );
            }
            // ID -2 marks the video bucket, just as -1 marks the combined image bucket.
            bucket.BucketID = -2;
            bucket.BucketName = mContext.getResources().getString(R.string.video_bucket);
            bucket.Count = imagecursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imagecursor != null) {
                imagecursor.close();
            }
        }
        return bucket;
    }
}
