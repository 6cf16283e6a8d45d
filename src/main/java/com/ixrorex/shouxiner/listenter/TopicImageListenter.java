/*
 * Launches ImagesActivity when an image item is clicked. It passes every image URL and the clicked
 * index, so the viewer opens at that picture.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixrorex.shouxiner.activity.ImagesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入多图浏览器
 * 
 */
public class TopicImageListenter implements AdapterView.OnItemClickListener {
    private Activity         mActivity;
    private ArrayList<String> mImageUrls;

    public TopicImageListenter(Activity context, List<String> imageUrls) {
        this.mActivity = context;
        // The constructor copies the URLs into its own ArrayList, because putStringArrayListExtra
        // needs an ArrayList. Later changes to the caller's list do not reach it.
        mImageUrls = new ArrayList<String>();
        for(String attach : imageUrls)
            mImageUrls.add(attach);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, ImagesActivity.class);
        intent.putStringArrayListExtra("extra_images", mImageUrls);
        // The index is only correct if the adapter's items are in the same order as mImageUrls.
        intent.putExtra("image_index", position);
        mActivity.startActivity(intent);
    }

}
