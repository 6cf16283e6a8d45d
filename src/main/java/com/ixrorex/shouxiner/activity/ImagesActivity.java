package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ImagePagerAdapter;
import com.ixrorex.shouxiner.view.photo.HackyViewPager;

import java.util.ArrayList;

/**
 * 看大图：按 "extra_images"（网址或本地路径）分页显示，从 "image_index" 那一张开始；点图片关闭。
 */
public class ImagesActivity extends ActivityBase implements ViewPager.OnPageChangeListener {

    public static final String EXTRA_IMAGES = "extra_images";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private HackyViewPager mPager;
    private TextView mIndexText;
    private ArrayList<String> mImages;

    public static void start(Activity activity, String url) {
        ArrayList<String> images = new ArrayList<String>();
        images.add(url);
        start(activity, images, 0);
    }

    public static void start(Activity activity, ArrayList<String> images, int index) {
        Intent intent = new Intent(activity, ImagesActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_IMAGE_INDEX, index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = Color.BLACK;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        mImages = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (mImages == null) {
            mImages = new ArrayList<String>();
        }
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        if (index < 0 || index >= mImages.size()) {
            index = 0;
        }

        mPager = (HackyViewPager) findViewById(R.id.images_pager);
        mIndexText = (TextView) findViewById(R.id.images_index);
        mPager.setAdapter(new ImagePagerAdapter(mImages, this));
        mPager.addOnPageChangeListener(this);
        mPager.setCurrentItem(index);
        showIndex(index);
    }

    /**
     * 只有一张图时不显示 “1/1”
     */
    private void showIndex(int position) {
        if (mImages.size() > 1) {
            mIndexText.setVisibility(View.VISIBLE);
            mIndexText.setText((position + 1) + "/" + mImages.size());
        } else {
            mIndexText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
