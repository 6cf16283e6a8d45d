/*
 * Opens MyHomePageActivity for a user id fixed at construction, passing it as the EXTRA_DATA_UID
 * extra.
 */
package com.ixrorex.shouxiner.listenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixrorex.shouxiner.activity.MyHomePageActivity;

/**
 * 跳转到用户的主页
 * 
 * 
 */

public class UserIconClickListenter implements View.OnClickListener {
    private Context       mContext;
    private long            uid;

    public UserIconClickListenter(Context context, long uid) {
        this.mContext = context;
        this.uid = uid;
    }

    @Override
    public void onClick(View v) {
        // A uid of zero or below does nothing, so clicks on an icon without a positive id are
        // ignored.
        if(uid > 0){
            Intent mIntent = new Intent();
            mIntent.setClass(mContext, MyHomePageActivity.class);
            mIntent.putExtra("EXTRA_DATA_UID", uid);
            mContext.startActivity(mIntent);
        }
    }

}
