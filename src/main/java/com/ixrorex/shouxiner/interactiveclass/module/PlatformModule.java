/*
 * Reports the learner's playback behaviour to the upload address given in the metadata. After
 * initModule, the handler uploads the latest position every 30 seconds. EventBus delivers timer
 * events, which refresh that position, and other message events, which are uploaded one at a time.
 * mPos is shared between the EventBus background thread and the handler's thread, so it is
 * volatile. destroyModule must run to stop both the periodic uploads and the subscription.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.os.Handler;

import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.MessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.SeekMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.TimerMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformModule implements Module {

    public ModuleCore mModuleCore = null;
    public String mUploadUrl = "";
    private volatile long mPos = 0;

    // 每30秒上报一次当前播放位置
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pos", mPos);
            } catch (JSONException ignored) {
            }
            String extra = jsonObject.toString();
            // 2048 is the behaviour type used for these periodic reports, and extra repeats the
            // position as JSON, e.g. {"pos":45000}.
            AppService.getInstance().uploadUserBehaviorAsync(mUploadUrl, 2048L, mModuleCore.mType, mPos, extra, null);
            mHandler.sendEmptyMessageDelayed(0, 30000);
        }
    };

    @Override
    public void initModule(ActivityBase activity, Metadata params) {
        initModule(params);
    }

    @Override
    public void initModule(Metadata params) {
        mModuleCore = new ModuleCore(4L, params.message_filter);

        mUploadUrl = params.dst;

        EventBus.getDefault().register(this);

        // The first report goes out at once, with mPos still 0 unless a timer event has already
        // arrived.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void uploadMessage(MessageEvent event) {
        if (mModuleCore == null)
            return;

        if (!Filter.canProcess(event, mModuleCore))
            return;

        JSONObject jsonObject = new JSONObject();
        // Types 1024 and 512 are dropped. A type 8 event is cast to SeekMessageEvent and its
        // target position goes into extra. Every other type is sent with an empty "{}" extra.
        if (1024L == event.type || 512L == event.type) {
            // not uploaded
            return;
        } else if (8L == event.type) {
            SeekMessageEvent seekEvent = (SeekMessageEvent) event;
            try {
                jsonObject.put("pos", seekEvent.pos);
            } catch (JSONException ignored) {
            }
        }

        String extra = jsonObject.toString();
        // The position argument is the one from the most recent timer event, not the event's own,
        // so for a seek the target appears only in extra.
        AppService.getInstance().uploadUserBehaviorAsync(mUploadUrl, event.type, mModuleCore.mType, mPos, extra, null);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void updatePos(TimerMessageEvent event) {
        // Runs on an EventBus background thread; the volatile write lets the handler thread see
        // the newest value.
        mPos = event.pos;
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
