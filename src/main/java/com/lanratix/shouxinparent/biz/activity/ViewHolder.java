/*
 * Holds the eight views of one row, found by id in the given view. The constructor checks each one
 * and throws NullPointerException naming a missing view, so a layout without one of these ids
 * fails when the holder is built, not later when a field is used.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.shouxinparent.R;

class ViewHolder
{
    public RoundImageView mIv_Head;

    public TextView mIv_Name;

    public TextView mIv_Audit_Progress;

    public RoundImageView mIv_Face1;

    public RoundImageView mIv_Face2;

    public TextView mIv_Audit_Time;

    public Button mBtn_DisAgree;

    public Button mBtn_Agree;

    /**
     * The given view must contain every id looked up below; all the lookups finish before any
     * check runs.
     */
    public ViewHolder(View mView)
    {
        mIv_Head = (RoundImageView)mView.findViewById(R.id.mIv_Head);
        mIv_Name = (TextView)mView.findViewById(R.id.mTv_Name);
        mIv_Audit_Progress = (TextView)mView.findViewById(R.id.mTv_Audit_Progress);
        mIv_Face1 = (RoundImageView)mView.findViewById(R.id.mIv_face1);
        mIv_Face2 = (RoundImageView)mView.findViewById(R.id.mIv_face2);
        mIv_Audit_Time = (TextView)mView.findViewById(R.id.mIv_Audit_Time);
        mBtn_DisAgree = (Button)mView.findViewById(R.id.mBtn_DisAgree);
        mBtn_Agree = (Button)mView.findViewById(R.id.mBtn_Agree);

        // The checks run in field order, so only the first missing view is reported even when
        // several are absent.
        if (mIv_Head == null)
            throw new NullPointerException("mIv_Head is null");

        if (mIv_Name == null)
            throw new NullPointerException("mIv_Name is null");

        if (mIv_Audit_Progress == null)
            throw new NullPointerException("mIv_Audit_Progress is null");

        if (mIv_Face1 == null)
            throw new NullPointerException("mIv_Face1 is null");

        if (mIv_Face2 == null)
            throw new NullPointerException("mIv_Face2 is null");

        if (mIv_Audit_Time == null)
            throw new NullPointerException("mIv_Audit_Time is null");

        if (mBtn_DisAgree == null)
            throw new NullPointerException("mBtn_Refuse is null");

        if (mBtn_Agree == null)
            throw new NullPointerException("mBtn_Agree is null");
    }
}
