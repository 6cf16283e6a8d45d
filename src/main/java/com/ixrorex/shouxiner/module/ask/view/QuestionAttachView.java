/*
 * Shows one media attachment of a question or reply in a layout inflated into this frame, which
 * holds an image view, a video player and an audio view, and only one of them is visible at a
 * time. The setImage, setVideo and setAudio overloads each turn a QuestionAttachment into a URL
 * through AttachHelper, configure the matching child and then call setAttachType to switch
 * visibility. autoSetAttch picks at most one attachment from a list and drives those setters.
 * Video options are applied through a reused GSYVideoOptionBuilder. Its callbacks record the last
 * prepared view in a static field and switch the player manager's global mute between inline and
 * fullscreen playback.
 */
package com.ixrorex.shouxiner.module.ask.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.AttachMeta;
import com.ixrorex.shouxiner.module.ask.model.QuestionAttachment;
import com.ixrorex.shouxiner.module.gsyVideoPlayer.listenter.SampleListener;
import com.ixrorex.shouxiner.module.gsyVideoPlayer.view.VideoView;
import com.ixrorex.shouxiner.view.AudioView;
import com.ixrorex.shouxiner.view.ImageAdaptiveView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

import java.util.List;

public class QuestionAttachView extends FrameLayout {

    public enum Type {
        IMAGE,
        VIDEO,
        AUDIO
    }
    /**
     * Last type passed to setAttachType; null until one of the setters has run.
     */
    private Type mType = null;
    public ImageAdaptiveView mImageView;
    public VideoView mVideoPlayerView;
    private  RelativeLayout mRootLayout;
    public AudioView mAudioView;
    private Context mContext;
    /**
     * Static, so every instance shares it: it holds the view whose video last reached onPrepared,
     * and nothing here ever clears it.
     */
    private static QuestionAttachView mCurrentVideoPlayer;


    public static QuestionAttachView getCurrentVideoPlayer() {
        return mCurrentVideoPlayer;
    }

    /**
     * Takes effect only on the next initVideo call, which hands the value to the option builder,
     * so it has to be set before setVideo.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    private boolean isPlay = false;
    private boolean isPause = false;
    private boolean needMute = true;
    /**
     * Stays -1 until setPosition is called.
     */
    private int mPosition = -1;
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    public QuestionAttachView(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public QuestionAttachView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public QuestionAttachView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public QuestionAttachView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Needs onFinishInflate to have run so mVideoPlayerView is set. The builder is created once
     * and then reused, so each call overwrites url, title, tag and position on the same instance
     * before build applies them to the player.
     */
    private void initVideo(String videoUrl,String playTag,String videoTile) {
        // The fullscreen button may be missing from the player layout, so the handler is attached
        // only when it exists.
        if (mVideoPlayerView.getFullscreenButton() != null) {
            mVideoPlayerView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVideoPlayerView.startWindowFullscreen(mContext, true, true);
                }
            });
        }
        if (gsyVideoOptionBuilder == null) {
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        }

        // The chained options only reach the player when build(mVideoPlayerView) runs at the end
        // of the chain.
        gsyVideoOptionBuilder.setIsTouchWiget(false)
                .setSetUpLazy(true)
                .setCacheWithPlay(true)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setNeedLockFull(true)
                .setShowFullAnimation(true)
                .setPlayPosition(mPosition)
                .setUrl(videoUrl)
                .setVideoTitle(videoTile)
                .setPlayTag(playTag)
                .setVideoAllCallBack(new SampleListener() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // getCurrentVideoPlayer reads this field, so after this line it returns
                        // this view.
                        mCurrentVideoPlayer = QuestionAttachView.this;

                        // Mute is a setting of the GSYVideoManager singleton and is not tied to
                        // this view, so inline playback starts muted while fullscreen playback
                        // keeps its setting.
                        if (!mVideoPlayerView.isIfCurrentIsFullscreen()) {
                            GSYVideoManager.instance().setNeedMute(true);
                        }

                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // Leaving fullscreen mutes again, which undoes the unmute done in
                        // onEnterFullscreen.
                        GSYVideoManager.instance().setNeedMute(true);

                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        GSYVideoManager.instance().setNeedMute(false);

                    }
                }).build(mVideoPlayerView);


    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // attachToRoot is true, so the layout's children are added to this FrameLayout. This runs
        // only when the view is inflated from XML, and every setter and setOnClickListener relies
        // on the fields found here.
        final View initView = LayoutInflater.from(mContext).inflate(R.layout.view_content_attachment_show_one, this, true);
        mRootLayout = initView.findViewById(R.id.content_att_layout);
        mImageView = initView.findViewById(R.id.content_att_image);
        mVideoPlayerView = initView.findViewById(R.id.content_att_video);
        mAudioView = initView.findViewById(R.id.content_att_audio);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Forwards the listener to the image and the video player so taps on either one reach the
        // same handler as taps on the frame; the audio view does not get it.
        mImageView.setOnClickListener(l);
        mVideoPlayerView.setOnClickListener(l);
        super.setOnClickListener(l);
    }

    public void setAttachType(Type type) {  //以type为基准，set不同类型对应的不同view;
        //若以Type为基准，则必显示
        mRootLayout.setVisibility(VISIBLE);
        // Each of the three types shows the root layout and exactly one child; a null type would
        // fail at the switch.
        mType = type;
        switch (type) {
            case AUDIO:
                mImageView.setVisibility(GONE);
                mVideoPlayerView.setVisibility(GONE);
                mAudioView.setVisibility(VISIBLE);
                break;
            case IMAGE:
                mImageView.setVisibility(VISIBLE);
                mVideoPlayerView.setVisibility(GONE);
                mAudioView.setVisibility(GONE);
                break;
            case VIDEO:
                mImageView.setVisibility(GONE);
                mVideoPlayerView.setVisibility(VISIBLE);
                mAudioView.setVisibility(GONE);
                break;
            // All three enum values have their own case, so this branch is reached by none of
            // them; it would hide the whole root layout.
            default:
                mRootLayout.setVisibility(GONE);
                break;
        }
    }


    public void setImage(QuestionAttachment url) {
        // The attachment's raw url is first turned into a displayable image URL.
        setImage(AttachHelper.getImageUrlAuto(mContext,url.url));
    }

    public void setImage(String url) {
        setImage(url, R.drawable.image_default, R.drawable.image_error);
    }

    public void setImage(String url, int placeholderId, int errorId) {
        ImageManager.displayImage(url, mImageView, placeholderId, errorId);
        setAttachType(Type.IMAGE);
    }

    public void setVideo(QuestionAttachment url,String playTag) {
        // Binds with an empty video title.
        setVideo(url,playTag,"");
    }

    public void setVideo(QuestionAttachment url,String playTag,String videoTitle) {
        //加载视频
        initVideo(AttachHelper.getMp4Url(url.url),playTag,videoTitle);
        setAttachType(Type.VIDEO);
        final String previewUrl = AttachHelper.getPreviewUrl(url.url);
        mVideoPlayerView.loadPreviewImage(previewUrl);
        // Duration comes from the attachment only when metaData is present. Otherwise it stays at
        // 0, and the player asks for metadata when it is attached to the window.
        if (url.metaData != null) {
            mVideoPlayerView.setDuration(url.metaData.duration);
        }
    }

    public void setAudio(QuestionAttachment quesUrl,String playTag,int theme) {
        setAudio(AttachHelper.getAmrUrl(quesUrl.url), quesUrl.metaData, playTag, theme);
    }

    public void setAudio(String url, AttachMeta metaData,String playTag,int theme) {
        mAudioView.setUrl(url);
        if (metaData != null) {
            mAudioView.setDuration(metaData.duration);
        }
        mAudioView.setPlayTag(playTag);
        mAudioView.setTheme(theme);
        // Every bind resets the audio view to STOP, so any earlier play state is replaced.
        // Duration is set only when metaData is non-null.
        mAudioView.setState(AudioView.State.STOP);
        setAttachType(Type.AUDIO);
    }


    //自动返回是否绑定了Attch
    public boolean autoSetAttch(List<QuestionAttachment> attachList,int audioPlayTheme,String videoTitle,
                                String playTag, int position) {
        QuestionAttachment quesAttchVideo = null;
        QuestionAttachment quesAttchAudio = null;
        QuestionAttachment quesAttchImage = null;
        if (attachList != null && attachList.size() > 0 ) {
            //一条回复可能三种格式都同时出现，逻辑显示仅展示最高优先级视频 > 音频 > 图片
            for (QuestionAttachment attch:attachList) {
                if (attch.type == QuestionAttachment.TYPE_VIDEO) {
                    if (quesAttchVideo == null) {
                        quesAttchVideo = attch;
                    }
                }else if (attch.type == QuestionAttachment.TYPE_AUDIO) {
                    if (quesAttchAudio == null) {
                        quesAttchAudio = attch;
                    }
                }else if (attch.type == QuestionAttachment.TYPE_IMAGE) {
                    if (quesAttchImage == null) {
                        quesAttchImage = attch;
                    }
                }
            }
        }
        // Must come before setVideo because initVideo reads mPosition.
        setPosition(position);
        // Made visible before binding, since an earlier call may have left it GONE.
        setVisibility(VISIBLE);
        if (quesAttchVideo != null) {
            setVideo(quesAttchVideo, playTag,videoTitle);
            return true;
        }else if (quesAttchAudio != null) {
            setAudio(quesAttchAudio, playTag,audioPlayTheme);
            return true;
        }else if (quesAttchImage != null) {
            setImage(quesAttchImage);
            return true;
        }else {
            setVisibility(GONE);
        }
        return false;
    }

}
