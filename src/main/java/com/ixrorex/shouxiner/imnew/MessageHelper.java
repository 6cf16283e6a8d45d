/*
 * Produces a short preview text for an IM message, choosing first by its runtime class and then,
 * for chat messages, by content type.
 */
package com.ixrorex.shouxiner.imnew;

import com.ixrorex.shouxiner.imnew.model.ChatMessage;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.parser.ubb.Ubb;

import java.io.Serializable;

public class MessageHelper {

    public static String getImMessageText(Serializable msg) {
        if (msg instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) msg;
            switch (chatMessage.contentType) {
                case ChatMessage.CONTENT_TYPE_TEXT:
                    // Only text content is summarized from its body through Ubb; media types map
                    // to fixed placeholder labels and any other type to the unknown label.
                    return Ubb.toSummaryString(chatMessage.msg);
                case ChatMessage.CONTENT_TYPE_IMAGE:
                    return "[图片]";
                case ChatMessage.CONTENT_TYPE_AUDIO:
                    return "[语音]";
                case ChatMessage.CONTENT_TYPE_VIDEO:
                    return "[视频]";
                default:
                    return "[未知]";
            }
        } else if (msg instanceof ServiceChatMessage) {
            ServiceChatMessage serviceChatMessage = (ServiceChatMessage) msg;
            // A service message previews the summary of its first list item; a null or empty list
            // gives an empty string rather than the unknown label.
            if (serviceChatMessage.messageList != null && serviceChatMessage.messageList.size() > 0) {
                return serviceChatMessage.messageList.get(0).summary;
            } else {
                return "";
            }
        }
        return "[未知]";
    }

}
