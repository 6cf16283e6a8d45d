/*
 * Base of the posted events. type holds one MessageEventPoster bit constant, which each subclass
 * constructor supplies.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class MessageEvent {

    public long type;
    public long module_filter;
    public long sender;
    public long position;

    public MessageEvent(long type, long filter, long sender, long pos) {
        this.type = type;
        module_filter = filter;
        this.sender = sender;
        position =  pos;
    }
}
