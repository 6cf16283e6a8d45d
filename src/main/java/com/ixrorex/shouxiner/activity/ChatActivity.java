/*
 * Shows one conversation, either a private chat (type "0") or a group chat (type "2"), and sends
 * text, image and voice messages into it. onCreate reads the session id and type from the intent,
 * binds views, registers local broadcast receivers and builds one ChatListAdapter shared by the
 * list and SendMessageHelper, then loads the first page of history. Pull-to-refresh calls nextPage
 * for older pages from UserDbService, and UIHandler ends each refresh. Pushed messages arrive
 * through ChatReceiver and send results through SendReceiver, which matches them by sid. On stop
 * and destroy, sendReceiverUpRecent broadcasts the last message summary and sets the stored unread
 * count to zero.
 */
package com.ixrorex.shouxiner.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ChatListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.fragment.message.MessageListFragment;
import com.ixrorex.shouxiner.fragment.message.MessageListView;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.DiscussGroupHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.imnew.ChatManager;
import com.ixrorex.shouxiner.imnew.MessageHelper;
import com.ixrorex.shouxiner.imnew.SendMessageHelper;
import com.ixrorex.shouxiner.imnew.core.IMConfig;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.imnew.model.ChatMessage;
import com.ixrorex.shouxiner.imnew.model.GroupChatMessage;
import com.ixrorex.shouxiner.imnew.model.PrivateChatMessage;
import com.ixrorex.shouxiner.imnew.model.ReadMessage;
import com.ixrorex.shouxiner.media.VoiceRecorder;
import com.ixrorex.shouxiner.model.ContactUser;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.service.NettyPushService;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.view.ChatKeyboardView;
import com.ixrorex.shouxiner.view.TitleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends ActivityBase implements OnClickListener, ChatKeyboardView.SendTextListenter, ChatKeyboardView.SendVoiceListenter {

    /**
     * Action of the broadcast built in sendReceiverUpRecent, which carries the session id, last
     * message text and last message time.
     */
    public static final String RECEIVER_CHATACTIVITY_ACTION = "com.ixrorex.shouxiner.activity.ChatActivity.chat_action";

    private static final String LOG_TAG = "ChatActivity";

    /**
     * Intent extra keys. The type is compared as the string "0" (private) or "2" (group), and the
     * chat id is parsed as a long for private history but used as a string gid for groups.
     */
    public static final String EXTRA_CHAT_TYPE = "chat_type";
    public static final String EXTRA_CHAT_TITLE = "chat_title";
    public static final String EXTRA_CHAT_USER = "chat_user";
    public static final String EXTRA_CHAT_ID = "chatid";

    /**
     * Message codes sent to mUIHandler by nextPage; the FINISH code closes the pull-to-refresh and
     * decides whether more history can be pulled.
     */
    private static final int HANDLER_MESSAGE_UPDATE_ADAPTER = 0;
    private static final int HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER = 1;
    /**
     * Request codes for the storage-then-camera permission chain before picking a picture;
     * onRequestPermissionsResult continues the chain by these codes.
     */
    private static final int PERMISSION_REQUEST_1 = 1;
    private static final int PERMISSION_REQUEST_2 = 2;
    private TitleView mMTitleBar;
    private ListView mChatListView;
    private PullToRefreshListView mChat_meassage_list;
    private ChatListAdapter chatListAdapter;
    private ChatKeyboardView mChatkeyboard;
    private UIHandler mUIHandler = new UIHandler();
    private Intent intent;
    private String sessionId;
    /**
     * "0" or "2"; it also becomes the int type passed to the unread-count update in
     * sendReceiverUpRecent via Integer.parseInt.
     */
    private String contantType;
    private User toUser;
    /**
     * Holds the camera output uri or the gallery result uri until onActivityResult sends it; saved
     * and restored with the instance state so it survives the activity being recreated while the
     * camera is in front.
     */
    private Uri tempuri;
    private ChatReceiver chatReceiver;
    private SendReceiver sendReceiver;
    private MediaPlayerUtil.PlayReceiver playReceiver;
    private int position = -1;
    private LinearLayout mVoice_layout;
    private ImageView mIcon;
    private TextView mLabel;
    private ImageView mVoice;
    LoginUser loginUser = AppService.getInstance().getCurrentUser();
    /**
     * Target file of the current recording, created per press in onClickDown and set to null by
     * deleteAudioFile.
     */
    File audioFile;
    VoiceRecorder amrRecorder = new VoiceRecorder();
    /**
     * Set by onMove while the finger is held; read in onComplete to discard instead of send.
     */
    private boolean mCancelVoice;
    /**
     * Rows requested per history query.
     */
    private final int mPageSize  = 20;
    /**
     * Starts at -1 so the first nextPage call queries page 0.
     */
    private int mPageIndex  = -1;
    /**
     * Row count returned by the latest query; UIHandler uses it to keep the scroll position and to
     * stop paging when fewer than mPageSize rows come back.
     */
    private int mLastPageLoaded = 0;
    /**
     * Anchor passed to every history query; Long.MAX_VALUE until page 0 returns rows, then the
     * rawid of page 0's first row, so later pages use the same anchor.
     */
    private long mPageCurrentPos = Long.MAX_VALUE;
    private int mChatScrollY = 0;
    // 发送消息
    SendMessageHelper sendMessageHelper;

    /**
     * Order matters: extras first because bindViews and startReceiver read contantType and
     * sessionId, the adapter after bindViews because it needs mChatListView, and nextPage last
     * because it fills the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        if (savedInstanceState != null) {
            tempuri = savedInstanceState.getParcelable("tempuri");
        }

        // 获取传递的intent数据
        getExtraIntent();

        // 视图组件绑定
        bindViews();
        // 启动广播接收器
        startReceiver();
        // 事件设置
        setListener();

        // The adapter and SendMessageHelper are created only for types "0" and "2"; both branches
        // build the same objects.
        if(contantType.equals("0")){
            chatListAdapter = new ChatListAdapter<ChatMessage>(this, new ArrayList<ChatMessage>(), mChatListView);
            mChatListView.setAdapter(chatListAdapter);
            sendMessageHelper = new SendMessageHelper(this, mChatListView, chatListAdapter);
        }
        if(contantType.equals("2")){
            chatListAdapter = new ChatListAdapter<ChatMessage>(this, new ArrayList<ChatMessage>(), mChatListView);
            mChatListView.setAdapter(chatListAdapter);
            sendMessageHelper = new SendMessageHelper(this, mChatListView, chatListAdapter);
        }

        // First call moves mPageIndex from -1 to 0 and loads the newest page.
        nextPage();
    }

    /**
     * 获取传递的intent参数
     */
    private void getExtraIntent() {
        // Kept in a field because bindViews reads the title extra from it.
        intent = getIntent();
        sessionId = intent.getStringExtra(EXTRA_CHAT_ID);
        contantType = intent.getStringExtra(EXTRA_CHAT_TYPE);
        toUser = (User) intent.getSerializableExtra(EXTRA_CHAT_USER);
    }

    /**
     * 视图组件绑定
     */
    private void bindViews() {
        mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
        mChat_meassage_list = (PullToRefreshListView) findViewById(R.id.chat_meassage_list);
        // The inner ListView the adapter is attached to; PullToRefreshListView wraps it.
        mChatListView = mChat_meassage_list.getRefreshableView();
        mChatkeyboard = (ChatKeyboardView) findViewById(R.id.chatkeyboard);
        mVoice_layout = (LinearLayout) findViewById(R.id.voice_layout);
        mIcon = (ImageView) findViewById(R.id.id_recorder_dialog_icon);
        mVoice = (ImageView) findViewById(R.id.id_recorder_dialog_voice);
        mLabel = (TextView) findViewById(R.id.id_recorder_dialog_label);

        // 设置标题和左右侧按钮参数
        mMTitleBar.setTitle(intent.getStringExtra(EXTRA_CHAT_TITLE));
        // Private chat: the right button opens the contact picker with the peer and self
        // preselected; the picked list returns under request code 1001 and goes to createGroup.
        if(contantType.equals("0")){
            mMTitleBar.setLeftButtonAsFinish(this);

            mMTitleBar.setRightButtonText(getString(R.string.icomoon_plus_circle_empty_127));
            mMTitleBar.setRightButtonTextSize(25);
            mMTitleBar.setFixRightButtonPadingTop();

            mMTitleBar.setRightButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到组选择界面
                    ContactUser.SelectListUser select = new ContactUser.SelectListUser();
                    select.users = new ArrayList<>();
                    select.users.add(toUser);
                    select.users.add(loginUser);

                    ContactListActivity.intentSelectContantList(ChatActivity.this, select, 1001, 0L);
                }
            });

        } else if(contantType.equals("2")) {
            mMTitleBar.setLeftButtonAsFinish(this);
            mMTitleBar.setLeftButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            mMTitleBar.setRightButtonText(getString(R.string.icomoon_user_group_empty_117));
            mMTitleBar.setRightButtonTextSize(25);
            mMTitleBar.setFixRightButtonPadingTop();

            mMTitleBar.setRightButtonOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> intentParams = new HashMap<String, Object>();
                    intentParams.put("GroupID", sessionId);
                    intentParams.put("GroupName", mMTitleBar.getTitle());
                    IntentUtil.newIntent(ChatActivity.this, ChatGroupDetailInfoActivity.class, intentParams,
                            1002, true);
                }
            });

        }

        // This activity receives all three keyboard events; the image button arrives in onClick.
        mChatkeyboard.setSendImageListenter(this);
        mChatkeyboard.setSendTextListenter(this);
        mChatkeyboard.setSendVoiceListenter(this);
    }

    /**
     * 启动广播接收器
     */
    private void startReceiver() {
// 接收服务器推送过来的消息广播接收器
        chatReceiver = new ChatReceiver();
        // Pushed private and group messages; the registration with ChatManager under sessionId is
        // paired with unregisterChat in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixrorex.shouxiner.imnew.PushEvent.PrivateChatMessage");
        filter.addAction("com.ixrorex.shouxiner.imnew.PushEvent.GroupChatMessage");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(chatReceiver, filter); //绑定Chat会话Receiver
        ChatManager.registerChat(sessionId);

// 接受发送者发送消息是否成功的广播接收器
        sendReceiver = new SendReceiver();
        // Send-finished results, matched to list rows by sid in SendReceiver.
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction("com.ixrorex.shouxiner.receiver.SendMsgReceiver.action.send_msg_finished");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(sendReceiver, sendFilter);

// 播放器的广播接收器
        playReceiver = new MediaPlayerUtil.PlayReceiver();
        IntentFilter playIntentFilter = new IntentFilter();
        playIntentFilter.addAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(playReceiver, playIntentFilter);
    }

    /**
     * 事件设置
     */
    private void setListener() {

        // Each pull loads the next older page.
        mChat_meassage_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                Log.e(LOG_TAG,  "-------Refresh------");
                nextPage();
            }
        });
    }

    @Override
    public void onClickUp(View v) {
        mVoice_layout.setVisibility(View.GONE);
        amrRecorder.stopRecord();
    }

    /**
     * Image button: asks for storage permission first, then camera, and only opens the picture
     * choice when both are granted; if storage is already granted only the camera is requested.
     */
    @Override
    public void onClick(View v) {
        // 依次申请存储和相机权限，全部具备后选择图片
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_1);
        } else{
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},PERMISSION_REQUEST_2);
            }else {
                selectPicture();
            }
        }
    }

    /**
     * 发送文字
     * 动态更新聊天列表
     * @param v
     */
    @Override
    public void onTextClick(EditText v) {
        String msg = v.getText().toString();
        // 消息不为空就发送消息
        if(!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.trim())){
            // 输出消息到服务器
            // 根据不同的chat类型发送消息
            if(contantType.equals("0")) {
                PrivateChatMessage itemMsg = new PrivateChatMessage();
                // Private messages also carry toUser; group messages only carry the gid in to.
                initMsgData(msg, itemMsg, 0);
                itemMsg.to = sessionId;
                itemMsg.toUser = toUser;
                sendMessageHelper.sendTextMessage(itemMsg);
            } else if(contantType.equals("2")){
                GroupChatMessage itemGroupMsg = new GroupChatMessage();
                initMsgData(msg, itemGroupMsg, 0);
                itemGroupMsg.to = sessionId;
                sendMessageHelper.sendTextMessage(itemGroupMsg);
            }
            // Cleared only after a send, so rejected input stays in the field.
            v.setText("");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERMISSION_REQUEST_1:
                    // Storage was just granted; ask for camera next or go straight to the picture
                    // choice if it is already held.
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},PERMISSION_REQUEST_2);
                    }else {
                        selectPicture();
                    }
                    break;
                case PERMISSION_REQUEST_2:
                    selectPicture();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onMove(View v, boolean cancel) {
        if (cancel) {
            mCancelVoice = true;
            showWantToCancelPopup();
        } else {
            mCancelVoice = false;
            showRecordingPopup();
        }
    }

    @Override
    public void onClickDown(View v) {
        //判断是否有这个权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},0);
            return;
        }
        // A new file per recording under the login user's uid; a null file aborts with a toast.
        audioFile = LocalStorageHelper.createChatAudioFile(loginUser.uid);
        if (audioFile == null) {
            Toast.makeText(ChatActivity.this, "error", Toast.LENGTH_SHORT).show();
            return;
        }

        amrRecorder.startRecord(audioFile.getPath(), 60);
        amrRecorder.setRecorderListener(new VoiceRecorder.RecorderListener() {
            @Override
            public void onStart() {
                showRecordingPopup();
            }

            @Override
            public void onError(String error) {
                mVoice_layout.setVisibility(View.GONE);
            }

            @Override
            public void onVolumeChanged(double volume) {
                // Maps volume to icon levels 1 to 7 in 0.2 steps between 18 and 19; for example
                // 18.5 fails >= 18.6 but passes >= 18.4, giving level 4, and anything below 18
                // gives 1.
                int r = 0;
                if (volume >= 19) {
                    r = 7;
                } else if (volume >= 18.8) {
                    r = 6;
                } else if (volume >= 18.6) {
                    r = 5;
                } else if (volume >= 18.4) {
                    r = 4;
                } else if (volume >= 18.2) {
                    r = 3;
                } else if (volume >= 18) {
                    r = 2;
                } else {
                    r = 1;
                }
                updateVoiceLevel(r);
            }

            @Override
            public void onDurationChanged(int duration) {
            }

            // Three outcomes: a recording of 1 or less that was not cancelled is too short, a
            // cancelled one is deleted whatever its length, and any other one is sent.
            @Override
            public void onComplete(int duration) {
                // 录音完毕弹出完成信息
                if (duration <= 1 && !mCancelVoice) {
                    // The voice button stays disabled while the too-short popup shows; mHandler
                    // re-enables it and hides the overlay after 1000 ms.
                    mChatkeyboard.enableVoiceButton(false);
                    showTooShortPopup();
                    deleteAudioFile();
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    mVoice_layout.setVisibility(View.GONE);
                    if (mCancelVoice) {
                        deleteAudioFile();
                    } else {
                        if(contantType.equals("0")) {
                            PrivateChatMessage itemMsg = new PrivateChatMessage();
                            // Content type 2 skips setContent in initMsgData; the file and
                            // duration travel separately to sendVoiceMessage.
                            initMsgData("", itemMsg, 2);
                            itemMsg.to = sessionId;
                            itemMsg.toUser = toUser;
                            sendMessageHelper.sendVoiceMessage(itemMsg, audioFile, duration);
                        } else if(contantType.equals("2")) {
                            GroupChatMessage itemGroupMsg = new GroupChatMessage();
                            initMsgData("", itemGroupMsg, 2);
                            itemGroupMsg.to = sessionId;
                            sendMessageHelper.sendVoiceMessage(itemGroupMsg, audioFile, duration);
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据音量切换声音图标
     * @param level 1-7
     */
    private void updateVoiceLevel(int level) {

        int resId = getResources().getIdentifier("v" + level, "drawable", getPackageName());
        mVoice.setImageResource(resId);
    }

    /**
     * Clears the label background set by showWantToCancelPopup so switching back looks like a
     * fresh recording overlay.
     */
    private void showRecordingPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.VISIBLE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.recorder);
        mLabel.setText(R.string.chat_voice_want_to_cancel_tip);
        mLabel.setBackgroundDrawable(null);
    }

    /**
     * Hides the volume image and shows the cancel icon and the cancel label background while the
     * finger is in the cancel position.
     */
    private void showWantToCancelPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.cancel);
        mLabel.setText(R.string.chat_voice_want_to_cancel);
        mLabel.setBackgroundResource(R.drawable.btn_want_to_cancel);
    }

    /**
     * Hides the volume image and shows the too-short icon and text; mHandler hides it later.
     */
    private void showTooShortPopup() {
        mVoice_layout.setVisibility(View.VISIBLE);
        mIcon.setVisibility(View.VISIBLE);
        mVoice.setVisibility(View.GONE);
        mLabel.setVisibility(View.VISIBLE);

        mIcon.setImageResource(R.drawable.voice_to_short);
        mLabel.setText(R.string.chat_voice_too_short);

        mLabel.setBackgroundDrawable(null);
    }

    /**
     * Any exception from deletion is ignored; audioFile is null afterwards in every case.
     */
    private void deleteAudioFile() {
        try {
            if (audioFile != null && audioFile.exists()) {
                audioFile.delete();
                audioFile = null;
            }
        } catch (Exception e) {
            // ignore
        }
        audioFile = null;
    }

    /**
     * Posted only after a too-short recording; whatever msg.what is, it re-enables the voice
     * button and hides the overlay.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mChatkeyboard.enableVoiceButton(true);
            mVoice_layout.setVisibility(View.GONE);
        }
    };

    /**
     * 选择图片
     */
    private void selectPicture() {
        List<String> itemList = new ArrayList<String>();
        itemList.add(Resource.getResourceString(R.string.take_photos));
        itemList.add(Resource.getResourceString(R.string.choose_photos));
        showDialog(new SelectDialog.SelectDialogListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        tempuri = PhotoUtil.camera(ChatActivity.this); // 调用相机拍照
                        break;
                    case 1:
                        PhotoUtil.getIconFromPhoto(ChatActivity.this); // 调用相册选择照片
                        break;

                    default:
                        break;
                }
            }
        }, itemList);
    }

    /**
     * 动态更新聊天列表
     * @param msg
     */
    private void updateChatListView(ChatMessage msg) {
        chatListAdapter.addMessage(msg);
        chatListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // createGroup adds toUser to the member list, so without a peer the group cannot
                // be built and a failure toast is shown.
                if (data != null) {

                    if (toUser == null) {
                        Toast.makeText(ChatActivity.this, getString(R.string.discussion_group_detail_info_activity_add_member_fail),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ContactUser.SelectListUser select = (ContactUser.SelectListUser)data.getSerializableExtra("select");

                    createGroup(select);
                }
                return;
            case 1002:
                if (data != null) {
                    // finish() does not return, so a returned GroupName still updates the title.
                    if (data.getBooleanExtra("ExitGroup", false)) {
                        finish();
                    }
                    if (data.getStringExtra("GroupName") != null) {
                        mMTitleBar.setTitle(data.getStringExtra("GroupName"));
                    }
                }
                return;
            // On a completed capture tempuri already holds the uri from PhotoUtil.camera, possibly
            // restored after recreation.
            case PhotoUtil.REQUEST_CODE_CAMERA: // 拍照回调
                // A cancelled capture sends nothing.
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                break;
            case PhotoUtil.REQUEST_CODE_PHOTO: // 图库回调
                // A gallery result with no data clears tempuri so nothing is sent.
                if (data != null && data.getData() != null) {
                    tempuri = data.getData();
                } else {
                    tempuri = null;
                }
                break;
            default:
                break;
        }

        try {
            // 获取到图片路径
            if (tempuri != null) {
                String imagepath = PhotoUtil.getImageUrlFromActivityResult(this, tempuri);
                ExifInterface exif = new ExifInterface(imagepath);
            }
        } catch (IOException e) {
            // ignore
        }

        // 发送图片
        if(tempuri != null) {
            // 根据不同的chat类型发送消息
            if(contantType.equals("0")){
                PrivateChatMessage itemMsg = new PrivateChatMessage();
                initMsgData("", itemMsg, 1);
                itemMsg.to = sessionId;
                itemMsg.toUser = toUser;
                sendMessageHelper.sendImageMessage(itemMsg, tempuri);
            } else if(contantType.equals("2")){
                GroupChatMessage itemGroupMsg = new GroupChatMessage();
                initMsgData("", itemGroupMsg, 1);
                itemGroupMsg.to = sessionId;
                sendMessageHelper.sendImageMessage(itemGroupMsg, tempuri);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止播放录音
        stopPlayer();
        // 会话已读，离开前台时即清除未读数
        sendReceiverUpRecent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑定消息到达广播接收器
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(chatReceiver);
        ChatManager.unregisterChat(sessionId);
        // 解绑定发送消息接收器
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(sendReceiver);
        sendReceiverUpRecent();

        // 解绑定播放器广播接收器
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(playReceiver);
    }

    /**
     * 广播，通知消息界面更新
     */
    private void sendReceiverUpRecent(){
        Intent intent = new Intent();
        intent.setAction(RECEIVER_CHATACTIVITY_ACTION);
        intent.putExtra(EXTRA_CHAT_ID, sessionId);
        String message = "";
        long time = 0L;
        if (chatListAdapter.getCount() > 0) {
            ChatMessage msg = chatListAdapter.getItem(chatListAdapter.getCount() - 1);
            if (msg.contentType == 0) {
                message = (String) msg.getContent();
            } else if (msg.contentType == 1) {
                message = MessageHelper.getImMessageText(msg);
            } else if (msg.contentType == 2) {
                message = MessageHelper.getImMessageText(msg);
            }
            time = msg.ts;

            if (contantType.equals("2")) {
                // In a group, messages from others get a "<userName>: " prefix, so "hi" from
                // another member is shown as "<userName>: hi".
                if (msg.fromUser.uid != loginUser.uid) {
                    message = msg.fromUser.userName + ": " + message;
                }
            }
        }
        intent.putExtra(MessageListView.EXTRA_LASTMESSAGE, message);
        intent.putExtra(MessageListView.EXTRA_LASTTIME, time);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);

        // Sets the stored new-message count for this type and session to 0, then asks
        // MessageListFragment to recount.
        UserDbService.getCurrentUserInstance().updateRecentContactNewMessageCountAsync(Integer.parseInt(contantType), sessionId, 0, new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void var) {
                MessageListFragment.updateMessageNewCount();
            }
        });
    }

    /**
     * 显示选择图片的对话框
     *
     * @param listener
     * @param list
     * @return
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> list) {

        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, list);
        if (canUpdateUI()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 初始化消息Model
     * @param msg
     * @param itemMsg
     * @param contentType 发送的类型 0是文字
     */
    private void initMsgData(String msg, ChatMessage itemMsg, int contentType) {
        if(contentType == 0){
            itemMsg.setContent(msg, contentType, false);
        }
        itemMsg.from = "" + loginUser.uid;
        itemMsg.fromUser = loginUser;
        itemMsg.isReaded = true;
        itemMsg.localStats = 0;
        itemMsg.stats = 2;
        itemMsg.sid = IMConfig.getMessageSId();
    }

    /**
     * Filters pushed messages to this conversation and, for messages from others, reports their
     * unread ids back through NettyPushService as a ReadMessage.
     */
    class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixrorex.shouxiner.imnew.PushEvent.PrivateChatMessage".equals(action)) {
                PrivateChatMessage msg = (PrivateChatMessage) intent.getSerializableExtra("extra_data");
                // 判断消息是否为当前聊天用户或者自己发送给当前用户的消息
                if (msg.from.equals(sessionId) || msg.to.equals(sessionId)) {
                    // 动态更新聊天列表
                    updateChatListView(msg);

                    if (msg.from.equals(sessionId)) {
                        UserDbService.getCurrentUserInstance()
                                .getUnreadIdsAsync(
                                        0,
                                        sessionId,
                                        1,
                                        new AsyncCallbackWrapper<List<Long>>() {
                                            @Override
                                            public void onComplete(List<Long> rawIds) {
                                                // No unread ids means no read receipt is sent.
                                                if (rawIds == null || rawIds.size() == 0) {
                                                    return;
                                                }

                                                ReadMessage rm = new ReadMessage();
                                                // ReadMessage takes a long array, so the List<Long>
                                                // is copied into one element by element.
                                                rm.id = new long[rawIds.size()];
                                                for (int i = 0; i < rawIds.size(); i ++) {
                                                    rm.id[i] = rawIds.get(i);
                                                }
                                                NettyPushService.send(ChatActivity.this, rm);
                                            }
                                        });
                    }

                }
            } else if ("com.ixrorex.shouxiner.imnew.PushEvent.GroupChatMessage".equals(action)) {
                GroupChatMessage msg = (GroupChatMessage) intent.getSerializableExtra("extra_data");
                // Group messages match only on to, the gid; the receipt is skipped for messages
                // the login user sent.
                if (msg.to.equals(sessionId)) {
                    updateChatListView(msg);

                    if (!msg.from.equals("" + loginUser.uid)) {
                        UserDbService.getCurrentUserInstance()
                                .getUnreadIdsAsync(
                                        2,
                                        sessionId,
                                        1,
                                        new AsyncCallbackWrapper<List<Long>>() {
                                            @Override
                                            public void onComplete(List<Long> rawIds) {
                                                if (rawIds == null || rawIds.size() == 0) {
                                                    return;
                                                }

                                                ReadMessage rm = new ReadMessage();
                                                rm.id = new long[rawIds.size()];
                                                for (int i = 0; i < rawIds.size(); i ++) {
                                                    rm.id[i] = rawIds.get(i);
                                                }
                                                NettyPushService.send(ChatActivity.this, rm);
                                            }
                                        });
                    }
                }

            } else {
                // Any other action stops voice playback while the phone is ringing.
                TelephonyManager tm = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
                if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {

                    stopPlayer();
                }
            }
        }
    }

    /**
     * Marks the outgoing row whose sid matches as sent (1) or failed (2) and redraws; results for
     * other sessions, a null session id or an unknown sid change nothing, and only the first match
     * is updated.
     */
    class SendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixrorex.shouxiner.receiver.SendMsgReceiver.action.send_msg_finished".equals(intent.getAction())) {
                boolean success = intent.getBooleanExtra("com.ixrorex.shouxiner.receiver.SendMsgReceiver.extra.success", false);
                long sid = intent.getLongExtra("com.ixrorex.shouxiner.receiver.SendMsgReceiver.extra.sid", 0);
                String targetId = intent.getStringExtra("com.ixrorex.shouxiner.receiver.SendMsgReceiver.extra.sessionid");

                if (sessionId.equals(targetId)) {
                    for (int i = 0; i < chatListAdapter.getCount(); i++) {
                        ChatMessage msg = chatListAdapter.getItem(i);
                        if (msg.sid == sid) {
                            if (success) {
                                msg.localStats = 1;
                            } else {
                                msg.localStats = 2;
                            }
                            chatListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    //刷新ADAPTER
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER:
                    if (mLastPageLoaded > 0) {
                        chatListAdapter.notifyDataSetChanged();
                    }
                    if (mPageIndex > 0) {
                        mChat_meassage_list.setResetAnimation(false);
                        mChat_meassage_list.onRefreshComplete();
                        mChat_meassage_list.setResetAnimation(true);

                        mChatListView.setSelection(mLastPageLoaded);
                    }
                    // A short page means history is exhausted: manual-only mode stops pulls from
                    // loading more. This also happens on page 0 with under 20 rows and after a
                    // query error, where mLastPageLoaded is 0.
                    if (mLastPageLoaded < mPageSize) {
                        mChat_meassage_list.onRefreshComplete();
                        mChat_meassage_list.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                    }
                    break;
            }
        }
    }

    /**
     * 停止播放录音
     */
    private void stopPlayer() {
        // 发送停止播放录音的广播
        Intent intent = new Intent();
        intent.setAction("com.ixrorex.shouxiner.util.MediaPlayerUtil.play.receiver.action");
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable("tempuri", tempuri);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            tempuri = savedInstanceState.getParcelable("tempuri");
        }
    }

    /**
     * Builds a group from the picked users plus self and the peer, makes an icon, uploads it,
     * creates the group, stores it locally and then reopens this activity as the new group chat.
     * An empty pick does nothing.
     */
    private void createGroup(final ContactUser.SelectListUser select) {
        if (select.users.size() <= 0) {
            return;
        }

        select.users.add(loginUser);
        select.users.add(toUser);

        // Only uids go to the server as members.
        final List<ChatGroup.ChatGroupMember> members = new ArrayList<>();
        for (User u : select.users) {
            ChatGroup.ChatGroupMember cm = new ChatGroup.ChatGroupMember();
            cm.uid = u.uid;
            members.add(cm);
        }

        final String name = DiscussGroupHelper.generateName(select.users);

        final AsyncCallbackWrapper<ApiDataResult<ChatGroup>> createGroupCallback = new AsyncCallbackWrapper<ApiDataResult<ChatGroup>>() {
            @Override
            public void onComplete(ApiDataResult<ChatGroup> retVal) {
                // Success needs resultCode 0 and non-null data; anything else shows the failure
                // toast.
                if (retVal.resultCode==0 && retVal.data != null) {
                    final ChatGroup group = retVal.data;

                    // The group row is written before its members; finish and the new chat start
                    // only after both writes complete.
                    UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>() {
                        @Override
                        public void onComplete(Void var) {
                            UserDbService.getCurrentUserInstance().replaceModelAsync(new AsyncCallbackWrapper<Void>(){
                                @Override
                                public void onComplete(Void var) {
                                    // This chat closes and a new ChatActivity opens with type "2",
                                    // the group name as title and the gid as chat id.
                                    finish();
                                    //跳转到聊天界面
                                    HashMap<String, Object> intentParams = new HashMap<String, Object>();
                                    intentParams.put(ChatActivity.EXTRA_CHAT_TYPE, "2");
                                    intentParams.put(ChatActivity.EXTRA_CHAT_TITLE, group.name);
                                    intentParams.put(ChatActivity.EXTRA_CHAT_ID, "" + group.gid);

                                    IntentUtil.newIntent(ChatActivity.this, ChatActivity.class, intentParams);
                                }
                            }, group.members.toArray(new ChatGroup.ChatGroupMember[group.members.size()]));

                        }
                    }, group);
                } else {
                    Toast.makeText(ChatActivity.this, getString(R.string.group_chat_create_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                Toast.makeText(ChatActivity.this, getString(R.string.group_chat_create_failed), Toast.LENGTH_SHORT).show();
            }
        };

        IAsyncCallback<File> generateIconCallabck = new IAsyncCallback<File>() {
            @Override
            public void onComplete(final File icon) {
                // The generated icon file is deleted after the upload whether it succeeds or
                // fails.
                AppService.getInstance().uploadGroupChatIconAsync(icon, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult> retVal) {
                        if (icon.exists()) {
                            icon.delete();
                        }

                        // Empty string when the upload returned no data; AttachHelper turns the
                        // url into the stored icon uri.
                        String icon = retVal.data != null ? retVal.data.url : "";
                        AppService.getInstance().createGroupChatAsync(name, AttachHelper.getAttachUri(icon), members, createGroupCallback);
                    }

                    @Override
                    public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                        if (icon.exists()) {
                            icon.delete();
                        }
                        // Upload and icon generation failures still create the group, only without
                        // an icon.
                        AppService.getInstance().createGroupChatAsync(name, "", members, createGroupCallback);
                    }
                });
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                AppService.getInstance().createGroupChatAsync(name, "", members, createGroupCallback);
            }
        };

        // Starts the chain: icon, upload, create, store, reopen.
        DiscussGroupHelper.generateIconAsync(select.users, generateIconCallabck);
    }

    // 分页获取数据（下拉刷新时触发，每次获取20条）
    private void nextPage() {
        mPageIndex ++;
        mLastPageLoaded = 0;
        setListViewScrollMode();

        if(contantType.equals("0")) {

            // Private history is queried by the peer uid parsed from sessionId.
            UserDbService.getCurrentUserInstance().getUMSGListByUidAsync(Long.parseLong(sessionId), mPageIndex, mPageSize, mPageCurrentPos, new IAsyncCallback<List<PrivateChatMessage>>() {
                @Override
                public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,
                            300);
                }

                @Override
                public void onComplete(List<PrivateChatMessage> privateChatMessages) {
                    if (privateChatMessages != null) {
                        mLastPageLoaded = privateChatMessages.size();

                        if (mLastPageLoaded > 0) {
                            // Recovers the peer from the first row: if the login user is the
                            // recipient the peer is the sender, otherwise the recipient. For login
                            // uid 7 and a first row to user 7 from "12", toUser becomes the sender
                            // and sessionId "12"; a missing user object sets sessionId to "0".
                            if (privateChatMessages.get(0).toUser != null) {
                                if (loginUser.uid == privateChatMessages.get(0).toUser.uid) {
                                    toUser = privateChatMessages.get(0).fromUser;
                                    sessionId = privateChatMessages.get(0).fromUser == null ? "0" : privateChatMessages.get(0).from;
                                } else {
                                    toUser = privateChatMessages.get(0).toUser;
                                    sessionId = privateChatMessages.get(0).toUser == null ? "0" : privateChatMessages.get(0).to;
                                }

                                // Only page 0 sets the anchor, so later pages query against the
                                // same newest rawid.
                                if(mPageIndex == 0) {
                                    mPageCurrentPos = privateChatMessages.get(0).rawid;
                                }
                            }
                            chatListAdapter.addMessage(privateChatMessages, true);
                        }
                    }

                    mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);

                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,
                            300);
                }
            });
        } else if(contantType.equals("2")){
            UserDbService.getCurrentUserInstance().getGMSGListByGidAsync(sessionId, mPageIndex, mPageSize, mPageCurrentPos, new IAsyncCallback<List<GroupChatMessage>>() {
                @Override
                public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,
                            300);
                }

                @Override
                public void onComplete(List<GroupChatMessage> groupChatMessages) {
                    if (groupChatMessages != null) {
                        mLastPageLoaded = groupChatMessages.size();

                        if (mLastPageLoaded > 0) {
                            GroupChatMessage msg;

                            for(int i=0;i<groupChatMessages.size();i++){
                                msg = groupChatMessages.get(i);
                                Log.d(LOG_TAG, "-----" + msg.msg);
                            }

                            // Group sessions take the gid from the first row's to field.
                            sessionId = groupChatMessages.get(0).to;
                            if(mPageIndex == 0) {
                                mPageCurrentPos = groupChatMessages.get(0).rawid;
                            }
                        }
                    }

                    chatListAdapter.addMessage(groupChatMessages, true);
                    mUIHandler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_ADAPTER);

                    mUIHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH_UPDATE_ADAPTER,
                            300);
                }
            });
        }
    }

    /**
     * Page 0 always scrolls to the bottom so the newest messages show; later pages use normal mode
     * so prepending older rows does not jump the list, and UIHandler sets the position.
     */
    private void setListViewScrollMode()
    {
        ListView lv = mChat_meassage_list.getRefreshableView();

        if (mPageIndex == 0) {
            lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
        else {
            lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }





}
