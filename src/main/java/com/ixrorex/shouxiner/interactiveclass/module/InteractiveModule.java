/*
 * Pops up a question dialog for interactive messages posted on the EventBus. Once init registers
 * it, each InteractiveMessageEvent must pass a chain of checks. It may then post a pause message,
 * and its JSON data is parsed into a stem and an option list. One InteractiveDialog opens at a
 * time. mIsPopup and mDialog are shared between the handler and the dismiss listener. The listener
 * clears both and posts a play message only if this popup caused the pause.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.Toast;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.InteractiveClassActivity;
import com.ixrorex.shouxiner.interactiveclass.model.InteractiveOption;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.InteractiveMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.MessageEventPoster;
import com.ixrorex.shouxiner.interactiveclass.model.message.PauseMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.PlayMessageEvent;
import com.ixrorex.shouxiner.util.AppRunState;
import com.ixrorex.shouxiner.util.OSUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.InteractiveDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveModule implements Module {
    public static int STYLE_CLEAR = 0;
    public static int STYLE_RADIO = 1;
    /**
     * Style values popupDialog accepts: STYLE_CLEAR is dropped silently, the two radio styles open
     * the dialog, and any other value only shows a toast.
     */
    public static int STYLE_RADIO_ANSWER = 1001;
    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity = null;
    /**
     * Set when this popup posted a pause, so dismissal posts the matching play message only in
     * that case.
     */
    private boolean mIsAutoPause = false;
    /**
     * True from just before a dialog is shown until it is dismissed; any event arriving meanwhile
     * is ignored.
     */
    private boolean mIsPopup = false;
    private InteractiveDialog mDialog = null;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_INTERACTIVE, metadata.message_filter);
        // destroyModule must undo this registration, or the bus keeps delivering events to this
        // instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    public static int getViewHeight() {
        return 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void popupDialog(InteractiveMessageEvent event) {
        if (mModuleCore == null) {
            return;
        }

        // filter
        if (!Filter.canProcess(event, mModuleCore)) {
            return;
        }

        // Unsupported styles are reported before the background and foreground-activity checks, so
        // the toast can appear even when no dialog would be shown.
        if (event.style == STYLE_CLEAR) {
            return;
        } else if (event.style == STYLE_RADIO || event.style == STYLE_RADIO_ANSWER) {
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.interactive_dialog_style_low_version), Toast.LENGTH_LONG).show();
            return;
        }

        if (AppRunState.isBackground(App.getAppContext())) {
            return;
        }

        // Proceeds only while the running activity's simple name equals
        // InteractiveClassActivity's.
        if (!OSUtil.getRunningActivityName().equals(InteractiveClassActivity.class.getSimpleName())) {
            return;
        }

        if (mIsPopup) {
            return;
        }

        if (event.pause) {
            mIsAutoPause = true;
            //send message for auto pause live
            MessageEventPoster.post(new PauseMessageEvent(-1L, 65536L, 0L));
        } else {
            mIsAutoPause = false;
        }

        String data = event.data;
        List<InteractiveOption> options = new ArrayList<InteractiveOption>();
        String stem = "";
        // Missing keys fall back to opt defaults (empty string, false, 0). A JSONException stops
        // parsing but keeps the stem and any options already added, and the dialog still opens
        // with them.
        try {
            JSONObject object = new JSONObject(data);
            stem = object.optString("stem");

            JSONArray jArray = object.optJSONArray("options");
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); ++i) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    if (jObj != null) {
                        InteractiveOption o = new InteractiveOption();
                        o.id = jObj.optString("id");
                        o.val = jObj.optString("val");
                        o.isRight = jObj.optBoolean("isRight");
                        o.percentage = jObj.optString("percentage");
                        o.count = jObj.optString("count");

                        JSONArray uidsJson = jObj.optJSONArray("uids");
                        // uids is always a list, empty when the key is absent.
                        o.uids = new ArrayList<Long>();
                        if (uidsJson != null) {
                            for (int j = 0; j < uidsJson.length(); ++j) {
                                o.uids.add(uidsJson.optLong(j));
                            }
                        }
                        options.add(o);
                    }
                }
            }

        } catch (JSONException e) {
        }

        mIsPopup = true;

        // A dialog is only created when none exists; the dismiss listener resets mDialog to null
        // so the next event can create a new one.
        if (mDialog == null) {
            mDialog = new InteractiveDialog(mActivity, stem, options, event.dst, event.id, event.style);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mIsAutoPause) {
                        mIsAutoPause = false;
                        //send play message
                        MessageEventPoster.post(new PlayMessageEvent(-1L, 65536L, 0L));
                    }
                    mIsPopup = false;
                    mDialog = null;
                }
            });
            mDialog.show();

            // The list's maximum height is set once after showing, from the current orientation:
            // 150dp in landscape, 296dp in portrait; any other orientation value leaves it
            // unchanged.
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                onScreenLandspace();
            } else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                onScreenPortrait();
            }
        }
    }

    /**
     * Both resizers do nothing when no dialog is open, so they can be called on any orientation
     * change.
     */
    public void onScreenLandspace() {
        if (mDialog != null) {
            mDialog.setListViewMaxHeight(UnitUtil.dip2px(150));
        }
    }

    public void onScreenPortrait() {
        if (mDialog != null) {
            mDialog.setListViewMaxHeight(UnitUtil.dip2px(296));
        }
    }
}
