/*
 * Chat message event. The constructor stores the sender details and the raw content.
 * setContentFromUbb then sorts UBB markup into text, image, audio, video or red packet, and fills
 * url and duration for media.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

import android.text.TextUtils;

import com.ixrorex.shouxiner.parser.ubb.Ubb;

import java.io.File;
import java.util.Map;

public class ChatMessageEvent extends MessageEvent {

    public String id;
    public String from;
    public String avater;
    public String name;
    public String content;
    public long ts;
    public String color;

    /**
     * Set only by setContentFromUbb, using the code table there. It stays 0 (text) until that
     * method runs.
     */
    public int contentType;
    public boolean isReaded;
    public int duration;
    public String filePath;
    public String url;

    public ChatMessageEvent(long filter, long sender, long pos, String id, String from, String avater, String name, String content, long ts, String color) {
        super(MessageEventPoster.MESSAGE_CHAT, filter, sender, pos);
        this.id = id;
        this.from = from;
        this.avater = avater;
        this.name = name;
        this.content = content;
        this.ts = ts;
        this.color = color;
    }

    public void setContentFromUbb(String content) {
        String imgUrl = Ubb.fromImageUbb(content);
        String audio = Ubb.fromAudioUbb(content);
        String video = Ubb.fromVideoUbb(content);
        // Checks run in this order, so markup that matches several kinds takes the first match:
        // image, then audio, video, red packet.
        Map<String, String> redpack = Ubb.fromRedpackUbb(content);

        // 0 = text, 1 = image, 2 = audio, 3 = video, 4 = red packet
        if (!TextUtils.isEmpty(imgUrl)) {
            contentType = 1;
        }
        else if (!TextUtils.isEmpty(audio)) {
            contentType = 2;
        }
        else if (!TextUtils.isEmpty(video)) {
            contentType = 3;
        }
        else if (redpack.size() != 0) {
            contentType = 4;
        }
        else {
            contentType = 0;
        }

        switch (contentType) {
            case 0:
            case 4:
                // Text and red packets keep the raw markup in content. Media branches leave
                // content as the constructor set it.
                this.content = content;
                break;
            case 1:
                url = imgUrl;
                break;
            case 2:
                // audio ubb is "url,duration"
                String[] audios = audio.split(",");
                // For example, "a.mp3,12.7" gives url "a.mp3" and duration 12, since the fraction
                // is cut off. Any other part count leaves url and duration unchanged. A
                // non-numeric duration makes Double.valueOf throw NumberFormatException.
                if (audios.length == 2) {
                    url = audios[0];
                    duration = Double.valueOf(audios[1]).intValue();
                }
                break;
            case 3:
                // video ubb is "url,duration"
                String[] videos = video.split(",");
                if (videos.length == 2) {
                    url = videos[0];
                    duration = Double.valueOf(videos[1]).intValue();
                }
                break;
        }
    }

    /**
     * True only when filePath is set and a file exists at that path at the moment of the call.
     */
    public boolean hasLocalCache() {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }
}
