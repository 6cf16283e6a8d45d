/*
 * Turns incoming messages into typed events on the default EventBus. Each message kind is a single
 * bit from 1 to 2048. post(Message) matches the type by equality, builds the matching subclass and
 * posts it. post(MessageEvent) posts an event that is already built. EventBus delivers by runtime
 * class, so an event reaches the same subscribers through either path.
 */
package com.ixrorex.shouxiner.interactiveclass.model.message;

import com.ixrorex.shouxiner.interactiveclass.model.Message;

import org.greenrobot.eventbus.EventBus;

public class MessageEventPoster {

    /**
     * Values are distinct powers of two. post compares type with ==, so a value with more than one
     * bit set matches no branch and nothing is posted.
     */
    public static final long MESSAGE_START = 0x01;
    public static final long MESSAGE_PLAY  = 0x01 << 1;
    public static final long MESSAGE_PAUSE = 0x01 << 2;
    public static final long MESSAGE_SEEK  = 0x01 << 3;
    public static final long MESSAGE_STOP  = 0x01 << 4;

    public static final long MESSAGE_SLIDE = 0x01 << 5;

    public static final long MESSAGE_CHAT  = 0x01 << 6;

    public static final long MESSAGE_INTERACTIVE = 0x01 << 7;

    public static final long MESSAGE_WEBVIEW = 0x01 << 8;

    public static final long MESSAGE_STATS  = 0x01 << 9;

    public static final long MESSAGE_TIMER = 0x01 << 10;

    /**
     * Neither post method has a branch for this type, so keepalive messages produce no event.
     */
    public static final long MESSAGE_KEEPALIVE = 0x01 << 11;

    /**
     * msg.position becomes the base position of every event. msg.pos is a second value, passed
     * only to start, seek and timer events as their own pos field. Types with no branch are
     * dropped silently.
     */
    public static void post(Message msg) {
        EventBus eventBus = EventBus.getDefault();
        if (MESSAGE_START == msg.type) {
            eventBus.post(new StartMessageEvent(msg.module_filter, msg.sender, msg.position, msg.pos));
        }
        else if (MESSAGE_PLAY == msg.type) {
            eventBus.post(new PlayMessageEvent(msg.module_filter, msg.sender, msg.position));
        }
        else if (MESSAGE_PAUSE == msg.type) {
            eventBus.post(new PauseMessageEvent(msg.module_filter, msg.sender, msg.position));
        }
        else if (MESSAGE_SEEK == msg.type) {
            eventBus.post(new SeekMessageEvent(msg.module_filter, msg.sender, msg.position, msg.pos));
        }
        else if (MESSAGE_STOP == msg.type) {
            eventBus.post(new StopMessageEvent(msg.module_filter, msg.sender, msg.position));
        }
        else if (MESSAGE_SLIDE == msg.type) {
            eventBus.post(new SlideMessageEvent(msg.module_filter, msg.sender, msg.position, msg.src));
        }
        else if (MESSAGE_CHAT == msg.type) {
            // Chat content is passed raw. setContentFromUbb is not called here, so contentType
            // stays 0 until a subscriber calls it.
            eventBus.post(new ChatMessageEvent(msg.module_filter, msg.sender, msg.position, msg.id, msg.from, msg.avatar, msg.name, msg.content, msg.ts, msg.color));
        }
        else if (MESSAGE_INTERACTIVE == msg.type) {
            eventBus.post(new InteractiveMessageEvent(msg.module_filter, msg.sender, msg.position, msg.id, msg.pause, msg.style, msg.data, msg.dst));
        }
        else if (MESSAGE_WEBVIEW == msg.type) {
            eventBus.post(new WebviewMessageEvent(msg.module_filter, msg.sender, msg.position, msg.pause, msg.title, msg.url));
        }
        else if (MESSAGE_STATS == msg.type) {
            eventBus.post(new StatsMessageEvent(msg.module_filter, msg.sender, msg.position, msg.sender_name, msg.message));
        }
        else if (MESSAGE_TIMER == msg.type) {
            eventBus.post(new TimerMessageEvent(msg.module_filter, msg.sender, msg.position, msg.pos));
        }
    }

    /**
     * Checks run one subclass at a time. An event of any other class, including a plain
     * MessageEvent, is not posted. Delivery still depends on the object's runtime class, not on
     * the cast.
     */
    public static void post(MessageEvent event) {
        EventBus eventBus = EventBus.getDefault();
        if (event instanceof StartMessageEvent) {
            eventBus.post((StartMessageEvent) event);
        }
        else if (event instanceof PlayMessageEvent) {
            eventBus.post((PlayMessageEvent) event);
        }
        else if (event instanceof PauseMessageEvent) {
            eventBus.post((PauseMessageEvent) event);
        }
        else if (event instanceof  SeekMessageEvent) {
            eventBus.post((SeekMessageEvent) event);
        }
        else if (event instanceof StopMessageEvent) {
            eventBus.post((StopMessageEvent) event);
        }
        else if (event instanceof SlideMessageEvent) {
            eventBus.post((SlideMessageEvent) event);
        }
        else if (event instanceof ChatMessageEvent) {
            eventBus.post((ChatMessageEvent) event);
        }
        else if (event instanceof InteractiveMessageEvent) {
            eventBus.post((InteractiveMessageEvent) event);
        }
        else if (event instanceof WebviewMessageEvent) {
            eventBus.post((WebviewMessageEvent) event);
        }
        else if (event instanceof StatsMessageEvent) {
            eventBus.post((StatsMessageEvent) event);
        }
        else if (event instanceof TimerMessageEvent) {
            eventBus.post((TimerMessageEvent) event);
        }
    }
}
