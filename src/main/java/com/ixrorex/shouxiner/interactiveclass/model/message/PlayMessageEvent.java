/*
 * Play event tagged MESSAGE_PLAY. It carries only the base filter, sender and position.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class PlayMessageEvent extends MessageEvent {

    public PlayMessageEvent(long filter, long sender, long pos) {
        super(MessageEventPoster.MESSAGE_PLAY, filter, sender, pos);
    }
}
