/*
 * Shows media URLs as thumbnails, three per screen width, plus an optional trailing "AddButton"
 * sentinel entry that opens a picker dialog. The list of strings belongs to the adapter. Picks are
 * shared with other screens through static lists in MediaStoreConstants: the add entry copies
 * SelectedImageList into TempImageList before starting ImageAndVideoSelectActivity, tapping a
 * thumbnail opens ImagesActivity over TempImageList, and removing a thumbnail deletes its URL from
 * both shared lists. Activities started for a result use EXTRA_CODE_IMAGE or EXTRA_CODE_CAMERA as
 * request codes. The host activity must be an ActivityBase, because showDialog casts to it.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.CameraActivity;
import com.ixrorex.shouxiner.activity.ImageAndVideoSelectActivity;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.ImageListItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageBrowseViewAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list. getCount, getItem and notifyDataSetChanged read it
     * without a null check, so it must be non-null once the adapter is in use.
     */
    private ArrayList<String> mDataList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Screen width in pixels. It is read only when a row is first inflated, and recycled rows
     * reuse the stored value.
     */
    private int mWidth;
    private LayoutInflater mInflater;
    private Boolean mAllowVideo;
    public static final int EXTRA_CODE_IMAGE = 104;
    public static final int EXTRA_CODE_CAMERA = 105;
    /**
     * Records, per position, whether the remove icon is showing. getView resets the entry for its
     * position to false on every bind.
     */
    private HashMap<Integer, Boolean> removeMap = new HashMap<>();
    private ViewHolder mViewHolder;

    /**
     * Trimming runs before the add entry is appended, so the entry is counted against the limit.
     * If the limit were 9, twelve URLs become nine with no add entry, and four URLs become five
     * entries.
     */
    public ImageBrowseViewAdapter(Activity activity, ArrayList<String> list, Boolean insertAddButton, Boolean allowVideo) {
        mActivity = activity;
        mDataList = list;
        mAllowVideo = allowVideo;

        removeInvalidData();
        if (insertAddButton)
            insertAddButton();
    }

    /**
     * Swaps the list without trimming it, adding the add entry or notifying.
     */
    public void setmDataList(ArrayList<String> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_image_browse_item, null);
            mWidth = mActivity.getResources().getDisplayMetrics().widthPixels;

            mViewHolder.mILIV_Item = (ImageListItemView) convertView.findViewById(R.id.mILIV_Item);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Every bind hides this position's remove icon. A redraw, such as the one after a removal,
        // therefore hides icons revealed by a long-press.
        removeMap.put(position, false);
        mViewHolder.mILIV_Item.setRemoveButtonVisibility(false);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewHolder.mILIV_Item.getLayoutParams();
        // Each cell is a third of the screen wide and 30 px shorter than that: 1080 px gives 360
        // by 330.
        layoutParams.width = mWidth / 3;
        layoutParams.height = mWidth / 3 -30;
        mViewHolder.mILIV_Item.setLayoutParams(layoutParams);

        if (mDataList != null && mDataList.size() > 0) {
            String attachMediaUrl = mDataList.get(position);

            if (!TextUtils.isEmpty(attachMediaUrl)) {

                if (attachMediaUrl.equals("AddButton")) {
                    ImageManager.displayImage("drawable://" + R.drawable.button_add_image_pressed, mViewHolder.mILIV_Item.getImagePreview(),
                            R.drawable.button_add_image_pressed, R.drawable.button_add_image_pressed);
                    mViewHolder.mILIV_Item.setOnImageListItemLongClickListener(null);
                    mViewHolder.mILIV_Item.setOnImageListItemClickListener(new ImageListItemView.OnImageListItemViewClickListener() {
                        @Override
                        public void onImageListItemViewClick() {
                            // The video choices are offered only when video is allowed and no
                            // images are selected yet; otherwise the photo choices are offered.
                            if (mAllowVideo && (MediaStoreConstants.SelectedImageList == null || MediaStoreConstants.SelectedImageList.size() <= 0)) {
                                List<String> takeDataList = new ArrayList<>();
                                takeDataList.add(Resource.getResourceString(R.string.take_videos));
                                takeDataList.add(Resource.getResourceString(R.string.choose_photos));

                                showDialog(new SelectDialog.SelectDialogListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Option 0 starts CameraActivity with allow_video. Option
                                        // 1 resets the temporary picks, seeds them from the
                                        // current selection, and starts the picker with video
                                        // shown.
                                        switch (position) {
                                            case 0:
                                                Intent intent = new Intent(mActivity, CameraActivity.class);
                                                intent.putExtra("allow_video", true);
                                                mActivity.startActivityForResult(intent, EXTRA_CODE_CAMERA);
                                                break;
                                            case 1:
                                                MediaStoreConstants.resetMediaConstntsTempItemAndList();
                                                for (int i = 0; i < MediaStoreConstants.SelectedImageList.size(); i++)
                                                    MediaStoreConstants.TempImageList.add(MediaStoreConstants.SelectedImageList.get(i));

                                                Intent image_intent = new Intent(mActivity, ImageAndVideoSelectActivity.class);
                                                image_intent.putExtra("EXTRA_DATA_SHOW_VIDEO", true);
                                                mActivity.startActivityForResult(image_intent, EXTRA_CODE_IMAGE);
                                                break;
                                        }
                                    }
                                }, takeDataList);
                            }else {
                                List<String> takeDataList = new ArrayList<>();
                                // The first option's label depends on whether images were already
                                // picked.
                                if (MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList.size() > 0)
                                    takeDataList.add(Resource.getResourceString(R.string.take_photos_again));
                                else
                                    takeDataList.add(Resource.getResourceString(R.string.take_photos));
                                takeDataList.add(Resource.getResourceString(R.string.choose_photos));

                                showDialog(new SelectDialog.SelectDialogListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        switch (position) {
                                            case 0:
                                                // The camera URI returned by PhotoUtil.camera is
                                                // stored in shared state for code that reads it once
                                                // the capture returns.
                                                MediaStoreConstants.URI_CameraPhoto = PhotoUtil.camera(mActivity);
                                                break;
                                            case 1:
                                                MediaStoreConstants.resetMediaConstntsTempItemAndList();
                                                for (int i = 0; i < MediaStoreConstants.SelectedImageList.size(); i++)
                                                    MediaStoreConstants.TempImageList.add(MediaStoreConstants.SelectedImageList.get(i));
                                                // The selected video is carried into the temporary
                                                // picks together with the images.
                                                MediaStoreConstants.TempVideoItem = MediaStoreConstants.SelectedVideoItem;

                                                Intent intent = new Intent(mActivity, ImageAndVideoSelectActivity.class);
                                                intent.putExtra("EXTRA_DATA_SHOW_VIDEO", false);
                                                mActivity.startActivityForResult(intent, EXTRA_CODE_IMAGE);
                                                break;
                                        }
                                    }
                                }, takeDataList);

                            }
                        }
                    });
                } else {
                    ImageManager.displayImage(attachMediaUrl, mViewHolder.mILIV_Item.getImagePreview(),
                            R.drawable.image_default, R.drawable.image_error);
                    mViewHolder.mILIV_Item.setOnImageListItemClickListener(new ImageListItemView.OnImageListItemViewClickListener() {
                        @Override
                        public void onImageListItemViewClick() {
                            // Opens the viewer over the URLs in TempImageList. This adapter's
                            // position is passed as image_index into that list. Nothing happens
                            // when TempImageList is empty.
                            if (MediaStoreConstants.TempImageList != null && MediaStoreConstants.TempImageList.size() > 0) {
                                ArrayList<String> imageArray = new ArrayList<>();
                                for (int i = 0; i < MediaStoreConstants.TempImageList.size(); i++)
                                    imageArray.add(MediaStoreConstants.TempImageList.get(i).url);
                                Intent intent = new Intent(mActivity, ImagesActivity.class);
                                intent.putStringArrayListExtra("extra_images", imageArray);
                                intent.putExtra("image_index", position);
                                mActivity.startActivity(intent);
                            }
                        }
                    });

                    final ImageView ivRemove = mViewHolder.mILIV_Item.getImageRemove();
                    // Position was set to false above, so the icon always starts hidden here.
                    if(removeMap.get(position))
                        ivRemove.setVisibility(View.VISIBLE);
                    else
                        ivRemove.setVisibility(View.GONE);

                    // A long-press toggles the remove icon and records the new state for this
                    // position.
                    mViewHolder.mILIV_Item.setOnImageListItemLongClickListener(new ImageListItemView.OnImageListItemViewLongClickListener() {
                        @Override
                        public void onImageListItemViewLongClick() {
                            switch (ivRemove.getVisibility()) {
                                case View.VISIBLE:
                                    removeMap.put(position, false);
                                    ivRemove.setVisibility(View.GONE);
                                    break;
                                case View.GONE:
                                    removeMap.put(position, true);
                                    ivRemove.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    });

                    mViewHolder.mILIV_Item.setRemoveButtonVisibility(false);
                    // Removes the item, appends an add entry if the count is now under the limit,
                    // then redraws. If the limit were 9, removing one of nine media leaves eight
                    // media plus the add entry.
                    mViewHolder.mILIV_Item.setOnRemoveImageItemClickListener(new ImageListItemView.OnRemoveImageItemClickListener() {
                        @Override
                        public void onRemoveImageItemmClick() {
                            removeData(position);
                            insertAddButton();
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        return convertView;
    }

    /**
     * Drops any existing add entry and appends one at the end only while fewer media than the
     * limit remain. With limit 9 and 9 media, no add entry is appended.
     */
    public void insertAddButton() {
        if (mDataList == null)
            mDataList = new ArrayList<>();
        removeAddButton();
        if (mDataList.size() < MediaStoreConstants.MAX_MEDIA_LIMIT) {
            mDataList.add("AddButton");
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // An add entry that pushes the list past the limit is dropped before redrawing. If the
        // limit were 9, nine media plus the add entry makes ten, which meets the limit plus one,
        // so the entry goes.
        if (mDataList.size() >= MediaStoreConstants.MAX_MEDIA_LIMIT + 1) {
            removeAddButton();
        }
        super.notifyDataSetChanged();
    }

    /**
     * This inserts only while size < limit, at the given position, and it notifies by itself.
     */
    public void insertAddButton(int position) {
        if (mDataList == null)
            mDataList = new ArrayList<>();
        if (mDataList.size() < MediaStoreConstants.MAX_MEDIA_LIMIT) {
            removeAddButton();
            mDataList.add(position, "AddButton");
            notifyDataSetChanged();
        }
    }

    /**
     * Scans by value with equals, so every entry must be non-null.
     */
    public void removeAddButton() {
        if (mDataList != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).equals("AddButton")) {
                    mDataList.remove(i);
                }
            }
        }
    }

    public void removeInvalidData() {
        if (mDataList != null && mDataList.size() > 0) {
            // Keeps indices 0 to MAX_MEDIA_LIMIT - 1, which is at most limit entries. With limit 9
            // and 12 entries, indices 11, 10 and 9 are removed. Going backwards keeps the unvisited
            // indices stable.
            for (int i = mDataList.size() - 1; i >= MediaStoreConstants.MAX_MEDIA_LIMIT; i--) {
                mDataList.remove(i);
            }
        }
    }

    /**
     * Drops the URL at position from both shared MediaStoreConstants lists, iterating backwards so
     * removals do not shift unvisited indices. It then removes the entry itself. position must be
     * a valid index. removeMap keys for later positions are not shifted; getView rewrites them on
     * the next bind.
     */
    public void removeData(int position) {
        if (mDataList != null && mDataList.size() > 0) {
            if (MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList.size() > 0) {
                for (int i = MediaStoreConstants.SelectedImageList.size() - 1; i >= 0; --i) {
                    if (MediaStoreConstants.SelectedImageList.get(i).url.equals(this.mDataList.get(position)))
                        MediaStoreConstants.SelectedImageList.remove(i);
                }
            }
            if (MediaStoreConstants.TempImageList != null && MediaStoreConstants.TempImageList.size() > 0) {
                for (int i = MediaStoreConstants.TempImageList.size() - 1; i >= 0; --i) {
                    if (MediaStoreConstants.TempImageList.get(i).url.equals(this.mDataList.get(position)))
                        MediaStoreConstants.TempImageList.remove(i);
                }
            }
            mDataList.remove(position);
            removeMap.remove(position);
        }
    }

    /**
     * The dialog is built either way but shown only while the host reports canUpdateUI. The cast
     * requires the host activity to be an ActivityBase.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {
        SelectDialog dialog = new SelectDialog(mActivity, R.style.transparentFrameWindowStyle, listener, list);
        if (((ActivityBase) mActivity).canUpdateUI()) {
            dialog.show();
        }

        return dialog;
    }

    /**
     * Caches a row's single item view; it is stored as that row's tag.
     */
    public static class ViewHolder {
        public ImageListItemView mILIV_Item;
        public Boolean isAddButton = false;
    }
}
