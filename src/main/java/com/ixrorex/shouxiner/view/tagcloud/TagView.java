/*
 * A single cloud tag: it inflates view_tag, holds its icon and title views, and TagCloudView
 * styles them through these setters.
 */
package com.ixrorex.shouxiner.view.tagcloud;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.view.IcomoonTextView;

public class TagView extends LinearLayout {

	private Context mContext;
	
	private IcomoonTextView mIconView;
	private TextView mTitleView;
	
	public TagView(Context context) {
		super(context);
		mContext = context;
		initView(mContext);
	}

	private void initView(Context context) {
		// Inflated without a parent, then added with its own params so it fills the width.
		View view = LayoutInflater.from(context).inflate(R.layout.view_tag, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mIconView = (IcomoonTextView) view.findViewById(R.id.icon);
		mTitleView = (TextView) view.findViewById(R.id.title);
	}
	
	public void setTextSize(float size){
		// Both views get the same dip size, so scaling grows icon and title together; colour
		// reaches only the icon.
		mIconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	public void setTextColor(int color){
		mIconView.setTextColor(color);
	}
	public void setTitle(String title){
		mTitleView.setText(title);
	}
	public void setSingleLine(boolean singleLine){
		mTitleView.setSingleLine(singleLine);
	}
}
