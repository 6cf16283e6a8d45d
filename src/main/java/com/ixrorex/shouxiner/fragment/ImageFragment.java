/*
 * Lists the device's images from MediaStore external storage in a grid, newest first, and keeps
 * the user's picks in the shared static list MediaStoreConstants.TempImageList. onCreateView picks
 * a query, either one album by the "name" argument or every image, and each query's cursor flows
 * into setAdapter. setAdapter copies the rows into MediaModel entries, optionally filters by
 * bucket id, re-marks entries whose url is already in TempImageList, closes the cursor and routes
 * checkbox clicks to selectImageItem. selectImageItem applies the size and count limits, toggles
 * the entry, updates the shared list and reports it to the host activity through
 * OnImageSelectedListener, which onAttach requires the activity to implement.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ImageGridViewAdapter;
import com.ixrorex.shouxiner.helper.MediaStoreConstants;
import com.ixrorex.shouxiner.model.MediaModel;

import java.util.ArrayList;

public class ImageFragment extends FragmentBase {
    private ImageGridViewAdapter mAdapter;
    private ArrayList<MediaModel> mDataList;
    private GridView mGV_DataList;
    private View mView;
    /**
     * Holds the latest query result; setAdapter closes it after copying the rows, so it cannot be
     * read again afterwards.
     */
    private Cursor mCursor;
    private String TAG = getClass().getSimpleName().toString();
    /**
     * Set in onAttach; receives the shared selection list after every toggle or clear.
     */
    private OnImageSelectedListener mCallback;
    /**
     * Cached instance handed out by newInstance; nothing in this class resets it.
     */
    private static ImageFragment imageFragment;

    /**
     * The list passed is the static shared list itself, so the receiver sees later changes made
     * through this fragment.
     */
    public interface OnImageSelectedListener {
        public void onImageSelected(ArrayList<MediaModel> selectedList);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the listener fails here, with the activity's
            // string and a resource message in the exception text.
            mCallback = (OnImageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + getString(R.string.image_fragment_class_cast_exception));
        }
    }

    public ImageFragment() {
        // Keeps the same fragment object when the activity is recreated, so mDataList, mAdapter
        // and mCallback carry over.
        setRetainInstance(true);
    }

    public static ImageFragment newInstance () {

        // Created on first call only; every later call returns the same object.
        if (imageFragment==null) {
            imageFragment = new ImageFragment();

        }
        return imageFragment;
    }
    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.view_gridview_mediastore_image_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView =  super.onCreateView(inflater, container, savedInstanceState);
        mGV_DataList = (GridView) mView.findViewById(R.id.mGV_MediaStore_ImageList) ;
        // A "name" argument restricts the grid to that album's display name; without arguments
        // every image is listed.
        if(getArguments() != null){
            initImagesListData(getArguments().getString("name"));
        }else{
            initImagesListData();
        }
        return mView;
    }

    /**
     * The query itself returns every external image, newest first; only setAdapter narrows it,
     * keeping rows whose BUCKET_ID equals bucketId, e.g. bucketId 5 keeps just the rows of bucket
     * 5.
     */
    public void initImagesListData(int bucketId, String bucketDisplayName) { //获取SD卡图片
        try {
            String[] projection;
            String selection;
            String[] selectionArgs;
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                    + " = \"" + bucketDisplayName + "\"";
            projection = new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID};
            selectionArgs = new String[]{
                    String.valueOf(bucketId)
            };
            mCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            setAdapter(mCursor, bucketId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initImagesListData(String bucketDisplayName) { //获取SD卡图片
        try {
            String[] projection;
            String selection;
            String[] selectionArgs;
            // The ? placeholder binds the display name as a value, so quotes inside an album name
            // do not alter the SQL.
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
            selectionArgs = new String[]{
                    String.valueOf(bucketDisplayName)
            };
            projection = new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID};
            mCursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, //Which columns to return
                    selection,       //Which rows to return
                    selectionArgs,       //Selection arguments
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

            // Uses bucket id -1, which turns the bucket filter in setAdapter off.
            setAdapter(mCursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initImagesListData() { //获取SD卡图片
        try {
            String[] projection;
            projection = new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID};
            mCursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, //Which columns to return
                    null,       //Which rows to return (all rows)
                    null,       //Selection arguments (none)
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

            setAdapter(mCursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the rows into a new mDataList and always closes the cursor; an empty result only
     * closes it, so the previous adapter and grid contents stay in place.
     */
    private void setAdapter(Cursor cursor, int bucketId) {
        if (cursor.getCount() > 0) {
            mDataList = new ArrayList<MediaModel>();
            if(cursor != null){
                try {
                    for(int i = 0; i < cursor.getCount(); i++){
                        cursor.moveToPosition(i);
                        int name_index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        int url_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int size_index = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                        // Each column is read in its own try, so a missing column or null value
                        // gives a fallback instead of dropping the row, e.g. a null DISPLAY_NAME
                        // throws on toString() and becomes "name_is_null".
                        String paramName = null;
                        String paramUrl = null;
                        int paramSize = 0;
                        int bucket_id = -1;
                        try {
                            paramName = cursor.getString(name_index).toString();
                        } catch (Exception e) {
                            paramName = "name_is_null";
                        }
                        try {
                            paramUrl = cursor.getString(url_index).toString();
                        } catch (Exception e) {
                            paramUrl = "url_is_null";
                        }
                        try {
                            paramSize = cursor.getInt(size_index);
                        } catch (Exception e) {
                            paramSize = 0;
                        }
                        try {
                            bucket_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        } catch (Exception e) {
                           bucket_id = -1;
                        }


                        try {
                            // Because the fallbacks are non-empty, only genuinely empty name or
                            // path strings exclude a row; bucketId -1 accepts every bucket.
                            if((!TextUtils.isEmpty(paramName)) && (!TextUtils.isEmpty(paramUrl)) && (bucketId == -1 || bucket_id == bucketId)) {
                                MediaModel entity = new MediaModel(paramName, paramUrl, paramSize, "", false , false);
                                mDataList.add(entity);
                            }
                        } catch (Exception e1) {
                            Log.e(TAG,"e1-"+e1.getMessage() + String.valueOf(i));
                        }
                    }
                } catch (Exception e2) {
                    Log.e(TAG,"e2-"+e2.getMessage());
                } finally {

                    // Runs even if the loop throws, so the cursor is released on every path
                    // through this block.
                    cursor.close();
                }
            }

            // Selection is matched by url rather than by object, because each reload builds fresh
            // MediaModel entries; this keeps picks checked after switching albums or reloading.
            if (mDataList != null && mDataList.size() > 0) {
                try {
                    for (int i = 0; i < mDataList.size(); i++) {
                        try {
                            mDataList.get(i).isSelected = false;
                            if (MediaStoreConstants.TempImageList != null && MediaStoreConstants.TempImageList.size() > 0) {
                                for (int j = 0; j < MediaStoreConstants.TempImageList.size(); j++) {
                                    if (mDataList.get(i).url.equals(MediaStoreConstants.TempImageList.get(j).url.toString())) {
                                        mDataList.get(i).isSelected = true;
                                    }
                                }
                            }
                        } catch (Exception e3) {
                            Log.e(TAG, "e3-" + e3.getMessage());
                        }
                    }
                } catch (Exception e4) {
                    Log.e(TAG, "e4-" + e4.getMessage());
                }

            }
            // create adapter
            mAdapter = new ImageGridViewAdapter(getActivity(), mDataList, true);

            //set adapter
            mGV_DataList.setAdapter(mAdapter);

            // Only the checkbox changes the selection; the image click and long-click handlers
            // below do nothing.
            mAdapter.setOnCheckBoxItemClickListener(new ImageGridViewAdapter.OnCheckBoxItemClickListener() {
                @Override
                public void onCheckBoxItemClick(MediaModel entity) {
                    selectImageItem(entity);
                }
            });

            mAdapter.setOnImageItemClickListener(new ImageGridViewAdapter.OnImageListItemViewClickListener() {
                @Override
                public void onImageListItemViewClick(MediaModel entity) {
                }
            });

            mAdapter.setOnImageItemLongClickListener(new ImageGridViewAdapter.OnImageListItemViewLongClickListener() {
                @Override
                public void onImageListItemViewLongClick(MediaModel entity) {
                }
            });


        } else {
            cursor.close();
        }
    }

    private void setAdapter(Cursor cursor) {
        setAdapter(cursor, -1);
    }


    private void selectImageItem(MediaModel entity) {
        if (!entity.isSelected) {// 如果未选中，判断是否超过大小限制，是否超过最大文件数量

            // fileSize is divided by 1024 with integer division, so 2,100,000 gives 2050 and is
            // compared in whole kilobytes rounded down.
            if (entity.fileSize / 1024 > MediaStoreConstants.SELECTED_IMAGE_SIZE_IN_KB) { // 判断文件大小
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.image_fragment_file_size_exeeded) + "  " + getActivity().getResources().getString(R.string.image_fragment_kb, String.valueOf(MediaStoreConstants.SELECTED_IMAGE_SIZE_IN_KB)), Toast.LENGTH_SHORT).show();
                return;
            }

            // Limits apply only when selecting; deselecting is always allowed, even above the
            // limit.
            if (MediaStoreConstants.TempImageList.size() >= MediaStoreConstants.MAX_MEDIA_LIMIT) { // 判断文件个数
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.image_fragment_max_limit_file, MediaStoreConstants.MAX_MEDIA_LIMIT), Toast.LENGTH_SHORT).show();
                return;
            }

        }



        // The flag flips before the shared list is updated, and notifyDataSetChanged redraws the
        // checkmark.
        entity.isSelected = !entity.isSelected;
        mAdapter.notifyDataSetChanged();

        if (entity.isSelected) {
            if (MediaStoreConstants.TempImageList != null) {
                // If TempImageList is null the entry still shows as selected but is not recorded.
                MediaStoreConstants.TempImageList.add(entity);
            }
        } else {
            if (MediaStoreConstants.TempImageList != null && MediaStoreConstants.TempImageList.size() > 0) {
                // Walks backwards so that removing an element does not skip the next one; every
                // entry with the same url is removed, including duplicates.
                for (int i=MediaStoreConstants.TempImageList.size()-1; i>=0; i--) {
                    if (MediaStoreConstants.TempImageList.get(i).url.equals(entity.url)) {
                        MediaStoreConstants.TempImageList.remove(i);
                    }
                }
            }
        }

        if (mCallback != null) {
            mCallback.onImageSelected(MediaStoreConstants.TempImageList);
        }
    }

    /**
     * Returns the shared static list itself, so changes by the caller affect every user of it.
     */
    public ArrayList<MediaModel> getSelectedImageList() {
        return MediaStoreConstants.TempImageList;
    }

    /**
     * Empties SelectedImageList, not TempImageList, yet unchecks every grid entry; mAdapter and
     * mCallback are used unchecked, so this needs a built view and an attached activity.
     */
    public void clearSelectedImageList() {
        if (MediaStoreConstants.SelectedImageList != null && MediaStoreConstants.SelectedImageList.size() > 0) {
            MediaStoreConstants.SelectedImageList.clear();
        }

        if (mDataList != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                mDataList.get(i).isSelected = false;
            }
        }
        mAdapter.notifyDataSetChanged();
        mCallback.onImageSelected(MediaStoreConstants.SelectedImageList);
    }

    /**
     * Empties the shared pick list and unchecks all entries; mCallback must already be set by
     * onAttach.
     */
    public void clearTempImageList() {
        if (MediaStoreConstants.TempImageList != null && MediaStoreConstants.TempImageList.size() > 0) {
            MediaStoreConstants.TempImageList.clear();
        }

        if (mDataList != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                mDataList.get(i).isSelected = false;
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mCallback.onImageSelected(MediaStoreConstants.TempImageList);
    }

    /**
     * A new entry goes to position 0, matching the newest-first order; before any adapter exists,
     * all images are queried instead, so the new file appears through the query.
     */
    public void addItem(String name, String url, int size) {
        if (mAdapter != null) {
            MediaModel entity = new MediaModel(name, url, size, "", false , false);
            mDataList.add(0, entity);
            mAdapter.notifyDataSetChanged();
        } else {
            initImagesListData();
        }
    }
}
