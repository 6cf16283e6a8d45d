/*
 * Marks the app as being inside an interactive lesson. On a start event it sets the in-course flag
 * in RuntimeConfig and records the lesson's uuid as the course id. destroyModule clears the flag
 * again.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.StartMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SysMsgModule implements Module {

    public ModuleCore mModuleCore = null;
    public String mUUID = "";

    @Override
    public void initModule(ActivityBase activity, Metadata params) {
        initModule(params);
    }

    @Override
    public void initModule(Metadata params) {
        mModuleCore = new ModuleCore(16L, params.message_filter);
        mUUID = params.uuid;

        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);

        // Only the flag is reset; the stored course id keeps its last value.
        RuntimeConfig.getInstance().setInInInteractiveCourse(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStart(StartMessageEvent event) {
        RuntimeConfig.getInstance().setInInInteractiveCourse(true);
        RuntimeConfig.getInstance().setCourseId(mUUID);
    }

    /**
     * 本模块UI控件的高度
     *
     * @return 0，不显示UI控件
     */
    public static int getViewHeight() {
        return 0;
    }
}
