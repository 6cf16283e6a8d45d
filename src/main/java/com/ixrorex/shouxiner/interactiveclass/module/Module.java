/*
 * Lifecycle of a screen module: initialized from metadata, with or without an activity, then torn
 * down by destroyModule.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;

public interface Module {
    void initModule(ActivityBase activity, Metadata metadata);

    void initModule(Metadata metadata);

    void destroyModule();
}
