/*
 * Seek event tagged MESSAGE_SEEK. The base position takes the pos argument, and the field pos
 * takes pos_seek.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class SeekMessageEvent extends MessageEvent {

    public long pos;

    public SeekMessageEvent(long filter, long sender, long pos, long pos_seek) {
        super(MessageEventPoster.MESSAGE_SEEK, filter, sender, pos);
        this.pos = pos_seek;
    }
}
