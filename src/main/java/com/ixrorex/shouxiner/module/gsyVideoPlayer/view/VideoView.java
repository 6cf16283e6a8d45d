/*
 * Video player built on StandardGSYVideoPlayer. While inline it shows a preview image and an info
 * bar with duration, size and view count, and during playback it swaps them for the control bar.
 * The preview URL and the metadata are kept in fields so they can be shown again after a pause or
 * at completion. Missing metadata is requested from AppService when the view is attached. When a
 * positive ratio attribute is given, the first measure sets the height from the measured width.
 * Fullscreen instances use another layout and other start icons, and skip both the preview and the
 * metadata request.
 */
package com.ixrorex.shouxiner.module.gsyVideoPlayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.AttachMeta;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class VideoView extends StandardGSYVideoPlayer {

    private RelativeLayout mVideoPlayerInfoView;
    private View mBottomControllBar;
    private TextView mInfoDuration;
    private TextView mInfoViews;
    private TextView mInfoSize;
    private ImageView mFullScreenBtn;
    private ImageView mPreviewView;

    private Context mContext;

    private String mPreviewUrl;
    /**
     * Duration, size and view count: 0 means not known yet, and any of them at 0 or below triggers
     * a metadata request on attach.
     */
    private int mDruation;
    private int mSize;
    private int mViewCount;

    /**
     * Width recorded on the first measure with a positive scale; once it is nonzero the height is
     * not computed again.
     */
    private int mWidth = 0;
    private float mScale = 0f; //0代表控件足够，即全部填充，>0代为按照比率设置控件高度，默认match_parent;
    private boolean mMetaDataCompleted = false; //防止多次获取原数据

    public VideoView(Context context) {
        super(context);
        mContext = context;
    }

    public VideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    public VideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        mContext = context;
    }

    /**
     * Only the attrs constructor calls this, so instances from the other constructors keep mScale
     * at 0 and keep their laid-out height.
     */
    private void initView(AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.VideoView);
        // Index 0 is the first attribute of the VideoView styleable, and the default of 0 leaves
        // the height as laid out.
        mScale = ta.getFloat(0,0f);
        ta.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mIfCurrentIsFullscreen) {
            // Any of duration, size or view count at 0 or below triggers a fetch. The success
            // callback keeps the view count as it is, so a zero count keeps this condition true, and only
            // mMetaDataCompleted stops repeated requests.
            if (mDruation<=0 || mSize <= 0 || mViewCount <= 0) {
                //缺少文件元数据
                getMetaData();
            }
        }
    }

    @Override
    protected void init(Context context) {
        // The overlay views are looked up after super.init. Then any stored preview URL is shown
        // again; with none stored, the call does nothing.
        super.init(context);
        mPreviewView = findViewById(R.id.thumbImage);
        mVideoPlayerInfoView = findViewById(R.id.layout_bottom_info);
        mInfoSize = findViewById(R.id.info_video_size);
        mInfoDuration = findViewById(R.id.info_video_duration);
        mInfoViews = findViewById(R.id.info_statistic);
        mBottomControllBar = findViewById(R.id.layout_bottom);
        loadPreviewImage();
    }

    @Override
    public int getLayoutId() {
        if (mIfCurrentIsFullscreen) {
            return R.layout.video_layout_standard;
        } else {
            return R.layout.view_video_nest;
        }
    }

    @Override
    protected void updateStartImage() {
        // In fullscreen the icon is pause while playing and play in every other state, error
        // included; inline the library's default is used.
        if (mIfCurrentIsFullscreen) {
            if (mStartButton instanceof ImageView) {
                ImageView imageView = (ImageView) mStartButton;
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    imageView.setImageResource(R.drawable.video_click_pause_selector);
                } else if (mCurrentState == CURRENT_STATE_ERROR) {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                } else {
                    imageView.setImageResource(R.drawable.video_click_play_selector);
                }
            }
        }else {
            super.updateStartImage();
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Taps on the preview and the info overlays reach the same listener as the player itself;
        // this needs init to have found these views.
        mPreviewView.setOnClickListener(l);
        mVideoPlayerInfoView.setOnClickListener(l);
        mInfoSize.setOnClickListener(l);
        mInfoDuration.setOnClickListener(l);
        mInfoViews.setOnClickListener(l);
        super.setOnClickListener(l);
    }

    private void setAutoHeight() {
        //设置自动高度
        float height = (float) mWidth / mScale;
        setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) height));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs once: mWidth stays nonzero afterwards, so later measures do not resize again.
        if (mWidth == 0 && mScale>0f) {
            mWidth = this.getMeasuredWidth();
            setAutoHeight();
        }
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        // A paused player shows its preview again and hides the info bar.
        loadPreviewImage();
        setViewShowState(mVideoPlayerInfoView, View.GONE);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Once playback is ready, the preview and the info bar are hidden and the control bar is
        // shown.
        setViewShowState(mPreviewView, View.GONE);
        setViewShowState(mVideoPlayerInfoView, View.GONE);
        setViewShowState(mBottomControllBar, View.VISIBLE);
    }
    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // At the end of playback the view returns to its preview state, with the info bar and
        // without controls.
        loadPreviewImage();
        setViewShowState(mPreviewView, View.VISIBLE);
        setViewShowState(mVideoPlayerInfoView, View.VISIBLE);
        setViewShowState(mBottomControllBar, View.GONE);
    }

    public void  loadPreviewImage() {
        if (mPreviewUrl != null) {
            loadPreviewImage(mPreviewUrl);
        }
    }
    public void  loadPreviewImage(String url) {
        // The URL is stored even in fullscreen or before init has found mPreviewView, so the
        // no-argument overload can show it later; the placeholder and error ids are 0.
        mPreviewUrl = url;
        if (!mIfCurrentIsFullscreen && mPreviewView != null) {
            ImageManager.displayImage(mPreviewUrl, mPreviewView, 0, 0);
            setViewShowState(mPreviewView, View.VISIBLE);
        }
    }

    public void setDuration(int druation) {
        mDruation = druation;
        mInfoDuration.setText(getResources().getString(R.string.media_duration,TextUtil.humanDuration(druation)));
    }

    public void setSize(int size) {
        mSize = size;
        mInfoSize.setText(getResources().getString(R.string.media_size,TextUtil.humanNumber(size)));
    }

    public void setViewCount(int count) {
        mViewCount = count;
        // The count text is hidden when the count is 0 or less, but its text is updated either
        // way.
        ViewUtil.setVisibility(mInfoViews,count > 0);
        mInfoViews.setText(getResources().getString(R.string.media_views,TextUtil.humanNumber(count)));
    }

    public void setMetaData(String previewUrl,int size,int druation,int count) {
        loadPreviewImage(previewUrl);
        setSize(size);
        setDuration(druation);
        setViewCount(count);
    }

    public void play(){
        clickStartIcon();
    }

    private void getMetaData() {
        // mOriginUrl is the URL given to the player. Nothing is requested without it or after a
        // request has succeeded.
        if (mOriginUrl != null && !mMetaDataCompleted) {
            final String metaDataUrl = AttachHelper.getMetaDataUrl(mOriginUrl);
            // When AttachHelper returns the URL unchanged there is no separate metadata address,
            // so no request is made.
            if (!metaDataUrl.equals(mOriginUrl)) {
                AppService.getInstance().getAttchMetaData(metaDataUrl, new AsyncCallbackWrapper<ApiDataResult<AttachMeta>>() {
                    @Override
                    public void onCompleteSuccess(ApiDataResult<AttachMeta> value) {
                        // The flag is set only on success, so after a failed request the next
                        // attach tries again. Size and duration come from the response, and the
                        // view count is re-applied with its current value, which refreshes its
                        // text and visibility.
                        mMetaDataCompleted = true;
                        setSize(value.data.size);
                        setDuration(value.data.duration);
                        setViewCount(mViewCount);
                        super.onCompleteSuccess(value);
                    }
                });
            }

        }
    }

}
