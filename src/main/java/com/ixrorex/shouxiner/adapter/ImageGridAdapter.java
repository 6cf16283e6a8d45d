/*
 * Backs a three-column grid of chosen image paths, in which a literal "add" string marks the tile
 * that opens a camera or picker dialog. The constructor and every notifyDataSetChanged call run
 * setAddButton, which moves that sentinel to the end and drops it once nine entries exist. Each
 * tile's delete badge is driven by removeMap, keyed by position. A long press toggles the badge.
 * Clicking the badge calls the DeleteListenter and then removeData, which also strips the path
 * from the shared MediaStoreConstants selected and temp lists and shifts the flags. The add tile's
 * dialog starts activities for results under the two EXTRA_CODE request codes.
 */
package com.ixrorex.shouxiner.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.ixrorex.shouxiner.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网格布局图片适配器
 *
 */
@SuppressLint("InflateParams")
public class ImageGridAdapter extends BaseAdapter {

    /**
     * Request code passed to startActivityForResult when the picker activity is opened from the
     * add tile, in either dialog branch.
     */
    public static final int EXTRA_CODE_IMAGE = 104;//  选择图片界面跳回

    /**
     * Request code for CameraActivity started with video allowed; the photo-only camera option
     * goes through PhotoUtil.camera and does not use it.
     */
    public static final int EXTRA_CODE_CAMERA = 105;// 相机拍照界面调回

    /**
     * Paths shown in the grid, plus at most one "add" sentinel; the list passed in is held by
     * reference, and setAddButton and removeData edit it in place.
     */
    private ArrayList<String> mDataList;

    private Activity mActivity;

    private LayoutInflater mInflater;

    private DeleteListenter mDeleteListenter;//  删除按钮监听

    private ViewHolder viewHolder;

    /**
     * Per-position flag for whether the delete badge is shown; positions absent from the map count
     * as false through getRemoveState.
     */
    private ConcurrentHashMap<Integer, Boolean> removeMap = new ConcurrentHashMap<>();

    /**
     * Screen width in pixels, read once at construction and used to size each tile to a third of
     * it.
     */
    private int mWidth;

    /**
     * When false, setAddButton does nothing and the list is shown exactly as passed in.
     */
    private Boolean mShowAddButtin;

    /**
     * Chooses the dialog in addClickListenter: video is offered only when this is true and nothing
     * is selected yet.
     */
    private Boolean mAllowVideo;
    /**
     * Replaces the list without calling setAddButton or touching removeMap, so the sentinel is
     * placed only at the next notifyDataSetChanged and existing badge flags stay keyed to the old
     * positions.
     */
    public void setmDataList(ArrayList<String> mDataList) {
        this.mDataList = mDataList;
    }

    /**
     * Returns the live list, which may end with the "add" sentinel.
     */
    public ArrayList<String> getmDataList() {
        return mDataList;
    }

    /**
     * setAddButton runs before the flag loop, so a null list is replaced and the sentinel is
     * already appended when flags are seeded; for example two paths give [a, b, add] and flags 0
     * to 2 set to false.
     */
    public ImageGridAdapter(Activity activity, ArrayList<String> list, Boolean showAddButtin, Boolean allowVideo) {
        mActivity = activity;
        mDataList = list;
        mAllowVideo = allowVideo;
        mInflater = LayoutInflater.from(mActivity);
        mShowAddButtin = showAddButtin;
        setAddButton();
        for (int i = 0; i < mDataList.size(); i++) {
            removeMap.put(i, false);
        }
        mWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setmDeleteListenter(DeleteListenter mDeleteListenter) {
        this.mDeleteListenter = mDeleteListenter;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a missing key to false, so positions never flagged, or beyond those seeded, show no
     * badge.
     */
    private Boolean getRemoveState(int position) {
        Boolean res = removeMap.get(position);
        if (res == null) return false;
        return res;
    }

    /**
     * Binds one tile: the sentinel gets the add image and opens the source dialog on tap, while a
     * path loads through ImageManager with a long-press badge toggle and a tap that opens the
     * full-screen viewer. Badge visibility is then set from removeMap on every bind, because
     * recycled views keep the previous row's state.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates the row and caches its two child views in the tag on first use; recycled rows
        // reuse that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_grid_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.mIv_Preview);
            viewHolder.removeView = (TextView) convertView.findViewById(R.id.mIv_Remove);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
        // Tile is a third of the screen width and UnitUtil.dip2px(23) shorter than that; on a 1080
        // px wide screen the width is 360.
        layoutParams.width = mWidth / 3;
        layoutParams.height = mWidth / 3 - UnitUtil.dip2px(23);

        String path = mDataList.get(position);
        if ("add".equals(path)) {
            ImageManager.displayImage("drawable://" + R.drawable.button_add_image_pressed, viewHolder.imageView
                    , R.drawable.button_add_image_pressed, R.drawable.button_add_image_pressed);
            // Clears any long-press handler left on a recycled view, so the add tile cannot raise
            // a badge.
            viewHolder.imageView.setOnLongClickListener(null);
            viewHolder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addClickListenter();
                }
            });
        } else {
            ImageManager.displayImage(path, viewHolder.imageView, R.drawable.image_default, R.drawable.image_error);
            viewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    viewHolder.removeView.setVisibility(View.VISIBLE);
                    // Flips this position's flag and refreshes; the refresh rebinds every tile, so
                    // the visibility set just above is replaced by the flag on the next bind.
                    removeMap.put(position, !getRemoveState(position));
                    notifyDataSetChanged();
                    return true;
                }
            });
            viewHolder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer opens only when TempImageList has entries, and it receives that
                    // list's urls with this grid position as the start index, not the grid's own
                    // paths.
                    if (MediaStoreConstants.TempImageList != null
                            && MediaStoreConstants.TempImageList.size() > 0) {
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < MediaStoreConstants.TempImageList.size(); i++) {
                            list.add(MediaStoreConstants.TempImageList.get(i).url);
                        }
                        Intent intent = new Intent(mActivity, ImagesActivity.class);
                        intent.putStringArrayListExtra("extra_images", list);
                        intent.putExtra("image_index", position);
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
        if (getRemoveState(position)) {
            viewHolder.removeView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.removeView.setVisibility(View.GONE);
        }
        // Each bind attaches a new listener capturing this position; the delete listener is called
        // before removeData changes the list, so it still sees the old indices.
        viewHolder.removeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListenter != null) {
                    mDeleteListenter.delete(position);
                }
                removeData(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public ImageView imageView;
        public TextView removeView;
    }

    /**
     * Every refresh first re-places the sentinel at the end; for example after removing a from [a,
     * add], removeData leaves [add], and this call removes it and adds it back, keeping [add].
     */
    @Override
    public void notifyDataSetChanged() {
        setAddButton();
        super.notifyDataSetChanged();
    }

    /**
     * A null list is created; otherwise the last "add" found is removed. Then "add" is appended
     * only while fewer than nine entries remain, so eight paths give nine tiles and nine paths
     * give no add tile.
     */
    private void setAddButton() {
        if (mShowAddButtin) {
            if (mDataList == null || mDataList.size() == 0) {
                if (mDataList == null) {
                    mDataList = new ArrayList<>();
                }
            }
            else{
                int addIndex = -1;
                for (int i = 0; i < mDataList.size(); i++) {
                    String url = mDataList.get(i);
                    if(url.equals("add")){
                        addIndex = i;
                    }
                }
                if(addIndex >= 0){
                    mDataList.remove(addIndex);
                }
            }
            if(mDataList.size()<9){
                mDataList.add("add");
            }
        }
    }

    /**
     * Builds the dialog every time but shows it only when the activity reports canUpdateUI;
     * mActivity must be an ActivityBase or the cast throws.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> res) {
        SelectDialog dlg = new SelectDialog(this.mActivity, R.style.transparentFrameWindowStyle, listener, res);
        if(((ActivityBase)mActivity).canUpdateUI()) dlg.show();
        return dlg;
    }

    /**
     * Finds the path at position in both shared lists, walking each one backwards so a removal
     * does not skip the next entry, then drops it from the grid. A null or empty grid list makes
     * the call do nothing.
     */
    public void removeData(int position) {
        if (mDataList != null
                && mDataList.size() > 0) {
            if (MediaStoreConstants.SelectedImageList != null
                    && MediaStoreConstants.SelectedImageList.size() > 0) {
                for (int i = MediaStoreConstants.SelectedImageList.size() - 1; i >= 0; i--) {
                    if(MediaStoreConstants.SelectedImageList.get(i).url.equals(mDataList.get(position))){
                        MediaStoreConstants.SelectedImageList.remove(i);
                    }
                }
            }
            if (MediaStoreConstants.TempImageList != null
                    && MediaStoreConstants.TempImageList.size() > 0) {
                for (int i = MediaStoreConstants.TempImageList.size() - 1; i >= 0; i--) {
                    if(MediaStoreConstants.TempImageList.get(i).url.equals(mDataList.get(position))){
                        MediaStoreConstants.TempImageList.remove(i);
                    }
                }
            }
            mDataList.remove(position);
            // Shifts the flags after this position down by one so each badge stays with its item,
            // and clears the flag at the freed last position.
            for (int i = position; i < mDataList.size(); i++) {
                // For example, flags {0: false, 1: true, 2: false} with item 0 removed from three
                // leave two items with flags {0: true, 1: false}, and flag 2 is reset to false.
                removeMap.put(i, getRemoveState(i + 1));
            }
            removeMap.put(mDataList.size(), false);
        }
    }

    /**
     * The video dialog is used only when video is allowed and SelectedImageList is null or empty;
     * otherwise the photo dialog runs, and its first label switches to retake once images are
     * selected.
     */
    private void addClickListenter(){
        if(mAllowVideo && (MediaStoreConstants.SelectedImageList == null
                || MediaStoreConstants.SelectedImageList.size() <= 0)){
            List<String> res = new ArrayList<>();
            res.add(Resource.getResourceString(R.string.take_videos));
            res.add(Resource.getResourceString(R.string.choose_photos));
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    switch (i) {
                        case 0:
                            // Option 0 opens CameraActivity with allow_video set, returning under
                            // EXTRA_CODE_CAMERA.
                            Intent intent = new Intent(mActivity,
                                    CameraActivity.class);
                            intent.putExtra("allow_video", true);
                            mActivity.startActivityForResult(
                                    intent,
                                    EXTRA_CODE_CAMERA);
                            break;
                        case 1:
                            // Resets the temp state and seeds TempImageList from the current
                            // selection before opening the picker with video shown, returning
                            // under EXTRA_CODE_IMAGE.
                            MediaStoreConstants.resetMediaConstntsTempItemAndList();
                            for (int indext = 0; indext < MediaStoreConstants.SelectedImageList
                                    .size(); indext++) {
                                MediaStoreConstants.TempImageList
                                        .add(MediaStoreConstants.SelectedImageList
                                                .get(indext));
                            }
                            Intent intent5 = new Intent(mActivity,
                                    ImageAndVideoSelectActivity.class);
                            intent5.putExtra("EXTRA_DATA_SHOW_VIDEO", true);
                            mActivity.startActivityForResult(
                                    intent5,
                                    EXTRA_CODE_IMAGE);
                            break;
                    }
                }
            }, res);
        }
        else {
            List<String> res = new ArrayList<>();
            if (MediaStoreConstants.SelectedImageList != null
                    && MediaStoreConstants.SelectedImageList.size() > 0) {
                res.add(Resource.getResourceString(R.string.take_photos_again));
            }
            else{
                res.add(Resource.getResourceString(R.string.take_photos));
            }
            res.add(Resource.getResourceString(R.string.choose_photos));
            //激活相机
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    switch (i) {
                        case 0:
                            // Keeps the URI returned by PhotoUtil.camera in the shared
                            // MediaStoreConstants field; no request code from this class is passed
                            // here.
                            MediaStoreConstants.URI_CameraPhoto = PhotoUtil.camera(mActivity);
                            break;
                        case 1:
                            MediaStoreConstants.resetMediaConstntsTempItemAndList();
                            for (int indext = 0; indext < MediaStoreConstants.SelectedImageList
                                    .size(); indext++) {
                                MediaStoreConstants.TempImageList
                                        .add(MediaStoreConstants.SelectedImageList
                                                .get(indext));
                            }
                            // Unlike the video branch, this one also copies the selected video
                            // item into TempVideoItem, and it opens the picker with video hidden.
                            MediaStoreConstants.TempVideoItem = MediaStoreConstants.SelectedVideoItem;
                            Intent intent5 = new Intent(mActivity,
                                    ImageAndVideoSelectActivity.class);
                            intent5.putExtra("EXTRA_DATA_SHOW_VIDEO", false);
                            mActivity.startActivityForResult(
                                    intent5,
                                    EXTRA_CODE_IMAGE);
                            break;
                    }
                }
            }, res);
        }
    }

    /**
     * Called from the badge click with the position being removed, before the adapter removes it.
     */
    public interface DeleteListenter {
        void delete(int position);
    }
}
