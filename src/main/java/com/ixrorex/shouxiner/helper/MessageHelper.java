/*
 * Turns an IM message into one line of preview text. Text and change messages give their content,
 * media types give a bracketed label, and service messages give the summary of their first entry.
 */
package com.ixrorex.shouxiner.helper;

import com.ixrorex.shouxiner.model.ChatMessage;
import com.ixrorex.shouxiner.model.ImMessage;
import com.ixrorex.shouxiner.model.ServiceChatMessage;

public class MessageHelper {
    public static String getImMessageText(ImMessage message) {
        if (message instanceof ChatMessage) {
            ChatMessage cMsg = (ChatMessage) message;
            switch (cMsg.contentType) {
                case ChatMessage.CONTENT_TYPE_TEXT:
                    // The cast throws ClassCastException if the content of a text or change
                    // message is not a String.
                    return (String) cMsg.getContent();
                case ChatMessage.CONTENT_TYPE_IMAGE:
                    return "[图片]";
                case ChatMessage.CONTENT_TYPE_AUDIO:
                    return "[语音]";
                case ChatMessage.CONTENT_TYPE_VIDEO:
                    return "[视频]";
                case ChatMessage.CONTENT_TYPE_CHANGE:
                    return (String) cMsg.getContent();
                default:
                    return "[未知]";
            }
        } else if (message instanceof ServiceChatMessage) {
            ServiceChatMessage sMsg = (ServiceChatMessage) message;
            // A service message with no list entries gives an empty string, while any other
            // message type falls through to the unknown label.
            return sMsg.messageList != null && sMsg.messageList.size() > 0 ? sMsg.messageList.get(0).summary: "";
        }
        return "[未知]";
    }
}
