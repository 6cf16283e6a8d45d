/*
 * Evaluation home screen whose two views lead onward: the button sets the circle progress to a
 * random value and opens the report screen, and the icon opens the start screen. onCreate binds
 * the views, sets a title whose left button finishes the activity, then attaches the click
 * listeners. The listeners rely on the views being bound first.
 */
package com.ixrorex.shouxiner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.CircleProgress;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.Random;

/**
 * 测评首页
 */

public class EvaluatingHomeActivity extends ActivityBase {
    private TitleView mMTitleBar;
    private CircleProgress mCircleProgress;
    private Button btn;//临时按钮  方便测试
    private ImageView icon;//临时图标
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluating_home);
        bindViews();
        setTitle();
        setListenter();
    }


    private void bindViews(){
        mMTitleBar = (TitleView)findViewById(R.id.mTitleBar);
        mCircleProgress = (CircleProgress) findViewById(R.id.myCircleProgress);
        btn = (Button) findViewById(R.id.button);
        icon = (ImageView) findViewById(R.id.icon);
    }
    private void setTitle(){
        mMTitleBar.setTitle(R.string.evaluating_home_title);
        mMTitleBar.setLeftButtonAsFinish(this);

    }
    private void setListenter(){
        btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // nextInt(100) yields 0 to 99, so 100 is never set here; the value is applied just
                // before the report screen opens.
                mCircleProgress.setProgress(new Random().nextInt(100));

                Intent intent = new Intent(App.getAppContext(),EvaluatingReportActivity.class);
                startActivity(intent);
            }
        });
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(App.getAppContext(),EvaluatingStartActivity.class);
                startActivity(intent);
            }
        });
    }
}
