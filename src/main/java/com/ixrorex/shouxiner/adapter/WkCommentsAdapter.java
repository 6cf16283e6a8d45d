/*
 * Feeds a list view with vote comments: each row shows the sender's avatar, name, time and
 * UBB-formatted content, and tapping the avatar opens that sender's home page. The list given to
 * the constructor is held by reference in the public mComments field, so getCount, getItem and
 * getView read it live and callers must call notifyDataSetChanged after changing it. getView
 * reuses recycled rows through a view holder stored as the row's tag, and returns null for a row
 * whose layout lacks a required child.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.module.ask.model.VoteComment;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.util.UnitUtil;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

public class WkCommentsAdapter  extends BaseAdapter {
	/**
	 * Holder and view of the row built by the latest getView call; both are overwritten on every
	 * call, so only values read within that same call are meaningful.
	 */
	private CommentsViewHolder mViewHolder;
	public List<VoteComment> mComments;
	private Context mContext;
	private View mView;

	public WkCommentsAdapter(Context context, List<VoteComment> comments) {
		this.mContext = context;
		this.mComments = comments;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		if (mComments == null) {
			return 0;
		} else {
			return mComments.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (mComments == null) {
			return null;
		} else {
			return mComments.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids move when items are inserted or removed.
		return position;
	}

	class CommentsViewHolder {
		RoundImageView mHeadView;
		TextView mName;
		TextView mDatetime;
		TextView mContent;
		View mBottomLine;
		LinearLayout mComments_layout;

		public CommentsViewHolder(View view) {
			mHeadView = (RoundImageView) view.findViewById(R.id.HeadView);
			mName = (TextView) view.findViewById(R.id.name);
			mDatetime = (TextView) view.findViewById(R.id.datetime);
			mContent = (TextView) view.findViewById(R.id.content);
			mBottomLine = view.findViewById(R.id.answer_bottomLine);
			mComments_layout = (LinearLayout) view.findViewById(R.id.comments_layout);

			// The avatar, name, date, content and bottom-line views are required; a missing one
			// throws here, and getView turns that into a null row.
			if (mHeadView == null) {
				throw new NullPointerException("R.id.headview is null");
			}

			if (mName == null) {
				throw new NullPointerException("R.id.name is null");
			}

			if (mDatetime == null) {
				throw new NullPointerException("R.id.datetime is null");
			}

			if (mContent == null) {
				throw new NullPointerException("R.id.content is null");
			}

			if (mBottomLine == null) {
				throw new NullPointerException("R.id.bottomLine is null");
			}

			mContent.setMovementMethod(RichTextMovementMethod.getInstance());
		}
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_details_comments_item, parent, false);
			try {
				mViewHolder = new CommentsViewHolder(mView);
				mView.setTag(mViewHolder);
			} catch (NullPointerException e) {
				return null;
			}
		} else {
			mView = contentView;
			mViewHolder = (CommentsViewHolder) mView.getTag();
		}

		// Both dimensions wrap content, with 15 dp left and right margins converted to pixels.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lllp.setMargins(UnitUtil.dip2px(15), 0,UnitUtil.dip2px(15), 0);
		mViewHolder.mComments_layout.setLayoutParams(lllp);
		ImageManager.displayImage(AttachHelper.getMmlogoUrl(mComments.get(position).sender.icon),
				mViewHolder.mHeadView, R.drawable.default_avatar,R.drawable.default_avatar);

		mViewHolder.mName.setText(mComments.get(position).sender.userName);
		mViewHolder.mContent.setText(Ubb.fromUbb(mComments.get(position).content));
		mViewHolder.mContent.setMovementMethod(RichTextMovementMethod.getInstance());
		mViewHolder.mDatetime.setText(DateTimeUtil.getCommentsDate(mComments.get(position).time));

		// The divider is hidden only under the last comment; with 3 comments, position 2 hides it
		// while positions 0 and 1 show it.
		if ((position + 1) == mComments.size()) {
			mViewHolder.mBottomLine.setVisibility(View.GONE);
		} else {
			mViewHolder.mBottomLine.setVisibility(View.VISIBLE);
		}
		// The click listener reads mComments at tap time using this captured position, so the list
		// must still hold an entry at that index when the avatar is tapped.
		final int i=position;
		mViewHolder.mHeadView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent s = new Intent();
				s.setClass(mContext, MyHomePageActivity.class);
				long id=mComments.get(i).sender.uid;
				s.putExtra("EXTRA_DATA_UID",id);
				mContext.startActivity(s);
				
			}
		
		});

		return mView;
	}

}
