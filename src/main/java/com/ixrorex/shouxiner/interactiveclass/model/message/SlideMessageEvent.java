/*
 * Slide event tagged MESSAGE_SLIDE. It adds a src string, which MessageEventPoster copies from the
 * message's src.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class SlideMessageEvent extends MessageEvent {

    public String src;

    public SlideMessageEvent(long filter, long sender, long pos, String src) {
        super(MessageEventPoster.MESSAGE_SLIDE, filter, sender, pos);
        this.src = src;
    }
}
