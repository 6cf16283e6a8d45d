/*
 * Replays a recorded lesson. A start event fetches a list of timed messages from the source
 * address, and each message is re-posted when playback reaches its position. By default the
 * module's own handler schedules each message by the gap between positions. After a
 * HasPlayerEvent, the player's timer events drive it instead, and seek and stop events then move
 * mNextIndex, the cursor into mMessageList that every path shares. Seeking also re-sends the
 * latest slide or asks for the default one.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.os.Handler;
import android.util.Log;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.interactiveclass.model.Message;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.MessageEventPoster;
import com.ixrorex.shouxiner.interactiveclass.model.message.PauseMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.PlayMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.SeekMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.StartMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.StopMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.TimerMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.HasPlayerEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.UseSlideDefaultEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReplayModule implements Module {

    public ModuleCore mModuleCore = null;
    public String mSrc = "";

    /**
     * The timing code treats this list as sorted by ascending position; mNextIndex is the first
     * message not yet posted.
     */
    public List<Message> mMessageList = null;
    public int mNextIndex = 0;
    // 定位时不再处理定时信息，定位完成后向界面发送最后一个slide，
    // 并重新允许处理定时信息
    public boolean mCanProcessTimerMsg = true;

    /**
     * 是否使用自建的定时器
     * 收到HasPlayerEvent后关闭，改为按播放器的定时信息处理
     */
    public boolean mUserSelfTimer = true;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // In self-timer mode, as with the player's timer, a message's position is its time since
            // the start. For positions 0, 1000, 3000: index 0 goes out in preProcessMessage, index 1
            // 1000 ms after startTimer, and index 2 2000 ms after index 1.
            if (mUserSelfTimer && mMessageList != null && mMessageList.size() != 0 && mNextIndex < mMessageList.size()) {
                MessageEventPoster.post(mMessageList.get(mNextIndex));
                ++mNextIndex;
                if (mNextIndex < mMessageList.size()) {
                    mHandler.sendEmptyMessageDelayed(0, mMessageList.get(mNextIndex).position - mMessageList.get(mNextIndex - 1).position);
                }
            }
        }
    };

    @Override
    public void initModule(ActivityBase activity, Metadata params) {
        initModule(params);
    }

    @Override
    public void initModule(Metadata params) {
        mModuleCore = new ModuleCore(8L, params.message_filter);

        mSrc = params.src;

        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);

        mHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStart(StartMessageEvent event) {
        final long pos = event.pos;

        AppService.getInstance().getReplayDataAsync(mSrc, new AsyncCallbackWrapper<ApiDataResult<List<Message>>>() {
            @Override
            public void onComplete(ApiDataResult<List<Message>> result) {
                // Only a successful result (code 0) is used, and only while the module is still
                // subscribed, so a reply arriving after destroyModule posts nothing. A new start
                // drops any pending self-timer message and resets the cursor before installing the
                // list.
                if (result.resultCode == 0 && EventBus.getDefault().isRegistered(ReplayModule.this)) {
                    mHandler.removeCallbacksAndMessages(null);
                    mNextIndex = 0;
                    mMessageList = result.data;

                    preProcessMessage();
                    startTimer();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
            }
        });
    }

    /**
     * Posts every leading message whose position is zero or less, in list order, and stops at the
     * first positive position. For positions 0, 0, 500 it posts two messages and leaves mNextIndex
     * at 2.
     */
    public void preProcessMessage() {
        if (mMessageList == null || mMessageList.size() == 0)
            return;

        while (mNextIndex < mMessageList.size()) {
            if (mMessageList.get(mNextIndex).position <= 0) {
                MessageEventPoster.post(mMessageList.get(mNextIndex));
                ++mNextIndex;
                continue;
            }
            break;
        }
    }

    /**
     * Runs after preProcessMessage. When nothing is left to post, the handler fires after 0 ms and
     * its guard does nothing.
     */
    public void startTimer() {
        // The first message not yet posted goes out at its own position after the start.
        mHandler.sendEmptyMessageDelayed(0, mMessageList != null && mNextIndex < mMessageList.size() ? mMessageList.get(mNextIndex).position : 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeek(SeekMessageEvent event) {
        // A seek to 0 only rewinds the cursor, in either timer mode, and sends no slide.
        if (event.pos == 0) {
            mNextIndex = 0;
            return;
        }

        if (!mUserSelfTimer) {

            // While this is false, onTimer returns early, so timer events cannot post messages
            // while the cursor is being moved.
            mCanProcessTimerMsg = false;

            if (mMessageList != null && mMessageList.size() != 0) {

                // Forward seek example: positions 0, 1000, 3000, mNextIndex 1, seek to 3500. The
                // loop walks indices 1 and 2, posts only type 64 messages on the way, and leaves
                // mNextIndex at 3.
                if (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= event.pos) {
                    while (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= event.pos) {
                        if (mMessageList.get(mNextIndex).type == 64L) {
                            MessageEventPoster.post(mMessageList.get(mNextIndex));
                        }
                        ++mNextIndex;
                    }
                    // 向界面发送最后一页slide动画
                    sendLastSlide();
                } else if (mNextIndex != mMessageList.size() || mMessageList.get(mNextIndex - 1).position > event.pos) {
                    do {
                        --mNextIndex;
                    } while (mNextIndex >= 0 && mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position > event.pos);
                    // If every message lies past the target, the loop stops at -1 and this
                    // restores 0.
                    ++mNextIndex;

                    // 向界面发送最后一页slide动画
                    sendLastSlide();
                }
            }

            mCanProcessTimerMsg = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStop(StopMessageEvent event) {
        // In self-timer mode, the cursor and any pending handler message are left alone.
        if (!mUserSelfTimer) {
            mNextIndex = 0;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPause(PauseMessageEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlay(PlayMessageEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimer(TimerMessageEvent event) {
        Log.e("Walker", "replay module timer: " + event.pos);
        if (!mUserSelfTimer) {
            if (!mCanProcessTimerMsg)
                return;
            if (mMessageList == null || mMessageList.size() == 0)
                return;

            // Posts every unposted message at or before the reported position, so a coarse tick
            // catches up in one go.
            while (mNextIndex < mMessageList.size() && mMessageList.get(mNextIndex).position <= event.pos) {
                MessageEventPoster.post(mMessageList.get(mNextIndex));
                ++mNextIndex;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HasPlayer(HasPlayerEvent event) {
        // The switch is one-way: the first HasPlayerEvent drops the self-timer's pending message,
        // and nothing sets mUserSelfTimer back to true.
        if (mUserSelfTimer) {
            mUserSelfTimer = false;

            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 发送最后一次slide动画
     */
    public void sendLastSlide() {
        // Scans back from the message just before the cursor for the latest type 32 message and
        // re-posts it. With no list, or no such message, it posts UseSlideDefaultEvent instead.
        if (mMessageList == null || mMessageList.size() == 0) {
            EventBus.getDefault().post(new UseSlideDefaultEvent());
            return;
        }
        for (int i = mNextIndex - 1; i >= 0; --i) {
            if (mMessageList.get(i).type == 32L) {
                MessageEventPoster.post(mMessageList.get(i));
                return;
            }
        }
        EventBus.getDefault().post(new UseSlideDefaultEvent());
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
