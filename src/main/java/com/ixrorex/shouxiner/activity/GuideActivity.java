package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;

/**
 * 首次启动的引导页：逐页介绍，最后一页点“立即体验”（或任意时候点“跳过”、返回键）记下已看过的引导版本并返回登录页。
 */
public class GuideActivity extends ActivityBase implements View.OnClickListener {

    private ViewPager mPager;
    private Button mStartButton;
    private TextView mSkipText;
    private String[] mTitles;
    private String[] mContents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = Color.TRANSPARENT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mTitles = getResources().getStringArray(R.array.guide_titles);
        mContents = getResources().getStringArray(R.array.guide_contents);

        mPager = (ViewPager) findViewById(R.id.guide_pager);
        mStartButton = (Button) findViewById(R.id.guide_start);
        mSkipText = (TextView) findViewById(R.id.guide_skip);
        mStartButton.setOnClickListener(this);
        mSkipText.setOnClickListener(this);

        mPager.setAdapter(new GuidePagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStartButton(position);
            }
        });
        showStartButton(0);
    }

    /**
     * “立即体验”只在最后一页出现
     */
    private void showStartButton(int position) {
        boolean isLast = position == mTitles.length - 1;
        mStartButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
        mSkipText.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_start:
            case R.id.guide_skip:
                finishGuide();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishGuide();
    }

    private void finishGuide() {
        AppConfig.getInstance().updateLastIntroduceVersionCode();
        AppConfig.getInstance().save();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.view_guide_page, container, false);
            ((TextView) page.findViewById(R.id.guide_page_title)).setText(mTitles[position]);
            ((TextView) page.findViewById(R.id.guide_page_content)).setText(position < mContents.length ? mContents[position] : "");
            ((TextView) page.findViewById(R.id.guide_page_index)).setText((position + 1) + "/" + mTitles.length);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
