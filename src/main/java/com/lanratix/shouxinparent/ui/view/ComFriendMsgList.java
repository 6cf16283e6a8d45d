/*
 * A LinearLayout that shows the user's conversations in a swipeable list, one row per conversation
 * loaded from MessageCenter, with name, avatar, time, unread badge and last-message preview.
 * Single-chat rows take names and avatars from a profile cache that background HTTP lookups fill.
 * Group rows read the locally stored group. When that group has no avatar, a background task
 * fetches the members, draws a composite avatar from up to four member pictures, saves it and
 * rewrites the stored group. Tasks run on executors and post their results back through Handlers
 * created with the view, which then refresh the adapter. The swipe-revealed right panel hides a
 * conversation or, in group mode, confirms and quits the group, and tapping a row opens a chat or
 * a group detail screen.
 */
package com.lanratix.shouxinparent.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.ixrorex.shouxiner.view.SwipeListView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.DiscussionGroupDetailInfoActivity;
import com.lanratix.shouxinparent.biz.activity.GroupChatMessageList;
import com.lanratix.shouxinparent.biz.activity.GroupTalkContactActivity;
import com.lanratix.shouxinparent.biz.activity.SingleChatMessageList;
import com.lanratix.shouxinparent.biz.api.CreateGroupInfo;
import com.lanratix.shouxinparent.biz.api.IMGroupInfoResult;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.groupmanager.Group;
import com.lanratix.shouxinparent.groupmanager.GroupManagerService;
import com.lanratix.shouxinparent.groupmanager.GroupMember;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.ui.bean.FriendConversation;
import com.lanratix.util.DateTimeUtil;
import com.lanratix.util.DeviceInfoManager;
import com.lanratix.util.FileUtil;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.JidHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Must be inflated from a layout containing a SwipeListView with id ListView01. The two-argument
 * constructor loads data, and onFinishInflate then attaches the adapter to that list.
 */
public class ComFriendMsgList extends LinearLayout {
	private static final String TAG = "ComFriendMsgList";
	/**
	 * Used for dialogs, starting activities, toasts and resource lookups, including colour lookups
	 * on executor threads in FetchIMGroupInfoTask.
	 */
	private Context mContext;

	private SwipeListView mListView;
	private ExtAdapter mAdapter;
	private Button curDel_btn;
	private float ux, uy, x, y;
	/**
	 * Pattern for conversation times older than the current week, used only in the last branch of
	 * getTimeString.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Called after a row is hidden or a group quit is confirmed; onDestroy sets it back to null.
	 */
	private MessageDeleteListener mMsgDelListener;

	/**
	 * When true (the default), tapping a row opens the chat screen. When false, it opens the group
	 * detail screen and finishes the host Activity.
	 */
	public Boolean mJoinGroupDetailFlag = true;

	private ImageLoader mImageLoader;

	public boolean isShowGroup() {
		return showGroup;
	}

	public void setShowGroup(boolean showGroup) {
		this.showGroup = showGroup;
	}

	/**
	 * When true, initdata keeps only conversations of chat type 2. Changing it has no effect until
	 * the next initdata call.
	 */
	private boolean showGroup = false;

	/**
	 * Stored in each ViewHolder: group once a stored group avatar has been drawn into the row,
	 * otherwise single.
	 */
	public enum EnumType {
		single, group
	}

	/**
	 * Adapter for the swipe list. fclist holds the rows, and getView builds each row from a
	 * FriendConversation plus the outer view's profile and group caches.
	 */
	public class ExtAdapter extends BaseAdapter {

		/**
		 * Read directly by refreshShow. initdata replaces the reference rather than filling the
		 * existing list.
		 */
		public List<FriendConversation> fclist = new ArrayList<FriendConversation>();
		private LayoutInflater mInflater;
		private Context context;
		/**
		 * Width in pixels of the right panel, copied from the SwipeListView in onFinishInflate; it
		 * is 0 until then.
		 */
		private int mRightWidth = 0;
		/**
		 * Read when the right panel is clicked: false hides the conversation, true asks to quit
		 * the group.
		 */
		private boolean mIsGroup = false;

		public void setRightWidth(int value) {
			mRightWidth = value;
		}

		public void setIsGroup(boolean value) {
			mIsGroup = value;
		}

		public ExtAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reloads through getConversations(false). When showGroup is set, it keeps only chat type
		 * 2, so types 0, 2, 2 give two rows. It does not notify the list itself; the outer
		 * initdata does so through refreshShow.
		 */
		public void initdata() {
			if (fclist == null) {
				fclist = new ArrayList<FriendConversation>();
			}
			fclist.clear();
			fclist = MessageCenter.getInstance().getConversations(false);
			if (showGroup) {
				List<FriendConversation> grouplists = new ArrayList<FriendConversation>();
				for (FriendConversation conversation : fclist) {
					if (2 == conversation.getChattype()) {
						grouplists.add(conversation);
					}
				}
				fclist = grouplists;
			}
		}

		/**
		 * Same as initdata() but passes showAllData to getConversations; the outer
		 * initdata(boolean) and the quit-group confirmation use it.
		 */
		public void initdata(boolean showAllData) {
			if (fclist == null) {
				fclist = new ArrayList<FriendConversation>();
			}
			fclist.clear();
			fclist = MessageCenter.getInstance().getConversations(showAllData);
			if (showGroup) {
				List<FriendConversation> grouplists = new ArrayList<FriendConversation>();
				for (FriendConversation conversation : fclist) {
					if (2 == conversation.getChattype()) {
						grouplists.add(conversation);
					}
				}
				fclist = grouplists;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = mInflater.inflate(R.layout.com_friendmsg_item, null);
			holder.item_left = (RelativeLayout) view
					.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) view
					.findViewById(R.id.item_right);
			holder.item_right_txt = (TextView) view
					.findViewById(R.id.item_right_txt);
			holder.ll_Item = (LinearLayout) view.findViewById(R.id.ll_Item);

			holder.img_avatar = (ImageView) view.findViewById(R.id.img_head);
			holder.img_group_avatar = (ImageView) view
					.findViewById(R.id.img_group_head);
			holder.img_msgtype = (TextView) view
					.findViewById(R.id.txt_msgtype);
			holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
			holder.txt_msgcontent = (TextView) view
					.findViewById(R.id.txt_content);
			holder.txt_nickname = (TextView) view
					.findViewById(R.id.txt_nickname);
			holder.type = EnumType.single;
			view.setTag(holder);

			// The left part takes the row's full width and the right panel takes mRightWidth, the
			// width the SwipeListView reported in onFinishInflate.
			LinearLayout.LayoutParams lp1 = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(lp1);

			LinearLayout.LayoutParams lp2 = new LayoutParams(mRightWidth,
					LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(lp2);

			// Captured as final so the click listeners below act on this row's conversation.
			final FriendConversation data = fclist.get(position);
			holder.item_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Non-group mode hides the conversation's messages, marks its single and group
					// messages read under the JID prefix, and recounts unread. It then broadcasts
					// an empty AlravanMsg and reloads. The bare initdata() resolves to
					// ExtAdapter.initdata(), which does not notify the list, hence the explicit
					// refreshShow.
					if (!mIsGroup) {
						MessageCenter.getInstance().hideMsgByJid(data.getJID(), 1);
						MessageCenter.getInstance().changeGroupMessageToReaded(JidHelper.GetPreJid(data.getJID()));
						MessageCenter.getInstance().changeMessageToReaded(JidHelper.GetPreJid(data.getJID()));
						MessageCenter.getInstance().refreshMessageCount();
						MessageCenter.getInstance().notifyNewMessage(new AlravanMsg());
						initdata();
						refreshShow();
						if (mMsgDelListener != null)
							mMsgDelListener.onMessageDelete();
					} else {
						// Group mode acts only after the user confirms the dialog; the cancel
						// button does nothing.
						new AlertDialog.Builder(mContext)
								.setMessage("退出后将不再接收该群的任何消息，是否退出？")
								.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Local messages are deleted and marked read at once,
										// before the server quit finishes. A failed quit only
										// shows a toast, and nothing here restores the messages.
										MessageCenter.getInstance().deleteMessagesByUname(JidHelper.GetPreJid(data.getJID()));
										MessageCenter.getInstance().changeGroupMessageToReaded(JidHelper.GetPreJid(data.getJID()));
										MessageCenter.getInstance().changeMessageToReaded(JidHelper.GetPreJid(data.getJID()));
										MessageCenter.getInstance().refreshMessageCount();
										MessageCenter.getInstance().notifyNewMessage(new AlravanMsg());

										// The quit runs on this view's single-thread executor, and
										// its results post back through delayHandler.
										mExecutorService.submit(new QuitGroupTask(delayHandler, data.getJID()));

										// The ComFriendMsgList.this qualifier is needed: an
										// unqualified initdata would resolve to ExtAdapter's
										// version, which skips refreshShow.
										ComFriendMsgList.this.initdata(true);
										if (mMsgDelListener != null)
											mMsgDelListener.onMessageDelete();
									}
								})
								.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create().show();
					}
				}
			});

			holder.ll_Item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (data != null) {
						// Chat type 0 opens the single chat and type 2 the group chat; any other
						// type does nothing.
						if (mJoinGroupDetailFlag) {
							if (data.getChattype() == 0) {
								launchSingleTalk(data);
							} else if (data.getChattype() == 2) {
								launchGroupTalk(data);
							}
						} else {
							// This branch casts mContext to Activity to finish it, so a
							// non-Activity context throws ClassCastException here.
							Intent i = new Intent(mContext, DiscussionGroupDetailInfoActivity.class);
							i.putExtra("group_chat_id", data.getJID());
							i.putExtra("group_chat_name", data.getNickName());
							mContext.startActivity(i);
							((Activity) mContext).finish();
						}
					}
				}
			});

			// For chat type 0, the name and avatar come from loadProfile, keyed by the JID prefix.
			// On a cache miss it returns null and the row keeps the layout's default name until
			// the profile task's notifyDataSetChanged redraws it.
			if (data.getChattype() == 0) {
				Profile p = loadProfile(JidHelper.GetPreJid(data.getJID()));
				if (p != null) {
					holder.txt_nickname.setText(p.username);
					// Writes the resolved name back into the conversation, so launchSingleTalk
					// passes it as extra_name.
					data.setNickName(holder.txt_nickname.getText().toString());
					if (!TextUtils.isEmpty(p.avatar))
						mImageLoader.displayImage(p.avatar, holder.img_avatar);
				}
			} else if (data.getChattype() == 2) {
				// Null until a stored group with an avatar path and members exists; getIMGroupInfo
				// starts a background fetch meanwhile.
				Group grp = getIMGroupInfo(data.getJID());
				if (grp != null) {
					List<GroupMember> members = grp.getMemberList();
					List<String> memberNames = new ArrayList<String>();
					if (members != null && members.size() > 0) {
						for (GroupMember mb : members) {
							// Takes the first two members with non-empty names, skipping empty
							// names without counting them. Members [A, "", B, C] show "A、B等", a
							// single named member shows "A等", and none shows "群".
							if (memberNames.size() >= 2)
								break;
							if (!TextUtils.isEmpty(mb.getUserName()))
								memberNames.add(mb.getUserName());
						}
						if(memberNames.size()>=2){
							holder.txt_nickname.setText(memberNames.get(0)+"、"+memberNames.get(1)+"等");
						}else if(memberNames.size()>=1){
							holder.txt_nickname.setText(memberNames.get(0)+"等");
						}else{
							holder.txt_nickname.setText("群");
						}
						// The nickname is written back only when the member list is non-empty, so
						// launchGroupTalk gets the composed name.
						data.setNickName(holder.txt_nickname.getText().toString());
					}
					if (!TextUtils.isEmpty(grp.getGroupAvatar())) {
						// The stored avatar is a local file path. If decoding fails, the row keeps
						// the single-avatar view and type single.
						Bitmap mybitmap = BitmapFactory.decodeFile(grp.getGroupAvatar());
						if (mybitmap != null) {
							// The group picture gets another 50px corner rounding before it
							// replaces the single-avatar view.
							mybitmap = getRoundedCornerBitmap(mybitmap);
							holder.img_avatar.setVisibility(View.INVISIBLE);
							holder.img_group_avatar.setVisibility(View.VISIBLE);
							holder.img_group_avatar.setImageBitmap(mybitmap);
							holder.img_group_avatar.setColorFilter(Color.TRANSPARENT);
							holder.type = EnumType.group;
						}
					}
				}
			}
			new ConversationClickListener(data);

			// The time text comes from the last message's time through getTimeString.
			holder.txt_time.setText(getTimeString(data));

			{
				Log.d("UNREAD", "this man unread msg " + data.getMcount());
				holder.img_msgtype.setVisibility(View.VISIBLE);
				// Unread badge: counts above 99 show "99+", counts 1 to 99 show the number, and 0
				// or less hides the badge. For example, 150 shows "99+" and 7 shows "7".
				int msgcount = data.getMcount();
				if (msgcount > 99)
					holder.img_msgtype.setText("99+");
				else if (msgcount > 0)
					holder.img_msgtype.setText(String.valueOf(msgcount));
				else
					holder.img_msgtype.setVisibility(View.GONE);
				// Starts with getDefaultMsg's text. For message types 0, 4 and 5, the last message
				// replaces it, and GroupTalkContactActivity.EMPTYMESSAGE is shown as an empty
				// string.
				holder.txt_msgcontent.setText(getDefaultMsg(data));
				if (data.getMsgtype() == 0
						|| data.getMsgtype() == 4
						|| data.getMsgtype() == 5) {
					holder.txt_msgcontent.setText(data.getLastmsg());
					if (GroupTalkContactActivity.EMPTYMESSAGE.equals(data.getLastmsg())) {
						holder.txt_msgcontent.setText("");
					} else {
						holder.txt_msgcontent.setText(data.getLastmsg());
					}
				}
			}
			return view;
	}

	/**
	 * Picks the first range that matches. Today gives hour:minute with only the minute padded, so
	 * 09:05 shows "9:05" and 14:30 shows "14:30". Yesterday gives the yestoday string resource,
	 * this week gives DateTimeUtil's weekday name, and anything older uses sdf.
	 */
	public String getTimeString(FriendConversation data) {
		String s;
		Date dt = data.getMmsgtime();
		if (DateTimeUtil.bToday(dt)) {
			int min = dt.getMinutes();
			if (min < 10)
				s = dt.getHours() + ":0" + min;
			else
				s = dt.getHours() + ":" + min;
		} else if (DateTimeUtil.bYestoday(dt)) {
			s = mContext.getResources().getString(R.string.yestoday);
		} else if (DateTimeUtil.bThisWeek(dt)) {
			s = DateTimeUtil.getWeekDay(dt, mContext);
		} else
			s = sdf.format(dt);
		return s;
	}

	/**
	 * For types 0 to 6: one unread gives "1" for types 0, 4 and 5 and "" for the rest; zero unread
	 * gives ""; more than one gives the count, so 3 gives "3". Other types print a stack trace and
	 * return null.
	 */
	public String getDisplayMsgTypeText(FriendConversation data) {
		String result = null;
		int msgType = data.getMsgtype();
		if (msgType >= 0 && msgType <= 6) {
			if (data.getMcount() == 1)
				if (msgType == 0
						|| msgType == 5
						|| msgType == 4)
					result = "1";
				else {
					result = "";
				}
			else if (data.getMcount() == 0)
				result = "";
			else
				result = String.valueOf(data.getMcount());
		} else {
			try {
				throw new Exception("msgtype is not recognized,is null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * For types 0 to 6 with one unread: type 1 gives icon_voice, types 0, 4 and 5 give
	 * icon_info_bg, type 2 gives icon_photo, and types 3 and 6 print a stack trace and return -1.
	 * Zero unread or a type outside 0 to 6 gives -1, and more than one unread gives icon_info_bg.
	 */
	public int getDisplayMsgTypeBackgroundRes(FriendConversation data) {
		int result = -1;
		int msgType = data.getMsgtype();
		if (msgType >= 0 && msgType <= 6) {
			if (data.getMcount() == 1) {
				if (msgType == 1)
					result = R.drawable.icon_voice;
				else if (msgType == 0
						|| msgType == 5
						|| msgType == 4)
					result = R.drawable.icon_info_bg;
				else if (msgType == 2)
					result = R.drawable.icon_photo;
				else {
					try {
						throw new Exception("msgtype is not recognized"
								+ data.getMsgtype());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (data.getMcount() == 0)
				result = -1;
			else
				result = R.drawable.icon_info_bg;
		} else
			result = -1;
		return result;
	}

	public String getDisplayName(FriendConversation data) {
		return data.getNickName();
	}

	/**
	 * Falls back to the literal "Ta" when the nickname is null or empty.
	 */
	public String getDefaultDisplayName(FriendConversation data) {
		String name = data.getNickName();
		return TextUtils.isEmpty(name) ? "Ta" : data.getNickName();
	}

	/**
	 * For types 0 to 6: types 1 and 2 use the fmw_me_* strings when the user sent the message.
	 * Otherwise they use the display name followed by the fmw_* string, so a received type 2 from
	 * someone without a nickname gives "Ta" plus fmw_sendpicture. All other types give "", and
	 * types outside 0 to 6 also print a stack trace.
	 */
	public String getDefaultMsg(FriendConversation data) {
		String defaultMsg = "";
		int msgType = data.getMsgtype();
		if (msgType >= 0 && msgType <= 6) {
			if (data.isbSendMyself()) {
				if (msgType == 1)
					defaultMsg = getResources().getString(
							R.string.fmw_me_sendvoice);
				else if (msgType == 0)
					defaultMsg = "";
				else if (msgType == 2)
					defaultMsg = getResources().getString(
							R.string.fmw_me_sendpicture);
			} else {
				if (msgType == 1)
					defaultMsg = getDefaultDisplayName(data)
							+ getResources().getString(R.string.fmw_sendvoice);
				else if (msgType == 0)
					defaultMsg = "";
				else if (msgType == 2)
					defaultMsg = getDefaultDisplayName(data)
							+ getResources().getString(
							R.string.fmw_sendpicture);
			}
		} else
			try {
				throw new Exception("msgtype is not recognized,is null");
			} catch (Exception e) {
				e.printStackTrace();
			}
		return defaultMsg;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as 0 rows.
		return fclist != null && fclist.size() != 0 ? fclist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Routes like the row listener in getView but without checking mJoinGroupDetailFlag: chat type
	 * 0 opens the single chat, type 2 the group chat.
	 */
	private class ConversationClickListener implements View.OnClickListener {

		private FriendConversation data;

		public ConversationClickListener(FriendConversation data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			if (data != null) {
				if (data.getChattype() == 0) {
					launchSingleTalk(data);
				} else if (data.getChattype() == 2) {
					launchGroupTalk(data);
				}
			}
		}
	}
	}

	/**
	 * Does nothing for a null or empty JID. Otherwise it starts SingleChatMessageList with the
	 * full JID in extra_from and the nickname as currently stored in extra_name.
	 */
	private void launchSingleTalk(FriendConversation data) {
		if (!TextUtils.isEmpty(data.getJID())) {
			Intent i = new Intent(getContext(), SingleChatMessageList.class);
			i.putExtra("extra_from", data.getJID());
			i.putExtra("extra_name", data.getNickName());
			Log.e("", "准备跳转到单人聊天界面USERJID" + data.getJID());
			mContext.startActivity(i);
		}
	}

	/**
	 * Same guard as launchSingleTalk. It passes the extras group_chat_id and group_chat_name, the
	 * same keys the group detail screen receives.
	 */
	private void launchGroupTalk(FriendConversation data) {
		if (!TextUtils.isEmpty(data.getJID())) {
			Intent i = new Intent(getContext(), GroupChatMessageList.class);
			Log.e("", "准备跳转到多人聊天界面GROUPJID" + data.getJID());
			i.putExtra("group_chat_id", data.getJID());
			i.putExtra("group_chat_name", data.getNickName());
			mContext.startActivity(i);
		}
	}

	/**
	 * Loads data before inflation has finished. The list view does not exist yet, so refreshShow
	 * only notifies an adapter that no list observes until onFinishInflate attaches it.
	 */
	public ComFriendMsgList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAdapter = new ExtAdapter(context);
		mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
		initdata();
	}

	/**
	 * Passes the SwipeListView's right-view width to the adapter before attaching it, so the first
	 * rows built get the correct panel width. It also clears the selector and cache-colour hint. A
	 * layout without ListView01 makes this throw NullPointerException.
	 */
	@Override
	protected void onFinishInflate() {
		mListView = (SwipeListView) findViewById(R.id.ListView01);
		mAdapter.setRightWidth(mListView.getRightViewWidth());
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setCacheColorHint(0);
	}

	/**
	 * Reloads through getConversations(false) and then notifies the list.
	 */
	public void initdata() {
		if (mAdapter != null) {
			mAdapter.initdata();
			refreshShow();
		}
	}

	/**
	 * Same as initdata(), with showAllData passed through to getConversations.
	 */
	public void initdata(boolean showAllData) {
		if (mAdapter != null) {
			mAdapter.initdata(showAllData);
			refreshShow();
		}
	}

	/**
	 * Takes effect on the next right-panel click even for rows already shown, because the listener
	 * reads mIsGroup when it is clicked.
	 */
	public void setIsGroup(boolean isGroup) {
		if (mAdapter != null) {
			mAdapter.setIsGroup(isGroup);
		}
	}

	/**
	 * A non-empty list calls notifyDataSetChanged; a null or empty list calls
	 * notifyDataSetInvalidated. Background results call it too, on their handler's thread.
	 */
	public void refreshShow() {
		if (mAdapter.fclist != null && mAdapter.fclist.size() > 0)
			mAdapter.notifyDataSetChanged();
		else
			mAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Row view references kept as the row's tag; getView fills a new one on every call.
	 */
	static class ViewHolder {
		public RelativeLayout item_left;
		public RelativeLayout item_right;
		public TextView item_right_txt;
		public LinearLayout ll_Item;

		public ImageView img_avatar;
		public ImageView img_group_avatar;

		public TextView img_msgtype;
		public TextView txt_nickname;
		public TextView txt_time;
		public TextView txt_msgcontent;
		public EnumType type;
	}

	/**
	 * Static pool of 20 threads shared by every instance, running profile and group fetches.
	 */
	private static ExecutorService mComFriendMsgListOperationExecutor = Executors
			.newFixedThreadPool(20);

	/**
	 * Static cache shared by every instance, keyed by JID prefix. Only
	 * LoadUserProfileTask.onPostExecute adds to it, and this class never removes entries.
	 */
	protected static HashMap<String, Profile> mProfileCache = new HashMap<String, Profile>(
			1);
	/**
	 * Marks uids with a fetch in flight, so loadProfile submits at most one per uid. onPostExecute
	 * stores null for the uid, which get treats like an absent key, so a failed fetch can be
	 * retried on the next draw.
	 */
	protected static HashMap<String, LoadUserProfileTask> isTaskRunning = new HashMap<String, LoadUserProfileTask>(
			1);

	/**
	 * Bound to the looper of the thread that constructs the view, so posted task callbacks run on
	 * that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Returns the cached profile, or null. A null uid returns null without a fetch. On a miss with
	 * no fetch in flight, it submits a task and returns null; the task's later
	 * notifyDataSetChanged redraws the row, which then finds the profile in the cache.
	 */
	protected Profile loadProfile(String uid) {
		Profile profile = null;
		if (uid != null) {
			if (mProfileCache.get(uid) != null) {
				profile = mProfileCache.get(uid);
			} else {
				if (isTaskRunning.get(uid) == null) {
					LoadUserProfileTask task = new LoadUserProfileTask(mHandler,
							uid);
					mComFriendMsgListOperationExecutor.submit(task);
					// Recording after submitting still works when getView and mHandler share a
					// thread: onPostExecute, which clears the entry, is posted there and cannot
					// run until this call returns.
					isTaskRunning.put(uid, task);
				}
			}
		}
		return profile;
	}

	/**
	 * Runnable in the style of an AsyncTask: doInBackground runs on the executor thread, and
	 * onPreExecute and onPostExecute are posted to the handler.
	 */
	private class LoadUserProfileTask implements Runnable {
		private final Handler handler;
		private String uid;

		public LoadUserProfileTask(Handler handler, String uid) {
			this.handler = handler;
			this.uid = uid;
		}

		protected void onPreExecute() {
		}

		/**
		 * Fetches user info for the uid over HTTP. A null response or nonzero errno gives null, so
		 * nothing is cached.
		 */
		protected Profile doInBackground() {
			Profile profile = null;
			UserInfo info = HttpClient.get("http://www.service.example/mapi/getUserInfo?uid=" + uid, UserInfo.class,
					DefaultHttpErrorHandler.INSTANCE);
			if (info != null && info.errno == 0) {
				profile = new Profile(info);
			}
			return profile;
		}

		/**
		 * Caches a profile and redraws the rows. Either way it resets the in-flight marker, so a
		 * failed lookup is retried on the next draw.
		 */
		protected void onPostExecute(Profile p) {
			if (p != null) {
				mProfileCache.put(uid, p);
				mAdapter.notifyDataSetChanged();
			}
			isTaskRunning.put(uid, null);
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});

			// The blocking fetch sits between the two posts, so onPreExecute and onPostExecute run
			// on the handler's thread in that order.
			final Profile result = doInBackground();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	};


	/**
	 * Returns a new ARGB_4444 copy with corners cut at a fixed 50px radius. It paints a rounded
	 * rectangle as a mask, then draws the source with SRC_IN so only pixels under the mask remain.
	 * On a 200×200 composite each corner radius is a quarter of the side.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_4444);
		Canvas canvas = new Canvas(output);

		final int color = 0xffff0000;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 50;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Same masking but with radius width/2 in integer arithmetic, so a 70×70 tile becomes a circle
	 * of radius 35. For a non-square bitmap the corner radius follows the width alone.
	 */
	public static Bitmap getCircleCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Config.ARGB_4444);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		float roundPx = bitmap.getWidth()/2;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}


	/**
	 * Returns the stored group with its members attached only when it has an avatar path and at
	 * least one stored member. Otherwise it submits FetchIMGroupInfoTask and returns null. Each
	 * call that finds no usable group submits its own task.
	 */
	private Group getIMGroupInfo(String groupJID) {
		Group group =  gmr.getGroupByGroupJID(groupJID);
		if(group!=null&&!TextUtils.isEmpty(group.getGroupAvatar())){
			List<GroupMember> members = gmr.getGroupMembersByGroupJID(groupJID);
			if(members!=null&&members.size()>0){
				group.setMemberList(members);
				return group;
			}
		}
		mComFriendMsgListOperationExecutor.submit(new FetchIMGroupInfoTask(mHandler, groupJID));
		return null;
	}

	/**
	 * Static, synchronized map from numeric uid to UserInfo. Batch lookups fill it on executor
	 * threads, and the composite drawing and onPostExecute read it; this class never removes
	 * entries.
	 */
	private static Map<Long, UserInfo> userCache = Collections.synchronizedMap(new HashMap<Long, UserInfo>());

	/**
	 * Local group store: getIMGroupInfo reads it, and FetchIMGroupInfoTask.onPostExecute deletes
	 * and recreates groups in it.
	 */
	private GroupManagerService gmr = new GroupManagerService();
	/**
	 * mGroupAvatarPath carries the saved composite's file path from doInBackground on the executor
	 * thread to onPostExecute on the handler thread.
	 */
	private class FetchIMGroupInfoTask implements Runnable {
		String mChatTarget;
		String mGroupAvatarPath;
		Handler handler;

		public FetchIMGroupInfoTask(Handler handler, String groupJID) {
			this.handler = handler;
			mChatTarget = groupJID;
		}

		protected void onPreExecute() {
		}

		// Loads the group members and composes a group avatar from up to four member avatars.
		protected IMGroupInfoResult doInBackground() {
			// The later steps run only when errno is 0 and the member list is non-empty; otherwise
			// ret is returned as received.
			IMGroupInfoResult ret = HttpClient.get("http://im.service.example/chat/chatgroup/getGroup?groupJID="
					+ mChatTarget, IMGroupInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
			if (ret != null && ret.errno == 0 && ret.group != null
					&& ret.group.members != null && ret.group.members.size() > 0) {
				Map<String, Object> data = new HashMap<String, Object>();
				// Joins the numeric JID prefixes with commas for the batch lookup, so members with
				// prefixes 11, 22 and 33 give "11,22,33".
				StringBuffer uids = new StringBuffer();
				uids.append(String.valueOf(JidHelper.GetPreJid(ret.group.members.get(0).jid)));
				for(int i=1;i<ret.group.members.size();i++) {
					uids.append(",");
					uids.append(String.valueOf(JidHelper.GetPreJid(ret.group.members.get(i).jid)));
				}
				data.put("uids", uids);
				BatchUserInfo userInfo = HttpClient.postForm("http://www.service.example/mapi/getUserInfoBatch", data,
						BatchUserInfo.class, DefaultHttpErrorHandler.INSTANCE);

				// Only entries whose own errno is 0 go into userCache. Entries from earlier
				// lookups remain, and members with no avatar become gray tiles below.
				if (userInfo != null && userInfo.errno == 0 && userInfo.list.size() > 0) {
					Iterator it = userInfo.list.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<Long, UserInfo> entry = (Map.Entry<Long, UserInfo>) it.next();
						Long key = entry.getKey();
						UserInfo info = entry.getValue();
						if (info.errno == 0)
							userCache.put(key, info);
					}
				}
				// With four or more members, only the first four are drawn. The 70×70 tiles sit on
				// a 200×200 gray canvas at (15,15), (15,115), (115,15) and (115,115), which leaves
				// 15px margins and a 30px gap (15+70=85, up to 115).
				if (ret.group.members.size() >= 4) {
					String url1, url2, url3, url4;
					// Long.valueOf throws NumberFormatException for a JID prefix that is not a
					// decimal number. That ends the task before onPostExecute is posted.
					UserInfo info1 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(0).jid)));
					if (info1 != null && !TextUtils.isEmpty(info1.avatar))
						url1 = info1.avatar;
					else
						url1 = null;
					UserInfo info2 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(1).jid)));
					if (info2 != null && !TextUtils.isEmpty(info2.avatar))
						url2 = info2.avatar;
					else
						url2 = null;
					UserInfo info3 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(2).jid)));
					if (info3 != null && !TextUtils.isEmpty(info3.avatar))
						url3 = info3.avatar;
					else
						url3 = null;
					UserInfo info4 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(3).jid)));
					if (info4 != null && !TextUtils.isEmpty(info4.avatar))
						url4 = info4.avatar;
					else
						url4 = null;

					Bitmap bmp1, bmp2, bmp3, bmp4, newBitmap;

					// A missing URL or failed download is replaced by a 70×70 tile filled with
					// gray03.
					bmp1=getAttachmentPathFromServer(url1);
					if(bmp1==null){
						bmp1 = bmp1=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp1);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					bmp2=getAttachmentPathFromServer(url2);
					if(bmp2==null){
						bmp2 = bmp2=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp2);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					bmp3=getAttachmentPathFromServer(url3);
					if(bmp3==null){
						bmp3 = bmp3=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp3);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					bmp4=getAttachmentPathFromServer(url4);
					if(bmp4==null){
						bmp4 = bmp4=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp4);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					newBitmap= Bitmap.createBitmap(200, 200, Config.ARGB_4444);
					Canvas canvasTemp = new Canvas(newBitmap);
					canvasTemp.drawColor(mContext.getResources()
							.getColor(R.color.gray03));

					bmp1=getCircleCornerBitmap(bmp1);
					bmp2=getCircleCornerBitmap(bmp2);
					bmp3=getCircleCornerBitmap(bmp3);
					bmp4=getCircleCornerBitmap(bmp4);

					newBitmap=mixtureBitmap(newBitmap,bmp1,new PointF(15, 15));
					newBitmap=mixtureBitmap(newBitmap,bmp2,new PointF(15, 115));
					newBitmap=mixtureBitmap(newBitmap,bmp3,new PointF(115, 15));
					newBitmap=mixtureBitmap(newBitmap,bmp4,new PointF(115, 115));

					// The finished composite gets the 50px rounded corners and is saved as a file.
					// If the save fails, mGroupAvatarPath is null.
					newBitmap = getRoundedCornerBitmap(newBitmap);
					mGroupAvatarPath = saveBitmap(newBitmap);
				}
				// Three members fill the left column and the top-right slot; the bottom-right slot
				// stays plain gray background.
				if(ret.group.members.size()==3){
					String url1, url2, url3;
					UserInfo info1 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(0).jid)));
					if (info1 != null && !TextUtils.isEmpty(info1.avatar))
						url1 = info1.avatar;
					else
						url1 = null;
					UserInfo info2 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(1).jid)));
					if (info2 != null && !TextUtils.isEmpty(info2.avatar))
						url2 = info2.avatar;
					else
						url2 = null;
					UserInfo info3 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(2).jid)));
					if (info3 != null && !TextUtils.isEmpty(info3.avatar))
						url3 = info3.avatar;
					else
						url3 = null;

					Bitmap bmp1, bmp2, bmp3, newBitmap;

					bmp1=getAttachmentPathFromServer(url1);
					if(bmp1==null){
						bmp1 = bmp1=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp1);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					bmp2=getAttachmentPathFromServer(url2);
					if(bmp2==null){
						bmp2 = bmp2=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp2);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					bmp3=getAttachmentPathFromServer(url3);
					if(bmp3==null){
						bmp3 = bmp3=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp3);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					newBitmap= Bitmap.createBitmap(200, 200, Config.ARGB_4444);
					Canvas canvasTemp = new Canvas(newBitmap);
					canvasTemp.drawColor(mContext.getResources()
							.getColor(R.color.gray03));

					bmp1=getCircleCornerBitmap(bmp1);
					bmp2=getCircleCornerBitmap(bmp2);
					bmp3=getCircleCornerBitmap(bmp3);

					newBitmap=mixtureBitmap(newBitmap,bmp1,new PointF(15, 15));
					newBitmap=mixtureBitmap(newBitmap,bmp2,new PointF(15, 115));
					newBitmap=mixtureBitmap(newBitmap,bmp3,new PointF(115, 15));
					newBitmap = getRoundedCornerBitmap(newBitmap);
					mGroupAvatarPath = saveBitmap(newBitmap);
				}
				// Groups with fewer than three members first get a plain gray 200×200 avatar. The
				// one- and two-member blocks below overwrite mGroupAvatarPath with their own file.
				if(ret.group.members.size()<3){
					Bitmap newBitmap= Bitmap.createBitmap(200, 200, Config.ARGB_4444);
					Canvas canvasTemp = new Canvas(newBitmap);
					canvasTemp.drawColor(mContext.getResources()
							.getColor(R.color.gray03));
					mGroupAvatarPath = saveBitmap(newBitmap);
				}

				// Two members fill only the left column, at (15,15) and (15,115).
				if(ret.group.members.size()==2){
					String url1,url2;
					UserInfo info1 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(0).jid)));
					if (info1 != null && !TextUtils.isEmpty(info1.avatar))
						url1 = info1.avatar;
					else
						url1 = null;
					UserInfo info2 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(1).jid)));
					if (info2 != null && !TextUtils.isEmpty(info2.avatar))
						url2 = info2.avatar;
					else
						url2 = null;

					Bitmap bmp1, bmp2, newBitmap;

					bmp1=getAttachmentPathFromServer(url1);
					if(bmp1==null){
						bmp1 = bmp1=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp1);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					bmp2=getAttachmentPathFromServer(url2);
					if(bmp2==null){
						bmp2 = bmp2=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp2);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					newBitmap= Bitmap.createBitmap(200, 200, Config.ARGB_4444);
					Canvas canvasTemp = new Canvas(newBitmap);
					canvasTemp.drawColor(mContext.getResources()
							.getColor(R.color.gray03));

					bmp1=getCircleCornerBitmap(bmp1);
					bmp2=getCircleCornerBitmap(bmp2);

					newBitmap=mixtureBitmap(newBitmap,bmp1,new PointF(15, 15));
					newBitmap=mixtureBitmap(newBitmap,bmp2,new PointF(15, 115));
					newBitmap = getRoundedCornerBitmap(newBitmap);
					mGroupAvatarPath = saveBitmap(newBitmap);
				}
				// A single member's circle is saved on its own at 70×70, without the 200×200
				// canvas or the rounded-corner pass.
				if(ret.group.members.size()==1){
					String url1;
					UserInfo info1 = userCache.get(Long.valueOf(JidHelper.GetPreJid(ret.group.members.get(0).jid)));
					if (info1 != null && !TextUtils.isEmpty(info1.avatar))
						url1 = info1.avatar;
					else
						url1 = null;

					Bitmap bmp1;

					bmp1=getAttachmentPathFromServer(url1);
					if(bmp1==null){
						bmp1 = bmp1=Bitmap.createBitmap(70, 70, Config.ARGB_4444);
						Canvas canvasTemp = new Canvas(bmp1);
						canvasTemp.drawColor(mContext.getResources()
								.getColor(R.color.gray03));
					}
					bmp1=getCircleCornerBitmap(bmp1);
					mGroupAvatarPath = saveBitmap(bmp1);
				}
			}
			return ret;
		}

		/**
		 * On errno 0 it deletes and recreates the stored group. It sets the owner from the
		 * response and the avatar path or null, and builds one GroupMember per response member,
		 * with avatar and name from userCache or null. A null path means getIMGroupInfo rejects
		 * the group and fetches again on the next draw.
		 */
		protected void onPostExecute(IMGroupInfoResult result) {
			if (result != null && result.errno == 0) {
				gmr.deleteGroup(mChatTarget);
				Group group = new Group();
				group.setGroupJID(mChatTarget);
				group.setOwnerJID(result.group.ownerJID);
				group.setGroupAvatar(!TextUtils.isEmpty(mGroupAvatarPath)?mGroupAvatarPath:null);
				List<GroupMember> members = new ArrayList<GroupMember>();
				for (IMGroupInfoResult.IMGroupMember mb: result.group.members) {
					String id = mb.jid;
					UserInfo info = userCache.get(Long.valueOf(JidHelper.GetPreJid(id)));
					GroupMember member = new GroupMember();
					member.setAvatar(info != null && !TextUtils.isEmpty(info.avatar) ? info.avatar : null);
					member.setMsgGroupJID(mChatTarget);
					member.setUserJID(id);
					member.setUserName(info != null && !TextUtils.isEmpty(info.username) ? info.username : null);
					members.add(member);
				}
				group.setMemberList(members);
				gmr.createGroup(group);
                // Redraws the rows, so getView finds the new group through getIMGroupInfo.
                refreshShow();
			}
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
			final IMGroupInfoResult result = doInBackground();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}

		/**
		 * Downloads url into the file from FileUtil.getImageFilePath and returns a 70×70
		 * centre-cropped thumbnail. It returns null for an empty URL, a target that is missing or
		 * not a regular file, any exception, or a non-OK status. The target must already exist as
		 * a file; this method does not create it.
		 */
		private Bitmap getAttachmentPathFromServer(String url) {
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(url)) {
				File localFile = FileUtil.getImageFilePath();
				boolean success;
				if (localFile != null
						&& localFile.exists() && localFile.isFile()) {
					try {
						String realUrl = url;
						HttpRequest request = HttpRequest.get(realUrl)
								.header("LANG", "zh_CN")
								.header("User-Agent",
										DeviceInfoManager.getUserAgent());
						// The session cookie is attached only for hosts that isServiceHost
						// accepts, so other image hosts never receive it.
						if (isServiceHost(realUrl)) {
							request.header("Cookie", "SUID=" + App.getUss());
						}

						// Requests gzip and decompresses while writing the body into localFile.
						request.acceptGzipEncoding().uncompress(true)
								.receive(localFile);

						success = request.ok();

					} catch (Exception e) {
						success = false;

					}
				} else {
					success = false;
				}

				if (success) {
					bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(localFile.getAbsolutePath()), 70, 70);
				}
			}
			return bitmap;
		}

		/**
		 * Compares the parsed host without regard to case. A URL without a host returns false.
		 */
		private boolean isServiceHost(String url) {
			String host = Uri.parse(url).getHost();
			return host != null
					&& (host.equalsIgnoreCase("www.service.example")
					|| host.equalsIgnoreCase("im.service.example"));
		}

		/**
		 * Writes the bitmap as a JPEG at quality 80, through a 16 KB buffer, to the file from
		 * FileUtil.getImageFilePath. It returns the absolute path, or null if opening or writing
		 * fails.
		 */
		private String saveBitmap(Bitmap bitmap) {
			File localFile = FileUtil.getImageFilePath();
			try {
				FileOutputStream fos = new FileOutputStream(localFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos, 16 * 1024);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return localFile.getAbsolutePath();
		}

		/**
		 * Returns a new bitmap the size of first, filled with gray03, with first drawn at the
		 * origin and second at fromPoint. Any null argument gives null. The canvas clips any part
		 * of second that lies past the edge.
		 */
		private Bitmap mixtureBitmap(Bitmap first, Bitmap second,
									 PointF fromPoint) {
			if (first == null || second == null || fromPoint == null) {
				return null;
			}
			Bitmap newBitmap = Bitmap.createBitmap(first.getWidth(),
					first.getHeight(), Config.ARGB_4444);
			Canvas cv = new Canvas(newBitmap);
			cv.drawColor( mContext.getResources()
					.getColor(R.color.gray03));

			cv.drawBitmap(first, 0, 0, null);
			cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			return newBitmap;
		}
	}

	/**
	 * Response of the batch user lookup. list maps numeric uid to UserInfo, and errno comes from
	 * Result.
	 */
	private class BatchUserInfo extends Result {
		Map<Long, UserInfo> list;
	}

	public interface MessageDeleteListener {
		void onMessageDelete();
	}

	public void setMessageDeleteListener(MessageDeleteListener msgDelListener) {
		mMsgDelListener = msgDelListener;
	}

	/**
	 * Only drops the delete listener. Background tasks already queued still run and can still
	 * refresh this view.
	 */
	public void onDestroy() {
		mMsgDelListener = null;
	}

	private Handler handler = new Handler();
	/**
	 * One thread per instance, so this view's quit requests run one after another in submission
	 * order.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	/**
	 * Posts onPreExecute from the constructor, so it is queued before the task reaches the
	 * executor. Only the first vararg is kept, and calling with none throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public class QuitGroupTask implements Runnable {
		private final Handler handler;
		String jid;
		public QuitGroupTask(Handler handler, String...jid) {
			this.handler = handler;
			this.jid = jid[0];
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
		}
		protected void onPreExecute() {
		}
		/**
		 * Posts groupJID to the quit endpoint. A null response or nonzero errno posts a toast to
		 * the handler and returns false.
		 */
		protected Boolean doInBackground() {
			String quitGroupUrl = "http://im.service.example/chat/chatgroup/quitGroup";
			Map<String,String> data = new HashMap<String, String>();
			data.put("groupJID",jid);
			CreateGroupInfo info =  HttpClient.post(quitGroupUrl,data,CreateGroupInfo.class, DefaultHttpErrorHandler.INSTANCE);
			if(info==null || info.errno!=0){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext,"退群操作失败,请稍后再试!",Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
			return true;
		}
		/**
		 * Deletes the session only when the quit succeeded, but refreshes the list in either case.
		 */
		protected void onPostExecute(Boolean ret) {
			if (ret)
				MessageCenter.getInstance().deleteSession(jid);

			Uri data = Uri.parse("DELETE_GROUP");
			Intent intent = new Intent(null, data);
			refreshShow();
		}

		@Override
		public void run() {
			// The network call blocks the executor thread, and only its result is posted back to
			// the handler.
			final Boolean result = doInBackground();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	};



	private static final int DELAY_IMAG = 500;
	/**
	 * Handler given to QuitGroupTask. Like mHandler it is bound to the constructing thread, so
	 * quit results and failure toasts run there.
	 */
	private Handler delayHandler= new Handler();
}
