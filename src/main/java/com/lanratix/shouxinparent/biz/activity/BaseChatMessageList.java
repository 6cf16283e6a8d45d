/*
 * Runs a one-to-one chat screen: it shows a message list, sends text, voice and image messages
 * through MessageCenter, and takes live updates from broadcasts. The first page of history loads
 * on a single background thread, and the result is posted back to the main thread through
 * delayHandler. Messages that arrive by broadcast before that page is shown are queued in
 * newMsgTempStore, then appended after the history once isInitAdapter turns true. Subclasses
 * supply the actual log queries through three abstract loaders. Bubble actions are created by name
 * in BubbleCommandFactory, which shares mixControl and the adapter with the activity.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;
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
import com.lanratix.util.ImageLoaderFactory;
import com.lanratix.util.ImageUtil;
import com.lanratix.util.IntentUtil;
import com.lanratix.util.JidHelper;
import com.lanratix.util.LogUtil;
import com.lanratix.util.MessageHelper;
import com.lanratix.util.SystemUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The lifecycle methods onCreate, onResume, onStop and onDestroy are final, so subclasses change
 * behaviour only through the abstract loaders and getStopPlayMoodCommand.
 */
public abstract class BaseChatMessageList extends BaseFragmentActivity implements ChatKeyboard.OnChatKeyboardListener,
        CommandInterfaces.OpenActivity, ChatMessageListAdapter.LoadRequest, View.OnTouchListener, ChatKeyboard.OnRequestImageData, PickImageDialog.PickImageInterface {

    private static final String TAG = BaseChatMessageList.class.getSimpleName();

    /**
     * Intent extra holding the chat target's jid; when it is absent, initDatas finishes the
     * activity before any list or receiver setup.
     */
    public static final String EXTRA_FROM = "extra_from";
    public static final String FROM_ID = "from_id";
    /**
     * Read twice: for the title text in initController and as mSingleChat_Name in initDatas.
     */
    public static final String EXTRA_NAME = "extra_name";
    public static final String TEAM_NAME = "shouxinerteam";

    /**
     * A single worker thread runs submitted history tasks one at a time, in submission order.
     */
    private ExecutorService mLoadChatHistoryExecutor = Executors.newSingleThreadExecutor();
    protected String mChatTarget;// 私聊目标
    protected String mUname;
    /**
     * Passed on as "SINGLE_JID" when the right title button opens the group contact screen.
     */
    private String mSingleChat_Jid;
    private String mSingleChat_Name;
    private ChatMessageListAdapter mAdapter;
    private ListView mChatlist;
    private InputMethodManager imm;
    private ChatKeyboard chatKeyboard;
    protected View contentView;
    private MixControl mixControl;
    private View recordView;
    private ImageView recordError;
    private VoiceView voiceView;
    private TextView recordSec;
    /**
     * Countdown base for the record label: onRecordTimeChange shows RECORD_LENGTH minus duration,
     * so a duration of 15 displays "45s".
     */
    private static int RECORD_LENGTH = 60;
    protected TextView mNameView;
    protected ImageView mLevelView;
    protected ImageView mAvaterView;
    /**
     * Stays false until LoadChatHistoryTask has put the history into the adapter on the main
     * thread; addNewMessage buffers while it is false.
     */
    private boolean isInitAdapter = false;

    /**
     * FIFO buffer for early messages. Both the receiver callback and onPostExecute run on the main
     * thread, so no locking is used.
     */
    private LinkedList<AlravanMsg> newMsgTempStore = new LinkedList<AlravanMsg>();
    /**
     * One reused Runnable, so removeCallbacks in stopRecord can cancel a pending instance before
     * posting it again.
     */
    private DelayImage mDelayImageThread = new DelayImage();

    /**
     * shutdown lets an already submitted history task finish but rejects new ones.
     */
    public void stopExecutorService() {
        if (mLoadChatHistoryExecutor != null) {
            mLoadChatHistoryExecutor.shutdown();
        }
    }

    /**
     * Follows the AsyncTask pattern by hand: onPreExecute and onPostExecute are posted to the
     * given handler's thread, while doInBackground runs on the executor thread.
     */
    private class LoadChatHistoryTask implements Runnable {
        private final Handler handler;

        public LoadChatHistoryTask(Handler handler) {

            this.handler = handler;
        }

        protected void onPreExecute() {

        }

        protected List<AlravanMsg> doInBackground() {
            // Asks the subclass's loadChatLogs for at most 12 entries.
            List<AlravanMsg> datas = BaseChatMessageList.this.loadAlravanMsgHistory(12);// limit 12
            return datas;
        }

        protected void onPostExecute(final List<AlravanMsg> result) {
            // With no history, only the buffered live messages are flushed, but the flag and the
            // refresh are still set so later messages go straight to the adapter.
            if (result == null || result.size() == 0) {
                while (!newMsgTempStore.isEmpty()) {
                    mAdapter.add(newMsgTempStore.poll());
                }
                isInitAdapter = true;
                mAdapter.notifyDataSetChanged();
                return;
            }

            // History entries go in the order the subclass returned them, ahead of any buffered
            // live messages.
            for (int i = 0; i < result.size(); ++i) {
                AlravanMsg chat = result.get(i);
                mAdapter.add(chat);
            }

            // messages that arrived while the history was still loading
            while (!newMsgTempStore.isEmpty()) {
                AlravanMsg chat = newMsgTempStore.poll();
                mAdapter.add(chat);
            }
            // Set only after the buffer is drained, so a message that arrives later cannot land
            // ahead of the history.
            isInitAdapter = true;
            mAdapter.notifyDataSetChanged();
            newMsgTempStore.clear();
        }

        @Override
        public void run() {
            // Posted before the background work starts, so onPreExecute runs on the handler's
            // thread ahead of onPostExecute.
            handler.post(new Runnable() {
                public void run() {
                    LoadChatHistoryTask.this.onPreExecute();
                }
            });

            // Runs on the executor thread. The list is captured as final so the posted Runnable
            // can hand it to onPostExecute.
            final List<AlravanMsg> result = doInBackground();
            handler.post(new Runnable() {
                public void run() {
                    LoadChatHistoryTask.this.onPostExecute(result);
                }
            });
        }
    }

    private MessageReceiver mMsgRcver;

    /**
     * The layout's TitleView serves as the title bar, so the support action bar is hidden when one
     * exists.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * requestWindowFeature must run before any content is set. initController needs the content
     * view in place for findViewById, and initDatas needs mChatlist from initController, so these
     * three steps must keep their order.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Setup the window
        contentView = getLayoutInflater().inflate(R.layout.activity_message_list, null);
        setupActionBar();
        // Setup activity layout
        initCriticalData(savedInstanceState);
        setContentView(contentView);
        initController();
        initDatas();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // The keyboard is hidden before finishing, using the decor view's window token.
        case android.R.id.home:
            // app icon in action bar clicked; goto parent activity.
            hideSoftKeyboard();
            finish();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    private void hideSoftKeyboard() {
        // Relies on imm, which initDatas assigns, so this only works after onCreate has run.
        View focusView = getWindow().peekDecorView();
        if (focusView != null) {

            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so everything posted to
     * it runs on the UI thread. It is shared by the history task and the record-error timeout.
     */
    private Handler delayHandler = new Handler();

    private MessageHelper messageHelper = MessageHelper.getInstance();

    /**
     * Checks the intent, builds the adapter, starts the history load and registers the broadcast
     * receiver. The adapter must exist before the task is submitted because onPostExecute adds to
     * it.
     */
    private void initDatas() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 软键盘控制
        mSingleChat_Jid = getIntent().getStringExtra(EXTRA_FROM);
        // With no jid, the whole setup is skipped, leaving mAdapter and mMsgRcver null; onDestroy
        // and releaseRes check for that.
        if (mSingleChat_Jid == null) {
            Log.w(TAG, "jid is null");
            finish();
        } else {
            mChatTarget = mSingleChat_Jid;
            if (TextUtils.isEmpty(mChatTarget)) {

                Log.e(TAG, "mChatTarget is null");
                finish();
            } else {
                // mUname is the key that broadcasts are matched against, and it is what gets
                // reported to ExternNotificationManager.
                mUname = JidHelper.GetPreJid(mChatTarget);
                if (TextUtils.isEmpty(mUname)) {
                    Log.e(TAG, "mUname is null");
                    finish();
                }
            }

            mSingleChat_Name = getIntent().getStringExtra(EXTRA_NAME);
            // The chain runs factory, then inkover, then adapter: each bubble in the adapter gets
            // its commands by name through the inkover from this factory.
            BubbleCommandFactory inkoverAdapter = new BubbleCommandFactory();
            BubbleCommandInkover commandInkover = new BubbleCommandInkover(inkoverAdapter);

            mAdapter = new ChatMessageListAdapter(getApplicationContext(), 0, new ArrayList<AlravanMsg>(), commandInkover);

            // The task's result is posted to the main looper, and initDatas itself runs on the
            // main thread, so onPostExecute cannot run before setAdapter and the scroll listener
            // below are in place.
            mLoadChatHistoryExecutor.submit(new LoadChatHistoryTask(delayHandler));// 提交后台执行.
            mAdapter.setLoadRequest(this);
            mChatlist.setAdapter(mAdapter);
            mChatlist.setOnScrollListener(mAdapter);

            mMsgRcver = new MessageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lanratix.shouxinparent.action.ON_NEW_MESSAGE");
            filter.addAction("com.lanratix.shouxinparent.action.MSG_STATUS_CHANGE");
            filter.addAction("com.lanratix.shouxinparent.action.ON_SEND_MESSAGE");
            // Passing a broadcast permission means only senders holding that permission reach this
            // receiver.
            registerReceiver(mMsgRcver, filter, "com.lanratix.shouxinparent.permission.RECEIVE_MESSAGE_CORRELATION", null);
            ExternNotificationManager.getInstance().userEnter(mUname);
        }
    }

    private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();

    private void initCriticalData(Bundle savedInstanceState) {
        // mixControl must exist before the factory builds Play or Stop commands and before onStop
        // or onStartRecord use it.
        mixControl = new MixControl();
    }

    private TitleView mTitleBar;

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

        mTitleBar = (TitleView) findViewById(R.id.title);
        // Without EXTRA_NAME, the title falls back to the fixed text below.
        String name = getIntent().getStringExtra(EXTRA_NAME);
        if (name != null) {
            mTitleBar.setTitle(name);
        } else {
            mTitleBar.setTitle("找家长");
        }

        mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {

            @Override
            public void onClick(View button) {

                finish();

            }
        });

        // Opens the group contact picker with this chat's jid and name, then closes this screen so
        // it is not left underneath.
        mTitleBar.setRightButtonResource(R.drawable.hkcomm_add_bg, new TitleView.OnButtonClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseChatMessageList.this, GroupTalkContactActivity.class);
                intent.putExtra("SINGLE_JID", mSingleChat_Jid);
                intent.putExtra("SINGLE_NAME", mSingleChat_Name);
                startActivity(intent);
                BaseChatMessageList.this.finish();
            }
        });

    }

    protected RelativeLayout mLayoutHead;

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
        if (mMsgRcver != null) {
            unregisterReceiver(mMsgRcver);
        }
        releaseRes();
        System.gc();
    }

    @Override
    protected final void onResume() {
        // Paired with userLeave in onStop, so the notification manager learns whether this chat is
        // in the foreground.
        super.onResume();
        ExternNotificationManager.getInstance().userEnter(mUname);

    }

    @Override
    protected final void onStop() {
        // Stops any voice playback when the screen is no longer visible.
        super.onStop();
        if (mixControl != null) {
            mixControl.stop();
        }
        ExternNotificationManager.getInstance().userLeave(mUname);
    }

    @Override
    protected void onPause() {
        // Delegates to onStop, so playback stops and userLeave is reported as soon as the screen
        // pauses; onStop runs again when the system stops the activity.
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
     * Before the history is shown, messages only go into the buffer. Afterwards, ALWAYS_SCROLL
     * makes the list jump to the new entry; notifyChangeTranscripTMode later puts it back to
     * normal.
     */
    protected void addNewMessage(final AlravanMsg chat) {
        if (isInitAdapter) {
            mChatlist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            mAdapter.add(chat);
            mAdapter.notifyDataSetChanged();
        } else {
            newMsgTempStore.offer(chat);
        }
    }

    /**
     * The log text maps the status codes as 0 for loading, 1 for success and 2 for failed. Any
     * code is stored on the message, and the list is redrawn. A null message, such as an unknown
     * id from the receiver, returns before anything changes.
     */
    protected void changeMessageStatus(AlravanMsg msg, int status) {
        if (msg == null) {
            return;
        }

        final long msgId = msg.getMsgID();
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
        default:
            break;
        }

        if (msg != null) {
            msg.setStatus(status);
            mAdapter.notifyDataSetChanged();
        } else {
            Log.w(TAG, "refresh status failed not found ChatMesageModel");
        }
    }

    protected void showToast(String msg) {
        // Null or empty text shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(int resId) {
        String msg = getString(resId);
        showToast(msg);
    }

    private void releaseRes() {
        if (chatKeyboard != null) {
            chatKeyboard.release();
        }

        if (mAdapter != null) {
            mAdapter.release();
        }

        if (messageHelper != null) {
            messageHelper.release();
        }
    }

    /**
     * The default is a no-op command; subclasses may override it.
     */
    protected Command getStopPlayMoodCommand() {
        return new EmptyCommand();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 发送图片
            if (requestCode == 1) {
                MessageCenter.getInstance().sendImageMessage(mChatTarget, imageUrl);
            } else if (requestCode == 2) {
                if (data != null) {
                    File imgFile = null;
                    // The returned data is resolved to a file path. An empty path and a file that
                    // does not exist both show the same file_invalid notice, and nothing is sent.
                    String imgUrl = ImageUtil.getImageUrlFromActivityResult(this, data);
                    if (TextUtils.isEmpty(imgUrl)) {
                        Log.d(TAG, "gallery return url null");
                        Crouton.makeText(this, this.getString(R.string.file_invalid), Style.INFO).show();
                    } else {
                        imgFile = new File(imgUrl);
                        if (imgFile == null || !imgFile.exists()) {
                            Log.d(TAG, "gallery return url file not exist");
                            Crouton.makeText(this, this.getString(R.string.file_invalid), Style.INFO).show();
                        } else {
                            Log.d(TAG, "gallery return url:" + imgUrl);
                            MessageCenter.getInstance().sendImageMessage(mChatTarget, imgUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies the first page of messages, up to limit entries, shown when the screen opens.
     */
    protected abstract List<AlravanMsg> loadChatLogs(int limit);

    private List<AlravanMsg> loadAlravanMsgHistory(int maxResult) {
        List<AlravanMsg> logs = this.loadChatLogs(maxResult);
        return logs;
    }

    /**
     * Maps command names to new Command instances. PLAY and PLAY_FINISHED both build a
     * PlayCommand, and OPEN_ACT and FOWARD_PROFILE both build an OpenActivityCommand bound to this
     * activity. Any other name, including the resend and download names, returns null.
     */
    public class BubbleCommandFactory extends CommandFactory {

        public static final String PLAY_CMD = "play_command";
        public static final String PLAY_FINISHED_CMD = "play_finished_command";
        public static final String STOP_CMD = "stop_command";
        public static final String OPEN_ACT_CMD = "open_activity_command";
        public static final String NOTIFY_DATA_CHANGE = "notify_data_change_command";
        public static final String RE_SEND = "re_send_command";
        public static final String DOWNLOAD_THUMB = "download_attach_command";
        public static final String DOWNLOAD_ATTACH = "download_thumb_command";
        public static final String DOWNLOAD_VIDEO_ATTACH = "download_video_command";
        public static final String CHANGE_TO_LISTENED = "change_to_listened_command";
        public static final String FOWARD_PROFILE_CMD = "forward_profile_command";

        @Override
        public Command obtainCommand(String cName) {

            Command cmd = null;
            if (PLAY_CMD.equals(cName)) {
                cmd = new PlayCommand(mixControl);
            } else if (STOP_CMD.equals(cName)) {
                cmd = new StopCommand(mixControl);
            }

            else if (OPEN_ACT_CMD.equals(cName)) {
                cmd = new OpenActivityCommand(BaseChatMessageList.this);
            }

            else if (FOWARD_PROFILE_CMD.equals(cName)) {
                cmd = new OpenActivityCommand(BaseChatMessageList.this);
            }

            else if (PLAY_FINISHED_CMD.equals(cName)) {
                cmd = new PlayCommand(mixControl);
            }

            else if (NOTIFY_DATA_CHANGE.equals(cName)) {
                cmd = new NotifyDataChangeCommand(mAdapter);
            }

            return cmd;

        }

    }

    @Override
    public void finishRecord(String filePath, int duration) {
        Log.d(TAG, "finishRecord");
        recordView.setVisibility(View.INVISIBLE);
        MessageCenter.getInstance().sendAudioMessage(mChatTarget, filePath, duration);
    }

    @Override
    public void onEditTextChanged(int leftNum, int allNum) {
        Log.d(TAG, "onEditTextChanged");
    }

    @Override
    public void onEditTextClick() {
        Log.d(TAG, "onEditTextClick");
    }

    @Override
    public void onPrepareRecord(AlravanMsg chat) {
        Log.d(TAG, "onPrepareRecord");
    }

    @Override
    public void onRecordChange(int dB) {
        Log.d(TAG, "onRecordChange");
        // Passes the level reported by the keyboard straight to VoiceView.
        voiceView.setStatus(dB);
    }

    @Override
    public void onRecordTimeChange(int duration) {
        Log.d(TAG, "onRecordTimeChange");
        recordSec.setText((RECORD_LENGTH - duration) + "s");
    }

    @Override
    public void onSendClick(String text) {
        Log.d(TAG, "onSendClick");
        MessageCenter.getInstance().sendTextMessage(mChatTarget, text);
    }

    @Override
    public void onStartRecord() {
        Log.d(TAG, "onStartRecord");
        recordView.setVisibility(View.VISIBLE);
        if (mixControl.isPlaying()) {
            mixControl.stop();
        }
    }

    @Override
    public void sdcardIsInvalid() {
        Log.d(TAG, "sdcardIsInvalid");
        recordView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void stopRecord(boolean isTooSmall) {
        Log.d(TAG, "stopRecord");
        recordView.setVisibility(View.INVISIBLE);

        if (isTooSmall) {

            recordError.setVisibility(View.VISIBLE);
            chatKeyboard.setSayButtonEnable(false);

            delayHandler.removeCallbacks(mDelayImageThread);
            delayHandler.postDelayed(mDelayImageThread, DELAY_IMAG);
        }

    }

    /**
     * Delay in milliseconds before the record-error image is hidden and the talk button is enabled
     * again.
     */
    private static final int DELAY_IMAG = 500;

    private class DelayImage implements Runnable {
        @Override
        public void run() {
            chatKeyboard.setSayButtonEnable(true);
            recordError.setVisibility(View.GONE);
        }

    }

    protected TextView delayTextView;

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
            View focusView = getCurrentFocus();
            if (focusView != null) {

                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        return false;
    }

    /* receive the new message. */
    private class MessageReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread. New and sent messages are added only when their uname matches
         * this chat. A status change finds the message in the adapter by id and passes it to
         * changeMessageStatus.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                Log.d(TAG, "message_receiver" + " action is null");
            } else {
                if (action.equals("com.lanratix.shouxinparent.action.ON_NEW_MESSAGE") || action.equals("com.lanratix.shouxinparent.action.ON_SEND_MESSAGE")) {

                    AlravanMsg msg = (AlravanMsg) intent.getSerializableExtra("instance");
                    if (msg != null && mUname.equals(msg.getUname())) {
                        addNewMessage(msg);
                    } else {
                        Log.e(TAG, "message_receiver receives null msg");
                    }
                }

                else if (action.equals("com.lanratix.shouxinparent.action.MSG_STATUS_CHANGE")) {

                    // The -1 defaults mark a missing id or status; either one, or a uname that
                    // does not match, rejects the broadcast.
                    long id = intent.getLongExtra("id", -1);
                    int status = intent.getIntExtra("status", -1);
                    String mUname = intent.getStringExtra("uname");
                    if (id == -1 || status == -1 || !BaseChatMessageList.this.mUname.equals(mUname)) {
                        Log.e(TAG, "message_receiver changes status error");
                    } else {
                        // The id may not be among the loaded messages; a null result then stops
                        // inside changeMessageStatus.
                        AlravanMsg msg = mAdapter.getChatMessageModelById(id);

                        if (msg != null && status == 1) {
                            // On success, a received message with content type 1 or 2 gets
                            // attachment_url stored as its local file path before the list
                            // redraws.
                            if (msg.isReceiver() && (msg.getContentType() == 1 || msg.getContentType() == 2)) {

                                String fileUrl = intent.getStringExtra("attachment_url");

                                msg.setLocalFilePath(fileUrl);
                            }
                        }
                        changeMessageStatus(msg, status);
                    }

                } else {

                    Log.d(TAG, "message_receiver" + " unknown action " + action);
                }
            }
        }
    }

    @Override
    public void requestOpenActivity(Intent intent, int requestCode) {
        openActivity(intent, requestCode);
    }

    @Override
    public void requestForwardProfileActivity() {
        IntentUtil.startMainUiActivity(this, 4);
    }

    @Override
    public void dataTimeNotMatch(long ms, int position) {

        AlravanMsg msg = messageHelper.getTimeMessageModel(ms, mChatTarget);
        if (msg != null) {
            LogUtil.d(TAG, "insert time bubble " + position);
            mAdapter.insertToPos(msg, position);
        }

    }

    @Override
    public boolean hasMore(long timestamp, int limit) {
        boolean more = this.hasMoreChatLogs(timestamp, limit);
        return more;
    }

    protected abstract boolean hasMoreChatLogs(long timestamp, int limit);

    @Override
    public List<AlravanMsg> loadRequest(long timestamp, int limit) {
        LogUtil.d(TAG, "last chat message timestamp : " + timestamp);
        List<AlravanMsg> data = loadHistoryChats(timestamp, limit);
        return data;
    }

    protected abstract List<AlravanMsg> loadHistoryChats(long timestamp, int limit);

    private void openActivity(Intent intent, int requestCode) {
        // -1 means no result is expected
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }

    }

    @Override
    public void loadingFinished(Adapter adapter, final int dataCount) {

        if(dataCount >0)
        mChatlist.setSelection(dataCount - 1);
    }

    @Override
    public void notifyChangeTranscripTMode() {
        mChatlist.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
    }

    @Override
    public void onScrollToBottom() {

    }

    private boolean checkSDCardAndNotifyUser() {

        if (!SystemUtil.isSdCardAvailable()) {
            showToast(R.string.sdcard_not_avaliable);
            return false;
        }

        return true;
    }

    /**
     * Built once when the class loads, from the external storage root.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    private File createFolder(File folder, String postfix) {

        if (!folder.exists()) {
            folder.mkdirs();
        }

        File target = new File(folder, getFileName(postfix));
        return target;
    }

    private String getFileName(String postfix) {
        return System.currentTimeMillis() + "." + postfix;
    }

    private Intent getTakePickIntent(File f) {

        Uri uri = Uri.fromFile(f);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    private Intent getPhotoPickIntent() {

        // Lets the user pick any image through ACTION_GET_CONTENT.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);

        intent.setType("image/*");

        return intent;
    }

    /**
     * Static, so the path set by onCameraFileOk outlives this activity instance within the
     * process; onActivityResult reads it for request code 1.
     */
    private static String imageUrl;

    @Override
    public void fromCamera() {

        // After the SD card check, opens PickImageDialog with this activity as its
        // PickImageInterface.
        if (checkSDCardAndNotifyUser()) {

            PickImageDialog dialog = new PickImageDialog(this, this);
            dialog.show();
        }

    }

    @Override
    public void fromGallery() {
        // Request code 2 matches the gallery branch in onActivityResult.
        if (checkSDCardAndNotifyUser()) {

            Intent intent = getPhotoPickIntent();
            openActivity(intent, 2);
        }

    }

    @Override
    public void fromVideo() {

    }

    @Override
    public void onCameraFileOk(String cameraUrl) {
        // Stores the camera file path for onActivityResult to send once the capture returns
        // RESULT_OK.
        imageUrl = cameraUrl;

    }

}
