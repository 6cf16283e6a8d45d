/*
 * Builds one selectable video row: an inflated layout holding a thumbnail button, two text labels
 * and a checkbox, added as this LinearLayout's only child. Both constructors run initControl and
 * then initView, so the views are looked up before their click listeners are attached. Taps on the
 * thumbnail and on the checkbox both arrive at onClick, which forwards each to the matching
 * callback interface set by the host. The selected state lives in mChecked, which is refreshed
 * from the checkbox on every checkbox tap and by setChecked, and is read back through getChecked.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

public class SelectCameraListItemView extends LinearLayout implements View.OnClickListener {
    private RelativeLayout mRL_Video;       // 视频

    private TextView mTv_FileSize;          // 文本：左

    private TextView mTv_FileLength;        // 文本：左

    private CheckBox mChk_CheckedVideo;     // 选中：创建

    private ImageViewButton mIv_Video;      // 按钮：Logo

    private Animation checkBoxAnimation;    // 动画：CheckBox

    // 数据：私有
    private String mFileSize = "";

    private String mFileLength = "";

    /**
     * Boxed flag mirroring the checkbox; setChecked(null) makes getChecked return null rather than
     * false.
     */
    private Boolean mChecked=false;

    // 事件：创建
    private OnVideoListItemViewClickListener mOnVideoListItemViewClickListener;

    private OnCheckedVideoItemClickListener  mOnCheckedVideoItemmClickListener;

    // 上下文
    private Context mContext; 

    /**
     * 构造函数：创建
     * @param context
     */
    public SelectCameraListItemView(Context context) {
        super(context);
        mContext = context;

        // 初始化控件
        initControl();

        // 设置事件
        initView();
    }

    /**
     * 构造函数：创建
     * @param context
     * @param attrs
     */
    public SelectCameraListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // 初始化控件
        initControl();

        // 设置事件
        initView();
    }

    /**
     * 方法：初始化控件
     */
    private void initControl() {
        // 组件：视图
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_select_camera_listitem, null);
        // The layout is inflated with a null parent, so its root carries no layout params; these
        // make the row fill its width and size itself to its content.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 组件：视频
        mRL_Video = (RelativeLayout) view.findViewById(R.id.mRL_Video);

        // 组件：文本
        mTv_FileSize = (TextView) view.findViewById(R.id.mTv_FileSize);
        mTv_FileLength = (TextView) view.findViewById(R.id.mTv_FileLength);
        // 组件：选中
        mChk_CheckedVideo=(CheckBox) view.findViewById(R.id.mChk_CheckedVideo);

        // 组件：Logo
        mIv_Video = (ImageViewButton) view.findViewById(R.id.mIv_Video);
    }


    /**
     * 方法：设置控件事件
     */
    private void initView() {
        // 设置：按钮事件
        if (mIv_Video != null)
            mIv_Video.setOnClickListener(this);

        // 设置：选中事件
        if (mChk_CheckedVideo != null)
            mChk_CheckedVideo.setOnClickListener(this);
    }

    /**
     * 单击响应事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Both registered views share this handler, so the view id decides which callback runs;
        // any other id falls through with no effect.
        switch (v.getId()) {
            // 视频创建按钮
            case R.id.mIv_Video:
                // 点击事件实现
                if (mOnVideoListItemViewClickListener != null) {
                    mOnVideoListItemViewClickListener.onVideoListItemViewClick();
                }
                break;
            // 视频选中按钮
            case R.id.mChk_CheckedVideo:
                // CheckBox选中状态
                setChecked(mChk_CheckedVideo.isChecked());
                if (mOnCheckedVideoItemmClickListener != null) {
                    // 设置动画
                    if(mChk_CheckedVideo.isChecked()){
                        // The animation is loaded afresh on each tap and runs only when the tap
                        // leaves the box checked, not when it clears it.
                        Animation checkBoxAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_checkbox);
                        mChk_CheckedVideo.startAnimation(checkBoxAnim);
                    }
                    mOnCheckedVideoItemmClickListener.onCheckedVideoItemmClick();
                }

                break;
            default:
                break;
        }
    }

    // 视频是否选中
    public Boolean getChecked() {
        return mChecked;
    }

    /**
     * 设置是否选中
     * @param mChecked
     */
    public void setChecked(Boolean mChecked) {
        // Only the cached flag changes; the checkbox widget keeps its own state, so the two can
        // differ until the user next taps it.
        this.mChecked = mChecked;
    }

    /**
     * 设置视频的LOGO
     * @param bip
     */
    public void setVideo(Bitmap bip) {
        // A null bitmap is ignored and the previous image stays.
        if (bip == null) {
            return;
        }
        BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bip);
        // The image is set as the button's background, so it is stretched to the view's bounds.
        mIv_Video.setBackgroundDrawable(bd);
    }

    /**
     * 设置视频的LOGO
     * @param dra
     */
    public void setVideo(Drawable dra) {
        if (dra == null) {
            return;
        }
        mIv_Video.setBackgroundDrawable(dra);
    }

    //文件大小文本
    public String getFileSizeText() {
        return mFileSize;
    }

    public void setLeftText(CharSequence text) {
        // Writes the file size label and keeps a String copy for getFileSizeText; text must be
        // non-null because toString is called on it.
        mFileSize = text.toString();
        mTv_FileSize.setText(text);
    }

    //文件长度文本
    public String getFileLengthText() {
        return mFileLength;
    }

    public void setFileLengthText(CharSequence text) {
        // Same pattern for the length label: the cached copy backs getFileLengthText, and null
        // text is not accepted.
        mFileLength = text.toString();
        mTv_FileLength.setText(text);
    }


    public interface OnVideoListItemViewClickListener {
        /**
         * Call when the ImageView in this view is clicked
         */
        void onVideoListItemViewClick();
    }

    public void setOnVideoListItemClickListener(OnVideoListItemViewClickListener Listener) {
        mOnVideoListItemViewClickListener = Listener;
    }

    /**
     * 是否选中事件
     */
    public interface OnCheckedVideoItemClickListener {
        void onCheckedVideoItemmClick();
    }

    /**
     * 设置 选中事件
     * @param listener
     */
    public void setOnCheckedVideoItemClickListener(OnCheckedVideoItemClickListener listener){
        mOnCheckedVideoItemmClickListener=listener;
    }
}
