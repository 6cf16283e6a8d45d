/*
 * Lists the ask module's new-message notifications in a ListView and picks a row layout for each
 * message from its type and subType. getItemViewType maps each AskNewMessage to TYPE1–TYPE6 or
 * TYPE_NULL. getView inflates the matching layout only for a new row, caches its child views in a
 * Holder tag, and then fills the title, relative time, tag labels, avatar and names and sets a
 * click listener by type. Label strings are read from resources once in the constructor. Answer
 * rows open AnswerDetailActivity with a SupportBacker that marks the row as supported and
 * refreshes the list; daily rows open the daily web page.
 */
package com.ixrorex.shouxiner.module.ask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.DailyActivity;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.module.ask.activity.AnswerDetailActivity;
import com.ixrorex.shouxiner.module.ask.model.AskDaily;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessage;

import java.util.ArrayList;
import java.util.List;

public class NewAskMessageListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<AskNewMessage> list;
	private static final int CONTENT_MAX_LEN = 12;
	/**
	 * getItemViewType yields values 0 to 6 only, so returning 7 here keeps every view type below
	 * the count, as ListView requires.
	 */
	private static final int TYPE_NUMBER = 7;//控件种类数量
	private static final int TYPE1 = 1;
	private static final int TYPE2 = 2;
	private static final int TYPE3 = 3;
	private static final int TYPE4 = 4;
	private static final int TYPE5 = 5;
	private static final int TYPE6 = 6;
	
	private static final int TYPE_NULL = 0;
	
	private String tag1;
	private String tag2;
	private String tag3;
	private String tag4;
	private String tag41;
	private String tag5;
	private String tag6;
	private String tag7;
	private String tag8;
	private String point;
	public NewAskMessageListAdapter(Context context,LayoutInflater inflater,List<AskNewMessage> list){
		initTagString(context);
		this.context = context;
		this.inflater = inflater;
		this.setList(list);
	}
	
	private void initTagString(Context context) {
		tag1 = context.getString(R.string.newmsg_tag1);
		tag2 = context.getString(R.string.newmsg_tag2);
		tag3 = context.getString(R.string.newmsg_tag3);
		tag4 = context.getString(R.string.newmsg_tag4);
		tag41 = context.getString(R.string.newmsg_tag41);
		tag5 = context.getString(R.string.newmsg_tag5);
		tag6 = context.getString(R.string.newmsg_tag6);
		tag7 = context.getString(R.string.newmsg_tag7);
		tag8 = context.getString(R.string.newmsg_tag8);
		point = context.getString(R.string.point);
	}

	@Override
	public int getCount() {
		if (getList() != null) {
			return getList().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (getList() != null) {
			return getList().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type decides both which layout a new row inflates and how it is filled below.
		// Because ListView hands back only a convertView of the same type, the Holder in its tag
		// has exactly the fields this type uses.
		int type = getItemViewType(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			
			// TYPE1, TYPE2 and TYPE4 share the item1 layout with an image and one tag; TYPE3 uses
			// item2 with two tags; TYPE5 uses item3 with only the second tag; TYPE6 and TYPE_NULL
			// share item4, which has no image or tag.
			switch (type) {
			case TYPE1:
				convertView = inflater.inflate(R.layout.activity_asknewmsg_list_item1_layout, null);
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.item_tag = (TextView) convertView.findViewById(R.id.item_tag);
				break;
			case TYPE2:
				convertView = inflater.inflate(R.layout.activity_asknewmsg_list_item1_layout, null);
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.item_tag = (TextView) convertView.findViewById(R.id.item_tag);
				break;
			case TYPE3:
				convertView = inflater.inflate(R.layout.activity_asknewmsg_list_item2_layout, null);
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.item_tag = (TextView) convertView.findViewById(R.id.item_tag1);
				holder.item_tag2 = (TextView) convertView.findViewById(R.id.item_tag2);
				break;
			case TYPE4:
				convertView = inflater.inflate(R.layout.activity_asknewmsg_list_item1_layout, null);
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.item_tag = (TextView) convertView.findViewById(R.id.item_tag);
				break;
			case TYPE5:
				convertView = inflater.inflate(R.layout.activity_asknewmsg_list_item3_layout, null);
				holder.item_tag2 = (TextView) convertView.findViewById(R.id.item_tag2);
				break;
			case TYPE6:
				convertView = inflater.inflate(R.layout.activity_asknewmsg_list_item4_layout, null);
				break;
			default:
				convertView = inflater.inflate(R.layout.activity_asknewmsg_list_item4_layout, null);
				break;
			}
			
			// Every layout is looked up for item_title, item_time and item_content, whatever the
			// type.
			holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
			holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		final AskNewMessage bean = getList().get(position);
		// An empty UserBase and an empty list are used when the message has no reply user or
		// participants, so the field reads in the switch need no null checks.
		UserBase replyUser = new UserBase();
		if (bean.replyUser != null) {
			replyUser = bean.replyUser;
		}
		List<UserBase> list = new ArrayList<UserBase>();
		if (bean.participantUserList != null) {
			list = bean.participantUserList;
		}
		
		if (bean != null) {
			if (bean.title != null) {
				holder.item_title.setText(bean.title);
			} else {
				holder.item_title.setText("");
			}
		}
		
		if (bean != null) {
			holder.item_time.setText(Convert.getDiffTime(bean.time));
		}
		
		
		switch (type) {
		case TYPE1:
			holder.item_tag.setText(tag1);
			if (replyUser.icon != null) {
				ImageManager.displayImage(replyUser.icon, 
						holder.item_img, R.drawable.default_avatar, R.drawable.default_avatar);
			} else {
				ImageManager.displayImage(null, holder.item_img, R.drawable.default_avatar, R.drawable.default_avatar);
			}
			if (replyUser.userName != null) {
				holder.item_content.setText(replyUser.userName);
			}
			// canSupport is true for TYPE1 and TYPE4 and false for TYPE2 and TYPE3; it is passed
			// to AnswerDetailActivity.start together with this row's position.
			convertView.setOnClickListener(new Detial1OnClick(context,bean,true,position));
			break;
		case TYPE2:
			holder.item_tag.setText(tag2);
			if (replyUser.icon != null) {
				ImageManager.displayImage(replyUser.icon, 
						holder.item_img, R.drawable.default_avatar, R.drawable.default_avatar);
			} else {
				ImageManager.displayImage(null, holder.item_img, R.drawable.default_avatar, R.drawable.default_avatar);
			}
			if (replyUser.userName != null) {
				holder.item_content.setText(replyUser.userName);
			}
			convertView.setOnClickListener(new Detial1OnClick(context,bean,false,position));
			break;
		case TYPE3:
			holder.item_tag.setText(tag3);
			holder.item_tag2.setText(tag4);
			if (replyUser.icon != null) {
				ImageManager.displayImage(replyUser.icon, 
						holder.item_img, R.drawable.default_avatar, R.drawable.default_avatar);
			} else {
				ImageManager.displayImage(null, holder.item_img, R.drawable.default_avatar, R.drawable.default_avatar);
			}
			// With several participants, the second tag is tag41 formatted with
			// participantUserCount and the content lists the joined names; with one participant,
			// it is plain tag4 and that user's name. For example, three participants give tag41
			// filled with 3. The number shown comes from participantUserCount, not from the list
			// size.
			int size1 = list.size();
			if (size1 != 0) {
				if (size1 > 1) {
					holder.item_tag2.setText(String.format(tag41, bean.participantUserCount));
					holder.item_content.setText(getNamesString(list));
				}else {
					holder.item_tag2.setText(tag4);
					holder.item_content.setText(list.get(0).userName);
				}
			}
			convertView.setOnClickListener(new Detial1OnClick(context,bean,false,position));
			break;
		case TYPE4:
			holder.item_tag.setText(tag5);
			if (replyUser.icon != null) {
				ImageManager.displayImage(replyUser.icon, 
						holder.item_img, R.drawable.default_avatar, R.drawable.default_avatar);
			} else {
				ImageManager.displayImage(null, holder.item_img, R.drawable.default_avatar, R.drawable.default_avatar);
			}
			if (replyUser.userName != null) {
				holder.item_content.setText(replyUser.userName);
			}
			convertView.setOnClickListener(new Detial1OnClick(context,bean,true,position));
			break;
		case TYPE5:
			// Same pattern as TYPE3, with tag6 formatted with the participant count for several
			// users and tag8 for a single user.
			int size5 = list.size();
			if (size5 != 0) {
				if (size5 > 1) {
					holder.item_tag2.setText(String.format(tag6, bean.participantUserCount));
					holder.item_content.setText(getNamesString(list));
				}else {
					holder.item_tag2.setText(tag8);
					holder.item_content.setText(list.get(0).userName);
				}
			}
			convertView.setOnClickListener(new Detial2OnClick(context, bean.id));
			break;
		case TYPE6:
			holder.item_content.setText(bean.content);
			// Daily rows capture id, url, title and content so the click can rebuild an AskDaily.
			convertView.setOnClickListener(new Detial3OnClick(context, bean.id,bean.url,bean.title,bean.content));
			break;

		default:
			break;
		}
		
		return convertView;
	}
	
	
	/**
	 * Joins each userName with tag7 between names and none after the last. A null list gives an
	 * empty string. When the result is longer than CONTENT_MAX_LEN, it is cut to 12 characters, a
	 * trailing tag7 character is dropped, and point is appended. For example, if tag7 were a
	 * comma, "abcd", "efghij" and "klm" give "abcd,efghij,klm" (15 chars), which is cut to
	 * "abcd,efghij,", trimmed to "abcd,efghij" and then followed by point.
	 */
	private String getNamesString(List<UserBase> list){
		StringBuffer sb = new StringBuffer();
		if (list == null) {
			return sb.toString();
		}
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i).userName);
			if (i != list.size()-1) {
				sb.append(tag7);
			}
		}
		String name = sb.toString();
		// 超长时截断，去掉末尾的分隔符并追加省略标记
		if (name.length() > CONTENT_MAX_LEN) {
			name = name.substring(0, CONTENT_MAX_LEN);
			String str = name.substring(name.length()-1);
			if (str.equals(tag7)) {
				name = name.substring(0, name.length()-1);
			}
			name += point;
		}
		return name;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_NUMBER;
	}
	
	/**
	 * Any type or subType not matched below stays TYPE_NULL; the reply subtypes of both votes and
	 * questions map to TYPE4.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = TYPE_NULL;
		AskNewMessage bean = getList().get(position);
		switch (bean.type) {
		case AskNewMessage.ASK_TYPE_VOTE:
			if (bean.subType == AskNewMessage.ASK_TYPE_VOTE_SUBTYPE_JOIN_VOTE) {
				type = TYPE5;
			}else if (bean.subType == AskNewMessage.ASK_TYPE_VOTE_SUBTYPE_COMMENTED) {
				type = TYPE2;
			}else if (bean.subType == AskNewMessage.ASK_TYPE_VOTE_SUBTYPE_BE_REPLY) {
				type = TYPE4;
			}
			break;
		case AskNewMessage.ASK_TYPE_QUESTION:
			if (bean.subType == AskNewMessage.ASK_TYPE_QUESTION_SUBTYPE_ANSWERED) {
				type = TYPE1;
			}else if (bean.subType == AskNewMessage.ASK_TYPE_QUESTION_SUPPORTED) {
				type = TYPE3;
			}else if (bean.subType == AskNewMessage.ASK_TYPE_QUESTION_BE_REPLY) {
				type = TYPE4;
			}
			break;
		case AskNewMessage.ASK_TYPE_DAILY:
			type = TYPE6;
			break;
		default:
			break;
		}
		
		return type;
	}
	
	/**
	 * 点赞成功回调
	 *
	 */
	class SupportBacker implements AnswerDetailActivity.SupportScuessBacker{
		
		private int postion;
		
		public SupportBacker(int p){
			postion = p;
		}
		
		@Override
		public void supportOn() {
			
			// Called once a support succeeds in the detail screen. It marks the message at the
			// position captured when the row was bound and calls notifyDataSetChanged so the row
			// is redrawn.
			AskNewMessage model = getList().get(postion);
			model.hasSupport = true;
			getList().set(postion, model);
			notifyDataSetChanged();
		}
		
	}
	
	class Detial1OnClick implements View.OnClickListener{
		private Context context;
		private AskNewMessage bean;
		private boolean canSupport;
		private int postion;
		
		/**
		 * 
		 * @param context
		 * @param bean
		 * @param canSupport 是否可以点赞
		 * @param p
		 */
		public Detial1OnClick(Context context,AskNewMessage bean,boolean canSupport,int p) {
			this.bean = bean;
			this.context = context;
			this.canSupport = canSupport;
			this.postion = p;
		}
		
		@Override
		public void onClick(View v) {
			
			// Opens the answer detail for this message, with its support flag and a SupportBacker
			// tied to this row's position.
			AnswerDetailActivity.start(context,bean,canSupport,new SupportBacker(postion));
		}
		
	}
	
	class Detial2OnClick implements View.OnClickListener{
		private Context context;
		private long voteId;
		
		public Detial2OnClick(Context context,long askId) {
			this.context = context;
			this.voteId = askId;
		}
		
		@Override
		public void onClick(View v) {
		}
		
	}
	
	class Detial3OnClick implements View.OnClickListener{
		private Context context;
		private long askId; 
		private String url;
		private String title;
		private String content;
		
		public Detial3OnClick(Context context,long askId,String url,String title,String content) {
			this.context = context;
			this.askId = askId;
			this.url = url;
			this.title = title;
			this.content  = content;
		}
		
		@Override
		public void onClick(View v) {
			
			// Builds an AskDaily from the captured fields, mapping url to uri and content to
			// summary, so DailyActivity opens it the same way the pager pages do.
			AskDaily askDaily = new AskDaily();
			askDaily.id = askId;
			askDaily.title = title;
			askDaily.summary = content;
			askDaily.uri = url;
			DailyActivity.IntentDailyDetailWebActivity(context, askDaily);
		}
		
	}

	/**
	 * A null list yields zero rows, so getView and getItemViewType, which index the list without a
	 * null check, are not called for it.
	 */
	public List<AskNewMessage> getList() {
		return list;
	}
	
	public void setList(List<AskNewMessage> list) {
		this.list = list;
	}
	
	/**
	 * Holds only the views its layout type has: item_img and item_tag stay null for TYPE5, TYPE6
	 * and TYPE_NULL rows, and item_tag2 is set only for TYPE3 and TYPE5.
	 */
	static class Holder{
		private ImageView item_img;
		private TextView item_tag;
		private TextView item_tag2;
		private TextView item_title;
		private TextView item_time;
		private TextView item_content;
	}
	
	
}
