/*
 * Holds a grid cell's avatar view, looked up once, and throws NullPointerException at construction
 * when the layout lacks it.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.view.View;

import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.shouxinparent.R;

class MoreImageGridViewHolder {

	RoundImageView mRoundImageView; // 头像
	
	public MoreImageGridViewHolder(View itemView) {
		mRoundImageView = (RoundImageView) itemView.findViewById(R.id.HeadView);
		if (null == mRoundImageView) {
			throw new NullPointerException("R.id.headview is null");
		}

	}

}
