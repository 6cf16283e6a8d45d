/*
 * Holds the five views of one row, found by id in the given view; the constructor throws
 * NullPointerException naming the first missing view it checks, so a layout without one of these
 * ids fails when the holder is built.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.shouxinparent.R;

class ViewHolderApply
{
    public RoundImageView mIv_Head;

    public TextView mIv_Name;

    public TextView mIv_Audit_Time;

    public TextView mIv_Audit_People; 

    public TextView mApply_name; 
    public ViewHolderApply(View mView)
    {
        mIv_Head = (RoundImageView)mView.findViewById(R.id.mIv_Head);
        mIv_Name = (TextView)mView.findViewById(R.id.mTv_Name);
        mIv_Audit_Time = (TextView)mView.findViewById(R.id.mIv_Audit_Time);
        mIv_Audit_People = (TextView)mView.findViewById(R.id.mIv_Audit_People);
        mApply_name = (TextView)mView.findViewById(R.id.mApply_name);
        // All five fields are checked, with mIv_Audit_People checked before mIv_Audit_Time, which
        // sets the order in which missing views are reported.
        if (mIv_Head == null)
            throw new NullPointerException("mIv_Head is null");

        if (mIv_Name == null)
            throw new NullPointerException("mIv_Name is null");

        if (mIv_Audit_People == null)
            throw new NullPointerException("mIv_Audit_People is null");

        if (mIv_Audit_Time == null)
            throw new NullPointerException("mIv_Audit_Time is null");

        if (mApply_name == null)
            throw new NullPointerException("mApply_name is null");

    }
}
