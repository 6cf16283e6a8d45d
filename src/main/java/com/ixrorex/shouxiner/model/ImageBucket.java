/*
 * Holds one media bucket: its ID, name, URI, cover and thumbnail image paths, an optional video
 * thumbnail bitmap, a selection flag, an item count and its list of ImageItem entries. Equality
 * and hashing use BucketID alone, so two instances with the same ID but different names count as
 * one entry in sets and maps. The full constructor leaves imageList and the bitmap null.
 */
package com.ixrorex.shouxiner.model;

import android.graphics.Bitmap;

import java.util.List;

public class ImageBucket {

    public boolean IsSelected;
    public int BucketID;
    public String BucketName;
    public String BucketURI;
    public String BucketImage;
    public String BucketThumbnailImage;
    public Bitmap VideoBucketThumbnailImage;
    public List<ImageItem> imageList;
    public int Count = 0;

    public ImageBucket() {
    }

    public ImageBucket(int BucketID, String BucketName, String BucketURI,
                       String BucketThumbnailImage, String BucketImage, boolean IsSelected,
                       int Count) {
        this.BucketID = BucketID;
        this.BucketName = BucketName;
        this.BucketURI = BucketURI;
        this.BucketThumbnailImage = BucketThumbnailImage;
        this.BucketImage = BucketImage;
        this.Count = Count;
        this.IsSelected = IsSelected;
    }

    @Override
    public int hashCode() {
        return BucketID;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageBucket)) {
            return false;
        }

        ImageBucket item = (ImageBucket) o;

        return this.BucketID == item.BucketID;
    }

    /**
     * Returns an empty string for null and gives any other value back unchanged.
     */
    public static String ensureNotNull(String origin) {
        return (null != origin) ? origin : "";
    }
}
