/*
 * Wraps an inflated preview item layout with a preview button and a remove icon, and turns their
 * clicks into three callback interfaces set by the owner. Only the two-argument constructor
 * inflates the layout; with the one-argument constructor the child views stay null, so the
 * null-guarded methods do nothing, while the setImage overloads need the inflated preview. Bitmap
 * images are shown through a state list whose pressed state is a copy drawn with a translucent
 * paint.
 */
package com.ixrorex.shouxiner.view;

import android.content.Context;
import android.content.res.Resources;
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

import com.ixrorex.common.Environment;
import com.ixrorex.shouxiner.R;

public class ImageListItemView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private RelativeLayout mRL_Item;
    private ImageView mIv_Remove;
    private ImageViewButton mIv_Preview;
    private OnImageListItemViewClickListener mOnImageListItemViewClickListener;
    private OnImageListItemViewLongClickListener mOnImageListItemViewLongClickListener;
    private OnRemoveImageItemClickListener mOnRemoveImageItemmClickListener;

    public ImageListItemView(Context c) {
        super(c);

        mContext = c;
    }

    public ImageListItemView(Context c, AttributeSet attrs) {
        super(c, attrs);

        mContext = c;

        // Inflated without a parent and then added with match-parent width and wrap-content
        // height, so the layout root's own layout params are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_image_preview_item, null);
        this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mRL_Item = (RelativeLayout) view.findViewById(R.id.mRL_Item);
        mIv_Remove = (ImageView) view.findViewById(R.id.mIv_Remove);
        // The preview must be an ImageViewButton in the layout, otherwise the cast throws.
        mIv_Preview = (ImageViewButton) view.findViewById(R.id.mIv_Preview);

        initView();
    }

    private void initView() {
        if (mIv_Preview != null) {
            mIv_Preview.setOnClickListener(this);

            // Returning true consumes the long press, so a click does not also fire after it,
            // whether or not a listener is set.
            mIv_Preview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != mOnImageListItemViewLongClickListener) {
                        mOnImageListItemViewLongClickListener.onImageListItemViewLongClick();
                    }
                    return true;
                }
            });
        }

        if (mIv_Remove != null) {
            mIv_Remove.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id because one listener serves both the preview and the remove icon;
        // a click with no listener set is dropped.
        int id = v.getId();

        switch (id) {
            case R.id.mIv_Preview:
                if (null != mOnImageListItemViewClickListener) {
                    mOnImageListItemViewClickListener.onImageListItemViewClick();
                }
                break;
            case R.id.mIv_Remove:
                if (null != mOnRemoveImageItemmClickListener) {
                    mOnRemoveImageItemmClickListener.onRemoveImageItemmClick();
                }
                break;
        }

    }

    public void setImage(Bitmap bmp) {
        // A null bitmap is ignored and the previous background stays.
        if(null == bmp) {return;}

        BitmapDrawable bmpDraw = new BitmapDrawable(mContext.getResources(), bmp);
        StateListDrawable slDrawable = createSLD(mContext, bmpDraw);
        // Set as the background rather than the image, so the pressed look comes from the state
        // list; setImage(int) sets the image drawable instead, and both can show at once.
        mIv_Preview.setBackgroundDrawable(slDrawable);
    }

    public void setImage(Drawable drawable) {
        if (null == drawable) {return;}

        // Used as given, with no pressed variant added.
        mIv_Preview.setBackgroundDrawable(drawable);
    }

    public void setImage(int resId) {
        // -1 is treated as no resource.
        if (-1 == resId) {return;}

        // Resolves the resource through the application context from Environment rather than this
        // view's context.
        Resources res = Environment.getAppContext().getResources();

        @SuppressWarnings("deprecation")
        Drawable drawable = res.getDrawable(resId);

        mIv_Preview.setImageDrawable(drawable);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        if (mIv_Preview != null) {
            mIv_Preview.setScaleType(scaleType);
        }
    }

    public ImageView getImagePreview() {
        if (mIv_Preview != null) {
            // Fetching the preview also makes it visible as a side effect.
            mIv_Preview.setVisibility(View.VISIBLE);
            return mIv_Preview;
        }
        return null;
    }

    public ImageView getImageRemove() {
        if (mIv_Remove != null) {
            return mIv_Remove;
        }
        return null;
    }

    public void setRemoveButtonVisibility(boolean falg) {
        if (mIv_Remove != null) {
            if (falg) {
                mIv_Remove.setVisibility(View.VISIBLE);
            } else {
                mIv_Remove.setVisibility(View.GONE);
            }
        }
    }

    public void setRemoveButtonAlpha(int alpha) {
        if (mIv_Remove != null) {
            // Uses the integer form of ImageView.setAlpha, which takes 0–255.
            mIv_Remove.setAlpha(alpha);
        }
    }

    /**
     * Works only with a BitmapDrawable, otherwise the cast throws; it copies the bitmap at its
     * intrinsic size onto a new ARGB_8888 bitmap drawn with the given paint.
     */
    public Drawable createDrawable(Drawable drawable, Paint paint) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bmSrc = bd.getBitmap();

        Bitmap bitmap = Bitmap.createBitmap(bd.getIntrinsicWidth(), bd.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmSrc, 0, 0, paint);
        return new BitmapDrawable(bitmap);
    }

    public StateListDrawable createSLD(final Context c, final Drawable ld) {
        StateListDrawable bg = new StateListDrawable();

        Paint p = new Paint();
        // The paint's alpha of 0x90 (144 of 255) makes the copied bitmap partly transparent, and
        // that copy becomes the pressed look; the paint's color channels do not tint an ordinary
        // bitmap draw.
        p.setColor(0x90000000);
        Drawable drawable = createDrawable(ld, p);

        // Order matters because a StateListDrawable uses the first matching entry:
        // pressed-and-enabled must come before enabled, and the empty set catches every other
        // state, such as disabled.
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawable);
        bg.addState(new int[] { android.R.attr.state_enabled }, ld);
        bg.addState(new int[] {}, ld);

        return bg;
    }

    public void setOnImageListItemClickListener(OnImageListItemViewClickListener listener) {
        mOnImageListItemViewClickListener = listener;
    }

    public void setOnImageListItemLongClickListener(OnImageListItemViewLongClickListener listener) {
        mOnImageListItemViewLongClickListener = listener;
    }

    public void setOnRemoveImageItemClickListener(OnRemoveImageItemClickListener listener) {
        mOnRemoveImageItemmClickListener = listener;
    }

    public interface OnImageListItemViewClickListener {
        void onImageListItemViewClick();
    }

    public interface OnImageListItemViewLongClickListener {
        void onImageListItemViewLongClick();
    }

    public interface OnRemoveImageItemClickListener {
        void onRemoveImageItemmClick();
    }

}
