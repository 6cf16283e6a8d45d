/*
 * Binds a three-column grid of MediaModel items with checkboxes, with an optional first tile, a
 * MediaModel whose fileName is "AddButton", that launches the camera while TempImageList is under
 * MAX_MEDIA_LIMIT. Taps and long presses on a regular tile are passed out through the three
 * listener interfaces, which the activity sets, and the adapter keeps no selection of its own. The
 * shared onCheckedChangeListener unchecks a box once SelectedImageList holds more than the limit
 * and animates it otherwise. onTouchListener darkens a pressed ImageView through changeLight.
 */
package com.ixrorex.shouxiner.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.MediaModel;
import com.ixrorex.shouxiner.util.PhotoUtil;

import java.util.ArrayList;

public class ImageGridViewAdapter extends BaseAdapter {

    public final String TAG = getClass().getSimpleName();
    protected static final int RESULT_CAMERA = 100;// 接收拍照数据标识
    private OnImageListItemViewClickListener mOnImageListItemViewClickListener; // 添加事件监听，在actiivty设置事件监听

    private OnImageListItemViewLongClickListener mOnImageListItemViewLongClickListener; // 添加事件监听，在actiivty设置事件监听

    private OnCheckBoxItemClickListener mOnCheckBoxItemClickListener; // 添加事件监听，在actiivty设置事件监听

    /**
     * Items shown, held by reference, so the add tile inserted by the constructor appears in the
     * caller's list as well.
     */
    private ArrayList<MediaModel> mDataList;

    private Context mContext;

    private LayoutInflater mInflater;

    private ViewHolder mViewHolder;

    private int mCurrentItemIndex;

    /**
     * Screen width in pixels at construction, used for the tile width.
     */
    private int mWidth;

    /**
     * With showAddButton true, a MediaModel whose fileName is "AddButton" is inserted at index 0,
     * which moves every real item one position to the right.
     */
    public ImageGridViewAdapter(Context context,
                                ArrayList<MediaModel> list, Boolean showAddButton) {
        mContext = context;
        mDataList = list;
        mInflater = LayoutInflater.from(context);
        if (showAddButton) {
            mDataList.add(0, new MediaModel("AddButton", "", 0, "", false, false));
        }
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public MediaModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Items with a null model or null url are returned without binding; the add tile and regular
     * tiles each set their own footer, checkbox, image and handlers.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_select_image_listitem,
                    null);

            mViewHolder.rlFootBar = (RelativeLayout) convertView.findViewById(R.id.mRL_FootBar);
            mViewHolder.ivPreview = (ImageView) convertView.findViewById(R.id.mIv_Preview);
            mViewHolder.tvFileLength = (TextView) convertView.findViewById(R.id.mTv_FileLength);
            mViewHolder.tvFileSize = (TextView) convertView.findViewById(R.id.mTv_FileSize);
            mViewHolder.chkChecked = (CheckBox) convertView.findViewById(R.id.mChk_Checked);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewHolder.ivPreview.getLayoutParams();
        layoutParams.width = mWidth / 3;
        // A third of the screen width, and 12 px shorter than that; on a 720 px wide screen this
        // gives 240 by 228.
        layoutParams.height = mWidth / 3 - 12;
        mViewHolder.ivPreview.setLayoutParams(layoutParams);

        final MediaModel bean = mDataList.get(position);

        if (bean != null && bean.url != null) {
            // The add tile is recognised by fileName alone, so any item with that name is drawn as
            // the camera button.
            if (bean.fileName.equals("AddButton")) {

                mViewHolder.rlFootBar.setVisibility(View.GONE);
                mViewHolder.chkChecked.setVisibility(View.GONE);
                ImageManager.displayImage("drawable://" + R.drawable.btn_camera_image
                        , mViewHolder.ivPreview, R.drawable.btn_camera_image, R.drawable.btn_camera_image);
                // Drops a long-press handler left over from a recycled row.
                mViewHolder.ivPreview.setOnLongClickListener(null);

                mViewHolder.ivPreview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The camera opens only while TempImageList has fewer than MAX_MEDIA_LIMIT
                        // entries; at the limit a toast shows the limit instead.
                        if (MediaStoreConstants.TempImageList.size() < MediaStoreConstants.MAX_MEDIA_LIMIT) {
                            MediaStoreConstants.URI_CameraPhoto = PhotoUtil.camera((Activity) mContext);
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(
                                    R.string.image_fragment_max_limit_file,
                                    MediaStoreConstants.MAX_MEDIA_LIMIT), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                });
            } else {

                mViewHolder.rlFootBar.setVisibility(View.GONE);
                mViewHolder.chkChecked.setVisibility(View.VISIBLE);

                ImageManager.displayImage(bean.url, mViewHolder.ivPreview, R.drawable.image_default, R.drawable.image_error);

                mViewHolder.ivPreview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Both listeners run on one tap, the click listener first, and each is
                        // skipped when unset.
                        if (mOnImageListItemViewClickListener != null) {
                            mOnImageListItemViewClickListener
                                    .onImageListItemViewClick(bean);
                        }

                        if (mOnCheckBoxItemClickListener != null) {
                            mOnCheckBoxItemClickListener
                                    .onCheckBoxItemClick(bean);
                        }
                    }
                });

                mViewHolder.ivPreview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (mOnImageListItemViewLongClickListener != null) {
                            mOnImageListItemViewLongClickListener.
                                    onImageListItemViewLongClick(bean);
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });

                // The checkbox mirrors bean.isSelected; the listener attached here does not write
                // the new state back to the model.
                mViewHolder.chkChecked.setChecked(bean.isSelected);
                mViewHolder.chkChecked
                        .setOnCheckedChangeListener(onCheckedChangeListener);
            }

        }
        return convertView;
    }

    public static class ViewHolder {
        public RelativeLayout rlFootBar;
        public ImageView ivPreview;
        public TextView tvFileLength;
        public TextView tvFileSize;
        public CheckBox chkChecked;
    }

    /**
     * Returns false in every case, so click and long-click handling still run after the brightness
     * change.
     */
    public OnTouchListener onTouchListener = new OnTouchListener() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeLight((ImageView) v, -60);

                    break;
                case MotionEvent.ACTION_CANCEL:
                    changeLight((ImageView) v, 0);

                    break;
                case MotionEvent.ACTION_UP:
                    changeLight((ImageView) v, 0);

                    break;
            }
            return false;
        }

    };

    /**
     * Builds a 4x5 color matrix that keeps each channel and adds brightness to red, green and
     * blue, leaving alpha unchanged; -60 turns a red of 200 into 140, and 0 restores the original
     * colors.
     */
    private void changeLight(ImageView imageview, int brightness) {
        ColorMatrix cMatrix = new ColorMatrix();
        float[] colorArray = new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0,
                brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0};
        cMatrix.set(colorArray);
        imageview.setColorFilter(new ColorMatrixColorFilter(cMatrix));

    }

    /**
     * Receives the model of a tapped regular tile.
     */
    public interface OnImageListItemViewClickListener {
        void onImageListItemViewClick(MediaModel item);
    }

    /**
     * Receives the model of a long-pressed regular tile.
     */
    public interface OnImageListItemViewLongClickListener {
        void onImageListItemViewLongClick(MediaModel item);
    }

    public void setOnImageItemClickListener(OnImageListItemViewClickListener listener) {
        mOnImageListItemViewClickListener = listener;
    }

    /**
     * Acts only when a box becomes checked and SelectedImageList exists. It reverts the check when
     * that list already holds more than MAX_MEDIA_LIMIT entries, which calls this listener again
     * with false and does nothing; otherwise it plays anim_checkbox.
     */
    public OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked && MediaStoreConstants.SelectedImageList != null) {
                if (MediaStoreConstants.SelectedImageList.size() > MediaStoreConstants.MAX_MEDIA_LIMIT) {
                    buttonView.setChecked(false);
                } else if (isChecked) {
                    final Animation animation = AnimationUtils
                            .loadAnimation(mContext, R.anim.anim_checkbox);
                    buttonView.startAnimation(animation);
                }
            }

        }
    };

    public void setOnImageItemLongClickListener(
            OnImageListItemViewLongClickListener listener) {
        this.mOnImageListItemViewLongClickListener = listener;
    }

    public void setOnCheckBoxItemClickListener(
            OnCheckBoxItemClickListener listener) {
        this.mOnCheckBoxItemClickListener = listener;
    }

    /**
     * Also receives the model on a plain tap of the tile image, right after the click listener.
     */
    public interface OnCheckBoxItemClickListener {
        void onCheckBoxItemClick(MediaModel item);
    }

}
