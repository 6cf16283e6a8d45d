/*
 * Collects a post's attachments (files, image URLs, audio, video, forwarded items and one vote)
 * and converts them to and from JSON. A keyed JSON object fills it through onAfterFillJsonModel, a
 * flat array of typed items fills it through parseForJsonArray, and toJsonString writes the keyed
 * form back. Media and File travel as "url,second" strings, Forward and VoteInfo as JSON objects,
 * and a Forward may nest a whole Attach. The serialized text is cached in mJsonStr, so once it is
 * set, later edits to the lists do not change what toJsonString returns.
 */
package com.ixrorex.shouxiner.model;

import android.text.TextUtils;

import com.ixrorex.common.Convert;
import com.lanratix.shouxinparent.biz.shouxiner.json.JSONObjectExtensions;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonMappingManager;
import com.ixrorex.shouxiner.module.ask.model.Vote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonCustomFill
public class Attach implements IJsonModel, Serializable {
    @JsonIgnore
    public List<File> files; //附件
    @JsonIgnore
    public List<String> images; //图片
    @JsonIgnore
    public List<Media> audios; //语音
    @JsonIgnore
    public List<Media> videos; //视频
    @JsonIgnore
    public List<Forward> forwards; //转发模块
    @JsonIgnore
    public VoteInfo vote; //投票信息

    /**
     * Holds the input text after a keyed fill, or the first built output; null means toJsonString
     * must build it.
     */
    private String mJsonStr = null;

    /**
     * Builds the JSON-ignored fields by hand from the keyed object. Each list stays null when its
     * key is missing or its array is empty, because the parse helpers return null then. vote is
     * set only when a vote object is present.
     */
    private void onAfterFillJsonModel(JSONObject jsonObject) {
        audios = Media.parse(jsonObject.optJSONArray("audio"));
        videos = Media.parse(jsonObject.optJSONArray("video"));
        files = File.parse(jsonObject.optJSONArray("file"));
        // Image entries are read inline as strings; a non-string element is kept as its string
        // form, e.g. 5 becomes "5".
        JSONArray jsonArray = jsonObject.optJSONArray("image");
        if (null != jsonArray && jsonArray.length() > 0) {
            images = new LinkedList<String>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                images.add(jsonArray.optString(i));
            }
        }
        forwards = Forward.parse(jsonObject.optJSONArray("forwardVote"));
        JSONObject voteObject = jsonObject.optJSONObject("vote");
        if (null != voteObject) {
            vote = VoteInfo.parse(voteObject);
        }
        // Keeps the incoming text as is, so toJsonString returns it unchanged, including keys this
        // class does not model.
        mJsonStr = jsonObject.toString();
    }

    /**
     * Returns the cached text when there is one. Otherwise it writes only non-empty lists and a
     * non-null vote, under the same keys onAfterFillJsonModel reads. Example: images ["a.png"] and
     * one audio with url x.mp3 and duration 12 give image ["a.png"] and audio ["x.mp3,12"].
     */
    public String toJsonString() {
        if (null == mJsonStr) {
            JSONObject jsonObject = new JSONObject();
            if (null != images && images.size() > 0) {
                // The array is attached before it is filled, so its elements appear only because
                // the object keeps this same array instance.
                JSONArray jsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(jsonObject, "image", jsonArray);
                for (String image : images) {
                    jsonArray.put(image);
                }
            }
            if (null != files && files.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(jsonObject, "file", jsonArray);
                for (File file : files) {
                    jsonArray.put(file.toRawObject());
                }
            }
            if (null != audios && audios.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(jsonObject, "audio", jsonArray);
                for (Media media : audios) {
                    jsonArray.put(media.toRawObject());
                }
            }
            if (null != videos && videos.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(jsonObject, "video", jsonArray);
                for (Media media : videos) {
                    jsonArray.put(media.toRawObject());
                }
            }
            if (null != forwards && forwards.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                JSONObjectExtensions.putOpt(jsonObject, "forwardVote", jsonArray);
                for (Forward forward : forwards) {
                    jsonArray.put(forward.toRawObject());
                }
            }
            if (null != vote) {
                JSONObjectExtensions.putOpt(jsonObject, "vote", vote.toRawObject());
            }
            // A second call returns this text without rebuilding, so edits made after this call
            // are not reflected.
            mJsonStr = jsonObject.toString();
        }
        return mJsonStr;
    }

    /**
     * Each element's attachType picks the list: 0 file, 1 image, 2 audio, 3 forward, 4 video.
     * Other values are dropped, and a missing attachType reads as 0, a file. Lists are created on
     * first use, so types that never appear stay null, as in the keyed form. Every element must be
     * a JSON object, since item is used without a null check. vote and mJsonStr stay unset, so
     * toJsonString builds fresh output.
     */
    public static Attach parseForJsonArray(JSONArray jsonArray) {
        Attach result = new Attach();
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject item = jsonArray.optJSONObject(i);
            int itemType = item.optInt("attachType");
            if (itemType == 0) { //file
                if (null == result.files) {
                    result.files = new LinkedList<File>();
                }
                File file = new File();
                result.files.add(file);
                file.url = item.optString("url");
                file.fileName = item.optString("fileName");
            } else if (itemType == 1) { //image
                if (null == result.images) {
                    result.images = new LinkedList<String>();
                }
                result.images.add(item.optString("url"));
            } else if (itemType == 2) {//audio
                if (null == result.audios) {
                    result.audios = new LinkedList<Media>();
                }
                Media media = new Media();
                result.audios.add(media);
                media.url = item.optString("url");
                media.duration = item.optInt("duration");
            } else if (itemType == 3) {//forward
                if (null == result.forwards) {
                    result.forwards = new LinkedList<Forward>();
                }
                Forward forward = new Forward();
                result.forwards.add(forward);
                forward.id = item.optInt("id");
                forward.type = item.optString("type");
                forward.title = item.optString("title");
                forward.summary = item.optString("summary");
                forward.url = item.optString("url");
                // Only the author's avatar is kept, as poster; urlEx and attachs are not set on
                // this path.
                JSONObject author = item.optJSONObject("author");
                if (null != author) {
                    forward.poster = author.optString("avatar");
                }
            } else if (itemType == 4) { //video
                if (null == result.videos) {
                    result.videos = new LinkedList<>();
                }
                Media media = new Media();
                result.videos.add(media);
                media.url = item.optString("url");
                media.duration = item.optInt("duration");
            }
        }
        return result;
    }

    public static class Media implements Serializable {
        public String url;
        public int duration;

        public String filePath;

        /**
         * Splits "url,duration", and any text after a second comma is ignored. Example: "a.mp3,15"
         * gives url a.mp3 and duration Convert.toInt("15"), while "a.mp3" alone leaves duration 0.
         */
        public static Media parse(String item) {
            String[] parts = item.split(",");
            Media result = new Media();
            result.url = parts[0];
            if (parts.length > 1) {
                result.duration = Convert.toInt(parts[1]);
            }
            return result;
        }

        /**
         * Returns null for a null or empty array, which keeps the rule that a null field means
         * none. Each element is turned into text first, so a JSON null becomes the url "null". An
         * element that fails to read is logged and skipped.
         */
        public static List<Media> parse(JSONArray jsonArray) {
            List<Media> result = null;
            if (null != jsonArray && jsonArray.length() > 0) {
                result = new LinkedList<Media>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    try {
                        result.add(Media.parse(jsonArray.get(i).toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * Inverse of parse(String); a null url is written as the text "null", and parse reads it
         * back as that text.
         */
        public String toRawObject() {
            return url + "," + duration;
        }

        /**
         * filePath is not part of the raw form, so any Media read from JSON reports false here
         * until filePath is set.
         */
        public boolean hasLocalCache() {
            return !TextUtils.isEmpty(filePath) && new java.io.File(filePath).exists();
        }
    }

    public static class File implements Serializable {
        public String url;
        public String fileName;

        /**
         * Splits "url,fileName". The length check matters: "," splits to an empty array because
         * trailing empty strings are dropped, which leaves both fields null.
         */
        public static File parse(String item) {
            String[] parts = item.split(",");
            File result = new File();
            if (parts.length > 0) {
                result.url = parts[0];
            }
            if (parts.length > 1) {
                result.fileName = parts[1];
            }
            return result;
        }

        public static List<File> parse(JSONArray jsonArray) {
            List<File> result = null;
            if (null != jsonArray && jsonArray.length() > 0) {
                result = new LinkedList<File>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    try {
                        result.add(File.parse(jsonArray.get(i).toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * A null fileName is written as "null" and comes back through parse as that text, e.g. url
         * u gives "u,null".
         */
        public String toRawObject() {
            return url + "," + fileName;
        }
    }

    public static class Forward implements Serializable {
        public static final String FORWARD_TYPE_ASK = "52";
        public static final String FORWARD_TYPE_VOTE = "7";

        public String type;
        public int id;
        public String title;
        public String summary;
        public String url;
        public String urlEx;
        public String poster;
        public Attach attachs;

        /**
         * Reads the keys toRawObject writes. type defaults to null when missing, while the other
         * strings default to empty text. A nested attach object is filled into a new Attach by
         * JsonMappingManager. json must not be null.
         */
        public static Forward parse(JSONObject json) {
            Forward result = new Forward();
            result.type = json.optString("type", null);
            result.id = json.optInt("id");
            result.title = json.optString("title");
            result.summary = json.optString("summary");
            result.url = json.optString("url");
            result.urlEx = json.optString("urlEx");
            result.poster = json.optString("author_avatar");
            JSONObject attachObj = json.optJSONObject("attach");
            if (null != attachObj) {
                result.attachs = new Attach();
                JsonMappingManager.fillModel(result.attachs, attachObj);
            }
            return result;
        }

        /**
         * Returns null for null or empty input. A non-object element comes through optJSONObject
         * as null, which Forward.parse does not accept.
         */
        public static List<Forward> parse(JSONArray jsonArray) {
            List<Forward> result = null;
            if (null != jsonArray && jsonArray.length() > 0) {
                result = new LinkedList<Forward>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    result.add(Forward.parse(jsonArray.optJSONObject(i)));
                }
            }
            return result;
        }

        public JSONObject toRawObject() {
            JSONObject jsonObject = new JSONObject();
            JSONObjectExtensions.putOpt(jsonObject, "type", type);
            JSONObjectExtensions.putOpt(jsonObject, "id", id);
            JSONObjectExtensions.putOpt(jsonObject, "title", title);
            JSONObjectExtensions.putOpt(jsonObject, "summary", summary);
            JSONObjectExtensions.putOpt(jsonObject, "url", url);
            JSONObjectExtensions.putOpt(jsonObject, "urlEx", urlEx);
            JSONObjectExtensions.putOpt(jsonObject, "author_avatar", poster);
            if (null != attachs) {
                try {
                    // The nested Attach text is parsed back into an object so it is embedded as
                    // JSON rather than as a quoted string. If that fails, the error is logged and
                    // attach is left out.
                    JSONObjectExtensions.putOpt(jsonObject, "attach", new JSONObject(attachs.toJsonString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }
    }

    public static class VoteInfo implements Serializable {
        public long voteId; //投票id
        public String answer;
        public List<Vote.Option> options; //选项

        /**
         * Sums participateCount over the non-null options, and gives 0 when options is null.
         * Example: counts 3 and 5 give 8.
         */
        public int geParticipateCount() {
            int result = 0;
            if (null != options) {
                for (Vote.Option option : options) {
                    if (null != option) {
                        result += option.participateCount;
                    }
                }
            }
            return result;
        }

        /**
         * options is null when the key is missing but empty when the array is empty. Each option
         * is filled by JsonMappingManager from its element; answer defaults to empty text.
         */
        public static VoteInfo parse(JSONObject json) {
            VoteInfo result = new VoteInfo();
            result.voteId = json.optLong("voteId");
            result.answer = json.optString("answer");
            JSONArray optionArray = json.optJSONArray("options");
            if (null != optionArray) {
                result.options = new ArrayList<Vote.Option>(optionArray.length());
                Vote.Option option = null;
                for (int i = 0; i < optionArray.length(); ++i) {
                    option = new Vote.Option();
                    JsonMappingManager.fillModel(option, optionArray.optJSONObject(i));
                    result.options.add(option);
                }
            }
            return result;
        }

        public static List<VoteInfo> parse(JSONArray jsonArray) {
            List<VoteInfo> result = null;
            if (null != jsonArray && jsonArray.length() > 0) {
                result = new LinkedList<VoteInfo>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    result.add(VoteInfo.parse(jsonArray.optJSONObject(i)));
                }
            }
            return result;
        }

        /**
         * Writes voteId and, when any options exist, each option's id, name, participateCount and
         * isDeliver.
         */
        public JSONObject toRawObject() {
            JSONObject jsonObject = new JSONObject();
            JSONObjectExtensions.putOpt(jsonObject, "voteId", voteId);
            if (null != options && options.size() > 0) {
                JSONArray optionsArray = new JSONArray();
                JSONObjectExtensions.putOpt(jsonObject, "options", optionsArray);
                for (int i = 0; i < options.size(); ++i) {
                    JSONObject optionObj = new JSONObject();
                    optionsArray.put(optionObj);
                    Vote.Option option = options.get(i);
                    JSONObjectExtensions.putOpt(optionObj, "id", option.id);
                    JSONObjectExtensions.putOpt(optionObj, "name", option.name);
                    JSONObjectExtensions.putOpt(optionObj, "participateCount", option.participateCount);
                    JSONObjectExtensions.putOpt(optionObj, "isDeliver", option.isDeliver);
                }
            }
            return jsonObject;
        }
    }
}
