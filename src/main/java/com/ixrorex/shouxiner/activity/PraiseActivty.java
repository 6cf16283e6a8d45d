/*
 * Shows a titled screen with two list items, and each one opens BadgeActivity under request code
 * 202. The first passes targetUserType -1 and the second passes -2. When BadgeActivity returns
 * RESULT_OK, its result code and data are passed on unchanged to whoever started this screen, and
 * this screen closes. As a result the outcome travels back through two levels, and any other
 * result leaves the user here to pick again.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;

import java.util.HashMap;
import java.util.Map;

public class PraiseActivty extends ActivityBase{
    private TitleView mTitleBar;
    private LinearLayoutListItemView praise_child;
    private LinearLayoutListItemView praise_teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_layout);
        initView();
    }

    private void initView(){
        mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mTitleBar.setTitle(Resource.getResourceString(R.string.activity_praise_title));
        mTitleBar.setLeftButtonAsFinish(this);

        praise_child = (LinearLayoutListItemView) findViewById(R.id.praise_child);
        praise_teacher = (LinearLayoutListItemView) findViewById(R.id.praise_teacher);
        praise_child.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object view) {
                praiseChild();

            }
        });
        praise_teacher.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
            @Override
            public void onLinearLayoutListItemClick(Object view) {
                praiseTeacher();

            }
        });
    }
    private void praiseChild(){
        Intent intent = new Intent(PraiseActivty.this, BadgeActivity.class);
        // Both launches use request code 202 and differ only in this extra value. onActivityResult
        // never checks the request code, so a RESULT_OK from either path is forwarded.
        intent.putExtra("targetUserType", -1);
        startActivityForResult(intent, 202);
    }
    private void praiseTeacher(){
        Map<String, Object> extras = new HashMap<>();
        extras.put("targetUserType", -2);
        // Builds the same launch as praiseChild through IntentUtil from an extras map, and the 202
        // here matches the request code used there.
        IntentUtil.newIntent(PraiseActivty.this, BadgeActivity.class, extras, 202, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result is ignored, so the user stays here and can choose again.
        if (Activity.RESULT_OK == resultCode) {
            setResult(resultCode, data);
            this.finish();
        }
    }
}
