/*
 * Describes one selectable media entry with its ID, thumbnail and full paths, file name, size, and
 * selected, video and audio flags; it is Serializable, and its identity is its ImageId string.
 */
package com.ixrorex.shouxiner.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ImageId;
    public String ThumbnailPath;
    public String PhotoPath;
    public String fileName;
    public long fileSize;
    public boolean IsSelected = false;//判断此图片是否被选中
    public boolean IsVideo = false;//是否是视频
    public boolean IsAudio = false;

    public static final String NEW_ID = "newid";

    public ImageItem() {
    }

    /**
     * Stores the int ID as its decimal string, e.g. 42 becomes "42", so it compares with IDs that
     * are set as strings.
     */
    public ImageItem(int ImageId, String ThumbnailPath, String PhotoPath,
                     boolean IsSelected, boolean IsVideo) {
        this.ImageId = ImageId + "";
        this.ThumbnailPath = ThumbnailPath;
        this.PhotoPath = PhotoPath;
        this.IsSelected = IsSelected;
        this.IsVideo = IsVideo;

    }

    /**
     * Two items are equal when both ImageIds are null or the strings match; paths and flags are
     * ignored, and hashCode below applies the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) {
            return false;
        }

        ImageItem item = (ImageItem) o;

        return this.ImageId == null ? item.ImageId == null : this.ImageId.equals(item.ImageId);
    }

    @Override
    public int hashCode() {
        return this.ImageId == null ? 0 : this.ImageId.hashCode();
    }

    public static String ensureNotNull(String origin) {
        return (null != origin) ? origin : "";
    }
}
