/*
 * Stats event tagged MESSAGE_STATS. The name argument is stored as sender_name, beside the numeric
 * sender held by the base class.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class StatsMessageEvent extends MessageEvent {

    public String sender_name;
    public String message;

    public StatsMessageEvent(long filter, long sender, long pos, String name, String message) {
        super(MessageEventPoster.MESSAGE_STATS, filter, sender, pos);

        this.sender_name = name;
        this.message = message;
    }
}
