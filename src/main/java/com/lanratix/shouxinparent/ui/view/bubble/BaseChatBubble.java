/*
 * Provides the shared behaviour of a chat row: binding a message, showing its time and avatar,
 * reacting to the error icon, and mapping message status to a subclass hook. render must follow
 * inflation, since onFinishInflate finds the child views. It must also follow setInkover, because
 * resend, play and activity requests go through the invoker. Avatar URLs are fetched once per user
 * on a shared pool. The result comes back through the bubble's Handler and is pushed to every
 * waiting bubble that still shows that user.
 */
package com.lanratix.shouxinparent.ui.view.bubble;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.ui.command.BubbleCommandInkover;
import com.lanratix.shouxinparent.ui.command.MediaControl;
import com.lanratix.util.CommonUtil;
import com.lanratix.util.DateTimeUtil;
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.JidHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base for one chat row. render binds a AlravanMsg, derives mCurStatus and then calls the matching
 * subclass switchTo hook.
 */
public abstract class BaseChatBubble extends RelativeLayout {
	protected static final String DATA_PATH_FIX = "/data";
	/**
	 * Bundle key that carries the image URL in messages handled by mHandler.
	 */
	protected static final String DATA_URL = "url";
	protected static final String DATA_UNAME = "uname";
	protected static final String AVATAR_LOAD_STATUS = "avatar_load_status";
	protected static final String AVATAR_SEX = "avatar_sex";
	protected ViewGroup backGround;
	protected ImageView avatar;
	protected ImageView error;
	protected TextView time;
	protected ProgressBar loading;
	protected AlravanMsg data;
	/**
	 * Avatar URLs keyed by the numeric user id parsed from the uname, shared by every bubble.
	 */
	protected static HashMap<Long, String> mAvatarCache = new HashMap<Long, String>();
	protected BubbleCommandInkover mInvoker;
    
	/**
	 * One pool shared by all bubbles runs the profile lookups; up to 20 run at once, and further
	 * tasks wait in its unbounded queue.
	 */
	private static ExecutorService mBubbleOperationExecutor = Executors.newFixedThreadPool(20);

	// load runnable
	protected static ThreadPoolExecutor sThreadPoolExecutor;
	// 准备开始，无status
	protected CustomStatus mCurStatus = CustomStatus.NONE;
	/**
	 * initLoadStatus only yields SENDING through RECEIVE_FAIL or leaves NONE; the ATTACH states
	 * are reached only if other code sets mCurStatus.
	 */
	enum CustomStatus {
		// 状态定义
		NONE, SENDING, SEND_OK, SEND_FAIL, RECEVING, RECEIVE_OK, RECEIVE_FAIL, 
		ATTACH_UNDOWN, ATTACH_RECEVING, ATTACH_RECEIVE_OK		// 附件的状态
	}
	private static final int MAX_TASK_NUMBER = 10;
	/**
	 * Each bubble has its own loader; the completion step uses the waiting bubble's loader and
	 * avatar view.
	 */
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	/**
	 * 从网络或本地加载图片到缓存，然后从缓存显示到图片中
	 * */
	protected static final int MSG_PIC_THUMBNAIL_LOADED 	= 0;

	/**
	 * 给表情ImageSpan设置Drawable
	 * */
	protected static final int MSG_PET_FACE_LOADED 			= 1;

	protected static final int MSG_CHAT_VIEW_LOADED 		= 2;

	/**
	 * Marks unames with a profile lookup in flight, so only one request per user is sent while it
	 * runs.
	 */
	protected static HashMap<String, Boolean> isTaskRunning = new HashMap<String, Boolean>();

	// Bubbles waiting for a profile load, keyed by uname.
	private static HashMap<String, List<BaseChatBubble>> sAvatarWaiters = new HashMap<String, List<BaseChatBubble>>();

	// The uname whose avatar this bubble currently shows.
	private String mAvatarUname;
	
	/**
	 * Routes worker results: thumbnail messages pass the URL and Bitmap to onPicThumbLoaded, and
	 * view messages pass arg1 as the message id plus the CharSequence to onViewsLoaded.
	 * MSG_PET_FACE_LOADED and other codes are ignored here. Since obj is checked by type, an obj
	 * of neither type passes on as null.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String url = msg.getData().getString(DATA_URL);
			Bitmap bitmap = null;
			CharSequence result = null;
			if (msg.obj instanceof CharSequence) {
				result = (CharSequence) msg.obj;
			} else if (msg.obj instanceof Bitmap) {
				bitmap = (Bitmap) msg.obj;
			}

			switch (msg.what) {
			case MSG_PIC_THUMBNAIL_LOADED: {
				onPicThumbLoaded(url, bitmap);
				break;
			}
			case MSG_CHAT_VIEW_LOADED: {
				int msgId = msg.arg1;
				// The CharSequence overload is chosen here; the List<View> overload is not reached
				// from this Handler.
				onViewsLoaded(msgId, result);
				break;
			}
			default:
				break;
			}
		};
	};

	public BaseChatBubble(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BaseChatBubble(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAvatarCache = new HashMap<Long, String>();
		isTaskRunning = new HashMap<String, Boolean>();

	}

	/**
	 * Status is derived first, so switchUIByStatus sees the value from this model; a null model
	 * leaves the previous binding untouched.
	 */
	public final void render(AlravanMsg model) {
		if (model != null) {
			data = model;
			initData();
			setBackground();
			setTime();
			loadAvatar(model);
			switchUIByStatus(mCurStatus);
		}
	}

	protected void loadAvatar(AlravanMsg model) {
		// 获取头像对应的ID
		String uname = null;
		// The sender's own avatar is copied from the local profile cache under the account uid
		// before the lookup below.
		if (model.isSender()) {
			// TODO 硬代码
			Profile p = ManageSelfAPI.getInstance().getProfileCache(App.getInstance().getAccountInfo().uname);
			if(p != null && !TextUtils.isEmpty(p.avatar)) {
				mAvatarCache.put(App.getInstance().getAccountInfo().uid, p.avatar);
			}
			uname = App.getInstance().getAccountInfo().uname;
		} else if(model.isReceiver()) {
			// Message type 2 takes the uname from getBelong; other types take the part of the jid
			// returned by GetPreJid.
			if(model.getMsgType()==2) {
				uname = model.getBelong();
			} else {
				uname = JidHelper.GetPreJid(model.getJid());
			}
		}
		// Recorded so that a late profile result can tell whether this bubble, possibly recycled,
		// still shows the same user.
		mAvatarUname = uname;
		if (uname != null) {
			// The uname is parsed as a decimal number; a non-numeric uname makes Long.valueOf
			// throw NumberFormatException.
			if (mAvatarCache.get(Long.valueOf(uname)) != null) {
				mImageLoader.displayImage(mAvatarCache.get(Long.valueOf(uname)), avatar);
			} else {
				// On a cache miss the bubble joins the waiters for this uname, and only one lookup
				// is submitted while the flag is true. Example: three rows from the same sender
				// rendered before the reply give one request and three avatar updates.
				List<BaseChatBubble> waiters = sAvatarWaiters.get(uname);
				if (waiters == null) {
					waiters = new ArrayList<BaseChatBubble>();
					sAvatarWaiters.put(uname, waiters);
				}
				waiters.add(this);
				if(isTaskRunning.get(uname)==null || !isTaskRunning.get(uname)) {
					mBubbleOperationExecutor.submit(new LoadUserProfileTask(mHandler, uname));
					isTaskRunning.put(uname, true);

				}
			}

		}
	}

	/**
	 * NONE and any unlisted value leave the view untouched.
	 */
	protected void switchUIByStatus(CustomStatus loadStatus) {
		switch (loadStatus) {
		case SENDING:
			switchToSending();
			break;
		case SEND_OK:
			switchToSendOK();
			break;
		case SEND_FAIL:
			switchToSendFail();
			break;
		case RECEVING:
			switchToRecving();
			break;
		case RECEIVE_OK:
			switchToRecvOK();
			break;
		case RECEIVE_FAIL:
			switchToRecvFail();
			break;
		case ATTACH_UNDOWN:
			switchToAttachUndown();
			break;
		case ATTACH_RECEVING:
			switchToAttachRecving();
			break;
		case ATTACH_RECEIVE_OK:
			switchToAttachRecvOK();
			break;
		default:
			break;
		}
	}
	
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int resId) {
		Context context = getContext();
		String msg = context.getString(resId);
		showToast(msg);
	}

	/**
	 * Child views are looked up by id, and a layout lacking one leaves that field null. The error
	 * and avatar listeners are set only when those views are present.
	 */
	@Override
	protected void onFinishInflate() {
		backGround = (ViewGroup) findViewById(R.id.background_view);
		avatar = (ImageView) findViewById(R.id.img_chat_avatar);
		error = (ImageView) findViewById(R.id.img_chat_error);
		time = (TextView) findViewById(R.id.tv_chat_time);
		loading = (ProgressBar) findViewById(R.id.pb_send_loading);

		ViewClick click = new ViewClick();
		if (error != null) {
			error.setOnClickListener(click);
		}

		if (avatar != null) {
			avatar.setOnClickListener(click);
		}


		// Created once for all bubbles with 2 core and 5 max threads and a queue of
		// MAX_TASK_NUMBER (10). When all are full, the oldest queued task is dropped for the new
		// one.
		if (sThreadPoolExecutor == null) {
			sThreadPoolExecutor = new ThreadPoolExecutor(2, 5, 1,
					TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
							MAX_TASK_NUMBER),
							new ThreadPoolExecutor.DiscardOldestPolicy());
		}
	}

	private class ViewClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the error icon acts; avatar clicks are consumed with no action.
			if (v == error) {
				handlerError();
			}
		}
	}
	
	private void handlerError() {
		// Without network only a toast is shown; otherwise the message direction chooses between
		// receiving again and sending again.
		if (!CommonUtil.getNetworkStatus(getContext())) {
			showToast(R.string.network_error);
		} else if (data.isReceiver()){
			handleReceiveError();
		} else {
			handleSendError();
		}

	}
	
	protected void handleSendError() {
		boolean isPriority = false;
		// Any content type other than 0 (text, per BubbleManager) is resent with priority.
		if(data.getContentType()!=0) {
			isPriority = true;
		}
		MessageCenter.getInstance().reSendMessage(data, isPriority);
	}
	
	private void handleReceiveError() {
		MessageCenter.getInstance().reReceiveMessage(data);
	}
	
	/**
	 * Requires setInkover first, since mInvoker is used directly.
	 */
	protected void openActivity(Intent i, int requestCode) {
		mInvoker.openActivity(i, requestCode);
	}
	
	protected void setBackground() {
		if(backGround==null) return;
	}
	
	protected void onPicThumbLoaded(String url, Bitmap bitmap) {
		
	}
	
	protected void startDownload() {
		
	}

	protected void onViewsLoaded(int msgId, CharSequence result) {
		
	}
	
	protected void onViewsLoaded(int msgId, List<View> result) {
		
	}
	
	/** 初始化状态 */
	private CustomStatus initLoadStatus() {
		// Status 0 maps to the in-progress state, 1 to OK and 2 to fail, each split by direction;
		// for example, a received message with status 2 becomes RECEIVE_FAIL. Other values keep
		// the NONE that initData set.
		int status = data.getStatus();

		switch (status) {
		case 0:
			if(data.isSender()) {
				mCurStatus = CustomStatus.SENDING;
			} else {
				mCurStatus = CustomStatus.RECEVING;
			}
			break;
		case 1:
			if(data.isSender()) {
				mCurStatus = CustomStatus.SEND_OK;
			} else {
				mCurStatus = CustomStatus.RECEIVE_OK;
			}
			break;
		case 2:
			if(data.isSender()) {
				mCurStatus = CustomStatus.SEND_FAIL;
			} else {
				mCurStatus = CustomStatus.RECEIVE_FAIL;
			}
			break;
		default:
			break;
		}
		
		return mCurStatus;
	}
	
	/*************以下函数需要在子类中自己实现*****************/
	protected abstract void switchToSending();
	protected abstract void switchToSendOK();
	protected abstract void switchToSendFail();
	protected abstract void switchToRecving();
	protected abstract void switchToRecvOK();
	protected abstract void switchToRecvFail();
	protected abstract void switchToAttachUndown();
	protected abstract void switchToAttachRecving();
	protected abstract void switchToAttachRecvOK();
	protected abstract MediaControl.Playable getPlayable();
	
	/**
	 * Fetches one user's profile; despite its name, the uid field holds the uname the task was
	 * created with.
	 */
	private class LoadUserProfileTask implements Runnable {
		private final Handler handler;
		private String uid;

		public LoadUserProfileTask(Handler handler,String uid) {
			this.handler = handler;
			this.uid = uid;
		}

		protected void onPreExecute() {

		}

		/**
		 * Runs on the pool thread and issues a GET built from that value. It returns null when the
		 * response is missing or errno is non-zero.
		 */
		protected Profile doInBackground() {
			String url = "http://www.chatapp.example/mapi/getUserInfo?uid=" + uid;

			UserInfo info = HttpClient.get(url, UserInfo.class, DefaultHttpErrorHandler.INSTANCE);
			if(info!=null && info.errno==0) {
				return new Profile(info);
			} else {
				return null;
			}
		}

		/**
		 * Runs through the Handler: it takes all waiters for this uname, caches the avatar URL,
		 * and updates only bubbles whose mAvatarUname still matches. It then clears the running
		 * flag even on failure, so a later render can retry.
		 */
		protected void onPostExecute(Profile p) {
			List<BaseChatBubble> waiters = sAvatarWaiters.remove(uid);
			if(p!=null && !TextUtils.isEmpty(p.avatar)) {
				mAvatarCache.put(Long.valueOf(uid), p.avatar);
				if (waiters != null) {
					for (BaseChatBubble b : waiters) {
						if (uid.equals(b.mAvatarUname)) {
							b.mImageLoader.displayImage(p.avatar, b.avatar);
						}
					}
				}
			}
			isTaskRunning.put(uid, false);
		}

		/**
		 * onPreExecute and onPostExecute are posted to the Handler while the network call blocks
		 * this pool thread.
		 */
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});

			final Profile result = doInBackground();

			handler.post(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		}
	}
	
	private void setTime() {
		if(time!=null) {
			// Original time is preferred; a value of 0 falls back to creation time. Both are epoch
			// milliseconds shown as HH:mm.
			if(data.getOriginalTime()!=0) {
				time.setText(DateTimeUtil.getFormatDateTime(new Date(data.getOriginalTime()), "HH:mm"));
			} else {
				time.setText(DateTimeUtil.getFormatDateTime(new Date(data.getCreateTime()), "HH:mm"));
			}
		}
	}
	
	private void initData() {
		// 初始化成员变量
		mCurStatus = CustomStatus.NONE;
		// 初始化加载状态
		mCurStatus = initLoadStatus();
	}
	
	/**
	 * Subclasses without media return null from getPlayable, which makes this a no-op.
	 */
	protected final void requestPlay() {
		MediaControl.Playable play = getPlayable();
		if(play!=null) {
			mInvoker.play(play);
		}
	}
	
	public void setInkover(BubbleCommandInkover inkover) {
		mInvoker = inkover;
	}
}
