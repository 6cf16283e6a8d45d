/*
 * Works on a chat ListView and its ChatListAdapter, editing the adapter's mChatMessages list
 * directly. Text goes straight to sendMssage. Images are compressed first and voice files used as
 * given; each is uploaded through AppService, and the returned url is written into the message's
 * media content before sendMssage hands it to ImService. Every failure path that finds the row
 * sets its error button to remove the message and run a send method again. A sent message is then
 * stored through UserDbService.
 */
package com.ixrorex.shouxiner.helper;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.adapter.ChatListAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.im.ImService;
import com.ixrorex.shouxiner.model.ChatMessage;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.compresimage.BitmapCompresUtil;

import java.io.File;

/**
 * Sends text, image and voice chat messages. Each message is appended to the adapter's list and
 * shown at once, then uploaded and sent. A failure draws state 2 on the message's own row when it
 * is on screen; success draws state 1 on the list's bottom row.
 */
public class SendMessageHelper {
    private Activity mActivity;
    /**
     * The list and adapter must be the pair the chat screen shows, since row lookup maps adapter
     * positions to list children.
     */
    private ListView mChatListView;
    private ChatListAdapter mListAdapter;

    public SendMessageHelper(Activity activity,ListView chatList,ChatListAdapter listAdapter){
        mActivity = activity;
        mChatListView = chatList;
        mListAdapter = listAdapter;
    }

    /**
     * Example: a message at index 12 with one header and first visible position 10 maps to child
     * 3. Returns null when the message is not in the list or its row is off screen, and callers
     * then skip the row update.
     */
    private ChatListAdapter.Viewholder findRow(ChatMessage message) {
        int position = mListAdapter.mChatMessages.indexOf(message);
        if (position < 0) return null;
        View row = mChatListView.getChildAt(position + mChatListView.getHeaderViewsCount() - mChatListView.getFirstVisiblePosition());
        return row == null ? null : (ChatListAdapter.Viewholder) row.getTag();
    }

    public void sendTextMessage(final String toJid, final ChatMessage message) {
        // Used both for first sends and for retries; the message is appended each time, so a
        // retried message moves to the bottom.
        mListAdapter.mChatMessages.add(message);
        mListAdapter.notifyDataSetChanged();
        // Scrolls to the last row so the new message is visible.
        mChatListView.setSelection(mChatListView.getCount() - 1);
        sendMssage(toJid, message);
    }

    public void sendImageMeaasge(final String toJid,final ChatMessage message,final Uri uri){
        // A null file ends the send with a toast; the message is not added or sent.
        File file = LocalStorageHelper.createChatImageFile(message.fromUserId);
        if(file == null){
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
        }else{
            boolean sucess = false;
            // LocalUrl is the picked image's path, which is later stored as the message's filePath
            // for display.
            String LocalUrl = PhotoUtil.getImageUrlFromActivityResult(mActivity, uri);
            try {
                BitmapCompresUtil compresUtil = new BitmapCompresUtil(mActivity);
                String newFilePath = compresUtil.reSizeBitmap2File(LocalUrl, mActivity);
                if(newFilePath !=null){
                    // upload the compressed copy instead of the original
                    file = new File(newFilePath);
                    sucess = true;
                }else{
                    sucess =false;
                }
            } catch (Throwable e) {
                sucess =false;
                e.printStackTrace();
            }
            // Any failed or throwing compression only shows a toast; the message is never added to
            // the list.
            if(!sucess){
                Toast.makeText(mActivity, Resource.getResourceString(R.string.photo_compress_fail), Toast.LENGTH_SHORT).show();
            }else{
                // One content object is kept so the upload callback can add the url to it.
                final ChatMessage.MediaContent textOrMediaContent = new ChatMessage.MediaContent();
                textOrMediaContent.filePath = LocalUrl;
                message.setContent(textOrMediaContent, ChatMessage.CONTENT_TYPE_IMAGE);

                // The message is shown before the upload ends, so its row exists when a failure
                // needs to mark it.
                mListAdapter.mChatMessages.add(message);
                mListAdapter.notifyDataSetChanged();
                mChatListView.setSelection(mChatListView.getCount() - 1);
                long fileLength = file.length();
                Log.d("imageSize",""+fileLength);
                AppService.getInstance().uploadAttachAsync(file, "im", "im", new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {

                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult> result) {
                        // A missing result or data counts as failure; any present data object is
                        // taken as success.
                        if(result == null || result.data == null){
                            // The row is the message's own row, if it is on screen.
                            ChatListAdapter.Viewholder item = findRow(message);
                            if (item == null) return;
                            mListAdapter.setSendState(item,2);
                            // Retry removes the message and runs sendImageMeaasge from the start,
                            // so the image is compressed and uploaded again and the message
                            // re-added at the bottom.
                            item.mChar_send_error.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mListAdapter.mChatMessages.remove(message);
                                    sendImageMeaasge(toJid,message,uri);
                                }
                            });
                        }else{
                            // The uploaded url joins the local filePath in the same content before
                            // the IM send.
                            textOrMediaContent.url = result.data.url;
                            message.setContent(textOrMediaContent, ChatMessage.CONTENT_TYPE_IMAGE);
                            sendMssage(toJid, message);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        // Same handling as an empty upload result; message.state is not changed on
                        // this path.
                        ChatListAdapter.Viewholder item = findRow(message);
                        if (item == null) return;
                        mListAdapter.setSendState(item,2);
                        item.mChar_send_error.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListAdapter.mChatMessages.remove(message);
                                sendImageMeaasge(toJid,message,uri);
                            }
                        });
                    }
                });
            }
        }
    }

    public void sendVoiceMessage(final String toJid, final ChatMessage  message, final File file, final int duration){
        // Local path and duration are set before the row is added, so the row can draw the clip
        // before any upload.
        final ChatMessage.MediaContent textOrMediaContent = new ChatMessage.MediaContent();
        textOrMediaContent.filePath = file.getPath();
        textOrMediaContent.duration = duration;
        message.setContent(textOrMediaContent, ChatMessage.CONTENT_TYPE_AUDIO);
        mListAdapter.mChatMessages.add(message);
        mListAdapter.notifyDataSetChanged();
        mChatListView.setSelection(mChatListView.getCount() - 1);
        // The voice file is uploaded as given, with no compression step.
        AppService.getInstance().uploadAttachAsync(file, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                // A missing result, missing data or an empty url each count as failure.
                if(result == null || result.data == null || TextUtils.isEmpty(result.data.url)){
                    ChatListAdapter.Viewholder item = findRow(message);
                    if (item == null) return;
                    mListAdapter.setSendState(item,2);
                    // Retry reuses the same file and duration, so the clip is uploaded again.
                    item.mChar_send_error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListAdapter.mChatMessages.remove(message);
                            sendVoiceMessage(toJid,message,file,duration);
                        }
                    });
                }else{
                    textOrMediaContent.url = result.data.url;
                    message.setContent(textOrMediaContent, ChatMessage.CONTENT_TYPE_AUDIO);

                    sendMssage(toJid,message);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                ChatListAdapter.Viewholder item = findRow(message);
                if (item == null) return;
                mListAdapter.setSendState(item,2);
                item.mChar_send_error.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListAdapter.mChatMessages.remove(message);
                        sendVoiceMessage(toJid, message, file, duration);
                    }
                });
            }
        });
    }

    private void sendMssage(final String toJid,final ChatMessage message){
        // Final step for every message type; the callbacks update the row and the message's state.
        ImService.getInstance().sendMessageAsync(toJid, message, new IAsyncCallback<ApiResult>() {

            @Override
            public void onError(ErrorInfo error) {
                ChatListAdapter.Viewholder item = findRow(message);

                // The failed message itself carries the state.
                message.state = 2;
                if (item == null) return;
                mListAdapter.setSendState(item,2);
                // Retry goes through sendTextMessage for every message type, which resends without
                // a new upload; media messages keep the url set before this send.
                item.mChar_send_error.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListAdapter.mChatMessages.remove(message);
                        sendTextMessage(toJid, message);
                    }
                });
            }

            @Override
            public void onComplete(ApiResult result) {
                // The new message was scrolled to the bottom when added, so the last visible row's
                // holder is marked as sent.
                ChatListAdapter.Viewholder item = (ChatListAdapter.Viewholder) mChatListView.getChildAt(mChatListView.getChildCount() - 1).getTag();
                mListAdapter.setSendState(item, 1);
                // Both the list's last entry and this message get state 1; they are the same
                // object when nothing was added after it.
                Object lastMessage = mListAdapter.mChatMessages.get(mListAdapter.mChatMessages.size() - 1);
                if (lastMessage instanceof ChatMessage) ((ChatMessage) lastMessage).state = 1;
                message.state = 1;
                // Stored only after a successful send, with state 1; both database callbacks are
                // empty, so a storage failure has no effect here.
                UserDbService.getCurrentUserInstance().insertChatMessageAsync(message, true, new IAsyncCallback<Void>() {
                    @Override
                    public void onComplete(Void v) {
                    }

                    @Override
                    public void onError(ErrorInfo error) {

                    }
                });
            }
        });
    }
}
