/*
 * Report detail screen built on a VerticalPager. onCreate binds the pager and a button and sets
 * the title. setListener then makes the button call scrollDown on the pager and, on API 23 and
 * later, logs the pager's vertical scroll position whenever it changes.
 */
package com.ixrorex.shouxiner.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

import pro.alexzaitsev.freepager.library.view.core.VerticalPager;

/**
 * 测评报告详情
 */

public class EvaluatingReportActivity extends ActivityBase {
    private TitleView mMTitleBar;
    private VerticalPager mVerticalPager;
    private Button button ;//临时按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluating_report);
        bindViews();
        setTitle();
        setListener();
    }


    private void bindViews(){
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mVerticalPager = (VerticalPager) findViewById(R.id.vertical_pager);
        button = (Button) findViewById(R.id.button);
    }
    private void setTitle(){
        mMTitleBar.setTitle(R.string.evaluating_report_title);
        mMTitleBar.setLeftButtonAsFinish(this);

    }

    /**
     * View.OnScrollChangeListener needs API 23. The annotation only silences the lint check, so
     * the listener is set only under a runtime version test.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void setListener(){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TEST","点击了下方翻页按钮");
                mVerticalPager.scrollDown();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        mVerticalPager.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                // In View.OnScrollChangeListener the second int is the new vertical scroll
                // position, so only i1 is logged; the horizontal and old positions are ignored.
                Log.e("TEST",""+i1);
            }
        });
        }
    }

}
