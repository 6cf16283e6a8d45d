/*
 * Pairs a module's type bit with the mask of message types it accepts; Filter.canProcess tests
 * these two values. Each MODULE_ constant is a distinct single bit, so several can be ORed into
 * one module filter. MODULE_ALL has all 64 bits set and matches any type.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

public class ModuleCore {
    public static final long MODULE_CREATOR = 0x00001;
    public static final long MODULE_MONITOR = 0x00002;
    public static final long MODULE_PLATFORM = 0x00004;
    public static final long MODULE_REPLAY = 0x00008;
    public static final long MODULE_SYSMSG = 0x00010;
    public static final long MODULE_SLIDE = 0x00020;
    public static final long MODULE_LEGACY_SLIDE = 0x00040;
    public static final long MODULE_CHAT_LIST = 0x00080;
    public static final long MODULE_CHAT = 0x00100;
    public static final long MODULE_DETAIL = 0x00200;
    public static final long MODULE_ADV = 0x00800;
    public static final long MODULE_LIVE_VIDEO = 0x01000;
    public static final long MODULE_VOD_VIDEO = 0x02000;
    public static final long MODULE_LIVE_AUDIO = 0x04000;
    public static final long MODULE_VOD_AUDIO = 0x08000;
    public static final long MODULE_INTERACTIVE = 0x10000;
    public static final long MODULE_TITLEBAR = 0x40000;
    public static final long MODULE_WEBVIEW = 0x20000;
    public static final long MODULE_LEGACY_CHAT = 0x00400;
    public static final long MODULE_ALL = 0xffffffffffffffffL;
    public long mType;
    public long mMessageFilter;

    public ModuleCore(long type, long filter) {
        mType = type;
        mMessageFilter = filter;
    }
}
