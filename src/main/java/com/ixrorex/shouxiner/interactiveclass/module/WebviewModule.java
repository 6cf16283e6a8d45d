/*
 * Listens on EventBus for WebviewMessageEvent and opens the message's URL through
 * SchemeParserManager, passing its title. It does so only when Filter accepts the message for this
 * module's ModuleCore, the app is in the foreground and the running activity is
 * InteractiveClassActivity. A message with pause set also posts PauseMessageEvent and remembers
 * it, so onFinish can post the matching PlayMessageEvent. initModule registers the subscriber and
 * destroyModule unregisters it.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.InteractiveClassActivity;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.MessageEventPoster;
import com.ixrorex.shouxiner.interactiveclass.model.message.PauseMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.PlayMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.WebviewMessageEvent;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.AppRunState;
import com.ixrorex.shouxiner.util.OSUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebviewModule implements Module {

    public static int getViewHeight() { return 0;  }

    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity = null;
    /**
     * True only between a pause this module posted and the onFinish that resumes it.
     */
    private boolean mIsAutoPause = false;

    /**
     * Keeps the activity that showScheme opens pages from; the one-argument initModule alone
     * leaves it null.
     */
    @Override
    public void initModule(ActivityBase activityBase, Metadata metadata) {
        mActivity = activityBase;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(131072L, metadata.message_filter);

        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openWebview(WebviewMessageEvent message) {
        if (mModuleCore != null && Filter.canProcess(message, mModuleCore)) {
            if (AppRunState.isBackground(App.getAppContext()))
                return;

            if (!OSUtil.getRunningActivityName().equals(InteractiveClassActivity.class.getSimpleName()))
                return;

            if (message.pause) {
                mIsAutoPause = true;
                MessageEventPoster.post(new PauseMessageEvent(-1, 131072L, 0));
            } else {
                mIsAutoPause = false;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("title", message.title);

            SchemeParserManager.showScheme(mActivity, message.url, params);
        }
    }

    /**
     * Resumes playback only when this module paused it, clearing the flag first so repeated calls
     * post at most one PlayMessageEvent.
     */
    public void onFinish() {
        if (mIsAutoPause) {
            mIsAutoPause = false;
            MessageEventPoster.post(new PlayMessageEvent(-1, 131072L, 0));
        }
    }
}
