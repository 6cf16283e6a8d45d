/*
 * A chat voice-message widget: it shows a themed bubble whose width and time label follow the clip
 * length, and it plays the clip through MediaPlayerUtil when tapped. A clip is known by its URL.
 * When the view is attached and the duration is unknown, the duration is fetched from the server.
 * On the first play the audio file is downloaded to local storage before playback. Taps switch
 * between playing and stopped, and the inner IPlayerListener passes progress, completion and
 * errors from the player back into the view, where setState redraws the icon, animation and label.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.model.AttachMeta;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.io.File;

/**
 * 聊天的语音试图
 */

public class AudioView extends FrameLayout {

    public static final int THEME_NORMAL = 1; //蓝色主题
    public static final int THEME_ORANGE = 2; //橘黄色主题
    /**
     * Layout width, in pixels as assigned to LayoutParams.width, used for clips of 30 seconds or
     * less and as the base width for longer ones.
     */
    public static final int WIDTH_MIN = 350;

    private Context mContext;
    private RelativeLayout mVoiceLayout; //语音的容器
    private ImageView mVoiceBG; //语音的背景
    private ImageView mVoiceIcon; //语音的音效图片
    private TextView mVoiceTime; //语音的长度（时间）
    private long mTotalTime = 0; //动画总长度（语音文件总时长）毫秒
    private long mCurTime = 0; //动画当前时间
    private IPlayerListener mListener; //播放监听器
    private State mState = State.STOP; //状态
    private MediaPlayerUtil mPlayer;
    private int mTheme; //语音主题

    /**
     * Stays null until a download finishes; play() keeps calling download() while this is null.
     */
    private File mFile = null; //语音文件
    private String mUrl = null; //语音的链接地址
    /**
     * Must be above zero for play() to start; it comes from setDuration or from the server
     * metadata.
     */
    private long mDuration = 0; //语音播放时长（毫秒）
    private boolean mGetMetadataCompleted = false; //是否已经从服务器得到元数据了，（元数据的内容就包含时长）

    private String mPlayTag; //播放标记
    private int mPlayPosition; //播放位置

    public AudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    public AudioView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AudioView(@NonNull Context context, @Nullable AttributeSet attrs,
                     @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        //语音主题
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.AudioView);
        // Index 0 is the first attribute in the AudioView styleable; a layout without it gets
        // THEME_NORMAL.
        mTheme = typedArray.getInt(0, THEME_NORMAL);
        typedArray.recycle();
        //语音播放器类
        mPlayer = MediaPlayerUtil.getInstance();
        mListener = new IPlayerListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views exist only after this inflation, so setSize, setTotalTime and setState
        // depend on onFinishInflate having run.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_voice, this, true);
        mVoiceLayout = (RelativeLayout) view.findViewById(R.id.voice_layout);
        mVoiceBG = (ImageView) view.findViewById(R.id.voice_bg);
        mVoiceIcon = (ImageView) view.findViewById(R.id.voice_icon);
        mVoiceTime = (TextView) view.findViewById(R.id.voice_time);

        mVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while playing stops the clip rather than pausing it, so the next tap
                // replays through play().
                switch (mState) {
                    case PLAYING:// 播放中 => 停止
                        AudioView.this.stop();
                        break;
                    case NORMAL:// 第一次播放
                    case PAUSE:// 暂停 => 播放
                    case STOP: // 停止 => 播放
                        AudioView.this.play();
                        break;
                }
            }
        });
    }

    //--onAttachWindows 当前的View加载到窗口上（跟自己的Parent没关系）
    @Override
    protected void onAttachedToWindow() {
        // Fetches metadata only when a URL is set and no positive duration is known yet;
        // getMetaData also returns early once a fetch has succeeded.
        if (mUrl != null && mDuration <= 0) {
            getMetaData();
        }
        super.onAttachedToWindow();
    }

    //--得到语音的背景
    private int getVoiceBg() {
        switch (mTheme) {
            case THEME_NORMAL:
                return R.drawable.normal_voice_answer_bg; //蓝色的按钮背景（图片）
            case THEME_ORANGE:
                return R.drawable.expert_voice_answer_bg; //橘黄色的按钮背景（图片）
            default:
                // setTheme accepts only the two theme constants, but a theme read from XML reaches
                // here unchanged, so any other value throws.
                throw new NullPointerException();
        }
    }

    //--播放动画的资源（语音时的）
    private int getVoiceAnim() {
        switch (mTheme) {
            case THEME_NORMAL:
                return R.drawable.play_normal_anim; //蓝色的播放动画（语音时）
            case THEME_ORANGE:
                return R.drawable.play_expert_anim; //橘黄色的播放动画（语音时）
            default:
                throw new NullPointerException();
        }
    }

    //--得到所有的语音背景图的Icon
    private int[] getVoiceIcons() {
        int[] icon = new int[3];
        switch (mTheme) {
            case THEME_NORMAL:
                icon[0] = R.drawable.normal_voice_answer_icon_1;
                icon[1] = R.drawable.normal_voice_answer_icon_2;
                icon[2] = R.drawable.normal_voice_answer_icon_3;
                break;
            case THEME_ORANGE:
                icon[0] = R.drawable.expert_voice_answer_icon_1;
                icon[1] = R.drawable.expert_voice_answer_icon_2;
                icon[2] = R.drawable.expert_voice_answer_icon_3;
                break;
        }
        // For a theme outside the two cases the array keeps its default zeros.
        return icon;
    }

    //--设置语音的显示等大小（秒）
    public void setSize(long dur) {
        // dur is in seconds. For example, 100 gives min 1 and sec 40, which shows as 1'40"; 60
        // shows as 1'; and 0 shows as 0" because the seconds part is always kept when min is 0.
        long min = dur / 60;
        long sec = dur % 60;

        String str = "";
        if (min != 0) {
            str = min + "'";
        }
        if (sec != 0 || min == 0) {
            str += sec + "\"";
        }
        mVoiceTime.setText(str);//正确的时间显示

        ViewGroup.LayoutParams lp = mVoiceLayout.getLayoutParams();
        //最大显示（默认手机）
        int MAX_LAYOUT_WIDTH = 450;
        //最大显示（平板）
        try {
            // The cast fails when the context is not an Activity; the exception is swallowed and
            // the phone maximum of 450 stays.
            if(ScreenUtil.getScreenWidth((Activity) mContext)>800)
                MAX_LAYOUT_WIDTH = 600;
        } catch (Exception ignored) {
        }
        // Clips of 30 seconds or less use WIDTH_MIN; longer clips grow with the seconds past 30
        // and never come out wider than MAX_LAYOUT_WIDTH.
        lp.width = dur <= 30 ? WIDTH_MIN : Math.min((int) (WIDTH_MIN + (dur - 30) * UnitUtil.px2dip(3)), MAX_LAYOUT_WIDTH);
        mVoiceLayout.setLayoutParams(lp);
    }

    /**
     * 设置动画总长度（语音文件总时长）毫秒
     *
     * @param totalTime
     */
    public void setTotalTime(long totalTime) {
        this.mTotalTime = totalTime;
        // setSize converts milliseconds to seconds to size the bubble, and the next line replaces
        // its label with the TextUtil.durationString form.
        setSize(totalTime / 1000);
        mVoiceTime.setText(TextUtil.durationString(mTotalTime / 1000));//设置语音总长度的文本框显示
    }

    public void setCurrentTime(long curTime) {
        this.mCurTime = curTime;
        mVoiceTime.setText(TextUtil.durationString(mCurTime / 1000));
    }

    /**
     * 设置语音主题
     *
     * @param mode
     */
    public void setTheme(int mode) {
        if (mode != THEME_ORANGE && mode != THEME_NORMAL) {
            return;
        }
        this.mTheme = mode;
        // Redraws the current state so the new theme's background, icons and animation take effect
        // at once.
        setState(mState);
    }

    /**
     * 设置状态
     */
    public void setState(State state) {
        if (state == null) {
            return;
        }
        mState = state;
        int[] voiceIcons = getVoiceIcons();
        mVoiceBG.setBackgroundResource(getVoiceBg());
        Drawable drawable = mVoiceIcon.getBackground();
        // Stops the running animation before the background is swapped, so the old animation does
        // not keep running.
        if (drawable instanceof AnimationDrawable) {//动画就先停了先
            ((AnimationDrawable) drawable).stop();
        }
        switch (state) {
            case PLAYING://语音播放状态，同时显示动画
                // The cast on the next line requires the getVoiceAnim resource to inflate to an
                // AnimationDrawable.
                mVoiceIcon.setBackgroundResource(getVoiceAnim()); //设置成动画效果
                ((AnimationDrawable) mVoiceIcon.getBackground()).start();//让动画动起来
                break;
            case PAUSE: //语音暂停，会到背景了，同时显示语音当前时间
                // Paused and stopped states both show the last of the three icons. Paused shows
                // the position reached, while stopped and normal show the full length.
                mVoiceIcon.setBackgroundResource(voiceIcons[voiceIcons.length - 1]);
                mVoiceTime.setText(TextUtil.durationString(mCurTime / 1000));
                break;
            case NORMAL://语音准备播放图标
            case STOP: //语音停止，会到背景了，同时显示语音总长度
                mVoiceIcon.setBackgroundResource(voiceIcons[voiceIcons.length - 1]);
                mVoiceTime.setText(TextUtil.durationString(mTotalTime / 1000));
                break;
            default:
                throw new RuntimeException("不支持的状态码 " + state.toString());
        }
    }

    private void download() {
        if (mUrl == null) {
            return;
        }
        // Creates the target file under the current user's uid; a null result means no file was
        // available, so the user sees a toast and nothing is downloaded.
        final File file = LocalStorageHelper.createChatAudioFile(AppService.getInstance().getCurrentUser().uid);
        if (file == null) {
            Toast.makeText(mContext, "音频播放出现错误", Toast.LENGTH_SHORT).show();
            return;
        }
        DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mUrl), file, new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                // mFile is set only when the download completes, and play() is called again, which
                // now finds the file and starts playback.
                mFile = file;
                AudioView.this.play();
            }
        });
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setDuration(int duration) {
        // Converts seconds to milliseconds, so 12 becomes 12000.
        setDuration((long) (duration * 1000));
    }

    public void setDuration(long duration) {
        mDuration = duration;
        // Setting the duration also resizes the bubble and resets the label through setTotalTime.
        setTotalTime(mDuration);
    }

    //--设置语音播放的标签（哪个界面）
    public void setPlayTag(String playTag){
        mPlayTag = playTag;
    }
    //--设置播放的位置（Adapter启动的位置定义）
    public void setPlayPosition(int playPosition){
        mPlayPosition = playPosition;
    }

    /**
     * 从服务器获取语音元数据
     */
    private void getMetaData() {
        if (mUrl == null || mGetMetadataCompleted) {
            return;
        }
        AppService.getInstance().getAttchMetaData(mUrl, new com.ixrorex.shouxiner.api.AsyncCallbackWrapper<ApiDataResult<AttachMeta>>() {
            @Override
            public void onCompleteSuccess(ApiDataResult<AttachMeta> res) {
                // A response without data leaves mGetMetadataCompleted false, so the next attach
                // tries the fetch again.
                if (res.data != null) {
                    AudioView.this.mGetMetadataCompleted = true;
                    AudioView.this.setDuration(res.data.duration);
                }
                super.onCompleteSuccess(res);
            }
        });
    }

    public void play() {
        if (mState == State.PLAYING) {
            return;
        }
        if (mFile == null) {
            // The download finishes later in its callback, so on a first tap mFile is still null
            // below and play() returns; the callback re-enters play().
            download();
        }
        if (mFile == null || mDuration <= 0) {
            return;
        }
        // The PLAYING state is set before the player call so the animation starts at once; if the
        // player reports failure, the next branch reverts to STOP.
        setState(State.PLAYING);//先把状态统一一下，后面如果失败再改（不是100%成功的）
        //开始播放
        if(mPlayer.play(mFile.getPath(), mListener, mDuration)){
            //添加播放过程中的标识
            mPlayer.setPlayTag(mPlayTag);
            // The tag and position are handed to the player only after a successful start, which
            // ties the playing clip to the screen and list item that started it.
            mPlayer.setPlayPosition(mPlayPosition);
        }else{
            setState(State.STOP); //停止了当然也显示没有语音的状态图片
            Toast.makeText(mContext, mContext.getText(R.string.vplayer_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void pause() {
        setState(State.PAUSE);
        // The view switches to PAUSE before the player is told, so the label shows the last
        // mCurTime that change() reported.
        mPlayer.pause();
    }

    public void stop() {
        setState(State.STOP);
        // The player is stopped only if it reports that it is playing; the view always returns to
        // STOP.
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    public enum State {
        NORMAL,//正常
        PLAYING,//播放
        STOP,//停止
        PAUSE//暂停
    }

    /**
     * Receives callbacks from MediaPlayerUtil for the clip started in play(). Both completion and
     * error return the view to STOP.
     */
    class IPlayerListener implements MediaPlayerUtil.IPlayerListener {

        @Override
        public void onPause(MediaPlayer mp) {
        }

        @Override
        public void onFinished(MediaPlayer mp) {
            AudioView.this.stop();
        }

        @Override
        public void change(long now) {
            // setCurrentTime already writes the label, so the next line sets the same text again
            // from now, which is in milliseconds.
            AudioView.this.setCurrentTime(now);
            AudioView.this.mVoiceTime.setText(TextUtil.durationString(now / 1000));
        }

        @Override
        public void error() {
            AudioView.this.stop();
        }
    }

}
