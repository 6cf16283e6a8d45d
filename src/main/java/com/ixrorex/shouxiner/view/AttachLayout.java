/*
 * A vertical LinearLayout that shows the attachments of one AttachV2 item: a voice clip, one sized
 * image or an image grid, a video preview and a forwarded-link card. onFinishInflate inflates the
 * child layout, caches its views and adds it, so create may only be called after inflation. create
 * then shows or hides each section and binds only the first audio, video and forward entry. The
 * static isPlaying and playingURL are shared by all instances, so any layout bound to the clip
 * being played shows the animated icon; the click wrapper sets playingURL, and onPlay and onFinish
 * set or clear the playing state.
 */
package com.ixrorex.shouxiner.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.adapter.CircleGirdAdapter;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.listenter.OnAttachV2VoiceClickListener;
import com.ixrorex.shouxiner.listenter.PlayVideoListenter;
import com.ixrorex.shouxiner.listenter.TopicImageListenter;
import com.ixrorex.shouxiner.model.AttachV2;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

public class AttachLayout extends LinearLayout {
    private LinearLayout rootAttachLayout;//动态
    private ImageView mAttcch_only_image;//单张图片
    private NoScrollingGridView mAttcch_grid_image;//多图
    private RelativeLayout mAttcch_video;//视频
    private ImageView mAttcch_video_image;
    private RelativeLayout mAttcch_forward;//转发
    private ImageView mAttcch_forward_image;
    private TextView mAttcch_forward_name;
    private TextView mAttcch_forward_summary;
    private IcomoonTextView mAttcch_play;//视频播放按钮
    private RelativeLayout mAudioPreviewLayout;//添加音频layout
    private ImageView mAudioView;//音频
    public ImageView mAudioIconView;
    public TextView mAudioDurationTv;
    private Context mContext;
    /**
     * Shared across instances: playingURL holds the URL of the last clip tapped, and isPlaying
     * tells whether it is playing now.
     */
    private static boolean isPlaying = false;
    private static String playingURL = "";
    /**
     * Only flips the flag; the URL was already stored by the click handler in create.
     */
    public static void onPlay(){
        isPlaying = true;
    }
    /**
     * Clears both values, so no layout shows the animated icon on its next create.
     */
    public static void onFinish(){
        playingURL = "";
        isPlaying = false;
    }
    public AttachLayout(Context context) {
        super(context);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public AttachLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up on this inflated root rather than on this layout, then the
        // root is added as this layout's content.
        rootAttachLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_attch_layout,null);
        mAttcch_only_image = (ImageView) rootAttachLayout.findViewById(R.id.attcch_only_image);
        mAttcch_grid_image = (NoScrollingGridView) rootAttachLayout.findViewById(R.id.attcch_grid_image);
        mAttcch_video = (RelativeLayout) rootAttachLayout.findViewById(R.id.attcch_video);
        mAttcch_video_image = (ImageView) rootAttachLayout.findViewById(R.id.attcch_video_image);
        mAttcch_forward = (RelativeLayout) rootAttachLayout.findViewById(R.id.attcch_forward);
        mAttcch_forward_image = (ImageView) rootAttachLayout.findViewById(R.id.attcch_forward_image);
        mAttcch_forward_name = (TextView) rootAttachLayout.findViewById(R.id.attcch_forward_name);
        mAttcch_forward_summary = (TextView) rootAttachLayout.findViewById(R.id.attcch_forward_summary);
        mAttcch_play = (IcomoonTextView) rootAttachLayout.findViewById(R.id.attcch_play);
        mAudioPreviewLayout = (RelativeLayout) rootAttachLayout.findViewById(R.id.attach_voice_layout);
        mAudioView = (ImageView) rootAttachLayout.findViewById(R.id.voice_bg);
        mAudioIconView = (ImageView) rootAttachLayout.findViewById(R.id.voice_icon);
        mAudioDurationTv = (TextView) rootAttachLayout.findViewById(R.id.voice_time);
        this.addView(rootAttachLayout);
    }
    /**
     * Each section is set to VISIBLE or GONE on every call, so rebinding the layout to another
     * item leaves no section from the previous one, and a null item hides the whole root. The
     * screen width read first is the limit for the single-image size.
     */
    public void create(final Activity activity, final AttachV2 single ){
        //需要获取壳横向宽度
        double width = ScreenUtil.getScreenWidth(activity);
        if (single != null){
            rootAttachLayout.setVisibility(View.VISIBLE);
            //添加录音相关view
            if (single.audios != null && single.audios.size() > 0){
                mAudioPreviewLayout.setVisibility(View.VISIBLE);
                final AttachV2.Audio audio = single.audios.get(0);
                // The duration is shown as minutes and seconds, dropping zero parts: 75 gives
                // 1'15", 60 gives 1', 30 gives 30" and 0 gives 0".
                long second = (long) (audio.duration%60);
                long minute = (long) (audio.duration/60);
                String durationStr = "";
                if(minute!=0){
                    durationStr +=minute+"'";
                }
                if(second!=0||minute==0){
                    durationStr += second+"\"";
                }
                mAudioDurationTv.setText(durationStr);
                ViewGroup.LayoutParams mLayoutParams = mAudioView.getLayoutParams();
                // The bubble width in pixels is capped at 700, or 470 on screens narrower than
                // 800. Clips up to 60 seconds get 150; longer ones grow with duration while under
                // the cap, e.g. duration 100 with a factor of 2 from px2dip gives (100 + 90) * 2 =
                // 380, and any larger value leaves the cap itself.
                int tmp=700;
                if (ScreenUtil.getScreenWidth(activity)<800){
                    tmp =470;
                }
                if(audio.duration<=60){
                    tmp =150;
                } else if(audio.duration>60){
                    int scaled = (audio.duration + 150 - 60) * UnitUtil.px2dip(3);
                    if(scaled<=tmp){
                        tmp = scaled;
                    }
                }
                mLayoutParams.width = tmp;
                mAudioView.setLayoutParams(mLayoutParams);
                mAudioView.setBackgroundResource(R.drawable.circle_voice_bg);
                // The icon is reset on every bind so a reused view never keeps a stale animation;
                // only the clip matching playingURL while isPlaying is set gets the running
                // animation.
                if (playingURL.equals(audio.url)) {
                    if (isPlaying){
                        mAudioIconView.setBackgroundResource(R.drawable.play_expert_anim);
                        AnimationDrawable drawable = (AnimationDrawable) mAudioIconView.getBackground();
                        drawable.start();
                    }else {
                        mAudioIconView.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
                    }
                }else {
                    mAudioIconView.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
                }

                //添加录音播放
                final View.OnClickListener onClickListener = new OnAttachV2VoiceClickListener(activity, audio, this);
                // Records this clip's URL before delegating to the voice listener, so layouts
                // bound afterwards can match it against playingURL.
                mAudioView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playingURL = audio.url;
                        onClickListener.onClick(v);
                    }
                });
            }else {
                mAudioPreviewLayout.setVisibility(View.GONE);
            }
            //判断是否有图片和视频
            if (single.images != null&&single.images.size()>0){
                //当只有一张图
                if (single.images.size() == 1){
                    mAttcch_only_image.setVisibility(VISIBLE);
                    mAttcch_grid_image.setVisibility(GONE);
                    //根据比例来更改高度的大小和宽度的大小
                    double imageHeight = single.images.get(0).height;
                    double imageWidth = single.images.get(0).width;
                    // 长边的值以及比例系数
                    double fixWidth = 0;
                    //比例系数
                    double sf = 0;
                    // The longer side decides the scaling: if it exceeds the screen width, both
                    // sides are scaled by width / longer side, e.g. a 2000 x 1000 image on a
                    // 1080-wide screen gets sf 0.54 and shows as 1080 x 540; otherwise the view
                    // wraps its content.
                    if( imageHeight > imageWidth){
                        fixWidth = imageHeight;
                    }else {
                        fixWidth = imageWidth;
                    }
                    if( fixWidth > width){
                        sf = ((double)width)/(double)fixWidth;
                        LinearLayout.LayoutParams imageLayoutParam =(LinearLayout.LayoutParams)mAttcch_only_image.getLayoutParams();
                        imageLayoutParam.height = (int)((double)imageHeight*sf);
                        imageLayoutParam.width = (int)((double)imageWidth*sf);
                        //根据比例来更改高度的大小和宽度的大小
                        mAttcch_only_image.setLayoutParams(imageLayoutParam);
                    }else {
                        LinearLayout.LayoutParams imageLayoutParam =(LinearLayout.LayoutParams)mAttcch_only_image.getLayoutParams();
                        imageLayoutParam.height = LayoutParams.WRAP_CONTENT;
                        imageLayoutParam.width = LayoutParams.WRAP_CONTENT;
                        mAttcch_only_image.setLayoutParams(imageLayoutParam);
                    }
                    // The enlarged URL variant is loaded into the view, while a tap opens
                    // ImagesActivity with the plain URL of the first image.
                    ImageManager.displayImage(AttachHelper.getBigUrl(single.images.get(0).url),mAttcch_only_image,R.drawable.image_default,R.drawable.image_error,true);
                    mAttcch_only_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImagesActivity.start(activity,single.images.get(0).url);
                        }
                    });
                }else {
                    mAttcch_only_image.setVisibility(GONE);
                    mAttcch_grid_image.setVisibility(VISIBLE);
                    // Two or more images go to the grid, which gets the same list of URLs for its
                    // adapter and for the tap listener that opens them.
                    List<String> list = new ArrayList<>();
                    for (int i=0;i<single.images.size();i++){
                        list.add(single.images.get(i).url);
                    }
                    CircleGirdAdapter adapter =new CircleGirdAdapter(list ,LayoutInflater.from(activity));
                    mAttcch_grid_image.setAdapter(adapter);
                    mAttcch_grid_image.setOnItemClickListener(new TopicImageListenter(activity,list));
                }
            }else {
                mAttcch_only_image.setVisibility(GONE);
                mAttcch_grid_image.setVisibility(GONE);
            }
            if (single.videos !=null && single.videos.size()>0){
                mAttcch_video.setVisibility(VISIBLE);
                AttachV2.Video video = single.videos.get(0);
                //判断视频的长和宽
                if(video.width>=video.height){
                    // Landscape or square videos fill the width at 180 dp high; portrait ones use
                    // a fixed 180 x 266 dp box. The same params object goes to the preview image
                    // and the play button, so both cover the whole box.
                    LinearLayout.LayoutParams defaultImageLayoutParams = (LinearLayout.LayoutParams) mAttcch_video.getLayoutParams();
                    RelativeLayout.LayoutParams defaultImage_tag_LayoutParams =(RelativeLayout.LayoutParams) mAttcch_play.getLayoutParams();
                    //长大于宽，注意上面和下面的layoutparams要一样，否则会出现长宽比例不一样的情况
                    defaultImage_tag_LayoutParams.height = UnitUtil.dip2px(180);
                    defaultImageLayoutParams.height = UnitUtil.dip2px(180);
                    defaultImage_tag_LayoutParams.width = LayoutParams.MATCH_PARENT;
                    defaultImageLayoutParams.width = LayoutParams.MATCH_PARENT;
                    mAttcch_video.setLayoutParams(defaultImageLayoutParams);
                    mAttcch_video_image.setLayoutParams(defaultImage_tag_LayoutParams);
                    mAttcch_play.setLayoutParams(defaultImage_tag_LayoutParams);
                }else if (video.width < video.height){
                    LinearLayout.LayoutParams defaultImageLayoutParams = (LinearLayout.LayoutParams) mAttcch_video.getLayoutParams();
                    RelativeLayout.LayoutParams defaultImage_tag_LayoutParams =(RelativeLayout.LayoutParams) mAttcch_play.getLayoutParams();
                    defaultImage_tag_LayoutParams.width = UnitUtil.dip2px( 180);
                    defaultImageLayoutParams.width = UnitUtil.dip2px( 180);
                    defaultImage_tag_LayoutParams.height = UnitUtil.dip2px(266);
                    defaultImageLayoutParams.height = UnitUtil.dip2px(266);
                    mAttcch_video.setLayoutParams(defaultImageLayoutParams);
                    mAttcch_video_image.setLayoutParams(defaultImage_tag_LayoutParams);
                    mAttcch_play.setLayoutParams(defaultImage_tag_LayoutParams);
                }
                // The preview image comes from a URL derived from the video URL, and a tap on the
                // box plays the video URL itself.
                ImageManager.displayImage(AttachHelper.getPreviewUrl(single.videos.get(0).url),mAttcch_video_image,R.drawable.image_default,R.drawable.image_error,true);
                mAttcch_video.setOnClickListener(new PlayVideoListenter(activity,single.videos.get(0).url));
            }else {
                mAttcch_video.setVisibility(GONE);
            }
            if (single.forwards != null && single.forwards.size() > 0){
                mAttcch_forward.setVisibility(VISIBLE);
                // The card takes its avatar, title, summary and link from the first forward entry
                // only.
                ImageManager.displayImage(AttachHelper.getMmlogoUrl(single.forwards.get(0).avatar),mAttcch_forward_image,R.drawable.image_default,R.drawable.image_error,true);
                String title = single.forwards.get(0).title;
                mAttcch_forward_summary.setText(single.forwards.get(0).summary);
                // A title is shown only when it is non-empty and not the text "null", and the
                // summary then gets 2 lines; when the title is "null" the summary gets 3 lines.
                // When the title is empty, the name is hidden and the summary keeps whatever line
                // limit it already had.
                if(!TextUtils.isEmpty(title)){
                    if(!"null".equals(title)){
                        mAttcch_forward_name.setVisibility(VISIBLE);
                        mAttcch_forward_name.setText(title);
                        mAttcch_forward_summary.setMaxLines(2);
                    }else {
                        mAttcch_forward_name.setVisibility(GONE);
                        mAttcch_forward_summary.setMaxLines(3);
                    }
                }else {
                    mAttcch_forward_name.setVisibility(GONE);
                }

                mAttcch_forward.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click resolves the forward's uri through SchemeParserManager with
                        // the layout's own context rather than the activity passed to create.
                        SchemeParserManager.showScheme(mContext, single.forwards.get(0).uri);
                    }
                });
            }else {
                mAttcch_forward.setVisibility(GONE);
            }
        }else {
            rootAttachLayout.setVisibility(GONE);
        }
    }

}
