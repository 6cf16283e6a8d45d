/*
 * Shows the direct conversations held by MessageCenter as a swipeable list, one row per
 * conversation, with an optional image banner above it. The inner adapter reloads the list from
 * MessageCenter on each initdata call. It gives the conversation with the newest message time its
 * own marked layout. A hidden right-hand area on each row deletes that conversation. Nicknames and
 * avatars come from a static profile cache that background tasks fill, posting their results back
 * through mHandler so the list redraws. A banner task downloads an image, stores its path and link
 * in preferences, and updateHeaderView shows it scaled to the screen width.
 */
package com.lanratix.shouxinparent.biz.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.ixrorex.shouxiner.view.SwipeListView;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.activity.ServeListActivity;
import com.lanratix.shouxinparent.biz.activity.WebViewActivity;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.groupmanager.GroupManagerService;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.ui.bean.FriendConversation;
import com.lanratix.util.DateTimeUtil;
import com.lanratix.util.DeviceInfoManager;
import com.lanratix.util.FileUtil;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.JidHelper;
import com.lanratix.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: {@link DirectMsgList }. 和人对话的好友界面。
 */
public class DirectMsgList extends LinearLayout {
	/** 日志唯一标示。 */
	private static final String TAG = "ComFriendMsgList";
	/**
	 * Used only by getTimeString, for messages older than the current week.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SwipeListView mListView;
	private ExtAdapter mAdapter;
	private GroupManagerService gmr = new GroupManagerService();
	private Context mContext;
	private ImageLoader mImageLoader;
	// 操作异步处理机制。
	private static ExecutorService mComFriendMsgListOperationExecutor = Executors.newFixedThreadPool(20);
	// handler 只需要初始化一次。
	private Handler mHandler = new Handler();
	/**
	 * Index into the adapter's list of the conversation with the newest message time, or -1 when
	 * the list is empty. It chooses both the marked layout and view type 0.
	 */
	private int lastIndex = -1;
	/**
	 * Static, so it is shared by every instance. It is keyed by the bare id from
	 * JidHelper.GetPreJid and filled only in onPostExecute, which runs on mHandler's thread.
	 */
	protected static HashMap<String, Profile> mProfileCache = new HashMap<String, Profile>(1);
	/**
	 * Marks uids that have a fetch in flight. An entry is reset to null when its task ends,
	 * whether or not the fetch succeeded.
	 */
	protected static HashMap<String, LoadUserProfileTask> isTaskRunning = new HashMap<String, LoadUserProfileTask>(1);

	private FrameLayout banner_container;
	private ImageView banner_image;

	/**
	 * Description: 获得用户资料，未缓存时异步加载。
	 * @param uid String 用户id。
	 * @return Profile
	 */
	protected Profile loadProfile(String uid) {
		// Returns null for a null uid, and on the first call for an uncached uid, so callers must
		// cope with null. When the task succeeds, the adapter is notified and the next bind finds
		// the cached profile.
		Profile profile = null;
		if (uid != null) {
			if (mProfileCache.get(uid) != null) {
				profile = mProfileCache.get(uid);
			} else {
				LoadUserProfileTask task = null;
				// get returns null both for a missing key and for one reset to null, so a failed
				// fetch is retried on the next call for that uid.
				if (isTaskRunning.get(uid) == null) {
					task = new LoadUserProfileTask(mHandler, uid);
					mComFriendMsgListOperationExecutor.submit(task);
					isTaskRunning.put(uid, task);
				}
			}
		}
		return profile;
	}

	/** 信息删除监听器。 */
	private MessageDeleteListener mMsgDelListener;

	/** 信息删除监听器。 */
	public interface MessageDeleteListener {
		void onMessageDelete();
	}

	/** 设置信息删除监听器。 */
	public void setMessageDeleteListener(MessageDeleteListener msgDelListener) {
		this.mMsgDelListener = msgDelListener;
	}

	/**
	 * Description: 打开和手机用户对话窗口。
	 * @param data
	 */
	private void launchNoticePreview(FriendConversation data) {
		// With no JID there is no target, so no screen opens.
		if (TextUtils.isEmpty(data.getJID())) {
			return;
		}

		Intent i = new Intent(getContext(), ServeListActivity.class);
		i.putExtra("extra_direct_target_jid", data.getJID());
		String uname = "通知";
		// Looks up the cache by data.getName(), while loadProfile stores entries under GetPreJid
		// of the JID. The title stays "通知" unless a profile with a non-empty username is cached
		// under that name.
		if (mProfileCache.get(data.getName()) != null && !TextUtils.isEmpty(mProfileCache.get(data.getName()).username)) {
			uname = mProfileCache.get(data.getName()).username;
		}
		i.putExtra("account_name", uname);
		i.putExtra("extra_direct_target_uname", uname);
		mContext.startActivity(i);
	}

	/**
	 * The adapter is built and filled here, before inflation finishes. The list view is not found
	 * yet, so the refreshShow inside initdata has no list to update.
	 */
	public DirectMsgList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mAdapter = new ExtAdapter(context);
		mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
		initdata();
	}

	@Override
	protected void onFinishInflate() {
		// The inflated layout must contain a SwipeListView with id ListView01. Its right view
		// width is handed to the adapter so every row's delete area matches the swipe distance.
		mListView = (com.ixrorex.shouxiner.view.SwipeListView) findViewById(R.id.ListView01);
		mAdapter.setRightWidth(mListView.getRightViewWidth());
		mListView.setAdapter(mAdapter);
		// A transparent selector and cache colour hint keep pressed rows and scrolling from
		// drawing a coloured background.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setCacheColorHint(0);
	}

	/** 初始化数据。 */
	public void initdata() {
		// Guards the public entry point. The constructor creates the adapter before calling this.
		if (mAdapter != null) {
			mAdapter.initdata();
			refreshShow();
		}
	}

	/** 更新列表显示。 */
	public void refreshShow() {
		// An empty or null list invalidates the data instead of only reporting a change.
		if (mAdapter.fclist != null && mAdapter.fclist.size() > 0) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.notifyDataSetInvalidated();
		}
	}

	/** 分页与Activity生命周期结束。 */
	public void onDestroy() {
		// Only the delete listener is dropped, so later deletions no longer call back into the
		// owner. Other state is kept.
		this.mMsgDelListener = null;
	}

	public class ExtAdapter extends BaseAdapter {
		private Context context;
		private int mRightWidth = 0;
		/**
		 * Public, and replaced by the list MessageCenter returns on every initdata. It can
		 * therefore be null, which getCount guards against.
		 */
		public List<FriendConversation> fclist = new ArrayList<FriendConversation>();
		private LayoutInflater mInflater;

		public ExtAdapter(Context context) {
			super();
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setRightWidth(int w) {
			this.mRightWidth = w;
		}

		public void initdata() {
			if (fclist == null) {
				fclist = new ArrayList<FriendConversation>();
			}

			fclist.clear();
			fclist = MessageCenter.getInstance().getDirectConversations();
			lastIndex = -1;
			// Example: times 10:00, 12:00, 11:00. The date starts at 10:00; i=1 is later, so
			// lastIndex=1; i=2 is not later. If the first entry is already newest, or all times
			// are equal, nothing is strictly later, lastIndex stays -1 and is then set to 0.
			if (fclist != null && fclist.size() > 0) {
				Date date = fclist.get(0).getMmsgtime();
				for (int i = 0; i < fclist.size(); i++) {
					Date d1 = fclist.get(i).getMmsgtime();
					if (d1 != null && d1.after(date)) {
						date = d1;
						lastIndex = i;
					}
				}
				lastIndex = lastIndex < 0 ? 0 : lastIndex;
			}
		}

		/**
		 * The layout is chosen only when a row is first inflated. Recycled views keep the right
		 * layout only because getItemViewType reports the same split.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				if ( lastIndex==position) {
					convertView = mInflater.inflate(R.layout.com_friendmsg_item_mark,null);
				}else{
					convertView = mInflater.inflate(R.layout.com_friendmsg_item,null);
				}
				holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
				holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
				holder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
				holder.img_avatar = (ImageView) convertView.findViewById(R.id.img_head);
				holder.img_msgtype = (TextView) convertView.findViewById(R.id.txt_msgtype);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_msgcontent = (TextView) convertView.findViewById(R.id.txt_content);
				holder.txt_nickname=(TextView) convertView.findViewById(R.id.txt_nickname);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set on every bind because views are recycled. The left part fills the row, and the
			// right part gets exactly mRightWidth, so it stays hidden until the row is swiped.
			LinearLayout.LayoutParams setaLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			holder.item_left.setLayoutParams(setaLayout);
			LinearLayout.LayoutParams seta_righttLayout = new LinearLayout.LayoutParams(mRightWidth, LayoutParams.FILL_PARENT);
			holder.item_right.setLayoutParams(seta_righttLayout);

			final FriendConversation data = fclist.get(position);

			// Deletes the messages for the bare JID, marks them read, recounts, and sends an empty
			// AlravanMsg to notify listeners. It then reloads and redraws the list before telling
			// the owner.
			holder.item_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MessageCenter.getInstance().deleteDirectMessagesByUname(JidHelper.GetPreJid(data.getJID()));
					MessageCenter.getInstance().changeMessageToReaded(JidHelper.GetPreJid(data.getJID()));
					MessageCenter.getInstance().refreshMessageCount();
					MessageCenter.getInstance().notifyNewMessage(new AlravanMsg());
					initdata();
					refreshShow();
					if (mMsgDelListener != null) {
						mMsgDelListener.onMessageDelete();
					}
				}
			});

			// On the first bind p is usually null. The nickname and avatar are cleared here and
			// filled on a later bind, after the profile task calls notifyDataSetChanged.
			Profile p = loadProfile(JidHelper.GetPreJid(data.getJID()));
			holder.txt_nickname.setText("");
			// Cancels any avatar load still pending for this recycled ImageView, so an earlier
			// row's image cannot land on this one.
			mImageLoader.cancelDisplayTask(holder.img_avatar);
			holder.img_avatar.setImageDrawable(null);
			if (p != null) {
				holder.txt_nickname.setText(p.username);
				if (!TextUtils.isEmpty(p.avatar)) {
					mImageLoader.displayImage(p.avatar, holder.img_avatar);
				}
			}

			// The whole row and the avatar both open the conversation through launchNoticePreview.
			ConversationClickListener listener = new ConversationClickListener(data);
			convertView.setOnClickListener(listener);
			holder.img_avatar.setOnClickListener(listener);
			holder.txt_time.setText(getTimeString(data));
			
			Log.d("UNREAD", "this man unread msg " +	 data.getMcount());
			
			holder.img_msgtype.setVisibility(View.VISIBLE);
			// Unread badge: 150 shows "99+", 7 shows "7", and 0 or a negative count hides it.
			int msgcount = data.getMcount();
			if (msgcount > 99) {
				holder.img_msgtype.setText("99+");
			} else if (msgcount > 0) {
				holder.img_msgtype.setText(msgcount + "");
			} else {
				holder.img_msgtype.setVisibility(View.GONE);
			}

			// Voice and picture types keep the text from getDefaultMsg. Types 0, 4, 5 and 10 show
			// the last message text instead.
			holder.txt_msgcontent.setText(getDefaultMsg(data));
			if (data.getMsgtype() == 0 || data.getMsgtype() == 4 || data.getMsgtype() == 5 || data.getMsgtype() == 10) {
				holder.txt_msgcontent.setText(data.getLastmsg());
			}
			return convertView;
		}

		/**
		 * Returns null for a type outside 0–10. In range: a count of 1 gives "1" for types 0, 4, 5
		 * and 10 and "" otherwise; a count of 0 gives ""; a larger count gives the count as text.
		 */
		public String getDisplayMsgTypeText(FriendConversation data) {
			String showmsgtype = null;
			int msgtype = data.getMsgtype();
			if (msgtype >= 0 && msgtype <= 10) {
				if (data.getMcount() == 1) {
					if (msgtype == 0 || msgtype == 5 || msgtype == 4
							|| msgtype == 10) {
						showmsgtype = "1";
					} else {
						showmsgtype = "";
					}
				} else if (data.getMcount() == 0) {
					showmsgtype = "";
				} else {
					showmsgtype = String.valueOf(data.getMcount());
				}
			} else {
				try {
					// The exception is thrown and caught on the spot only to print a stack trace.
					// Nothing reaches the caller.
					throw new Exception("msgtype is not recognized,is null");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return showmsgtype;
		}

		/**
		 * Description: 获取时间显示字符串。
		 * @param data FriendConversation 会话数据。
		 * @return String
		 */
		public String getTimeString(FriendConversation data) {
			// Today's times show as hour:minute with only the minutes padded, so 9:05 gives "9:05"
			// and 14:30 gives "14:30". Yesterday shows a string resource, other days of this week
			// show the weekday name, and anything older uses yyyy-MM-dd.
			Date dt = data.getMmsgtime();
			String s;
			if (DateTimeUtil.bToday(dt)) {
				int min = dt.getMinutes();
				if (min < 10) {
					s = dt.getHours() + ":0" + min;
				} else {
					s = dt.getHours() + ":" + min;
				}
			} else {
				if (DateTimeUtil.bYestoday(dt)) {
					s = mContext.getResources().getString(R.string.yestoday);
				} else {
					if (DateTimeUtil.bThisWeek(dt)) {
						s = DateTimeUtil.getWeekDay(dt, mContext);
					} else {
						s = sdf.format(dt);
					}
				}
			}
			return s;
		}

		public int getDisplayMsgTypeBackgroundRes(FriendConversation data) {
			// -1 means no background. Types 3 and 6–9 with a count of 1 print a stack trace and
			// also return -1. Any count above 1 uses the info background.
			int showmsgtype = -1;
			int msgtype = data.getMsgtype();
			if (msgtype >= 0 && msgtype <= 10) {
				if (data.getMcount() == 1) {
					if (msgtype == 1) {
						showmsgtype = R.drawable.icon_voice;
					} else if (msgtype == 0 || msgtype == 5 || msgtype == 4
							|| msgtype == 10) {
						showmsgtype = R.drawable.icon_info_bg;
					} else if (msgtype == 2) {
						showmsgtype = R.drawable.icon_photo;
					} else {
						try {
							throw new Exception("msgtype is not recognized" + data.getMsgtype());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (data.getMcount() == 0) {
					showmsgtype = -1;
				} else {
					showmsgtype = R.drawable.icon_info_bg;
				}
			} else {
				showmsgtype = -1;
			}
			return showmsgtype;
		}

		public String getDisplayName(FriendConversation data) {
			return data.getNickName();
		}

		public String getDefaultDisplayName(FriendConversation data) {
			// An empty nickname falls back to "Ta".
			String name = data.getNickName();
			if (TextUtils.isEmpty(name))
				name = "Ta";
			else
				name = data.getNickName();
			return name;
		}

		/**
		 * Description: 获取消息显示字符串。
		 * @param data FriendConversation
		 * @return String
		 */
		public String getDefaultMsg(FriendConversation data) {
			// Own messages get a fixed voice or picture string. Others' messages get the sender's
			// display name followed by the matching string. Type 0 and any other in-range type
			// stay "", and a type out of range prints a stack trace and returns "".
			String showmsgtype = "";
			int msgtype = data.getMsgtype();
			if (msgtype >= 0 && msgtype <= 10) {
				if (data.isbSendMyself()) {
					if (msgtype == 1) {
						showmsgtype = DirectMsgList.this.getResources().getString(R.string.fmw_me_sendvoice);
					} else if (msgtype == 0) {
						showmsgtype = "";
					} else if (msgtype == 2) {
						showmsgtype = DirectMsgList.this.getResources().getString(R.string.fmw_me_sendpicture);
					}
				} else {
					if (msgtype == 1) {
						showmsgtype = getDefaultDisplayName(data) + DirectMsgList.this.getResources().getString(R.string.fmw_sendvoice);
					} else if (msgtype == 0) {
						showmsgtype = "";
					} else if (msgtype == 2) {
						showmsgtype = getDefaultDisplayName(data) + DirectMsgList.this.getResources().getString(R.string.fmw_sendpicture);
					}
				}
			} else {
				try {
					throw new Exception("msgtype is not recognized,is null");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return showmsgtype;
		}
		

		public int getCount() {
			if (fclist == null || fclist.size() == 0)
				return 0;
			else {
				return fclist.size();
			}
		}

		public Object getItem(int id) {
			// Returns null. getView reads fclist directly, so no caller here depends on it.
			return null;
		}

		public long getItemId(int id) {
			return id;
		}

		@Override
		public int getItemViewType(int position) {
			// Must agree with the layout choice in getView and with the two types reported by
			// getViewTypeCount, or recycled rows would get the wrong layout.
			return lastIndex == position ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		private class AvatarLongClickListener implements OnLongClickListener {
			
			private String mJid;
			
			public AvatarLongClickListener(String jid) {
				this.mJid = jid;
			}

			@Override
			public boolean onLongClick(View v) {
				// Shows the deleterecord item list, and the chosen item is handled by
				// AvatarDeleteListener. Returning false reports the long click as not consumed.
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setItems(R.array.deleterecord, new AvatarDeleteListener(mJid)).create().show();
				return false;
			}
			
		}

		private class ConversationClickListener implements OnClickListener {

			private FriendConversation data = null;

			public ConversationClickListener(FriendConversation data) {
				this.data = data;
			}

			@Override
			public void onClick(View arg0) {
				launchNoticePreview(data);
			}
		}

		private class AvatarDeleteListener implements android.content.DialogInterface.OnClickListener {

			private String mjid;

			public AvatarDeleteListener(String jid) {
				this.mjid = jid;
			}

			public void onClick(DialogInterface dialog, int which) {
				// Only the first item acts, and only after a confirmation dialog. Confirming
				// deletes the bare JID's messages and reloads the list; it does not change read
				// state or recount.
				if (which == 0) {
					new AlertDialog.Builder(mContext).setMessage(R.string.alert_msg_delete).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							MessageCenter.getInstance().deleteDirectMessagesByUname(JidHelper.GetPreJid(mjid));
							initdata();
							refreshShow();
							if (mMsgDelListener != null) {
								mMsgDelListener.onMessageDelete();
							}
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
				}
			}
		}
	}// adaper

	static class ViewHolder {

		public ImageView img_avatar;
		public TextView img_msgtype;
		public TextView txt_msgcontent;
		public TextView txt_nickname;
		public TextView txt_time;
		public LinearLayout ll_Item;
		public RelativeLayout item_left;
		public RelativeLayout item_right;
		public TextView item_right_txt;
	}

	// 线程异步读取用户注册信息
	private class LoadUserProfileTask implements Runnable {

		private final Handler handler;
		/** 要获取信息的用户id。 */
		private String uid;

		public LoadUserProfileTask(Handler handler, String uid) {
			this.handler = handler;
			this.uid = uid;
		}

		protected void onPreExecute() {
		}

		protected Profile doInBackground() {
			UserInfo info = HttpClient.get("http://www.app-server.example/mapi/getUserInfo?uid=" + uid, UserInfo.class, DefaultHttpErrorHandler.INSTANCE);
			// A profile is built only from a non-null reply whose errno is 0. Anything else counts
			// as a failure.
			return info != null && info.errno == 0 ? new Profile(info) : null;
		}

		protected void onPostExecute(Profile p) {
			if (p != null) {
				mProfileCache.put(uid, p);
				mAdapter.notifyDataSetChanged();
			}
			// Cleared even on failure, so the next loadProfile call for this uid starts a new
			// task.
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
			final Profile result = doInBackground();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}

	// 顶部Banner显示处理
	private class FetchBannerTask implements Runnable {

		private final Handler handler;

		public FetchBannerTask(Handler handler) {
			this.handler = handler;
			// onPreExecute is posted as soon as the task is built, not when run starts.
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
		}
		
		protected void onPreExecute() {
		}

		protected BannerInfo doInBackground() {
			String bannerApiUrl = "http://www.app-server.example/mapi/adv/oa";
			BannerInfo info = HttpClient.get(bannerApiUrl, BannerInfo.class, DefaultHttpErrorHandler.INSTANCE);
			// A banner counts only with errno 0, a content object and a non-empty image URL.
			// Anything else returns null.
			if (info != null && info.errno == 0 && info.content != null && !TextUtils.isEmpty(info.content.image)) {
				File localFile = null;
                boolean success = false;
                try {
                	// A local path is requested only for a valid URL. The download then runs only
                	// if that path already exists as a regular file.
                	if (URLUtil.isValidUrl(info.content.image)) {
                    	localFile = FileUtil.getImageFilePath();
                	}
                    if (localFile != null && localFile.exists() && localFile.isFile()) {
                    	HttpRequest request = HttpRequest.get(info.content.image)
        				.header("LANG", "zh_CN")
        				.header("User-Agent", DeviceInfoManager.getUserAgent());
                    	// The session cookie is added only when the image's host, scheme and port
                    	// match the banner API, so it is not sent to other hosts.
                    	if (isSameOrigin(info.content.image, bannerApiUrl)) {
                    		request.header("Cookie", "SUID=" + App.getUss());
                    	}
                    	request.acceptGzipEncoding()
        				.uncompress(true)
        				.receive(localFile);
                    	success = request.ok();
                    }
                } catch (Exception e) {
                }
                
                // A failed download, or any exception above, discards the whole result, so the
                // stored banner stays as it was.
                if (!success) {
                	info = null;
                } else {
                	String oldFilePath = PrefUtil.getNoticeBannerImagePath();
                	// The old image file is deleted only when its path differs from the new one.
                	// Otherwise the file just downloaded would be removed.
                	if (!TextUtils.isEmpty(oldFilePath) && !oldFilePath.equals(localFile.getAbsolutePath())) {
                		File oldFile = new File(oldFilePath);
                		if (oldFile.exists()) {
                			oldFile.delete();
                		}
                	}
                	PrefUtil.setNoticeBannerImagePath(localFile.getAbsolutePath());
                	PrefUtil.setNoticeBannerImageUrl(info.content.image);
                	PrefUtil.setNoticeBannerJumpUrl(info.content.url);
                }
			} else {
				info = null;
			}
			return info;
		}

		protected void onPostExecute(BannerInfo info) {
			// updateHeaderView runs only for a successful fetch, after the new path and URLs are
			// in preferences.
			if (info != null && info.errno == 0) {
				updateHeaderView();
			}
		}

		@Override
		public void run() {
			final BannerInfo result = doInBackground();
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}
	
	private class AdContent {
		public String image;
		public String url;
	}
	
	private class BannerInfo extends Result {
		public long ts;
		public AdContent content;
	}

	private static boolean isSameOrigin(String url, String base) {
		Uri target = Uri.parse(url);
		Uri origin = Uri.parse(base);
		return target.getHost() != null && target.getHost().equalsIgnoreCase(origin.getHost())
				&& target.getScheme() != null && target.getScheme().equalsIgnoreCase(origin.getScheme())
				&& target.getPort() == origin.getPort();
	}

	private float x, y, ux, uy;
	private Button curDel_btn;
	
	/** 更新头部banner。 */
	private synchronized void updateHeaderView() {
		// Reads everything from preferences, not from the task result, so it also shows a banner
		// saved by an earlier run.
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		
		if (!TextUtils.isEmpty(PrefUtil.getNoticeBannerImagePath())) {
			File imgFile = new File(PrefUtil.getNoticeBannerImagePath());
			if (!imgFile.exists()) {
				banner_container.setVisibility(GONE);
				// Negative top padding equal to the container's height keeps the hidden banner
				// from taking space.
				banner_container.setPadding(0, -banner_container.getHeight(), 0, 0);
			} else {
				Log.e(TAG, "开始读取banner图片 path=" +PrefUtil.getNoticeBannerImagePath());
				Bitmap bm = BitmapFactory.decodeFile(PrefUtil.getNoticeBannerImagePath());
				// A file that cannot be decoded leaves the banner exactly as it was.
				if (bm == null || bm.getWidth() <= 0 || bm.getHeight() <= 0) {
					return;
				}
				banner_image.setImageBitmap(bm);
				ViewGroup.LayoutParams bmLayoutParam = banner_image.getLayoutParams();
				if (bmLayoutParam == null) {
					bmLayoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				bmLayoutParam.width = width;
				// Scales to screen width while keeping the aspect ratio. Multiplying before
				// dividing keeps precision: a 640×200 image on a 1080-wide screen gives
				// 200*1080/640 = 337.
				bmLayoutParam.height = bm.getHeight() * width / bm.getWidth();
				banner_image.setLayoutParams(bmLayoutParam);
				banner_container.setVisibility(VISIBLE);
				banner_container.setPadding(0, 0, 0, 0);
				if (!TextUtils.isEmpty(PrefUtil.getNoticeBannerJumpUrl())) {
					banner_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, WebViewActivity.class);
							intent.putExtra("webview_title", "示例网活动");
							// The jump URL is read from preferences at click time, so a later
							// banner fetch changes where an existing listener leads.
							intent.putExtra("webview_url", PrefUtil.getNoticeBannerJumpUrl());
							mContext.startActivity(intent);
						}
					});
				}
			}
		} else {
			banner_container.setVisibility(GONE);
			banner_container.setPadding(0, -banner_container.getHeight(), 0, 0);
		}
		invalidate();		
	}
	
}
