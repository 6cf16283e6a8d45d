/*
 * Pause event tagged MESSAGE_PAUSE. It carries only the base filter, sender and position.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class PauseMessageEvent extends MessageEvent {

    public PauseMessageEvent(long filter, long sender, long pos) {
        super(MessageEventPoster.MESSAGE_PAUSE, filter, sender, pos);
    }
}
