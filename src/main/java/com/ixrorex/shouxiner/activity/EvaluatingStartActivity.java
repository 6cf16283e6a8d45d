/*
 * Evaluation start screen that only inflates its layout and sets a title whose left button
 * finishes the activity; setListenter attaches nothing, so the screen has no other interaction.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * 测评开始页面
 */

public class EvaluatingStartActivity extends ActivityBase {
    private TitleView mMTitleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluating_start);
        bindViews();
        setTitle();
        setListenter();
    }
    private void bindViews(){
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
    }
    private void setListenter(){

    }
    private void setTitle(){
        mMTitleBar.setTitle(R.string.evaluating_start_title);
        mMTitleBar.setLeftButtonAsFinish(this);
    }
}
