/*
 * Shows the current slide image of an interactive lesson. After initModule it displays the default
 * slide and listens for slide events. Each event that passes this module's filter replaces the
 * picture with the event's source. A UseSlideDefaultEvent switches back to the default, and
 * destroyModule ends the EventBus subscription.
 */
package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.interactiveclass.model.message.SlideMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.model.message.inner.UseSlideDefaultEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideView extends ImageView implements Module {

    public ModuleCore mModuleCore = null;
    public String mDefaultImage;

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata params) {
        initModule(params);
    }

    @Override
    public void initModule(Metadata params) {
        // Uses type 32, the same value ReplayModule looks for when re-sending the last slide after
        // a seek.
        mModuleCore = new ModuleCore(32L, params.message_filter);
        mDefaultImage = params.default_img;

        if (params.visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        // The error drawable serves as both placeholder and failure image, so a slow load and a
        // failed one look the same.
        ImageManager.displayImage(AttachHelper.getSlideUrl(mDefaultImage), this, R.drawable.image_error, R.drawable.image_error);

        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void slideImage(SlideMessageEvent event) {
        if (mModuleCore == null)
            return;
        if (!Filter.canProcess(event, mModuleCore))
            return;

        ImageManager.displayImage(AttachHelper.getSlideUrl(event.src), this, R.drawable.image_error, R.drawable.image_error);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useDefaultRes(UseSlideDefaultEvent event) {
        // Unlike slideImage, this applies no filter, so every UseSlideDefaultEvent resets the
        // image.
        ImageManager.displayImage(AttachHelper.getSlideUrl(mDefaultImage), this, R.drawable.image_error, R.drawable.image_error);
    }

    /**
     * 本模块UI控件的高度
     *
     * @return 0
     */
    public static int getViewHeight() {
        return 0;
    }
}
