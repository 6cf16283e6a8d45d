/*
 * Prints each message the module accepts into a text view so bus traffic can be inspected. Once
 * init registers it, moniteMessage receives every MessageEvent posted on the EventBus. That
 * includes subclasses, since EventBus matches by event type hierarchy by default. Each event is
 * checked with Filter and appended as a text block chosen by its type, a single-bit value from 1
 * to 512. That value also picks the subclass the event is cast to.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.ChatMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.InteractiveMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.MessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.PauseMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.PlayMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.SeekMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.SlideMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.StartMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.StatsMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.StopMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.WebviewMessageEvent;
import com.ixrorex.shouxiner.util.UnitUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorView extends TextView implements Module {
    public ModuleCore mModuleCore = null;

    public MonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // The activity isn't needed and is dropped.
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_MONITOR, metadata.message_filter);

        if (metadata.visible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }

        // Registers only after mModuleCore is set, so events arriving from here on pass the null
        // check.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        // destroyModule must follow initModule, because it unregisters without checking.
        EventBus.getDefault().unregister(this);
    }

    public static int getViewHeight() {
        // A fixed 150dp converted to pixels, where the other modules report 0.
        return UnitUtil.dip2px(150);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void moniteMessage(MessageEvent messageEvent) {
        if (mModuleCore == null) {
            return;
        }

        // filter
        if (!Filter.canProcess(messageEvent, mModuleCore)) {
            return;
        }

        String text = "";
        // Each cast relies on the type value being carried only by its matching subclass; a
        // mismatch throws ClassCastException. Types outside the ten listed leave text empty, so
        // nothing visible is appended.
        if (1L == messageEvent.type) {
            StartMessageEvent event = (StartMessageEvent) messageEvent;
            // A start message from sender A at pos 30 with module_filter 2 yields four
            // newline-ended lines: the message name, "module filter : 2", "sender : A" and "pos :
            // 30".
            text = "Message : Start" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n"
                    + "pos : " + String.valueOf(event.pos) + "\n";
        } else if (2L == messageEvent.type) {
            PlayMessageEvent event = (PlayMessageEvent) messageEvent;
            text = "Message : Play" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n";
        } else if (4L == messageEvent.type) {
            PauseMessageEvent event = (PauseMessageEvent) messageEvent;
            text = "Message : Pause" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n";
        } else if (8L == messageEvent.type) {
            SeekMessageEvent event = (SeekMessageEvent) messageEvent;
            text = "Message : Seek" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n"
                    + "pos : " + String.valueOf(event.pos) + "\n";
        } else if (16L == messageEvent.type) {
            StopMessageEvent event = (StopMessageEvent) messageEvent;
            text = "Message : Stop" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n";
        } else if (32L == messageEvent.type) {
            SlideMessageEvent event = (SlideMessageEvent) messageEvent;
            text = "Message : Slide" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n"
                    + "src : " + event.src;
        } else if (64L == messageEvent.type) {
            ChatMessageEvent event = (ChatMessageEvent) messageEvent;
            text = "Message : Chat" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n"
                    + "id : " + event.id + "\n"
                    + "from : " + String.valueOf(event.from) + "\n"
                    + "avatar : " + event.avater + "\n"
                    + "name : " + event.name + "\n"
                    + "content : " + event.content + "\n"
                    + "ts : " + String.valueOf(event.ts);
        } else if (128L == messageEvent.type) {
            InteractiveMessageEvent event = (InteractiveMessageEvent) messageEvent;
            text = "Message : Interactive" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n"
                    + "pause : " + String.valueOf(event.pause) + "\n"
                    + "style : " + String.valueOf(event.style) + "\n"
                    + "data : " + String.valueOf(event.data) + "\n"
                    + "dst : " + String.valueOf(event.dst) + "\n";
        } else if (256L == messageEvent.type) {
            WebviewMessageEvent event = (WebviewMessageEvent) messageEvent;
            text = "Message : Webview" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n"
                    + "pause : " + String.valueOf(event.pause) + "\n"
                    + "title : " + event.title + "\n"
                    + "url : " + event.url + "\n";
        } else if (512L == messageEvent.type) {
            StatsMessageEvent event = (StatsMessageEvent) messageEvent;
            text = "Message : Stats" + "\n"
                    + "module filter : " + String.valueOf(event.module_filter) + "\n"
                    + "sender : " + event.sender + "\n"
                    + "sender name : " + event.sender_name + "\n"
                    + "message : " + event.message + "\n";
        }

        // append keeps all earlier text, so the view piles up every accepted message for as long
        // as it lives.
        this.append(text);
    }
}
