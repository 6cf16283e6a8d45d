/*
 * Shows an HTML page bundled in the app's assets inside a ShouxinerWebView, with a back button
 * that finishes the activity.
 */
package com.ixrorex.shouxiner.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.IcomoonTextView;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

public class GrowUpRadarActivity extends ActivityBase {

    private static final String PAGE_URL = "file:///android_asset/radar/test.html";
    private ShouxinerWebView mWebView;
    private IcomoonTextView mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        statusBarColor = Color.TRANSPARENT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growup_radar);
        bindView();
        setListener();
        setWebView();
    }

    private void bindView() {
        mWebView = (ShouxinerWebView) findViewById(R.id.webview);
        mBackButton = (IcomoonTextView) findViewById(R.id.mBackBtn);
    }

    private void setListener() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GrowUpRadarActivity.this.finish();
            }
        });
    }

    private void setWebView() {
        mWebView.openUrl(PAGE_URL);
    }

}
