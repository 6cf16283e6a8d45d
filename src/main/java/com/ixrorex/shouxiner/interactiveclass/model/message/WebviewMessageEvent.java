/*
 * Webview event tagged MESSAGE_WEBVIEW. It carries a pause flag, title and url, each copied from
 * the matching Message field by MessageEventPoster.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

public class WebviewMessageEvent extends MessageEvent {

    public boolean pause;
    public String title;
    public String url;

    public WebviewMessageEvent(long filter, long sender, long pos, boolean pause, String title, String url) {
        super(MessageEventPoster.MESSAGE_WEBVIEW, filter, sender, pos);
        this.pause = pause;
        this.title = title;
        this.url = url;
    }
}
