/*
 * Opens MyHomePageActivity when a topic author's avatar is clicked, passing a user id under the
 * EXTRA_DATA_UID extra. It compares the author with the logged-in user from AppService to decide
 * where the id is read from.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.User;

/**
 * 圈子中跳转到用户主页的监听器
 * 
 * 
 */

public class TopicIconListenter implements View.OnClickListener {
    private Activity       mActivity;
    private User                mUser;
    private int                   position;
    private TextView          mTv_Prompt;

    public TopicIconListenter(Activity context, User user, int position, TextView mTv_Prompt) {
        this.mActivity = context;
        this.mUser = user;
        this.position = position;
        this.mTv_Prompt = mTv_Prompt;
    }

    @Override
    public void onClick(View mView) {
        // This branch is taken only when the two uids are equal, so both branches pass the same
        // number; they differ only in where it is read. getCurrentUser() must return a non-null
        // user here.
        if (AppService.getInstance().getCurrentUser().uid == mUser.uid) {
            Intent mIntent = new Intent(mActivity, MyHomePageActivity.class);
            mIntent.putExtra("EXTRA_DATA_UID", AppService.getInstance().getCurrentUser().uid);
            mActivity.startActivity(mIntent);
        } else {
            Intent mIntent = new Intent(mActivity, MyHomePageActivity.class);
            mIntent.putExtra("EXTRA_DATA_UID", mUser.uid);
            mActivity.startActivity(mIntent);
        }
    }

}
