/*
 * Holds a comment row's views, looked up once so the adapter can reuse them. The constructor
 * throws NullPointerException on the first missing view, and CommentsAdapter catches it.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.view.View;
import android.widget.TextView;

import com.ixrorex.shouxiner.view.RoundImageView;
import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;

class CommentsViewHolder {

	RoundImageView headView;
	TextView name;
	TextView datetime;
	TextView content;
	View bottomLine;
	
	
	public CommentsViewHolder(View mView) {
		headView = (RoundImageView) mView.findViewById(R.id.HeadView);
		name = (TextView) mView.findViewById(R.id.name);
		datetime = (TextView) mView.findViewById(R.id.datetime);
		content = (TextView) mView.findViewById(R.id.content);
		bottomLine = mView.findViewById(R.id.bottomLine);
		
		if(headView == null) {
			throw new NullPointerException("R.id.headview is null");
		}
		
		if(name == null) {
			throw new NullPointerException("R.id.name is null");
		}
		
		if(datetime == null) {
			throw new NullPointerException("R.id.datetime is null");
		}

		if(content == null) {
			throw new NullPointerException("R.id.content is null");
		}
		
		if(bottomLine == null) {
			throw new NullPointerException("R.id.bottomLine is null");
		}
		// Set once per inflated row; CommentsAdapter also sets it again on every bind.
		content.setMovementMethod( RichTextMovementMethod.getInstance() ); 
	}
}
