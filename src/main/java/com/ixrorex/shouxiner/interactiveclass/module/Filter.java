/*
 * Decides whether a module handles a message by two masks: the message's module_filter must share
 * a bit with the module's type, and the message's type must share a bit with the module's message
 * filter.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import com.ixrorex.shouxiner.interactiveclass.model.message.MessageEvent;

public class Filter {
    public static boolean canProcess(MessageEvent messageEvent, ModuleCore moduleCore) {
        if ((messageEvent.module_filter & moduleCore.mType) != 0) {
            if ((messageEvent.type & moduleCore.mMessageFilter) != 0) {
                return true;
            }
        }

        return false;
    }
}
