/*
 * Shows a message-board web page as a screen module, loading metadata.url into the inherited web
 * view with the visibility the metadata sets. Its touch listener first forwards each touch to an
 * optional external listener. It then posts a ShowTitleBarEvent for touches in the top fifth of
 * the screen.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.ShowTitleBarEvent;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 留言
 */
public class LegacyChatView extends ShouxinerWebView implements Module {
    public ModuleCore mModuleCore = null;
    public String mUrl;
    private ActivityBase mActivity = null;
    private View.OnTouchListener mTouchListener;

    public LegacyChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LegacyChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegacyChatView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // mActivity must be set before initModule(metadata) reaches initWebView, which passes it
        // to setActivity and openUrl.
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_LEGACY_CHAT, metadata.message_filter);

        mUrl = metadata.url;

        if (metadata.visible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }

        initWebView();
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The external listener's return value is ignored, so it cannot consume the event;
                // this listener always returns false, and the web view still handles the touch.
                if (mTouchListener != null) {
                    mTouchListener.onTouch(v, event);
                }
                if (event.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
                    EventBus.getDefault().post(new ShowTitleBarEvent());
                }
                return false;
            }
        });
    }

    @Override
    public void destroyModule() {
    }

    private void initWebView() {
        setActivity(mActivity);
        openUrl(mActivity, mUrl);
    }

    /**
     * Read at touch time, so it can be set before or after initModule; null turns forwarding off.
     */
    public void setTouchListener(OnTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public static int getViewHeight() {
        return 0;
    }
}
