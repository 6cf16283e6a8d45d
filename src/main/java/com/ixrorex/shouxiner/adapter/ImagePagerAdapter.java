/*
 * Pages through image paths full-screen, each page a PhotoView with a progress bar, and tapping
 * the photo finishes the activity. Remote http addresses load in two steps through AttachHelper: a
 * thumbnail URL first, whose bitmap then serves as placeholder and error image while the large URL
 * loads. Local paths load directly as file URLs. Each page is keyed by its own root view, and no
 * state is saved across recreation.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.view.photo.PhotoView;
import com.ixrorex.shouxiner.view.photo.PhotoViewAttacher;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Held by reference; getCount and every page read it directly.
     */
    private ArrayList<String> images;
    private LayoutInflater inflater;
    private Activity mActivity;
    private int mWidth;// 屏幕的宽度
    private int mHeight; // 屏幕高度

    public ImagePagerAdapter(ArrayList<String> images, Activity activity) {
        this.images = images;
        mActivity = activity;
        inflater = LayoutInflater.from(mActivity);
    }

    /**
     * Removes the page view that instantiateItem returned as its key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        mWidth = mActivity.getResources().getDisplayMetrics().widthPixels; // 屏幕的宽度
        mHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        View imageLayout = inflater.inflate(R.layout.view_pager_image, view, false);
        final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.image);
        final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.image_progressBar);
        // Any path starting with "http" takes the remote route; the large image is requested only
        // after the thumbnail succeeds, so a failed thumbnail only hides the progress bar.
        if (images.get(position).startsWith("http")) {
            //显示缩略图
            ImageManager.displayImage(AttachHelper.getMlogoUrl(images.get(position)), photoView,
                    0, 0, new IAsyncCallback<Bitmap>() {
                        @Override
                        public void onComplete(Bitmap result) {
                            // The thumbnail bitmap becomes both placeholder and error drawable, so
                            // the thumbnail stays visible if the large load fails.
                            BitmapDrawable defaultDrawable = new BitmapDrawable(result);
                            //显示大图
                            ImageManager.displayImage(AttachHelper.getBigUrl(images.get(position)),
                                    photoView, defaultDrawable,
                                    defaultDrawable, new IAsyncCallback<Bitmap>() {
                                        @Override
                                        public void onComplete(Bitmap result) {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError(ErrorInfo error) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, false);
        } else {
            // Local files show no progress, so the bar is hidden at once.
            progressBar.setVisibility(View.GONE);
            String url = images.get(position);
            // Local paths get a "file://" prefix unless they already contain "file:/".
            ImageManager.displayImage(url.contains("file:/") ? url : "file://" + url, photoView,
                    R.drawable.image_default, R.drawable.image_error);
        }
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                mActivity.finish();
            }
        });

        ((ViewPager) view).addView(imageLayout, 0);
        // The inflated layout is returned as the page key, matched in isViewFromObject by equals.
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Nothing is restored, and saveState returns null, so pages are rebuilt from the list after
     * recreation.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Empty overrides of the update hooks that take a View argument.
     */
    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void startUpdate(View container) {
    }
}
