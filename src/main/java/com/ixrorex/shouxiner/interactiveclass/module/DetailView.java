/*
 * Shows a web page as one screen module: initialization takes the address and visibility from the
 * metadata, loads the page through the inherited web view, and installs this object as its own
 * touch listener. Touches near the top of the screen post a ShowTitleBarEvent on the default
 * EventBus.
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

public class DetailView extends ShouxinerWebView implements Module, View.OnTouchListener {
    public ModuleCore mModuleCore = null;
    public String mUrl;
    private ActivityBase mActivity = null;

    public DetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_DETAIL, metadata.message_filter);
        mUrl = metadata.src;

        if (metadata.visible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }

        initWebView();
        this.setOnTouchListener(this);
    }

    @Override
    public void destroyModule() {
    }

    private void initWebView() {
        setActivity(mActivity);
        openUrl(mActivity, mUrl);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The threshold is a fifth of the screen height in integer pixels: a 1920-pixel screen
        // gives 384, so only touches above y = 384 show the title bar.
        if (event.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
            EventBus.getDefault().post(new ShowTitleBarEvent());
        }
        // Returning false leaves the touch unconsumed, so the web view still handles it.
        return false;
    }

    public static int getViewHeight() {
        return 0;
    }
}
