/*
 * Binds topic comments to list rows. Each row shows the avatar, name, UBB-converted comment text
 * and date. The divider is hidden on the last row only. Tapping the avatar opens MyHomePage for
 * that commenter. Rows reuse their CommentsViewHolder through the view's tag.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanratix.bean.getTopicinfo;
import com.lanratix.shouxinparent.R;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class CommentsAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	
	
	private Context mContext;
	private View mView;
	private CommentsViewHolder viewHolder;
	private List<getTopicinfo.class_comments> comments;
	
	
	public CommentsAdapter(Context context, List<getTopicinfo.class_comments> comments) {
		super();
		this.mContext = context;
		this.comments = comments;
		
		mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
		
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return comments == null ? 0 :  comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so the comment data is only reachable through the list
		// passed to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// mView and viewHolder are fields overwritten on each call, so they are only
			// meaningful during the current getView.
			mView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_details_comments_item, parent, false);
			
			try {
				viewHolder = new CommentsViewHolder(mView);
			} catch (NullPointerException e) {
				Log.d("", e.toString());
				// When the holder constructor reports a missing view, the row is returned as null
				// instead of being built.
				return null;
			}
			
			mView.setTag(viewHolder);
		} else {
			mView = convertView;
			viewHolder = (CommentsViewHolder) mView.getTag();
		}
		
		mImageLoader.displayImage(comments.get(position).avatar, viewHolder.headView);
		
		viewHolder.name.setText(comments.get(position).username);
		viewHolder.content.setMovementMethod(RichTextMovementMethod.getInstance());
		viewHolder.content.setText(Ubb.fromUbb(comments.get(position).comment));
		viewHolder.datetime.setText(comments.get(position).date);
		
		// Only the last row hides its divider; with 3 comments, position 2 hides it. The VISIBLE
		// branch is needed because a recycled view may still carry GONE.
		if(position+1==comments.size())
		{
			viewHolder.bottomLine.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.bottomLine.setVisibility(View.VISIBLE);
		}
		
		// A new listener is set on every bind, so a recycled row opens the profile for its current
		// position.
		viewHolder.headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, MyHomePage.class);
				// The uid is held as text and parsed when tapped; a non-numeric uid throws
				// NumberFormatException at that point.
				mIntent.putExtra("EXTRA_CODE_UID", Long.parseLong( comments.get(position).uid));
				mContext.startActivity(mIntent);
				
			}
		});
		
		return mView;
	}
	
	
	

}
