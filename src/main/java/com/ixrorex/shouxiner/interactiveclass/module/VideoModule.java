/*
 * Implements Module with empty bodies, so initializing or destroying it does nothing and it keeps
 * no state.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;

public class VideoModule implements Module {

    @Override
    public void initModule(ActivityBase activityBase, Metadata metadata) {

    }

    @Override
    public void initModule(Metadata metadata) {

    }

    @Override
    public void destroyModule() {

    }
}
