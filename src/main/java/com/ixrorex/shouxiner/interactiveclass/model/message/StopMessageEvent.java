/*
 * Stop event tagged MESSAGE_STOP. It carries only the base filter, sender and position.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class StopMessageEvent extends MessageEvent {

    public StopMessageEvent(long filter, long sender, long pos) {
        super(MessageEventPoster.MESSAGE_STOP, filter, sender, pos);
    }
}
