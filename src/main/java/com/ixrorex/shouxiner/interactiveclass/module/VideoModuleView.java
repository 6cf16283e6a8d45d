package com.ixrorex.shouxiner.interactiveclass.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;

/**
 * What the live (VideoLiveView) and the replay (VideoPlayBackView) video modules share: the
 * metadata the activity reads to size and switch the view, and the video's aspect ratio. Being a
 * VideoView, each is the SurfaceView that the activity slides and hides.
 */
public abstract class VideoModuleView extends VideoView implements Module {

    public ModuleCore mModuleCore = null;
    /**
     * "small" or "fullscreen"; the activity switches it when it resizes the view.
     */
    public String mStyle = "small";
    /**
     * Height / width; 0 means use the video's own aspect ratio.
     */
    public double mVideoHeightScale = 0.0;
    public boolean mCanChangeStyle = false;

    public String mSrc;
    public int mBuffer;

    /**
     * Set by the subclass once the player is prepared.
     */
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;

    public VideoModuleView(Context context) {
        super(context);
    }

    public VideoModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    /**
     * Reads the fields both modules take from metadata and shows the view.
     */
    protected void initModule(long type, Metadata metadata) {
        mModuleCore = new ModuleCore(type, metadata.message_filter);
        mSrc = metadata.src;
        mBuffer = metadata.buffer;
        if (metadata.style != null)
            mStyle = metadata.style;
        mVideoHeightScale = metadata.videoHeightScale;
        mCanChangeStyle = metadata.canChangeStyle;
        setVisibility(VISIBLE);
    }

    /**
     * 0: the activity then derives the height from the width and videoHeightScale.
     */
    public static int getViewHeight() {
        return 0;
    }

    /**
     * Width / height of the video; 16:9 until the video size is known.
     */
    public float getVideoAspectRatio() {
        if (mVideoWidth > 0 && mVideoHeight > 0)
            return (float) mVideoWidth / mVideoHeight;
        return 16f / 9f;
    }

    public boolean canChange() {
        return mCanChangeStyle;
    }
}
