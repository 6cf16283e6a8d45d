/*
 * Base for row holders. It keeps the activity and row view, and ButterKnife.bind(this, view) fills
 * annotated view fields when constructed.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;

public class HolderBase {
    public static final String TAG = HolderBase.class.getCanonicalName();
    protected Activity mActivity;
    protected View mConvertView;

    public HolderBase(Activity activity, View convertView){
        mActivity = activity;
        mConvertView = convertView;

        ButterKnife.bind(this, mConvertView);
    }

    public View getConvertView(){
        return mConvertView;
    }
}
