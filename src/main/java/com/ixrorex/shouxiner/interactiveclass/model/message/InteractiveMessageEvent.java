/*
 * Interactive event tagged MESSAGE_INTERACTIVE. The constructor copies id, the pause flag, style,
 * data and dst unchanged; MessageEventPoster fills them from a Message.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class InteractiveMessageEvent extends MessageEvent {

    public String id;
    public boolean pause;
    public int style;
    public String data;
    public String dst;

    public InteractiveMessageEvent(long filter, long sender, long pos, String id, boolean pause, int style, String data, String dst) {
        super(MessageEventPoster.MESSAGE_INTERACTIVE, filter, sender, pos);
        this.id = id;
        this.pause = pause;
        this.style = style;
        this.data = data;
        this.dst = dst;
    }
}
