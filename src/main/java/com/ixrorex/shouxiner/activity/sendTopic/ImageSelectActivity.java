/*
 * Lets the user choose images from device photo albums and returns them to the caller. An
 * AsyncTask loads the album list through AlbumHelper off the main thread, then shows the album
 * named "Camera" (or else the first album) in an ImageSelectAdapter grid. Tapping the title
 * toggles an album list, and choosing an album swaps the grid's image list. The current selection
 * lives in the adapter's mSelectImages map, which the preview, abandon and next buttons read or
 * clear. next returns the selected ImageItems under RESULT_IMAGES with RESULT_OK, adding a
 * captured file when onActivityResult finds one, and image loading is paused while the album list
 * flings.
 */
package com.ixrorex.shouxiner.activity.sendTopic;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.adapter.ImageSelectAdapter;
import com.ixrorex.shouxiner.adapter.PhotoAlbumAdapter;
import com.ixrorex.shouxiner.helper.AlbumHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.ImageBucket;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.util.AnimationUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageSelectActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    public static final String EXTRA_DATA_SHOW_VIDEO = "EXTRA_DATA_SHOW_VIDEO";
    public static final String EXTRA_DATA_SHOW_VIDEO_ONLY = "EXTRA_DATA_SHOW_VIDEO_ONLY";

    public static final int EXTRA_CODE = 100;
    public static final String RESULT_IMAGES = "RESULT_IMAGES";
    public static final String RESULT_VIDEOS = "RESULT_VIDEOS";
    public static final String SELECT_SIZE = "select_size";
    public static final String MAX_COUNT = "max_count";
    public static final String MAX_FILE_SIZE = "max_file_size";
    private LinearLayout mTitle_layout;
    private TextView mBucket_name;
    private ImageView mBucket_name_arrow;
    private GridView mImage_grids;
    private Button mPreview;
    private Button mNext;
    private TextView mCancel;
    private ListView mSelect_albums_list;
    private ImageSelectAdapter imageSelectAdapter;
    private PhotoAlbumAdapter albumAdapter;
    private List<ImageBucket> mBuckets;
    private TextView mAbandon;
    /**
     * Tracks whether the image loader is running, so scroll-state changes call stop or resume only
     * once per transition instead of on every event.
     */
    private boolean isLoadImage = true;

    private int mSelectSize = 0;
    /**
     * Default cap of nine, the same as the two-argument startImageSelect and onCreate's fallback;
     * it is passed to every adapter along with mSelectSize and mMaxFileSize.
     */
    private int mMaxCount = 9;
    private int mMaxFileSize = 0;

    public static void startImageSelect(Activity activity, int selectSize){
        startImageSelect(activity,selectSize,9);
    }

    public static void startImageSelect(Activity activity, int selectSize, int maxCount) {
        Intent intent = new Intent(activity,ImageSelectActivity.class);
        intent.putExtra(SELECT_SIZE,selectSize);
        intent.putExtra(MAX_COUNT,maxCount);
        // The result comes back to the caller under request code 104. MAX_FILE_SIZE is never put
        // here, so it stays 0 unless a caller adds that extra itself.
        activity.startActivityForResult(intent,104);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        // Limits are read before the task starts because onPostExecute passes them into each
        // ImageSelectAdapter it builds.
        mSelectSize = getIntent().getIntExtra(SELECT_SIZE, 0);
        mMaxCount = getIntent().getIntExtra(MAX_COUNT, 9);
        mMaxFileSize = getIntent().getIntExtra(MAX_FILE_SIZE, 0);
        bindViews();
        setListenter();
        new getImageAsyncTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AlbumHelper that getImageAsyncTask initialized for this screen.
        AlbumHelper.cleanAlbumHelper();
    }

    private void bindViews() {
        mTitle_layout = (LinearLayout) findViewById(R.id.title_layout);
        mBucket_name = (TextView) findViewById(R.id.bucket_name);
        mBucket_name_arrow = (ImageView) findViewById(R.id.bucket_name_arrow);
        mImage_grids = (GridView) findViewById(R.id.image_grids);
        mPreview = (Button) findViewById(R.id.preview);
        mNext = (Button) findViewById(R.id.next);
        mCancel = (TextView) findViewById(R.id.cancel);
        mAbandon = (TextView) findViewById(R.id.abandon);
        mSelect_albums_list = (ListView) findViewById(R.id.select_albums_list);
    }

    private void setListenter() {
        mSelect_albums_list.setOnItemClickListener(this);
        mTitle_layout.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mAbandon.setOnClickListener(this);
        mPreview.setOnClickListener(this);
        mSelect_albums_list.setOnScrollListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout:
                // The album list's visibility doubles as its open/closed state, so the title acts
                // as a toggle.
                if (mSelect_albums_list.getVisibility() == View.VISIBLE) {
                    hideImageAlbums();
                } else {
                    showImageAlbums();
                }
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.abandon:
                // The adapter is null until the loading task finishes, so pressing abandon or
                // preview before that does nothing.
                if (imageSelectAdapter != null) {
                    imageSelectAdapter.mSelectImages.clear();
                    imageSelectAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.preview:
                if (imageSelectAdapter != null && imageSelectAdapter.mSelectImages.size() > 0) {
                    // Paths follow the selection map's iteration order, and the viewer opens at
                    // the first one.
                    ArrayList<String> paths = new ArrayList<String>();
                    for (Map.Entry<String, ImageItem> item : imageSelectAdapter.mSelectImages.entrySet()) {
                        paths.add(item.getValue().PhotoPath);
                    }
                    Intent intent = new Intent(this,ImagesActivity.class);
                    intent.putStringArrayListExtra("extra_images", paths);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
                break;
            case R.id.next:
                next(null);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the album list open only closes the list; requiring a repeat count of 0 keeps
        // a held key from also finishing the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && mSelect_albums_list.getVisibility() == View.VISIBLE) {
            hideImageAlbums();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the result from the selected items and appends pic as a new ImageItem with ImageId
     * "newid". If the adapter isn't ready, pic is not added and an empty list is still returned
     * with RESULT_OK.
     */
    private void next(String pic) {
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        if (imageSelectAdapter != null && imageSelectAdapter.mSelectImages != null) {
            for (Map.Entry<String, ImageItem> item : imageSelectAdapter.mSelectImages.entrySet()) {
                images.add(item.getValue());
            }
            if (!TextUtils.isEmpty(pic)) {
                ImageItem image = new ImageItem();
                image.PhotoPath = pic;
                image.ImageId = "newid";
                images.add(image);
            }
        }

        Intent intent = new Intent();
        intent.putExtra(RESULT_IMAGES, images);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid keeps the same adapter and only its list is replaced, so the mSelectImages
        // selection carries over when switching albums.
        imageSelectAdapter.mList = mBuckets.get(position).imageList;
        imageSelectAdapter.notifyDataSetChanged();
        // Every bucket's flag is cleared first, so exactly one album is marked selected
        // afterwards.
        for (ImageBucket ImageBucketItem : mBuckets) {
            ImageBucketItem.IsSelected = false;
        }
        mBuckets.get(position).IsSelected = true;
        albumAdapter.notifyDataSetChanged();
        // Posted so setSelection runs after the grid has taken the new data; with 40 images, it
        // scrolls to position 39.
        mImage_grids.post(new Runnable() {
            @Override
            public void run() {
                mImage_grids.setSelection(imageSelectAdapter.getCount() - 1);
            }
        });

        // A blank bucket name keeps the previous label on the title.
        if (!TextUtils.isEmpty(mBuckets.get(position).BucketName)) {
            mBucket_name.setText(mBuckets.get(position).BucketName);
        }

        hideImageAlbums();
    }


    class getImageAsyncTask extends AsyncTask<String, Void, List<ImageBucket>> {

        @Override
        protected List<ImageBucket> doInBackground(String... params) {
            // Runs on the background thread, initializing the helper with the application context
            // rather than the activity.
            AlbumHelper helper = AlbumHelper.getHelper();
            helper.init(getApplicationContext());
            return helper.getImagesBucketList(false);
        }

        @Override
        protected void onPostExecute(List<ImageBucket> imageBucketLists) {
            super.onPostExecute(imageBucketLists);
            mBuckets = imageBucketLists;
            // A null result leaves both adapters unset, so the grid and album list stay empty and
            // the null checks in the click handlers keep the buttons inert.
            if (imageBucketLists != null) {
                for (ImageBucket imageBucketItem : mBuckets) {
                    imageBucketItem.IsSelected = false;
                }

                albumAdapter = new PhotoAlbumAdapter(ImageSelectActivity.this, imageBucketLists);
                mSelect_albums_list.setAdapter(albumAdapter);

                // i is declared outside the loop so that afterwards i == size means no bucket
                // named "Camera" with a non-null list was found, while a break leaves i below
                // size. For buckets [Screenshots, Camera], the loop stops at i = 1.
                int i = 0;
                for (; i < imageBucketLists.size(); ++i) {
                    if (imageBucketLists.get(i).imageList != null) {
                        if (imageBucketLists.get(i).BucketName != null) {
                            if (imageBucketLists.get(i).BucketName.equals("Camera")) {
                                imageBucketLists.get(i).IsSelected = true;
                                imageSelectAdapter = new ImageSelectAdapter(ImageSelectActivity.this, imageBucketLists.get(i).imageList, mNext,mSelectSize,mMaxCount,mMaxFileSize);
                                break;
                            }
                        }
                    }
                }

                // no "Camera" album found: fall back to the first album
                if(i== imageBucketLists.size()) {
                    // The first bucket is marked selected even when its list is null; in that
                    // case, or when there are no buckets at all, the grid gets an empty list.
                    if (imageBucketLists.size() > 0) {
                        imageBucketLists.get(0).IsSelected = true;
                    }
                    if (imageBucketLists.size() > 0 && imageBucketLists.get(0) != null && imageBucketLists.get(0).imageList != null)
                        imageSelectAdapter = new ImageSelectAdapter(ImageSelectActivity.this, imageBucketLists.get(0).imageList, mNext,mSelectSize,mMaxCount,mMaxFileSize);
                    else {
                        imageSelectAdapter = new ImageSelectAdapter(ImageSelectActivity.this, new ArrayList<ImageItem>(), mNext,mSelectSize,mMaxCount,mMaxFileSize);
                    }
                }

                mImage_grids.setAdapter(imageSelectAdapter);
                // Posted so the grid scrolls to its last image only after it has laid out the new
                // adapter.
                mImage_grids.post(new Runnable() {
                    @Override
                    public void run() {
                        mImage_grids.setSelection(imageSelectAdapter.getCount() - 1);
                    }
                });
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are not checked: any returning result while the adapter holds a
        // uri is treated as a capture, and its path is resolved through PhotoUtil.
        if (imageSelectAdapter != null && imageSelectAdapter.uri != null) {
            String url = PhotoUtil.getImageUrlFromActivityResult(this, imageSelectAdapter.uri);
            try {
                // A failure to read EXIF data here is ignored, so it never prevents the capture
                // from being returned.
                new ExifInterface(url);
            } catch (IOException e) {
            }

            // File.length() is 0 for a missing file, so only an existing, non-empty capture
            // finishes the screen through next(url); otherwise the picker stays open.
            if (!TextUtils.isEmpty(url)
                    && new File(url).length() > 0) {
                next(url);
            }
        }
    }

    private void showImageAlbums() {
        // The arrow turns from 0 to 180 degrees as the list opens and back on hide; the animation
        // is set before the visibility change so it plays as the list appears or disappears.
        AnimationUtil.startRotateAnimation(mBucket_name_arrow, 0, 180);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_window_view_photo_album_in_anim);
        mSelect_albums_list.setAnimation(animation);
        mSelect_albums_list.setVisibility(View.VISIBLE);
    }

    private void hideImageAlbums() {
        AnimationUtil.startRotateAnimation(mBucket_name_arrow, 180, 0);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.popup_window_view_photo_album_out_anim);
        mSelect_albums_list.setAnimation(animation);
        mSelect_albums_list.setVisibility(View.GONE);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The listener is attached to the album list, not the grid: flinging it stops the shared
        // ImageManager loader, returning to idle resumes it, and touch scrolling leaves it
        // unchanged.
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                if (isLoadImage) {
                    isLoadImage = false;
                    ImageManager.getImageLoader().stop();
                }
                break;
            case SCROLL_STATE_IDLE:
                if (!isLoadImage) {
                    isLoadImage = true;
                    ImageManager.getImageLoader().resume();
                }
                break;

            case SCROLL_STATE_TOUCH_SCROLL:

                break;
            default:
                break;
        }
    }
}
