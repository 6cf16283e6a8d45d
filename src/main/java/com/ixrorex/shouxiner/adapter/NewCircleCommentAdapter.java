/*
 * Binds circle comments, one row each, showing the sender's avatar and name, a creation time, and
 * the comment text. When a comment answers someone, the text is prefixed with a reply label and
 * that user's name in a highlight color. Tapping the avatar opens the sender's page. Tapping the
 * row asks ReNameClickBacker to reply to the sender. Tapping the text asks it to reply to the
 * replied-to user, unless that user is the current one. The reply label, its color and the current
 * user are read once, in the constructor.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.NewCircleDetialActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.CommentV2;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.view.RoundImageView;

import java.util.List;

public class NewCircleCommentAdapter extends BaseAdapter {

	private List<CommentV2> list;
	private Context context;
	private LayoutInflater inflater;
	private ReNameClickBacker reNameClickBacker;
	private int reUserColor;
	private String reUserTag;
	/**
	 * The current user, as AppService reported it when the adapter was built; rePlySelf compares
	 * against this.
	 */
	private UserBase me;

	public NewCircleCommentAdapter(Context context, LayoutInflater inflater,
			List<CommentV2> list, ReNameClickBacker reNameClickBacker) {
		this.list = list;
		this.context = context;
		this.inflater = inflater;
		this.reNameClickBacker = reNameClickBacker;

		reUserTag = context.getString(R.string.activity_ask_comments_reply);
		reUserColor = context.getResources().getColor(R.color.srs_name_text);
		me = AppService.getInstance().getCurrentUser();
	}

	@Override
	public int getCount() {
		if (list != null)
			return list.size();
		else
			return 0;
	}

	public interface ReNameClickBacker {
		public void replay2(UserBase userBase);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item, not the comment.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(
					R.layout.activity_new_circle_detial_comment_item, null);
			holder.ncd_list_img = (RoundImageView) convertView
					.findViewById(R.id.ncd_list_img);
			holder.ncd_list_time = (TextView) convertView
					.findViewById(R.id.ncd_list_time);
			holder.ncd_list_title = (TextView) convertView
					.findViewById(R.id.ncd_list_title);
			holder.ncd_list_content = (TextView) convertView
					.findViewById(R.id.ncd_list_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CommentV2 commentV2 = list.get(position);
		final UserBase senderBase = commentV2.sender;
		UserBase replyto = commentV2.replyto;
		// The avatar click listener is cleared when there is no sender or icon, so a recycled row
		// doesn't open a previous sender's page.
		if (senderBase != null && senderBase.icon != null) {
			ImageManager.displayImage(senderBase.icon, holder.ncd_list_img,
					R.drawable.default_avatar, R.drawable.image_error);

			holder.ncd_list_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NewCircleDetialActivity.start2User(context,
							senderBase.uid);
				}
			});
		} else
			holder.ncd_list_img.setOnClickListener(null);

		// Dates that are not today or yesterday show as a relative difference. Otherwise the day
		// label is followed by a tab and a clock time. createTs is multiplied by 1000 here, so it
		// is held in seconds.
		String day = DateTimeUtil.getDay(commentV2.createTs);
		if (!DateTimeUtil.isTodayYesterday(day))
			day = Convert.getDiffTime(commentV2.createTs);
		else
			day += "\t" + Convert.toTime(commentV2.createTs * 1000L);
		holder.ncd_list_time.setText(day);

		String ask_name = new String();
		if (senderBase != null && senderBase.userName != null)
			ask_name = senderBase.userName;
		holder.ncd_list_title.setText(ask_name);

		String comment = new String();
		if (commentV2.content != null)
			comment = commentV2.content;
		// The text becomes "<label>\t<name>:\t<comment>" and only the name is colored. For a
		// 2-character label and the name "Ann", start is 3 and end is 6.
		if (replyto != null
				&& replyto.userName != null
				&& ask_name != null) {
			String sourceString = reUserTag + "\t" + replyto.userName + ":"
					+ "\t" + comment;
			int start = (reUserTag + "\t").length();
			int end = start + replyto.userName.length();

			SpannableString styledText = new SpannableString(sourceString);
			styledText.setSpan(new ForegroundColorSpan(reUserColor), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.ncd_list_content.setText(styledText);
			// The replied-to user is stored in the view's tag so the click listener below can read
			// it without holding onto this row's data. It is reset to null in the other branch so
			// recycled rows don't keep a stale target.
			holder.ncd_list_content.setTag(replyto);
		} else {
			holder.ncd_list_content.setText(comment);
			holder.ncd_list_content.setTag(null);
		}

		// A tap on the text goes to this listener rather than the row's. With no tag, or a reply
		// to oneself, it does nothing.
		holder.ncd_list_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					UserBase userBase = (UserBase) v.getTag();
					if (!rePlySelf(userBase))
						reNameClickBacker.replay2(userBase);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replies to the comment's sender, which may be null when the comment has no
				// sender.
				reNameClickBacker.replay2(senderBase);
			}
		});
		return convertView;
	}

	public boolean rePlySelf(UserBase userBase) {
		// Matches users by uid against the user captured at construction.
		return me.uid == userBase.uid;
	}

	static class Holder {
		private RoundImageView ncd_list_img;
		private TextView ncd_list_time;
		private TextView ncd_list_title;
		private TextView ncd_list_content;
	}

	public List<CommentV2> getList() {
		return list;
	}

	public void setList(List<CommentV2> list) {
		this.list = list;
	}

}
