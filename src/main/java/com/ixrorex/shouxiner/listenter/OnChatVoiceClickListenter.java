/*
 * Plays a chat voice message on click. If there is no local copy, it first downloads the audio to
 * a file created for the sender's id. It then hides the row's unread mark and stores the read
 * state in the user database. MediaPlayerUtil reports progress through change() and the end
 * through onFinished(). onFinished() may ask ChatListAdapter to play the next unread voice from
 * this position, which chains playback through consecutive voice messages. The static isPlaying
 * and playingUrl are shared by all instances, so one click can stop a voice started from another
 * row.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.adapter.ChatListAdapter;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.imnew.model.ChatMessage;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;

import java.io.File;

//语音点击播放listenter
public class OnChatVoiceClickListenter implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {

    private Activity            mActivity;
    private ChatMessage         mChatMessage;
    private MediaPlayerUtil     mPlayer;
    private ChatListAdapter.Viewholder mViewholder;
    private ListView            mListView;
    private ChatListAdapter     mChatListAdapter;
    /**
     * Cast once in the constructor; its filePath is filled in after a download and is also the
     * value compared with playingUrl.
     */
    private ChatMessage.MediaContent content;
    private int                 mPosition;
    private static boolean      isPlaying = false;
    public static String        playingUrl="";//第二次播放时，若URL一样，则表示播放的语音相同，只需停止播放即可。否则会先暂停播放，再启动另一条语音。

    public OnChatVoiceClickListenter(Activity activity, ChatMessage chatMessage, ListView listView, ChatListAdapter.Viewholder viewholder, int position, ChatListAdapter chatListAdapter) {
        super();
        mActivity = activity;
        mChatMessage = chatMessage;
        mListView = listView;
        mViewholder = viewholder;
        mPosition = position;
        mChatListAdapter = chatListAdapter;
        mPlayer = MediaPlayerUtil.getInstance();
        content  = (ChatMessage.MediaContent) mChatMessage.getContent();
    }

    @Override
    public void onClick(View v) {
        //防止重复点击
        if (DeviceHelper.isFastDoubleClick()) {
            return;
        }

        // Any playback is stopped first. A repeat click on the same file ends here, while a click
        // on another message goes on to play it.
        if ( isPlaying ) {
            isPlaying = false;
            mPlayer.stop();
            //再次点击正在播放的语音时只停止播放
            if (playingUrl.equals(content.filePath)) {
                return;
            }
        }

        if (content.hasLocalCache()) {
            play();
            //已读取
            if (mViewholder != null)
                mViewholder.mChar_read.setVisibility(View.GONE);

            // The content is written back and the message flagged read before the async update, so
            // the stored record carries the read state.
            mChatMessage.setContent(content, 2, false);
            mChatMessage.isReaded = true;
            // The null callback means the update's result is not handled here.
            UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(mChatMessage, null);
        } else {

            File amrFile = LocalStorageHelper.createChatAudioFile(mChatMessage.from);
            if (amrFile == null) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(content.url), amrFile, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void result) {
                    // Read marking in this branch happens only inside onComplete, so the message
                    // is not marked read before its file exists.
                    content.filePath = amrFile.getPath();
                    //已读取
                    if (mViewholder != null)
                        mViewholder.mChar_read.setVisibility(View.GONE);

                    mChatMessage.setContent(content, 2, false);
                    mChatMessage.isReaded = true;
                    UserDbService.getCurrentUserInstance().updateChatMessageContentReadedAsync(mChatMessage, null);
                    play();
                }
            });


        }
    }

    private void play() {
        isPlaying = true;
        playingUrl = content.filePath;
        mPlayer.play(content.filePath, this, content.duration);
    }

    @Override
    public void onPause(MediaPlayer player) {

    }

    @Override
    public void change(long duration) {
        if (mViewholder != null) {
            // Milliseconds are truncated to whole seconds: 4999 ms shows as 4".
            mViewholder.mChar_voice_time.setText((int) (duration / 1000) + "\"");
        }
    }

    @Override
    public void onFinished(MediaPlayer player) {
        // If a click cleared isPlaying before this callback, otherPlaying is true and the next
        // unread voice is not started. Only playback that ends while isPlaying is still set moves
        // on.
        boolean otherPlaying = !isPlaying;
        isPlaying = false;

        if (mViewholder != null) {
            // Puts the message's total duration back in place of the progress value.
            mViewholder.mChar_voice_time.setText(content.duration + "\"");
        }

        if (!otherPlaying) {
            mChatListAdapter.playNextUnreadVoice( mPosition, mListView );
        }

    }

    @Override
    public void error() {
        Toast.makeText(mActivity, "playError",Toast.LENGTH_SHORT).show();
    }

}
