/*
 * Builds a list cell that shows a video thumbnail, a file-size label, a length label and a remove
 * icon, and forwards taps to listeners the caller sets. The two-argument constructor inflates
 * view_video_listitem into this LinearLayout, looks up the child views and then calls initView,
 * which wires the thumbnail's click and long click and the remove icon's click and hides that
 * icon. onClick picks the click or remove listener by view id, and a long click goes to its own
 * listener. setVideo with a Bitmap wraps it in a StateListDrawable from createSLD, so the
 * thumbnail shows a separate image while pressed; the Drawable overload sets the background
 * unchanged.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;

public class VideoListItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept for resource access when setVideo wraps a bitmap.
     */
    private Context mContext;
    private RelativeLayout mRL_Video;

    private TextView mTv_FileSize;
    private TextView mTv_FileLength;
    private ImageView mIv_RemoveVideo;


    private ImageViewButton mIv_Video;
    /**
     * The last texts passed to setLeftText and setFileLengthText, returned by the two getters;
     * both start empty.
     */
    private String mFileSize = "", mFileLength = "";

    /**
     * Each listener is optional; while one is null, its gesture does nothing.
     */
    private OnVideoListItemViewClickListener mOnVideoListItemViewClickListener;
    private OnVideoListItemViewLongClickListener mOnVideoListItemViewLongClickListener;
    private OnRemoveVideoItemClickListener mOnRemoveVideoItemmClickListener;

    /**
     * Only stores the context and inflates nothing, so every child view field stays null after
     * this constructor.
     */
    public VideoListItemView(Context context) {
        super(context);
        mContext = context;
    }

    public VideoListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the explicit MATCH_PARENT width and WRAP_CONTENT height below take their place.
        View rootView = inflater.inflate(R.layout.view_video_listitem, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(rootView, layoutParams);
        // findViewById returns null for an id the layout lacks; initView and the remove-icon
        // methods check for that.
        mRL_Video = (RelativeLayout) rootView.findViewById(R.id.mRL_Video);
        mTv_FileSize = (TextView) rootView.findViewById(R.id.mTv_FileSize);
        mTv_FileLength = (TextView) rootView.findViewById(R.id.mTv_FileLength);
        mIv_RemoveVideo = (ImageView) rootView.findViewById(R.id.mIv_RemoveVideo);
        mIv_Video = (ImageViewButton) rootView.findViewById(R.id.mIv_Video);

        // Must run after the lookups above, because it attaches listeners to the views they found.
        initView();

    }

    public interface OnVideoListItemViewClickListener {
        void onVideoListItemViewClick();
    }

    public interface OnVideoListItemViewLongClickListener {
        void onVideoListItemViewLongClick();
    }
    public interface OnRemoveVideoItemClickListener {
        void onRemoveVideoItemmClick();
    }

    private void initView() {
        if (mIv_Video != null) {
            mIv_Video.setOnClickListener(this);
            mIv_Video.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View mIv_image) {

                    if(mOnVideoListItemViewLongClickListener != null){
                        mOnVideoListItemViewLongClickListener.onVideoListItemViewLongClick();
                    }

                    // Returning true consumes the long press, so lifting the finger afterwards
                    // does not also deliver a normal click.
                    return true;
                }
            });
        }

        if (mIv_RemoveVideo != null) {
            // The remove icon starts hidden, and callers reveal it through
            // setRemoveButtonVisibility.
            mIv_RemoveVideo.setVisibility(GONE);
            mIv_RemoveVideo.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Both child views share this listener, so the view id chooses the callback; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.mIv_Video:
                if (mOnVideoListItemViewClickListener != null) {
                    mOnVideoListItemViewClickListener.onVideoListItemViewClick();
                }
                break;
            case R.id.mIv_RemoveVideo:
                if (mOnRemoveVideoItemmClickListener != null) {
                    mOnRemoveVideoItemmClickListener.onRemoveVideoItemmClick();
                }
                break;
        }
    }

    public void setVideo(Bitmap bitmap) {
        // A null bitmap leaves the current background in place.
        if (bitmap == null) {
            return;
        }
        BitmapDrawable d = new BitmapDrawable(mContext.getResources(), bitmap);

        // The state list swaps in a copy drawn through a translucent paint while the thumbnail is
        // pressed and enabled.
        StateListDrawable sld = createSLD(mContext, d);


        mIv_Video.setBackgroundDrawable(sld);
    }

    public void setVideo(Drawable drawable) {
        if (drawable == null) {
            return;
        }


        mIv_Video.setBackgroundDrawable(drawable);
    }

    public void setRemoveButtonVisibility(boolean flag) {
        if (mIv_RemoveVideo != null) {
            if (flag) {
                mIv_RemoveVideo.setVisibility(VISIBLE);
            } else {
                mIv_RemoveVideo.setVisibility(GONE);
            }
        }
    }

    public ImageView getImageRemove(){
        if (mIv_RemoveVideo != null) {
            return mIv_RemoveVideo;
        }
        return null;
    }

    /**
     * Takes a raw View visibility constant such as VISIBLE, INVISIBLE or GONE, whereas the boolean
     * overload only switches between VISIBLE and GONE.
     */
    public void setRemoveButtonVisibility(int visibility) {
        if (mIv_RemoveVideo != null) {
            mIv_RemoveVideo.setVisibility(visibility);
        }
    }



    public String getFileSizeText() {
        return mFileSize;
    }

    /**
     * Sets the file-size label and caches its string form for getFileSizeText; a null argument
     * throws on toString.
     */
    public void setLeftText(CharSequence text) {
        mFileSize = text.toString();
        mTv_FileSize.setText(text);
    }

    public String getFileLengthText() {
        return mFileLength;
    }

    public void setFileLengthText(CharSequence videolength) {
        mFileLength = videolength.toString();
        mTv_FileLength.setText(videolength);
    }

    /**
     * Copies the drawable's bitmap onto a new ARGB_8888 bitmap of the drawable's intrinsic size,
     * drawn at the top-left through p; d must be a BitmapDrawable or the cast fails.
     */
    public Drawable createDrawable(Drawable d, Paint p) {

        Bitmap bitmapOrg = ((BitmapDrawable)d).getBitmap();
        Bitmap bitmapNew = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmapNew);
        cv.drawBitmap(bitmapOrg, 0, 0, p);
        return new BitmapDrawable(bitmapNew);
    }

    /**
     * StateListDrawable uses the first entry whose state set matches. The pressed-and-enabled
     * entry must therefore come before the enabled one, and the empty set goes last to catch every
     * other state, such as disabled.
     */
    public StateListDrawable createSLD(Context ctx, Drawable orgDrawable) {
        StateListDrawable sld = new StateListDrawable();
        Paint paintPressed = new Paint();
        paintPressed.setColor(0x90000000);
        Drawable darkDrawable = createDrawable(orgDrawable, paintPressed);
        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, darkDrawable);
        sld.addState(new int[]{android.R.attr.state_enabled}, orgDrawable);
        sld.addState(new int[]{}, orgDrawable);
        return sld;
    }

    public void setOnVideoListItemClickListener(OnVideoListItemViewClickListener listener) {
        mOnVideoListItemViewClickListener = listener;
    }

    public void setOnVideoListItemLongClickListener(OnVideoListItemViewLongClickListener listener) {
        mOnVideoListItemViewLongClickListener = listener;
    }

    public void setOnRemoveVideoItemClickListener(OnRemoveVideoItemClickListener listener) {
        mOnRemoveVideoItemmClickListener = listener;
    }

}
