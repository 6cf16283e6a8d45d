package com.ixrorex.shouxiner.model;

/**
 * Plain holder for one media file: name, URL, numeric size, a length kept as text, and selection
 * and video flags.
 */
public class MediaModel {
    public String fileName = null;
    public String url = null;
    public long fileSize = 0;
    public String fileLength = null;

    public boolean isSelected = false;

    public boolean isVideo = false;


    /**
     * Leaves both strings null, the size 0 and both flags false; the other constructor sets all
     * six fields.
     */
    public MediaModel() {
    }

    public MediaModel(String fileName, String url, long fileSize, String fileLength, boolean isSelected, boolean isVideo) {
        this.fileName = fileName;
        this.url = url;
        this.fileSize = fileSize;
        this.fileLength = fileLength;
        this.isSelected = isSelected;
        this.isVideo = isVideo;
    }
}
