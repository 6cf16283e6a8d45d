/*
 * Timer event tagged MESSAGE_TIMER. The base position takes the pos argument, and the field pos
 * takes pos_seek.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class TimerMessageEvent extends MessageEvent {

    public long pos;

    public TimerMessageEvent(long filter, long sender, long pos, long pos_seek) {
        super(MessageEventPoster.MESSAGE_TIMER, filter, sender, pos);
        this.pos = pos_seek;
    }
}
