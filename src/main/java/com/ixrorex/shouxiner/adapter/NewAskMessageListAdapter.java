/*
 * Backs a list of new ask messages, mapping each message's type and subType pair to one of six row
 * view types that use four layouts. getView reuses recycled rows through a Holder kept in the view
 * tag. It fills the title and a relative time, then the tag, avatar and content fields that belong
 * to the row's type, and sets a click listener. The listener opens an answer/comment detail
 * screen, a vote screen or a daily web page. For rows opened with a SupportBacker, a successful
 * support in the detail screen flips hasSupport on the item at the bound position and refreshes
 * the list.
 */
package com.ixrorex.shouxiner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.Convert;
import com.ixrorex.shouxiner.activity.DailyActivity;
import com.ixrorex.shouxiner.activity.NewAskAnsComDetialActivity;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.module.ask.model.AskDaily;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessage;
import com.ixrorex.shouxiner.model.UserBase;

import java.util.ArrayList;
import java.util.List;

public class NewAskMessageListAdapter extends BaseAdapter {
	/**
	 * Character limit for the joined participant names before getNamesString truncates them and
	 * appends the point suffix.
	 */
	private static final int CONTENT_MAX_LEN = 12;
	private static final int TYPE1 = 1;
	private static final int TYPE2 = 2;
	private static final int TYPE3 = 3;
	private static final int TYPE4 = 4;
	private static final int TYPE5 = 5;
	private static final int TYPE6 = 6;
	private static final int TYPE_NULL = 0;
	/**
	 * ListView requires view types in the range 0 to count minus 1, so 7 covers TYPE_NULL (0)
	 * through TYPE6.
	 */
	private static final int TYPE_NUMBER = 7;
	private Context context;
	private LayoutInflater inflater;
	private List<AskNewMessage> list;
	private String tag1, tag2, tag3, tag4, tag5, tag6, tag7, tag8,tag41, point;

	public NewAskMessageListAdapter(Context context, LayoutInflater inflater,
			List<AskNewMessage> list) {
		// Reads the tag strings from resources once; getView and getNamesString use the cached
		// values.
		initTagString(context);
		this.context = context;
		this.inflater = inflater;
		setList(list);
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
	public int getItemViewType(int position) {
		// Any pair not matched below stays TYPE_NULL (0), which getView inflates with the item4
		// layout and fills with title and time only.
		int type = TYPE_NULL;
		// Traces: type 1/subType 1 gives TYPE5, type 2/subType 4 gives TYPE3, and subType 3 gives
		// TYPE4 under both type 1 and type 2. Type 3 gives TYPE6 whatever its subType.
		AskNewMessage askNewMessage = getList().get(position);
		if (askNewMessage.type == 1) {
			if (askNewMessage.subType == 1) {
				type = TYPE5;
			} else if (askNewMessage.subType == 2) {
				type = TYPE2;
			} else if (askNewMessage.subType == 3) {
				type = TYPE4;
			}
		} else if (askNewMessage.type == 2) {
			if (askNewMessage.subType == 2) {
				type = TYPE1;
			} else if (askNewMessage.subType == 4) {
				type = TYPE3;
			} else if (askNewMessage.subType == 3) {
				type = TYPE4;
			}
		} else if (askNewMessage.type == 3) {
			type = TYPE6;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_NUMBER;
	}

	@Override
	public int getCount() {
		return getList() != null ? getList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getList() != null ? getList().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The type is computed first, so the layout choice and the fill switch below agree.
		// Because getItemViewType is overridden, ListView only hands back a convertView of this
		// same type.
		final int type = getItemViewType(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// TYPE1, TYPE2 and TYPE4 share the item1 layout. TYPE3 uses item2, which has two tag
			// views. TYPE5 uses item3, which has only item_tag2 and no image. TYPE6 and TYPE_NULL
			// use item4, which sets no image or tag views, so those Holder fields stay null.
			switch (type) {
			case TYPE1:
				convertView = inflater.inflate(
						R.layout.activity_asknewmsg_list_item1_layout, null);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.item_tag = (TextView) convertView
						.findViewById(R.id.item_tag);
				break;
			case TYPE2:
				convertView = inflater.inflate(
						R.layout.activity_asknewmsg_list_item1_layout, null);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.item_tag = (TextView) convertView
						.findViewById(R.id.item_tag);
				break;
			case TYPE3:
				convertView = inflater.inflate(
						R.layout.activity_asknewmsg_list_item2_layout, null);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.item_tag = (TextView) convertView
						.findViewById(R.id.item_tag1);
				holder.item_tag2 = (TextView) convertView
						.findViewById(R.id.item_tag2);
				break;
			case TYPE4:
				convertView = inflater.inflate(
						R.layout.activity_asknewmsg_list_item1_layout, null);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.item_tag = (TextView) convertView
						.findViewById(R.id.item_tag);
				break;
			case TYPE5:
				convertView = inflater.inflate(
						R.layout.activity_asknewmsg_list_item3_layout, null);
				holder.item_tag2 = (TextView) convertView
						.findViewById(R.id.item_tag2);
				break;
			case TYPE6:
			default:
				convertView = inflater.inflate(
						R.layout.activity_asknewmsg_list_item4_layout, null);
				break;
			}
			holder.item_title = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.item_time = (TextView) convertView
					.findViewById(R.id.item_time);
			holder.item_content = (TextView) convertView
					.findViewById(R.id.item_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final AskNewMessage askNewMessage = getList().get(position);
		UserBase userBase = new UserBase();
		if (askNewMessage.replyUser != null) {
			userBase = askNewMessage.replyUser;
		}
		List<UserBase> participantUserList = new ArrayList<UserBase>();
		if (askNewMessage.participantUserList != null) {
			participantUserList = askNewMessage.participantUserList;
		}
		if (askNewMessage != null) {
			if (askNewMessage.title != null) {
				holder.item_title.setText(askNewMessage.title);
			}
		}
		if (askNewMessage != null) {
			// Message time is shown as a relative difference produced by Convert.getDiffTime.
			holder.item_time.setText(Convert.getDiffTime(askNewMessage.time));
		}

		switch (type) {
		case TYPE1:
			holder.item_tag.setText(tag1);
			if (userBase.icon != null) {
				ImageManager.displayImage(userBase.icon, holder.item_img,
						R.drawable.default_avatar, R.drawable.default_avatar);
			}
			if (userBase.userName != null) {
				holder.item_content.setText(userBase.userName);
			}
			// TYPE1 and TYPE4 open the detail screen with canSupport true, TYPE2 and TYPE3 with
			// false. The position is passed so a later support can update this item.
			convertView.setOnClickListener(new Detial1OnClick(context,
					askNewMessage, true, position));
			break;
		case TYPE2:
			holder.item_tag.setText(tag2);
			if (userBase.icon != null) {
				ImageManager.displayImage(userBase.icon, holder.item_img,
						R.drawable.default_avatar, R.drawable.default_avatar);
			}
			if (userBase.userName != null) {
				holder.item_content.setText(userBase.userName);
			}
			convertView.setOnClickListener(new Detial1OnClick(context,
					askNewMessage, false, position));
			break;
		case TYPE3:
			holder.item_tag.setText(tag3);
			holder.item_tag2.setText(tag4);
			if (userBase.icon != null) {
				ImageManager.displayImage(userBase.icon, holder.item_img,
						R.drawable.default_avatar, R.drawable.default_avatar);
			}
			// More than one participant shows tag41 formatted with participantUserCount plus the
			// joined names. Exactly one shows tag4 and that user's name. Zero leaves the tags set
			// above and does not touch the content text.
			int sizes = participantUserList.size();
			if (sizes != 0) {
				if (sizes > 1) {
					holder.item_tag2.setText(String.format(tag41, askNewMessage.participantUserCount));
					holder.item_content.setText(getNamesString(participantUserList));
				} else {
					holder.item_tag2.setText(tag4);
					holder.item_content.setText(participantUserList.get(0).userName);
				}
			}

			convertView.setOnClickListener(new Detial1OnClick(context,
					askNewMessage, false, position));
			break;
		case TYPE4:
			holder.item_tag.setText(tag5);
			if (userBase.icon != null) {
				ImageManager.displayImage(userBase.icon, holder.item_img,
						R.drawable.default_avatar, R.drawable.default_avatar);
			}
			if (userBase.userName != null) {
				holder.item_content.setText(userBase.userName);
			}
			convertView.setOnClickListener(new Detial1OnClick(context,
					askNewMessage, true, position));
			break;
		case TYPE5:
			// Same participant logic as TYPE3, but with tag6 for several participants and tag8 for
			// one. The click opens the vote screen by message id instead of the detail screen.
			int size = participantUserList.size();

			if (size != 0) {
				if (size > 1) {
					holder.item_tag2.setText(String.format(tag6, askNewMessage.participantUserCount));
					holder.item_content.setText(getNamesString(participantUserList));
				} else {
					holder.item_tag2.setText(tag8);
					holder.item_content.setText(participantUserList.get(0).userName);
				}
			}
			convertView.setOnClickListener(new Detial2OnClick(context, askNewMessage.id));
			break;
		case TYPE6:
			// Daily-style messages show their raw content, and the click rebuilds an AskDaily from
			// the message fields.
			holder.item_content.setText(askNewMessage.content);
			convertView.setOnClickListener(new Detial3OnClick(context,
					askNewMessage.id, askNewMessage.url, askNewMessage.title,
					askNewMessage.content));
			break;
		}

		return convertView;
	}

	
	/**
	 * Joins user names with tag7 between them and never after the last name. It returns an empty
	 * string for a null list. Example with a comma separator: "Alice","Bob","Carol" gives
	 * "Alice,Bob,Carol" (15 characters), which is cut to "Alice,Bob,Ca" and gets point appended.
	 */
	private String getNamesString(List<UserBase> participantUserList) {
		StringBuffer  stringBuffer=new StringBuffer();
		if (participantUserList==null) {
			return stringBuffer.toString();
		}else {
			for (int i = 0; i < participantUserList.size(); i++) {
				UserBase userBase2 = participantUserList.get(i);
				stringBuffer.append(userBase2.userName);
				if (i != participantUserList.size() - 1) {
					stringBuffer.append(tag7);
				}
			}

			String temp=stringBuffer.toString();
			// Only strings longer than the limit are cut. A join of exactly 12 characters, such as
			// "Alexander,Bo", is returned unchanged with no suffix.
			if (temp.length()>CONTENT_MAX_LEN) {
				temp =temp.substring(0, CONTENT_MAX_LEN);
				// drop a trailing separator before appending the ellipsis
				String endString=temp.substring(temp.length()-1);
				// Compares one character, so this can only match a separator that is a single
				// character. Example: "Abcdefghijk,Z" is cut to "Abcdefghijk," and then to
				// "Abcdefghijk" before point is added.
				if (endString.equals(tag7)) {
					temp=temp.substring(0, temp.length()-1);
				}
				temp=temp+point;
			}
			return temp;
		} 
	}

	/**
	 * Opens the daily web page for TYPE6 rows, using values copied from the message at bind time.
	 */
	class Detial3OnClick implements View.OnClickListener {
		private Context context;
		private long askId;
		private String url;
		private String title;
		private String content;

		public Detial3OnClick(Context context, long askId, String url,
				String title, String content) {
			this.context = context;
			this.askId = askId;
			this.url = url;
			this.title = title;
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			AskDaily askDaily = new AskDaily();
			askDaily.id = askId;
			askDaily.title = title;
			askDaily.summary = content;
			// The message url goes into AskDaily.uri here, not into the url field that
			// AskDailyAdapter reads for images.
			askDaily.uri = url;
			DailyActivity.IntentDailyDetailWebActivity(context, askDaily);
		}
	}

	/**
	 * Opens the vote screen for TYPE5 rows, keyed by the message id.
	 */
	class Detial2OnClick implements View.OnClickListener {

		private Context context;
		private long voteId;

		public Detial2OnClick(Context context, long voteId) {
			this.context = context;
			this.voteId = voteId;
		}

		@Override
		public void onClick(View v) {
			NewAskAnsComDetialActivity.toVote(context, voteId);
		}
	}

	/**
	 * Opens the detail screen for the bound message. It passes a SupportBacker for this row's
	 * position so a support made there can be reflected in the list.
	 */
	class Detial1OnClick implements View.OnClickListener {
		private boolean canSupport;
		private Context context;
		private AskNewMessage bean;
		private int postion;

		public Detial1OnClick(Context context, AskNewMessage bean,
				boolean canSupport, int postion) {
			this.bean = bean;
			this.context = context;
			this.canSupport = canSupport;
			this.postion = postion;
		}

		@Override
		public void onClick(View v) {
			NewAskAnsComDetialActivity.start(context, bean, canSupport,
					new SupportBacker(postion));
		}
	}

	/**
	 * Callback from the detail screen after a successful support. It relies on the list still
	 * holding the same item at the position captured when the row was bound.
	 */
	class SupportBacker implements NewAskAnsComDetialActivity.SupportScuessBacker {

		private int postion;

		public SupportBacker(int postion) {
			this.postion = postion;
		}

		@Override
		public void supportOn() {
			AskNewMessage askNewMessage = getList().get(postion);
			askNewMessage.hasSupport = true;
			getList().set(postion, askNewMessage);
			// Rebinds the visible rows so they reflect the changed hasSupport flag.
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches each row's child views in the view tag so recycled rows skip findViewById. Fields the
	 * row's layout lacks stay null.
	 */
	static class Holder {
		private ImageView item_img;
		private TextView item_tag, item_tag2, item_title, item_content,
				item_time;
	}

	public List<AskNewMessage> getList() {
		return list;
	}

	/**
	 * Only stores the reference; callers must call notifyDataSetChanged themselves for the
	 * ListView to redraw.
	 */
	public void setList(List<AskNewMessage> list) {
		this.list = list;
	}

}
