/*
 * A group chat screen: it loads the latest stored group messages on a background executor, shows
 * them through a list adapter, and adds live messages that arrive as broadcasts. Messages that
 * arrive before the first history load finishes wait in newMsgTempStore. They are flushed after
 * the history, and isInitAdapter controls that hand-over. Keyboard callbacks send text and audio
 * through MessageCenter, and camera or gallery images are sent from onActivityResult. Group
 * membership comes from the local group store, or from the server along with user details that are
 * then stored locally. The title shows the member count, and a pop-up menu and a detail screen let
 * the user open settings or leave the group.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.api.CreateGroupInfo;
import com.lanratix.shouxinparent.biz.api.IMGroupInfoResult;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.groupmanager.Group;
import com.lanratix.shouxinparent.groupmanager.GroupManagerService;
import com.lanratix.shouxinparent.groupmanager.GroupMember;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.ui.BaseFragmentActivity;
import com.lanratix.shouxinparent.ui.adapter.ChatMessageListAdapter;
import com.lanratix.shouxinparent.ui.command.BubbleCommandInkover;
import com.lanratix.shouxinparent.ui.command.Command;
import com.lanratix.shouxinparent.ui.command.CommandFactory;
import com.lanratix.shouxinparent.ui.command.CommandInterfaces;
import com.lanratix.shouxinparent.ui.command.EmptyCommand;
import com.lanratix.shouxinparent.ui.command.MixControl;
import com.lanratix.shouxinparent.ui.command.NotifyDataChangeCommand;
import com.lanratix.shouxinparent.ui.command.OpenActivityCommand;
import com.lanratix.shouxinparent.ui.command.PlayCommand;
import com.lanratix.shouxinparent.ui.command.StopCommand;
import com.lanratix.shouxinparent.ui.view.ChatKeyboard;
import com.lanratix.shouxinparent.ui.view.PickImageDialog;
import com.lanratix.shouxinparent.ui.view.VoiceView;
import com.lanratix.util.ExternNotificationManager;
import com.lanratix.util.ImageUtil;
import com.lanratix.util.IntentUtil;
import com.lanratix.util.JidHelper;
import com.lanratix.util.LogUtil;
import com.lanratix.util.MessageHelper;
import com.lanratix.util.SystemUtil;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the listener for the chat keyboard, the adapter's history paging requests, list touches
 * that hide the soft keyboard, and image picking.
 */
public class GroupChatMessageList extends BaseFragmentActivity implements
		ChatKeyboard.OnChatKeyboardListener, CommandInterfaces.OpenActivity, ChatMessageListAdapter.LoadRequest,
		View.OnTouchListener, ChatKeyboard.OnRequestImageData, PickImageDialog.PickImageInterface {

	private static final String TAG = GroupChatMessageList.class.getSimpleName();
	private TitleView mTitleBar;
	private RightCornerPopMenu mRightCornerPopMenu;
	
	/**
	 * Set by onCameraFileOk and sent as an image when request code 1 returns RESULT_OK; because it
	 * is static, every instance of this screen shares the value.
	 */
	private static String imageUrl;

	private ChatKeyboard chatKeyboard;

	private MixControl mixControl;

	protected View contentView;

	private View recordView;
	private ImageView recordError;
	private TextView recordSec;
	/**
	 * Length of the countdown in seconds: onRecordTimeChange shows RECORD_LENGTH minus the elapsed
	 * time, so a time of 15 displays "45s".
	 */
	private static int RECORD_LENGTH = 60; 
	private VoiceView voiceView;
	private ListView mChatlist;
	private ChatMessageListAdapter mAdapter;
	/**
	 * Stays false until LoadChatHistoryTask.onPostExecute has put the history into the adapter;
	 * before then, addNewMessage queues messages instead of showing them.
	 */
	private boolean isInitAdapter = false;
	/**
	 * FIFO queue (offer/poll) that keeps early live messages in arrival order, so they are
	 * appended after the history in the same order.
	 */
	private LinkedList<AlravanMsg> newMsgTempStore = new LinkedList<AlravanMsg>();

	public static final String EXTRA_GROUP_ID = "group_chat_id";
	public static final String EXTRA_GROUP_NAME = "group_chat_name";
	public static final String EXTRA_GROUP_START_TYPE = "group_start_type";
	/**
	 * Static cache keyed by the numeric user id taken from a member JID; it is filled on the
	 * group-info worker thread and read on the main thread in onPostExecute, and entries stay
	 * across instances of the screen.
	 */
	private static Map<Long, UserInfo> userCache = new HashMap<Long, UserInfo>();

	/**
	 * Group JID from the EXTRA_GROUP_ID intent extra; every send, history query and group-store
	 * lookup uses it.
	 */
	protected String mChatTarget;
	/**
	 * JID prefix of the group; incoming broadcasts are matched against it, and it is passed to the
	 * notification manager on enter and leave.
	 */
	protected String mUname;
	protected Profile mUserData;

	private MessageReceiver mMsgRcver;
	/**
	 * Milliseconds that the record-error image stays visible and the say button stays disabled
	 * after a failed recording.
	 */
	private static final int DELAY_IMAG = 500;

	protected RelativeLayout mLayoutHead;
	protected ImageView mAvaterView;
	protected TextView mNameView;
	protected ImageView mLevelView;

	protected TextView delayTextView;
	/**
	 * A single Runnable is reused so that removeCallbacks can cancel a pending instance before it
	 * is posted again.
	 */
	private DelayImage mDelayImageThread = new DelayImage();
	private InputMethodManager imm;

	private MessageHelper messageHelper = MessageHelper.getInstance();
	
	private Group mGroup;
	private GroupManagerService gmr = new GroupManagerService();
	/**
	 * Each single-thread executor runs its tasks one at a time, in submission order. All three are
	 * shut down in onDestroy, and their tasks return results to the main thread through
	 * delayHandler.
	 */
	private ExecutorService mLoadIMGroupInfoExecutor = Executors.newSingleThreadExecutor();
	private ExecutorService mLoadGroupHistoryExecutor = Executors.newSingleThreadExecutor();
	private ExecutorService mQuitGroupExecutor = Executors.newSingleThreadExecutor();
	
	public static final int EXTRA_RESULT_DISCUSSIONGROUP_DETAIL_INFO = 101;
	
	/**
	 * Asks MessageCenter whether more group messages exist for the given timestamp; maxResult is
	 * not used here.
	 */
	protected boolean hasMoreChatLogs(long Timestamp, int maxResult) {
		boolean result = MessageCenter.getInstance().hasMoreGroupMessage(Timestamp);
		Log.d(TAG, "hasMoreChatLogs: " + result);
		return result;
	}

	/**
	 * Loads the first page by passing 0 as the timestamp, whereas loadHistoryChats pages from a
	 * timestamp that the adapter supplies.
	 */
	protected List<AlravanMsg> loadChatLogs(int maxResult) {
		return MessageCenter.getInstance().getGroupChatHistory(
				this.mChatTarget, 0l, maxResult);
	}
	
	protected List<AlravanMsg> loadHistoryChats(long Timestamp, int maxResult) {
		return MessageCenter.getInstance().getGroupChatHistory(
				this.mChatTarget, Timestamp, maxResult);
	}

	/**
	 * Order matters: the layout is inflated before initController looks up views, and
	 * initController must run before initDatas, because initDatas attaches the adapter to
	 * mChatlist.
	 */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setupActionBar();
		contentView = getLayoutInflater().inflate(R.layout.activity_message_list, null);
		this.initCriticalData(savedInstanceState);
		this.setContentView(contentView);
		this.initController();
		this.initDatas();
	}

	@SuppressWarnings("deprecation")
	private void setupActionBar() {
		final ActionBar actionBar = this.getSupportActionBar();
		if (null != actionBar) {
			getSupportActionBar().hide();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			hideSoftKeyboard();
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		// peekDecorView returns null when the window's decor has not been created yet, so the
		// keyboard is hidden only when a view exists.
		View view = getWindow().peekDecorView(); 
		if (view != null) { 
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void initDatas() {
		// imm is set here, so onTouch and hideSoftKeyboard depend on initDatas having run.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		this.mChatTarget = getIntent().getStringExtra(EXTRA_GROUP_ID);
		if (TextUtils.isEmpty(mChatTarget)) {
			Log.e(TAG, "mChatTarget is null");
			finish();
		}
		this.mUname = JidHelper.GetPreJid(this.mChatTarget);

		// Message bubbles resolve their actions by name through BubbleCommandFactory, which binds
		// those actions to this screen's MixControl and adapter.
		BubbleCommandInkover inkover = new BubbleCommandInkover(
				new BubbleCommandFactory());
		mAdapter = new ChatMessageListAdapter(getApplicationContext(), 0,
				new ArrayList<AlravanMsg>(), inkover);

		// The history load starts before the receiver is registered. Any message that arrives
		// while the load is running is queued and added after the history when the task posts
		// back.
		mLoadGroupHistoryExecutor.submit(new LoadChatHistoryTask(delayHandler));
		
		// set load history request
		mAdapter.setLoadRequest(this);
		mChatlist.setAdapter(mAdapter);
		mChatlist.setOnScrollListener(mAdapter);

		mMsgRcver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanratix.shouxinparent.action.ON_NEW_MESSAGE");
		filter.addAction("com.lanratix.shouxinparent.action.MSG_STATUS_CHANGE");
		filter.addAction("com.lanratix.shouxinparent.action.ON_SEND_MESSAGE");
		// Only senders that hold the given permission can reach this receiver; it is unregistered
		// in onDestroy.
		registerReceiver(
				mMsgRcver,
				filter,
				"com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION",
				null);

		// Marks this chat as the one in view; onStop calls userLeave with the same name.
		ExternNotificationManager.getInstance().userEnter(mUname);
		
		// Contacts the server only when the local group store has no record for this group.
		updateIMGroupInfoFromServer();
	}

	private void initCriticalData(final Bundle savedInstanceState) {
		mixControl = new MixControl();
	}

	private void initController() {

		mChatlist = (ListView) findViewById(R.id.chat_list_list);
		mChatlist.setOnTouchListener(this);
		chatKeyboard = (ChatKeyboard) findViewById(R.id.chat_list_input);
		recordView = findViewById(R.id.chat_list_voice_record);
		recordError = (ImageView) findViewById(R.id.img_rcd_error);
		voiceView = (VoiceView) findViewById(R.id.img_recording);
		recordSec = (TextView) findViewById(R.id.record_second);
		chatKeyboard.setOnChatKeyboardListener(this);
		chatKeyboard.setOnRequestImageData(this);
		// set Title bar
		mTitleBar = (TitleView) findViewById(R.id.title);
		mTitleBar.setTitle("群聊");
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
				new TitleView.OnButtonClickListener() {
					@Override
					public void onClick(View button) {
						GroupChatMessageList.this.finish();
					}
				});
		
		mRightCornerPopMenu = new RightCornerPopMenu(this);
		mRightCornerPopMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The tags are set in the RightCornerPopMenu constructor: 1 opens group settings,
				// and 2 asks for confirmation before leaving the group. Other values do nothing
				// except close the menu.
				int type = (Integer) arg0.getTag();
				switch (type) {
				case 1:// 群组设置
					Intent i = new Intent(GroupChatMessageList.this,IMGroupSettingActivity.class);
					i.putExtra("group_id", GroupChatMessageList.this.getIntent().getStringExtra(EXTRA_GROUP_ID));
					GroupChatMessageList.this.startActivity(i);
					break;
				case 2:
					new AlertDialog.Builder(GroupChatMessageList.this)
					.setMessage("退出后将不再接收该群的任何消息，是否退出？")
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Creating the task posts its progress dialog straight away; the
							// executor then runs the network call off the main thread.
							mQuitGroupExecutor.submit(new QuitGroupTask(delayHandler,mChatTarget));
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
					break;
				default:
					break;
				}
				mRightCornerPopMenu.dismiss();
			}
		});

		// Opens the group detail screen for a result; onActivityResult closes this chat if the
		// returned data reads DELETE_GROUP.
		mTitleBar.setRightButtonResource(R.drawable.hkcomm_group_bg,
				new TitleView.OnButtonClickListener() {
					@Override
					public void onClick(View button) {
						Intent i = new Intent(GroupChatMessageList.this, DiscussionGroupDetailInfoActivity.class);
						i.putExtra(EXTRA_GROUP_ID, getIntent().getStringExtra(EXTRA_GROUP_ID));
						i.putExtra(EXTRA_GROUP_NAME, getIntent().getStringExtra(EXTRA_GROUP_NAME));
						i.putExtra(EXTRA_GROUP_START_TYPE, "1");
						GroupChatMessageList.this.startActivityForResult(i, EXTRA_RESULT_DISCUSSIONGROUP_DETAIL_INFO);
					}
				});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected ChatKeyboard getChatKeyboard() {
		return this.chatKeyboard;
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMsgRcver);
		mLoadIMGroupInfoExecutor.shutdown();
		mLoadGroupHistoryExecutor.shutdown();
		mQuitGroupExecutor.shutdown();
		releaseRes();
		System.gc();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		ExternNotificationManager.getInstance().userEnter(mUname);
		updateIMGroupInfoFromDB();
	}

	@Override
	protected final void onStop() {
		super.onStop();
		if (mixControl != null) {
			mixControl.stop();
		}
		ExternNotificationManager.getInstance().userLeave(mUname);
	}

	@Override
	protected void onPause() {
		// Because onStop is called here, playback stops and userLeave runs as soon as the screen
		// pauses.
		super.onPause();
		onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * When new messages arrive after initial loading, the list is set to always scroll to the
	 * bottom; notifyChangeTranscripTMode returns it to normal scrolling when the adapter asks.
	 */
	protected void addNewMessage(AlravanMsg chat) {
		if (isInitAdapter) {
			mChatlist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			mAdapter.add(chat);
			mAdapter.notifyDataSetChanged();
		} else {
			newMsgTempStore.offer(chat);
		}

	}

	/**
	 * Status values 0, 1 and 2 log as loading, success and failure; any other value is still set
	 * on the message without a log line. A null msg, which happens when the id is not in the
	 * adapter, is ignored.
	 */
	protected void changeMessageStatus(AlravanMsg msg, int status) {
		if (msg != null) {
			long msgId = msg.getMsgID();
			switch (status) {
			case 0:
				Log.e(TAG, msgId + "--setLoadStatus----LOADING");
				break;
			case 1:
				Log.e(TAG, msgId + "--setLoadStatus----LOAD_SUCCESS");
				break;
			case 2:
				Log.e(TAG, msgId + "--setLoadStatus----LOAD_FAILED");
				break;
			}

			if ( msg != null) {
				msg.setStatus(status);
				mAdapter.notifyDataSetChanged();
			} else {
				Log.w(TAG, "refresh status failed not found ChatMesageModel");
			}
		}
	}

	/**
	 * Empty or null text produces no toast.
	 */
	protected void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int resId) {
		String msg = getString(resId);
		showToast(msg);
	}

	/**
	 * Frees keyboard, adapter and helper resources during onDestroy, after the executors have been
	 * shut down.
	 */
	private void releaseRes() {
		if (chatKeyboard != null) {
			chatKeyboard.release();
		}
		mAdapter.release();
		if (messageHelper != null) {
			messageHelper.release();
		}
	}

	/**
	 * Hook for subclasses; by default it returns a command that does nothing.
	 */
	protected Command getStopPlayMoodCommand() {
		return new EmptyCommand();
	}

	/**
	 * Maps bubble action names to commands bound to this screen. Names without a branch, such as
	 * RE_SEND, the download names and CHANGE_TO_LISTENED, return null, and PLAY_FINISHED_CMD
	 * returns a PlayCommand just as PLAY_CMD does.
	 */
	public class BubbleCommandFactory extends CommandFactory {

		public static final String PLAY_CMD = "play_command";
		public static final String STOP_CMD = "stop_command";
		public static final String OPEN_ACT_CMD = "open_activity_command";

		public static final String RE_SEND = "re_send_command";
		public static final String DOWNLOAD_THUMB = "download_attach_command";
		public static final String DOWNLOAD_ATTACH = "download_thumb_command";
		public static final String DOWNLOAD_VIDEO_ATTACH = "download_video_command";
		public static final String CHANGE_TO_LISTENED = "change_to_listened_command";
		public static final String FOWARD_PROFILE_CMD = "forward_profile_command";
		public static final String PLAY_FINISHED_CMD = "play_finished_command";

		public static final String NOTIFY_DATA_CHANGE = "notify_data_change_command";

		@Override
		public Command obtainCommand(String cName) {

			if (PLAY_CMD.equals(cName)) {
				return new PlayCommand(mixControl);
			} else if (STOP_CMD.equals(cName)) {
				return new StopCommand(mixControl);
			} else if (OPEN_ACT_CMD.equals(cName)) {
				return new OpenActivityCommand(GroupChatMessageList.this);
			} else if (FOWARD_PROFILE_CMD.equals(cName)) {
				return new OpenActivityCommand(GroupChatMessageList.this);
			} else if (PLAY_FINISHED_CMD.equals(cName)) {
				return new PlayCommand(mixControl);
			} else if (NOTIFY_DATA_CHANGE.equals(cName)) {
				return new NotifyDataChangeCommand(mAdapter);
			} else {
				return null;
			}
		}
	}

	// ////////////////////////////ChatKeyboard///////////////////////listener
	/**
	 * finish recording
	 * 
	 * @param recordPath
	 * @param length
	 */
	@Override
	public void finishRecord(String recordPath, int length) {
		Log.d(TAG, "finishRecord");
		// Hides the recording overlay and sends the audio file with its length; the list is not
		// changed here.
		recordView.setVisibility(View.INVISIBLE);
		MessageCenter.getInstance().sendAudioGroupMessage(mChatTarget, recordPath,length);

	}

	/**
	 * 当输入框内容变化
	 * 
	 * @param length
	 * @param totalLength
	 */
	@Override
	public void onEditTextChanged(int length, int totalLength) {
		Log.d(TAG, "onEditTextChanged");
	}

	@Override
	public void onEditTextClick() {
		Log.d(TAG, "onEditTextClick");
	}

	/**
	 * 当录音时,准备开始录音
	 */
	@Override
	public void onPrepareRecord(AlravanMsg chat) {
		Log.d(TAG, "onPrepareRecord");
	}

	/**
	 * 当录音时,录制容量变化
	 * 
	 * @param level
	 */
	@Override
	public void onRecordChange(int level) {
		Log.d(TAG, "onRecordChange");
		// The recording level is passed straight to the VoiceView indicator.
		this.voiceView.setStatus(level);
	}

	/**
	 * 录音时间变化
	 * 
	 * @param time
	 */
	@Override
	public void onRecordTimeChange(int time) {
		Log.d(TAG, "onRecordTimeChange");
		recordSec.setText(String.valueOf(RECORD_LENGTH - time) + "s");
	}

	/**
	 * 当点击发送功能之前
	 */
	@Override
	public void onSendClick(String content) {
		Log.d(TAG, "onSendClick");
		// The list is not updated here; a sent message reaches the list only through the
		// receiver's ON_SEND_MESSAGE handling.
		MessageCenter.getInstance().sendTextGroupMessage(mChatTarget, content);
	}

	/**
	 * 开始录音
	 */
	@Override
	public void onStartRecord() {
		Log.d(TAG, "onStartRecord");
		recordView.setVisibility(View.VISIBLE);
		// Stops any bubble playback so that it does not overlap the new recording.
		if (mixControl.isPlaying()) {
			mixControl.stop();
		}
	}

	@Override
	public void sdcardIsInvalid() {
		Log.d(TAG, "sdcardIsInvalid");
		recordView.setVisibility(View.INVISIBLE);
	}

	// finish record reset
	@Override
	public void stopRecord(boolean showRecordError) {
		Log.d(TAG, "stopRecord");
		recordView.setVisibility(View.INVISIBLE);
		// On error, the error image shows and the say button is disabled for DELAY_IMAG ms. A
		// pending reset is removed first, so a repeated error restarts the full delay.
		if (showRecordError) {
			recordError.setVisibility(View.VISIBLE);
			this.chatKeyboard.setSayButtonEnable(false);
			delayHandler.removeCallbacks(mDelayImageThread);
			delayHandler.postDelayed(mDelayImageThread, DELAY_IMAG);
		}
	}

	private class DelayImage implements Runnable {
		@Override
		public void run() {
			GroupChatMessageList.this.chatKeyboard.setSayButtonEnable(true);
			recordError.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Hides the keyboard only on touch down; returning false lets the list still handle
		// scrolling and clicks.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = this.getCurrentFocus();
			if (view != null) { 
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		return false;
	}

	@Override
	public void requestOpenActivity(Intent i, int code) {
		// Bubble commands come through here; a code of -1 starts the activity without asking for a
		// result.
		openActivity(i, code);
	}

	@Override
	public void requestForwardProfileActivity() {
		IntentUtil.startMainUiActivity(this, 4);
	}

	@Override
	public void dataTimeNotMatch(long lastDate, int position) {
		// Called by the adapter when a time bubble belongs at a position; the helper builds the
		// time message, and nothing is inserted if it returns null.
		AlravanMsg time = this.messageHelper.getTimeMessageModel(lastDate,
				this.mChatTarget);
		if (time != null) {
			LogUtil.d(TAG, "insert time bubble " + position);
			this.mAdapter.insertToPos(time, position);
		}
	}

	@Override
	public boolean hasMore(long Timestamp, int maxResult) {
		boolean hasMore = hasMoreChatLogs(Timestamp, maxResult);
		return hasMore;
	}

	@Override
	public List<AlravanMsg> loadRequest(long Timestamp, int maxResult) {
		LogUtil.d(TAG, "last chat message timestamp : " + Timestamp);
		return loadHistoryChats(Timestamp, maxResult);
	}

	@Override
	public void loadingFinished(Adapter adapter, int count) {
		// Selects the last row of the loaded block; for example, a count of 12 selects index 11,
		// and a count of 0 changes nothing.
		if (count > 0) {
			this.mChatlist.setSelection(count - 1);
		}
	}

	@Override
	public void notifyChangeTranscripTMode() {
		this.mChatlist.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
	}

	@Override
	public void onScrollToBottom() {
	}

	private void openActivity(Intent i, int code) {
		if (code == -1) {
			startActivity(i);
		} else {
			startActivityForResult(i, code);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Code 1 sends the camera file stored in imageUrl,
		// code 2 resolves the gallery pick to a path, and the detail-screen code can close this
		// chat.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				MessageCenter.getInstance().sendImageGroupMessage(mChatTarget, imageUrl);
			} else if (requestCode == 2) {
				if (data != null) {
					String imgPath = ImageUtil.getImageUrlFromActivityResult(
							GroupChatMessageList.this, data);
					// An empty resolved path or a missing file shows an info Crouton and sends
					// nothing.
					if (TextUtils.isEmpty(imgPath)) {
						Log.d(TAG, "gallery return url null");
						Crouton.makeText(GroupChatMessageList.this,
								getString(R.string.file_invalid), Style.INFO)
								.show();
					} else {
						File file = new File(imgPath);
						if (file == null || !file.exists()) {
							Log.d(TAG, "gallery return url file not exist");
							Crouton.makeText(GroupChatMessageList.this,
									getString(R.string.file_invalid),
									Style.INFO).show();
						} else {
							Log.d(TAG, "gallery return url:" + imgPath);
							MessageCenter.getInstance().sendImageGroupMessage(mChatTarget, imgPath);
						}
					}
				}

			} else if (requestCode == EXTRA_RESULT_DISCUSSIONGROUP_DETAIL_INFO
					&& resultCode == RESULT_OK) {
				Uri uriData = data.getData();
				if (uriData.toString().equals("DELETE_GROUP")) {
					finish();
				}
			}
		}
	}

	private List<AlravanMsg> loadAlravanMsgHistory(final int maxResult) {
		List<AlravanMsg> logs = loadChatLogs(maxResult);
		return logs;
		
	}
	
	/**
	 * Reads only the local store and updates the title only when at least one member is stored; it
	 * never contacts the server.
	 */
	private void updateIMGroupInfoFromDB(){
		mGroup = gmr.getGroupByGroupJID(mChatTarget);
		if (mGroup != null) {
			List<GroupMember> members = gmr.getGroupMembersByGroupJID(mChatTarget);
			if (members != null && members.size() > 0) {
				mGroup.setMemberList(members);
				mTitleBar.setTitle("群聊（"+members.size()+"人）");
			}
			
		}
	}
	private void updateIMGroupInfoFromServer() {
		
		// When the group is already stored, the local copy is used and the server is not asked
		// again.
		mGroup = gmr.getGroupByGroupJID(mChatTarget);
		
		if (mGroup != null) {
			List<GroupMember> members = gmr.getGroupMembersByGroupJID(mChatTarget);
			if (members != null && members.size() > 0) {
				mGroup.setMemberList(members);
				mTitleBar.setTitle("群聊（"+members.size()+"人）");
			}
			
		} else {
			mLoadIMGroupInfoExecutor.submit(new FetchIMGroupInfoTask(delayHandler));
		}
		
	}
	
	/**
	 * Works like an AsyncTask: pre and post steps are posted to the handler, which is delayHandler
	 * and so runs them on the main thread, while doInBackground runs on the executor thread.
	 */
	private class LoadChatHistoryTask implements Runnable {
		
		private final Handler handler;
        // Constructor
        public LoadChatHistoryTask(Handler handler) {
            this.handler = handler;
        }
		
		protected void onPreExecute() {
			
		}
		
		protected List<AlravanMsg> doInBackground(){
			// The first page is capped at 12 messages.
			List<AlravanMsg> datas = loadAlravanMsgHistory(12);
			return datas;
		}
		
		/**
		 * Runs on the main thread, as the receiver does, so flushing the queue and setting
		 * isInitAdapter cannot interleave with addNewMessage. The history goes into the adapter
		 * first and queued live messages after it.
		 */
		protected void onPostExecute(List<AlravanMsg> result) {
			if (result == null || result.size() == 0){
				while (!newMsgTempStore.isEmpty()) {
					mAdapter.add(newMsgTempStore.poll());
				}
				isInitAdapter = true;
				mAdapter.notifyDataSetChanged();
				return;
			}

			for (int i = 0; i < result.size(); i++) {
				AlravanMsg chat = result.get(i);
				mAdapter.add(chat);
			}

			while (!newMsgTempStore.isEmpty()) {
				AlravanMsg chat = newMsgTempStore.poll();
				mAdapter.add(chat);
			}
			isInitAdapter = true;
			mAdapter.notifyDataSetChanged();
			newMsgTempStore.clear();
		}
		
		@Override
        public void run() {
			
			handler.post(new Runnable()
            {
                public void run()
                {
                    onPreExecute();
                }
            });
            final List<AlravanMsg> result = doInBackground();
            handler.post(new Runnable()
            {
                public void run()
                {
                    onPostExecute(result);
                }
            });
        }
		
	}

	/**
	 * Shape of the batch user-info response; list maps each numeric user id to its details.
	 */
	private class BatchUserInfo extends Result {
		Map<Long, UserInfo> list;
	}
	
	/**
	 * Field initialisers run on the main thread before onCreate, so this handler is ready when
	 * initDatas submits the first task and posts to the main thread.
	 */
	private Handler delayHandler = new Handler();
	private class FetchIMGroupInfoTask implements Runnable {
		private final Handler handler;

		public FetchIMGroupInfoTask(Handler handler) {
			this.handler = handler;
		}

		protected void onPreExecute() {
		}

		/**
		 * Fetches the group first and returns straight away if the result has an error or no
		 * members. Otherwise it joins the members' JID prefixes with commas, so three members give
		 * "p1,p2,p3", and requests their user details in one batch.
		 */
		protected IMGroupInfoResult doInBackground() {
			IMGroupInfoResult ret = HttpClient
					.get("http://im.app-server.example/chat/chatgroup/getGroup?groupJID="
							+ mChatTarget, IMGroupInfoResult.class,
							DefaultHttpErrorHandler.INSTANCE);
			
			if (ret==null||ret.errno!=0||ret.group==null||ret.group.members==null||ret.group.members.size()<=0){
				return ret;
			}

			Map<String, Object> data = new HashMap<String, Object>();
			StringBuffer uids = new StringBuffer();
			uids.append(String.valueOf(JidHelper.GetPreJid(ret.group.members
					.get(0).jid)));
			for (int i = 1; i < ret.group.members.size(); i++) {
				uids.append(",");
				uids.append(String.valueOf(JidHelper
						.GetPreJid(ret.group.members.get(i).jid)));
			}
			data.put("uids", uids);

			BatchUserInfo user = HttpClient.postForm(
					"http://www.app-server.example/mapi/getUserInfoBatch", data,

					BatchUserInfo.class, DefaultHttpErrorHandler.INSTANCE);

			// If the batch call fails, the group result is still returned, so members are stored
			// without names or avatars.
			if (user==null||user.errno!=0||user.list.size()<=0){
				return ret;
			}

			for (Map.Entry<Long, UserInfo> entry : user.list.entrySet()) {
				Long key = entry.getKey();
				UserInfo info = entry.getValue();

				// Only entries with errno 0 are cached; failed entries leave that member with a
				// null name and avatar.
				if (info.errno == 0) {
					userCache.put(key, info);
				}
			}
			
			return ret;
		}

		/**
		 * Runs on the main thread. Any stored copy of the group is deleted before a new record is
		 * built from the server result and the cache, so the store holds one record per group JID.
		 */
		protected void onPostExecute(IMGroupInfoResult result) {
			if (result == null || result.errno != 0) {
				return;
			}
			gmr.deleteGroup(mChatTarget);
			Group group = new Group();
            group.setGroupJID(mChatTarget);
            group.setOwnerJID(result.group.ownerJID);
			List<GroupMember> members= new ArrayList<GroupMember>();
			for (IMGroupInfoResult.IMGroupMember mb : result.group.members) {
				
				String id = mb.jid;
				
				// The key is built the same way as the ids in the batch request, so a cache hit
				// depends on the JID prefix parsing to the same Long.
				UserInfo info = userCache.get(Long.valueOf(JidHelper.GetPreJid(id)));
				
				GroupMember member = new GroupMember();
				// A missing cache entry or an empty field is stored as null rather than as an
				// empty string.
				member.setAvatar((info!=null)&&!TextUtils.isEmpty(info.avatar)?info.avatar:null);
				member.setMsgGroupJID(mChatTarget);
				member.setUserJID(id);
				member.setUserName((info!=null)&&!TextUtils.isEmpty(info.username)?info.username:null);
				members.add(member);
			}
			
			group.setMemberList(members);
			gmr.createGroup(group);
			mTitleBar.setTitle("群聊（"+members.size()+"人）");
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					onPreExecute();
				}
			});

			final IMGroupInfoResult result = doInBackground();

			handler.post(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		}
		
	}

	/**
	 * Registered without a scheduler, so onReceive runs on the main thread alongside the history
	 * task's post step.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				Log.d(TAG, "message_receiver action is null");
			} else if (action.equals("com.lanratix.shouxinparent.action.ON_NEW_MESSAGE")
					|| action.equals("com.lanratix.shouxinparent.action.ON_SEND_MESSAGE")) {
				AlravanMsg msg = (AlravanMsg) intent.getSerializableExtra("instance");
				// Only messages whose uname matches this group are added; messages for other chats
				// take the error-log branch.
				if (msg != null && mUname.equals(msg.getUname())) {
					addNewMessage(msg);
				} else {
					Log.e(TAG, "message_receiver receives null msg");
				}
			} else if (action.equals("com.lanratix.shouxinparent.action.MSG_STATUS_CHANGE")) {
				// -1 is used as the missing-extra marker for both id and status, so a broadcast
				// without either extra is rejected.
				long msgId = intent.getLongExtra("id", -1L);
				int status = intent.getIntExtra("status", -1);
				String uname = intent.getStringExtra("uname");
				if (msgId != -1L && status != -1 && mUname.equals(uname)) {
					// Returns null when the message is not in the adapter; changeMessageStatus
					// then ignores it.
					AlravanMsg msg = mAdapter.getChatMessageModelById(msgId);
					// a received image or audio attachment has finished downloading
					if (msg != null && status == 1 && msg.isReceiver()
							&& (msg.getContentType() == 1 || msg.getContentType() == 2)) {
						msg.setLocalFilePath(intent.getStringExtra("attachment_url"));
					}
					changeMessageStatus(msg, status);
				} else {
					Log.e(TAG, "message_receiver changes status error");
				}
			} else {
				Log.d(TAG, "message_receiver unknown action " + action);
			}
		}
	}

	@Override
	public void fromCamera() {
		// The dialog reports the chosen camera file through onCameraFileOk, which stores it for
		// request code 1.
		if (checkSDCardAndNotifyUser()) {
			PickImageDialog dialog = new PickImageDialog(GroupChatMessageList.this, GroupChatMessageList.this);
			dialog.show();
			}
	}

	@Override
	public void fromGallery() {
		if (checkSDCardAndNotifyUser()) {
			// Asks any content provider for an image; the result comes back as request code 2.
			startActivityForResult(getPhotoPickIntent() ,2);
		}
	}

	@Override
	public void fromVideo() {
		
	}
	
	@Override
	public void onCameraFileOk(String imgUrl) {
		imageUrl = imgUrl;
	}
	
	private boolean checkSDCardAndNotifyUser() {
		boolean ret = true;
		if (!SystemUtil.isSdCardAvailable()) {
			this.showToast(R.string.sdcard_not_avaliable);
			ret = false;
		}
		return ret;
	}
	
	@SuppressWarnings("unused")
	private File createFolder(File path, String subffix) {
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(path, getFileName(subffix));
		return file;
	}

	private String getFileName(String subffix) {
		return System.currentTimeMillis() + "." + subffix;
	}
	
	@SuppressWarnings("unused")
	private Intent getTakePickIntent(File f) {
		Uri uri = Uri.fromFile(f);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	private Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}
	
	/**
	 * Pop-up holding the two tagged items that the title-bar menu listener switches on. The empty
	 * background drawable and focusable window let touches outside the pop-up and the back key
	 * close it.
	 */
	private class RightCornerPopMenu{
		
		private Context context;
		private PopupWindow popupWindow;
		private View view;
		private ListView listView;
		private ArrayList<Item> list;
		
		public RightCornerPopMenu(Context context){
			this.context = context;
			view = LayoutInflater.from(context).inflate(R.layout.shouxin_grouptalk_popmenu, null);
			view.findViewById(R.id.item1).setTag(1);
			view.findViewById(R.id.item2).setTag(2);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
		}
		
		public void setOnClickListener(View.OnClickListener l){
			view.findViewById(R.id.item1).setOnClickListener(l);
			view.findViewById(R.id.item2).setOnClickListener(l);
		}
		
		public void showAsDropDown(View parent){
            // The x offset is the title bar width minus the pop-up width; for example, 720 and 200
            // give 520.
            popupWindow.showAsDropDown(parent, mTitleBar.getWidth() - view.getWidth() , 0);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
		}
		
		public void dismiss(){
			popupWindow.dismiss();
		}
		
		public class Item {
			
			public String text;
			public int imageResId;

			public Item(String text, int resId) {
				this.text = text;
				this.imageResId = resId;
			}
		}
	}
	
	/**
	 * Only the first vararg is kept as the group JID. The constructor posts the progress dialog to
	 * the handler, and run, on the executor thread, performs the quit request and posts the
	 * outcome.
	 */
	public class QuitGroupTask implements Runnable {
		
		private final Handler handler;
		String jid;
		
		public QuitGroupTask(Handler handler,String ...jid) {
			this.handler = handler;
			this.jid = jid[0];
			
			//先调用
            handler.post(new Runnable()
            {
                public void run()
                {
                	onPreExecute();
                }
            });
		}
		
		protected void onPreExecute() {
			showProcessDialog("请稍后....");
		}
		
		/**
		 * On failure, a toast is posted and false is returned. onPostExecute always dismisses the
		 * dialog, and only on success does it delete the session and close the screen.
		 */
		protected Boolean doInBackground(){
			String quitGroupUrl = "http://im.app-server.example/chat/chatgroup/quitGroup";
			
			java.util.Map<String, String> data = new java.util.HashMap<String, String>();
			data.put("groupJID", jid);
			
			CreateGroupInfo info = HttpClient.post(quitGroupUrl, data, CreateGroupInfo.class,
					DefaultHttpErrorHandler.INSTANCE);
			
			if (info == null || info.errno != 0){
				handler.post(new Runnable() {
					public void run() {
						showToast("退群操作失败，请稍后再试！");
					}
				});
				return false;
			}
			return true;
		}
		
		protected void onPostExecute(Boolean ret) {
			dismissProcessDialog();
			if (!ret) {
				return;
			}
			MessageCenter.getInstance().deleteSession(jid);
			finish();
		}
		
		@Override
        public void run() {
			final Boolean result = doInBackground();
			
            //然后调用
            handler.post(new Runnable()
            {
                public void run()
                {
                    onPostExecute(result);
                }
            });
        }
	}
}
