package com.ixrorex.shouxiner.imnew;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.ChatListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.biz.ChatGroupManager;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.imnew.model.ChatMessage;
import com.ixrorex.shouxiner.imnew.model.GroupChatMessage;
import com.ixrorex.shouxiner.imnew.model.PrivateChatMessage;
import com.ixrorex.shouxiner.recriver.SendMsgReceiver;
import com.ixrorex.shouxiner.service.NettyPushService;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.compresimage.BitmapCompresUtil;

import java.io.File;

/**
 * Sends chat messages through the IM service. A message is shown in the list at once (localStats
 * 0), stored in the user's database with stats 2 (not yet confirmed by the server) and handed to
 * NettyPushService; images and voices are uploaded first and travel as UBB with their url. The
 * outcome reaches the list through SendMsgReceiver's send-finished broadcast.
 */
public class SendMessageHelper {
    private Activity mActivity;
    private ListView mChatListView;
    private ChatListAdapter mListAdapter;

    public SendMessageHelper(Activity activity, ListView chatList, ChatListAdapter listAdapter) {
        mActivity = activity;
        mChatListView = chatList;
        mListAdapter = listAdapter;
    }

    public void sendTextMessage(ChatMessage message) {
        showMessage(message);
        sendMessage(mActivity, message);
    }

    public void sendImageMessage(ChatMessage message, Uri uri) {
        String localUrl = PhotoUtil.getImageUrlFromActivityResult(mActivity, uri);
        String newFilePath = null;
        try {
            BitmapCompresUtil compresUtil = new BitmapCompresUtil(mActivity);
            newFilePath = compresUtil.reSizeBitmap2File(localUrl, mActivity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (newFilePath == null) {
            Toast.makeText(mActivity, Resource.getResourceString(R.string.photo_compress_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        // The compressed copy is both shown and uploaded, so a resend finds it again.
        ChatMessage.MediaContent content = new ChatMessage.MediaContent();
        content.filePath = newFilePath;
        message.setContent(content, ChatMessage.CONTENT_TYPE_IMAGE, false);
        showMessage(message);
        sendImageMessage(mActivity, message, newFilePath);
    }

    public void sendVoiceMessage(ChatMessage message, File file, int duration) {
        ChatMessage.MediaContent content = new ChatMessage.MediaContent();
        content.filePath = file.getPath();
        content.duration = duration;
        message.setContent(content, ChatMessage.CONTENT_TYPE_AUDIO, false);
        showMessage(message);
        sendVoiceMessage(mActivity, message, file.getPath(), duration);
    }

    private void showMessage(ChatMessage message) {
        if (message.ts == 0) {
            message.ts = System.currentTimeMillis() / 1000;
        }
        mListAdapter.addMessage(message);
        mListAdapter.notifyDataSetChanged();
        mChatListView.setSelection(mListAdapter.getCount() - 1);
    }

    /**
     * Stores the message (again, on a resend: its rawid makes it the same row) and then hands it
     * to the IM service. Its msg must be complete.
     */
    public static void sendMessage(final Activity activity, final ChatMessage message) {
        final android.content.Context context = activity.getApplicationContext();
        if (message.ts == 0) {
            message.ts = System.currentTimeMillis() / 1000;
        }
        saveMessage(message, new AsyncCallbackWrapper<Void>() {
            @Override
            public void onComplete(Void v) {
                NettyPushService.send(context, message);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                NettyPushService.send(context, message);
            }
        });
    }

    public static void sendImageMessage(final Activity activity, final ChatMessage message, final String filePath) {
        AppService.getInstance().uploadAttachAsync(new File(filePath), "im", "im", new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                if (result == null || result.data == null || TextUtils.isEmpty(result.data.url)) {
                    sendFailed(message);
                    return;
                }
                ChatMessage.MediaContent content = new ChatMessage.MediaContent();
                content.filePath = filePath;
                content.url = result.data.url;
                message.setContent(content, ChatMessage.CONTENT_TYPE_IMAGE, false);
                sendMessage(activity, message);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                sendFailed(message);
            }
        });
    }

    public static void sendVoiceMessage(final Activity activity, final ChatMessage message, final String filePath, final int duration) {
        AppService.getInstance().uploadAttachAsync(new File(filePath), new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                if (result == null || result.data == null || TextUtils.isEmpty(result.data.url)) {
                    sendFailed(message);
                    return;
                }
                ChatMessage.MediaContent content = new ChatMessage.MediaContent();
                content.filePath = filePath;
                content.duration = duration;
                content.url = result.data.url;
                message.setContent(content, ChatMessage.CONTENT_TYPE_AUDIO, false);
                sendMessage(activity, message);
            }

            @Override
            public void onError(IAsyncCallback.ErrorInfo errorInfo) {
                sendFailed(message);
            }
        });
    }

    private static void saveMessage(final ChatMessage message, final IAsyncCallback<Void> callback) {
        final UserDbService udb = UserDbService.getCurrentUserInstance();
        if (udb == null) {
            callback.onComplete(null);
            return;
        }
        if (message instanceof PrivateChatMessage) {
            udb.insertUMSGAsync((PrivateChatMessage) message, true, false, callback);
        } else if (message instanceof GroupChatMessage) {
            final GroupChatMessage groupMessage = (GroupChatMessage) message;
            if (groupMessage.group != null) {
                udb.insertGMSGAsync(groupMessage, true, false, callback);
                return;
            }
            // The group gives the conversation its name and icon.
            ChatGroupManager.safeGetChatGroupByGidAsync(Long.valueOf(groupMessage.to), new AsyncCallbackWrapper<ChatGroup>() {
                @Override
                public void onComplete(ChatGroup group) {
                    groupMessage.group = group;
                    udb.insertGMSGAsync(groupMessage, true, false, callback);
                }
            });
        } else {
            callback.onComplete(null);
        }
    }

    /**
     * An upload that failed ends the send the same way a failed socket write does.
     */
    private static void sendFailed(ChatMessage message) {
        message.localStats = 2;
        Intent intent = new Intent(SendMsgReceiver.ACTION_SEND_MSG_FINISHED);
        intent.putExtra(SendMsgReceiver.EXTRA_SUCCESS, false);
        intent.putExtra(SendMsgReceiver.EXTRA_SID, message.sid);
        intent.putExtra(SendMsgReceiver.EXTRA_SESSION_ID, message.to);
        BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(intent);
    }
}
