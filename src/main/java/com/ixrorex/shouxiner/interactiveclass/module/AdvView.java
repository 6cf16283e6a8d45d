package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;

/**
 * Advert module (type 2048): shows the image at metadata.src; a tap opens metadata.url when
 * there is one.
 */
public class AdvView extends ImageView implements Module {

    public ModuleCore mModuleCore = null;
    public String mSrc;
    public String mUrl;

    public AdvView(Context context) {
        super(context);
    }

    public AdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(ModuleCore.MODULE_ADV, metadata.message_filter);
        mSrc = metadata.src;
        mUrl = metadata.url;

        if (metadata.visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        ImageManager.displayImage(mSrc, this, R.drawable.image_error, R.drawable.image_error);

        if (!TextUtils.isEmpty(mUrl)) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeParserManager.showScheme(getContext(), mUrl);
                }
            });
        }
    }

    @Override
    public void destroyModule() {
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
