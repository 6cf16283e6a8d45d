/*
 * Lists the options of an interactive question in one of two styles chosen at construction. In
 * STYLE_RADIO, tapping a row stores its position in mChoosePos and redraws, so only that row shows
 * the chosen icon, and getCurrentPosID returns the chosen option's id. In STYLE_RADIO_ANSWER, each
 * row shows a right or wrong icon from isRight, plus the option's percentage and count. With any
 * other style value, getView only reuses or inflates the row and sets no content.
 */
package com.ixrorex.shouxiner.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.interactiveclass.model.InteractiveOption;
import com.ixrorex.shouxiner.interactiveclass.module.InteractiveModule;
import com.ixrorex.shouxiner.view.IcomoonTextView;

import java.util.ArrayList;
import java.util.List;

public class InteractiveOptAdapter extends BaseAdapter {
	private List<InteractiveOption> mOpts;
	private Context mContext = null;
	/**
	 * A value of -1 means no option is chosen yet, and getCurrentPosID returns "" in that case.
	 */
	private int mChoosePos = -1;
	private int mStyle;
	private OptItemViewHolder mViewHolder = null;

	public InteractiveOptAdapter(Activity context, List<InteractiveOption> opts, int style) {
		// A null argument becomes an empty list. mOpts is assigned nowhere else, so it stays
		// non-null after construction.
		mOpts = (opts == null) ? (new ArrayList<InteractiveOption>()) : opts;
		mContext = context;
		mStyle = style;
	}

	@Override
	public int getCount() {
		if (mOpts == null) {
			return 0;
		}

		return mOpts.size();
	}

	@Override
	public Object getItem(int position) {
		if (mOpts == null) {
			return null;
		}

		return mOpts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_opt_item, null);
			mViewHolder = new OptItemViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (OptItemViewHolder) convertView.getTag();
		}

		if (mStyle == InteractiveModule.STYLE_RADIO) {
			mViewHolder.mTitle.setVisibility(View.VISIBLE);
			mViewHolder.mAnswerLayout.setVisibility(View.GONE);
			// Only one position can equal mChoosePos, so at most one row shows the chosen icon.
			if (mChoosePos != position) {
				mViewHolder.mIcon.setText(mContext.getString(R.string.commit_no_choose));
				mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.gray3));
			} else {
				mViewHolder.mIcon.setText(mContext.getString(R.string.send_back_right));
				mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.srs_name_text));
			}

			// A new listener is set on every bind, capturing the current position so that a
			// recycled row reports the option it now shows.
			mViewHolder.mOptLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mChoosePos = position;
					InteractiveOptAdapter.this.notifyDataSetChanged();
				}
			});

			mViewHolder.mTitle.setText(mOpts.get(position).val);
		} else if (mStyle == InteractiveModule.STYLE_RADIO_ANSWER) {
			mViewHolder.mTitle.setVisibility(View.GONE);
			mViewHolder.mAnswerLayout.setVisibility(View.VISIBLE);
			if (mOpts.get(position).isRight) {
				mViewHolder.mIcon.setText(mContext.getString(R.string.send_back_right));
				mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.srs_name_text));
			} else {
				mViewHolder.mIcon.setText(mContext.getString(R.string.commit_answer_wrong));
				mViewHolder.mIcon.setTextColor(mContext.getResources().getColor(R.color.red3));
			}

			mViewHolder.mAnswerTitle.setText(mOpts.get(position).val);
			// The format string takes the option's percentage first and its count second.
			mViewHolder.mAnswerResult.setText(mContext.getString(R.string.commit_answer_resule, 
					mOpts.get(position).percentage, mOpts.get(position).count));
		}

		return convertView;
	}

	public String getCurrentPosID() {
		// The bounds check covers -1 before any choice, as well as a stored position beyond the
		// list size.
		if (mOpts != null && mChoosePos >= 0 && mChoosePos < mOpts.size()) {
			return mOpts.get(mChoosePos).id;
		}

		return "";
	}

	class OptItemViewHolder {

		public RelativeLayout mOptLayout;
		public IcomoonTextView mIcon;
		public TextView mTitle;
		public RelativeLayout mAnswerLayout;
		public TextView mAnswerTitle;
		public TextView mAnswerResult;

		public OptItemViewHolder(View view) {
			mOptLayout = (RelativeLayout) view.findViewById(R.id.opt_layout);
			mIcon = (IcomoonTextView) view.findViewById(R.id.opt_icon);
			mTitle = (TextView) view.findViewById(R.id.opt_title);
			mAnswerLayout = (RelativeLayout) view.findViewById(R.id.opt_answer_layout);
			mAnswerTitle = (TextView) view.findViewById(R.id.opt_answer_title);
			mAnswerResult = (TextView) view.findViewById(R.id.opt_answer_resule);
		}
	}
}
