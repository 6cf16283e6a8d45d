/*
 * Serializable JSON model for one course entry with title, introduction, lecturer, poster and
 * category, a praise flag and nested media info.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class MicroCourse implements IJsonModel, Serializable {
    public String title;
    public String introduction;
    public long id;
    public String lecturerName;
    public String poster;
    public String categoryName;

    public boolean isPraise; // 此条数据是否点过赞
    public MediaInfo mediaInfo;

    /**
     * Nested media details, also Serializable so a whole MicroCourse can be serialized: thumbnail
     * URL, media URL and integer duration.
     */
    public static class MediaInfo implements IJsonModel, Serializable {
        public String thumbUrl;
        public String url;
        public int duration;
    }


}
