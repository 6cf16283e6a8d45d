/*
 * Parses an array of typed attachment groups into lists by kind: files, images, audio, video,
 * forwards and links. Each group carries a list array of entries of its kind, and each entry
 * becomes a small serializable holder. The result has plain public lists and no serializer or
 * cache.
 */
package com.ixrorex.shouxiner.model;

import android.text.TextUtils;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachV2 implements IJsonModel, Serializable {
    /**
     * Values of each group's attachType; link groups (5) fill beginnings.
     */
    public static final int ATTACH_TYPE_FILE = 0;
    public static final int ATTACH_TYPE_IMAGE = 1;
    public static final int ATTACH_TYPE_AUDIO = 2;
    public static final int ATTACH_TYPE_FORWARD = 3;
    public static final int ATTACH_TYPE_VIDEO = 4;
    public static final int ATTACH_TYPE_LINK = 5;

    public List<File> files;
    public List<Image> images;
    public List<Audio> audios;
    public List<Video> videos;
    public List<Forward> forwards;
    public List<Beginning> beginnings;

    /**
     * Each element must be a JSON object whose attachType picks the branch. A missing attachType
     * reads as 0, a file, and unknown values are skipped. A type's list is created as soon as a
     * group of that type appears, so a group without a list array gives an empty list, while types
     * never seen stay null. Groups of one type add to one list in array order. Example:
     * [{"attachType":1,"list":[{"url":"a","width":640,"height":480}]}] yields one 640x480 Image
     * and null for every other list.
     */
    public static AttachV2 parseForJsonArray(JSONArray jsonArray) {
        AttachV2 result = new AttachV2();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject item = jsonArray.optJSONObject(i);
            int itemType = item.optInt("attachType");
            if (itemType == ATTACH_TYPE_FILE) {
                if (null == result.files) {
                    result.files = new LinkedList<File>();
                }
                JSONArray fileList = item.optJSONArray("list");
                if (null != fileList) {
                    for (int j = 0; j < fileList.length(); ++j) {
                        // Entries in every list must be objects, since each one is read without a
                        // null check.
                        JSONObject fileObj = fileList.optJSONObject(j);
                        File file = new File();
                        result.files.add(file);
                        file.url = fileObj.optString("url");
                        file.name = fileObj.optString("name");
                    }
                }
            } else if (itemType == ATTACH_TYPE_IMAGE) {
                if (null == result.images) {
                    result.images = new LinkedList<Image>();
                }
                JSONArray fileList = item.optJSONArray("list");
                if (null != fileList) {
                    for (int j = 0; j < fileList.length(); ++j) {
                        JSONObject fileObj = fileList.optJSONObject(j);
                        Image image = new Image();
                        result.images.add(image);
                        image.url = fileObj.optString("url");
                        image.width = fileObj.optInt("width");
                        image.height = fileObj.optInt("height");
                    }
                }
            } else if (itemType == ATTACH_TYPE_AUDIO) {
                if (null == result.audios) {
                    result.audios = new LinkedList<Audio>();
                }
                JSONArray fileList = item.optJSONArray("list");
                if (null != fileList) {
                    for (int j = 0; j < fileList.length(); ++j) {
                        JSONObject fileObj = fileList.optJSONObject(j);
                        Audio audio = new Audio();
                        result.audios.add(audio);
                        audio.url = fileObj.optString("url");
                        audio.name = fileObj.optString("name");
                        audio.duration = fileObj.optInt("duration");
                        // Starts with an empty path, so hasLocalCache reports false until a local
                        // path is stored.
                        audio.filePath = "";
                    }
                }
            } else if (itemType == ATTACH_TYPE_FORWARD) {
                if (null == result.forwards) {
                    result.forwards = new LinkedList<Forward>();
                }
                JSONArray fileList = item.optJSONArray("list");
                if (null != fileList) {
                    for (int j = 0; j < fileList.length(); ++j) {
                        JSONObject fileObj = fileList.optJSONObject(j);
                        Forward forward = new Forward();
                        result.forwards.add(forward);
                        forward.title = fileObj.optString("title");
                        forward.summary = fileObj.optString("summary");
                        forward.avatar = fileObj.optString("avatar");
                        // Forward keeps uri, not url, and has no id or type.
                        forward.uri = fileObj.optString("uri");
                    }
                }
            } else if (itemType == ATTACH_TYPE_VIDEO) {//视频
                if (null == result.videos ) {
                    result.videos = new LinkedList<Video>();
                }
                JSONArray fileList = item.optJSONArray("list");
                if (null != fileList) {
                    for (int j = 0; j < fileList.length(); ++j) {
                        JSONObject fileObj = fileList.optJSONObject(j);
                        Video video = new Video();
                        result.videos.add(video);
                        video.url = fileObj.optString("url");
                        video.name = fileObj.optString("name");
                        video.duration = fileObj.optInt("duration");
                        // Missing numbers read as 0, so an entry without size data has width and
                        // height 0.
                        video.width = fileObj.optInt("width");
                        video.height = fileObj.optInt("height");
                    }
                }
            } else if (itemType == ATTACH_TYPE_LINK) {
                if (null == result.beginnings) {
                    result.beginnings = new LinkedList<Beginning>();
                }
                // Link groups use the same list shape but hold only text and url.
                JSONArray beginningList = item.optJSONArray("list");
                if (null != beginningList) {
                    for (int j = 0; j < beginningList.length(); ++j) {
                        JSONObject fileObj = beginningList.optJSONObject(j);
                        Beginning beginning = new Beginning();
                        result.beginnings.add(beginning);
                        beginning.text = fileObj.optString("text");
                        beginning.url = fileObj.optString("url");
                    }
                }
            }
        }
        return result;
    }

    public static class File implements Serializable {
        public String url;
        public String name;
    }

    public static class Image implements Serializable {
        public String url;
        public int width;
        public int height;
    }

    public static class Video implements Serializable {
        public String url;
        public String name;
        public int duration;
        public int width;
        public int height;
    }

    public static class Audio implements Serializable {
        public String url;
        public String name;
        public int duration;

        public String filePath;

        /**
         * True only when filePath is non-empty and names an existing file.
         */
        public boolean hasLocalCache() {
            return !TextUtils.isEmpty(filePath) && new java.io.File(filePath).exists();
        }
    }

    public static class Forward implements Serializable {
        public String title;
        public String summary;
        public String uri;
        public String avatar;
    }

    public static class Beginning implements Serializable {
        public String text;
        public String url;
    }
}
