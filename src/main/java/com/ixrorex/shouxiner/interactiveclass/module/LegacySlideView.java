/*
 * Displays courseware through the WISView library as a screen module. Initialization passes the
 * access values to Init, registers this object for library callbacks and starts the library with
 * the metadata's wisid. Each callback is repackaged as a Message carrying its text under "msg" and
 * handled by handler. The handler records code 2000 for destroyModule and resizes the view when
 * code 2006 reports a loaded document.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.aodiansoft.wislib.Interface.WISCallback;
import com.aodiansoft.wislib.view.WISView;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课件
 */
public class LegacySlideView extends WISView implements Module, WISCallback {
    private static final String TAG = "LegacySlideView";
    public ModuleCore mModuleCore = null;
    public String mWisId = "";
    private String ACCESS_ID = "YOUR_ACCESS_ID";
    private String ACCESS_KEY = "YOUR_ACCESS_KEY";
    private ActivityBase mActivity = null;
    /**
     * Set by callback code 2000 and checked by destroyModule, so Disconnect is only called after
     * that code arrived.
     */
    private boolean mWisLoadSuccess = false;
    /**
     * Target height in pixels used when a document loads; 0 until setViewHeight is called.
     */
    private int mWisHeight = 0;

    public LegacySlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LegacySlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegacySlideView(Context context) {
        super(context);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library still processes the touch, but returning false reports it as unconsumed;
        // under Android's rules, a view that returns false on ACTION_DOWN gets no further events
        // of that gesture.
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_LEGACY_SLIDE, metadata.message_filter);

        mWisId = metadata.wisid;

        if (metadata.visible) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }

        initWis();
    }

    @Override
    public void destroyModule() {
        // Any exception from Disconnect is swallowed so teardown continues.
        try {
            if (mWisLoadSuccess) {
                Disconnect();
            }
        } catch (Exception e) {
        }
    }

    public void setViewHeight(int height) {
        mWisHeight = height;
    }

    private void initWis() {
        // The callback is registered before InitWIS starts the library, so callbacks raised from
        // then on reach onEventCallback.
        Init(ACCESS_ID, ACCESS_KEY);
        registerCallback(this);
        InitWIS(mActivity, mWisId);
    }

    @Override
    public void onEventCallback(int what, String text) {
        // Routes callbacks through handler, so they run on the thread whose Looper it was built
        // with (the one that constructed this view); events are dropped while handler is null.
        if (handler != null) {
            Message message = new Message();
            message.what = what;
            Bundle bundle = new Bundle();
            bundle.putString("msg", text);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Only codes 2000 and 2006 change state; every other listed code is only logged, and unlisted
     * codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:
                    Log.d(TAG, "WIS服务初始化成功!");
                    mWisLoadSuccess = true;
                    break;
                case 2001:
                    Log.d(TAG, "WIS服务初始化失败!");
                    break;
                case 2002:
                    Log.d(TAG, "WIS用户更新：" + msg.getData().getString("msg"));
                    break;
                case 2003:
                    Log.d(TAG, "WIS服务正在连接!");
                    break;
                case 2004:
                    Log.d(TAG, "WIS服务正在重连!");
                    break;
                case 2005:
                    Log.d(TAG, "WIS服务连接关闭!");
                    break;
                case 3009:
                    Log.d(TAG, "WIS获取文档列表：" + msg.getData().getString("msg"));
                    break;
                case 2006:
                    Log.d(TAG, "WIS文档加载完成!");
                    onDocLoadFinish(msg.getData().getString("msg"));
                    break;
                case 3007:
                    Log.d(TAG, "WIS文档页改变：" + msg.getData().getString("msg"));
                    break;
                case 3010:
                    Log.d(TAG, "WIS网络请求错误!");
                    break;
            }

        }

    };

    /**
     * Calls AllowDraw(false), then fits the view to mWisHeight at the document's aspect ratio: a
     * 1024x768 document with height 600 gets width 1024*600/768 = 800. The view's layout params
     * must be RelativeLayout.LayoutParams. setViewHeight must come first, or both sides end up 0.
     */
    private void onDocLoadFinish(String info) {
        AllowDraw(false);

        try {
            JSONObject obj = new JSONObject(info);
            int srcOriginWidth = obj.optInt("width");
            int srcOriginHeight = obj.optInt("height");

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.height = mWisHeight;
            params.width = srcOriginWidth * params.height / srcOriginHeight;
            setLayoutParams(params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getViewHeight() {
        return 0;
    }
}
