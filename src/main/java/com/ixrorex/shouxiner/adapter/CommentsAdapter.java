/*
 * Lists comments with the author's avatar and name, rich content parsed from UBB markup, a
 * formatted date, and a divider that is hidden under the last row. getView creates or reuses a row
 * through CommentsViewHolder, which checks at construction that all five child views exist.
 * Tapping an avatar starts MyHomePageActivity with the author's uid.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.Comment;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.text.richtext.RichTextMovementMethod;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

public class CommentsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment> mComments;
	/**
	 * mView and mViewHolder are overwritten on every getView call and only describe the row being
	 * bound at that moment.
	 */
	private View mView;
	private CommentsViewHolder mViewHolder;

	public CommentsAdapter(Context mContext, List<Comment> mComments) {
		this.mContext = mContext;
		this.mComments = mComments;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, and getItem returns null for it, so the list view
		// renders no rows.
		if (mComments == null) {
			return 0;
		}
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		if (mComments == null)
			return null;
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View mConvertView, ViewGroup arg2) {
		if (mConvertView == null) {
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row, because ListView attaches the row itself.
			mView = LayoutInflater.from(mContext).inflate(R.layout.activity_my_details_comments_item, arg2, false);
			// The holder constructor throws NullPointerException when any expected child view is
			// missing, and that is turned into a null return for this row.
			try {
				mViewHolder = new CommentsViewHolder(mView);
			} catch (NullPointerException e) {
				return null;
			}
			mView.setTag(mViewHolder);
		} else {
			mView = mConvertView;
			mViewHolder = (CommentsViewHolder) mView.getTag();
		}

		// getUser() must return non-null for every comment, because its icon and name are read
		// without a check.
		ImageManager.displayImage(mComments.get(position).getUser().icon,mViewHolder.mHeadView, R.drawable.default_avatar,R.drawable.default_avatar);
		mViewHolder.mName.setText(mComments.get(position).getUser().userName);
		mViewHolder.mContent.setText(Ubb.fromUbb(mComments.get(position).content));
		mViewHolder.mContent.setMovementMethod(RichTextMovementMethod.getInstance());
		mViewHolder.mDatetime.setText(DateTimeUtil.getCommentsDate(mComments.get(position).createTime));
		// Only the final row hides its divider: with 5 comments, position 4 gives GONE. Every
		// other row sets VISIBLE again, because a recycled view may have been the last row
		// earlier.
		if (position + 1 == mComments.size()) {
			mViewHolder.mBottomLine.setVisibility(View.GONE);
		} else {
			mViewHolder.mBottomLine.setVisibility(View.VISIBLE);
		}
		// position is final so the anonymous listener can capture it. The uid is read from the
		// list when the click happens, not when the row is bound.
		mViewHolder.mHeadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyHomePageActivity.class);
				intent.putExtra("EXTRA_DATA_UID", mComments.get(position).getUser().uid);
				mContext.startActivity(intent);
			}
		});
		return mView;
	}

	/**
	 * Looks up the row's five child views once and throws a NullPointerException naming the
	 * missing id if any is absent.
	 */
	class CommentsViewHolder {

		RoundImageView mHeadView;
		TextView mName;
		TextView mDatetime;
		TextView mContent;
		View mBottomLine;

		public CommentsViewHolder(View v) {
			mHeadView = (RoundImageView) v.findViewById(R.id.HeadView);
			mName = (TextView) v.findViewById(R.id.name);
			mDatetime = (TextView) v.findViewById(R.id.datetime);
			mContent = (TextView) v.findViewById(R.id.content);
			mBottomLine = v.findViewById(R.id.answer_bottomLine);
			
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
}
