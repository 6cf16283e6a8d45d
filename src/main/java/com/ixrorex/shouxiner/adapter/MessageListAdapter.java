/*
 * Shows recent contacts in a swipe list, each row having a right-hand area that deletes the
 * contact when clicked. setRightWidth sets that area's width for every row; until it is called,
 * the width stays 0. A click starts an asynchronous database delete whose completion refreshes the
 * new-message count. Without waiting for that delete, the click also closes the swiped row,
 * removes the contact from mRecentContacts and redraws.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.message.MessageListFragment;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.RecentContact;
import com.ixrorex.shouxiner.parser.ubb.Ubb;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.view.SwipeListView;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	/**
	 * Public and shared with the caller; delete clicks remove contacts from this same list.
	 */
	public List<RecentContact> mRecentContacts;

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private Viewholder viewholder;

	private int mRightWidth = 0;
	private SwipeListView mSwipeListView;

	public MessageListAdapter(Context context,
			List<RecentContact> recentContacts, SwipeListView mSwipeListView) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mRecentContacts = recentContacts;
		this.mContext = context;
		this.mSwipeListView = mSwipeListView;
	}

	public void setRightWidth(int mRightWidth) {
		this.mRightWidth = mRightWidth;
	}

	@Override
	public int getCount() {
		if (mRecentContacts != null) {
			return mRecentContacts.size();
		}
		return 0;
	}

	@Override
	public RecentContact getItem(int position) {
		if (mRecentContacts != null) {
			return mRecentContacts.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewholder = new Viewholder();

			convertView = mLayoutInflater.inflate(R.layout.view_messagelist,
					null);
			viewholder.mItemLeft = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			viewholder.mItemRight = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			viewholder.mHeadset = (ImageView) convertView
					.findViewById(R.id.headset);
			viewholder.mTalk_name = (TextView) convertView
					.findViewById(R.id.talk_name);
			viewholder.mTalk_lastmsg = (TextView) convertView
					.findViewById(R.id.talk_lastmsg);
			viewholder.mTalk_lasttime = (TextView) convertView
					.findViewById(R.id.last_time);
			viewholder.mNew_msg_count = (TextView) convertView
					.findViewById(R.id.new_msg_count);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}

		// Unlike getCount and getItem, this reads the list without a null check.
		RecentContact recentContact = mRecentContacts.get(position);

		// The delete area gets the configured width and the full row height.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		viewholder.mItemRight.setLayoutParams(lp2);
		// Each bind sets a fresh listener bound to this row's contact, so a recycled row deletes
		// the contact it currently shows.
		viewholder.mItemRight.setOnClickListener(new OnDeletelistenter(recentContact));

		if (recentContact != null) {
			if(recentContact.icon != null && recentContact.icon.startsWith("/")) {
				recentContact.icon = "file://" + recentContact.icon;
			}

			ImageManager.displayImage(recentContact.icon, viewholder.mHeadset, 0, R.drawable.def_user_icon);

			viewholder.mTalk_name.setText(recentContact.contactName);
			viewholder.mTalk_lastmsg.setText(Ubb.toSummaryString(recentContact.lastMessage));
			// For contactType 1 the time is divided by 1000 before formatting; other types pass it
			// unchanged. For example, 1700000000000 becomes 1700000000.
			if (recentContact.contactType == 1) {
				viewholder.mTalk_lasttime.setText(DateTimeUtil.getLastServiceMessageDate(recentContact.lastContactedTime / 1000));
			} else {
				viewholder.mTalk_lasttime.setText(DateTimeUtil.getLastTalkMessageDate(recentContact.lastContactedTime));
			}

			// A zero or negative count hides the badge.
			if (recentContact.newMessageCount > 0) {
				viewholder.mNew_msg_count.setVisibility(View.VISIBLE);
				viewholder.mNew_msg_count.setText("" + recentContact.newMessageCount);
			} else {
				viewholder.mNew_msg_count.setVisibility(View.GONE);
			}
		}


		return convertView;
	}

	class OnDeletelistenter implements View.OnClickListener {
		private RecentContact delContact;

		public OnDeletelistenter(RecentContact contact) {
			delContact = contact;
		}

		@Override
		public void onClick(View v) {
			// The delete request starts here, but the list change below happens right away rather
			// than after onComplete.
			UserDbService.getCurrentUserInstance().deleteRecentContactAsync(delContact.contactType, delContact.contactId, new AsyncCallbackWrapper<Void>() {

				@Override
				public void onComplete(Void obj) {
					MessageListFragment.updateMessageNewCount();
				}
			});

			// The open row is hidden before the contact is removed and the list redrawn.
			mSwipeListView.hiddenRight();

			// List.remove(Object) takes out the first element equal to this contact.
			mRecentContacts.remove(delContact);
			notifyDataSetChanged();
		}
	}

	public static class Viewholder {
		public ImageView mHeadset;
		public TextView mTalk_name;
		public TextView mTalk_lastmsg;
		public TextView mTalk_lasttime;
		public TextView mNew_msg_count;
		public RelativeLayout mItemLeft;
		public RelativeLayout mItemRight;
	}
}
