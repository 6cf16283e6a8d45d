/*
 * Plays a voice message from the interactive-class chat on click, using the same stop, cached-play
 * or download-then-play flow as the other voice listeners. Here the read state is set only on the
 * in-memory message and not persisted. Before each UI update, the row holder is fetched again from
 * the adapter by position, so changes go to whatever view currently shows this message. Playback
 * state lives in static fields shared by all instances, and onFinished() may chain to the next
 * unread voice through the adapter.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.interactiveclass.model.message.ChatMessageEvent;
import com.ixrorex.shouxiner.interactiveclass.module.ChatListView.ChatListAdapter;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;

import java.io.File;

/**
 * interactive-class, 播放语音监听
 */
public class OnInteractiveChatVoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener {

    private Activity                            mActivity;
    private ChatMessageEvent                    mChatMessage;
    private MediaPlayerUtil                     mPlayer;
    /**
     * Not set by the constructor; refreshed from getViewByPosition on each click and callback.
     */
    private ChatListAdapter.Viewholder          mViewholder;
    private ListView                            mListView;
    private ChatListAdapter                     mChatListAdapter;
    private int                                 mPosition;
    private static boolean                      isPlaying = false;
    /**
     * Holds the local file path last played, not a remote URL.
     */
    public static String                        playingUrl="";//第二次播放时，若URL一样，则表示播放的语音相同，只需停止播放即可。否则会先暂停播放，再启动另一条语音。

    public OnInteractiveChatVoiceClickListener(Activity activity, ChatMessageEvent chatMessage, ListView listView, int position, ChatListAdapter chatListAdapter) {
        super();
        mActivity = activity;
        mChatMessage = chatMessage;
        mListView = listView;
        mPosition = position;
        mChatListAdapter = chatListAdapter;
        mPlayer = MediaPlayerUtil.getInstance();
    }

    @Override
    public void onClick(View v) {
        // The view returned for mPosition must carry a Viewholder as its tag.
        mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
        //防止重复点击
        if (DeviceHelper.isFastDoubleClick()) {
            return;
        }

        // Playback is always stopped first. A repeat click on the same file stops there, while a
        // different message goes on to play.
        if ( isPlaying ) {
            isPlaying = false;
            mPlayer.stop();

            //再次点击正在播放的语音时只停止播放
            if (playingUrl.equals(mChatMessage.filePath)) {
                return;
            }

        }

        if (mChatMessage.hasLocalCache()) {
            play();
            //已读取
            mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
            if (mViewholder != null)
                mViewholder.mChar_read.setVisibility(View.GONE);
            // Only the in-memory flag changes; nothing is written to storage here.
            mChatMessage.isReaded = true;
        } else {

            File amrFile = LocalStorageHelper.createChatAudioFile(mChatMessage.from);
            if (amrFile == null) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                return;
            }
            DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mChatMessage.url), amrFile, new AsyncCallbackWrapper<Void>() {
                @Override
                public void onComplete(Void result) {
                    mChatMessage.filePath = amrFile.getPath();
                    //已读取
                    mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
                    if (mViewholder != null)
                        mViewholder.mChar_read.setVisibility(View.GONE);

                    mChatMessage.isReaded = true;
                    play();
                }
            });


        }
    }

    private void play() {
        isPlaying = true;
        playingUrl = mChatMessage.filePath;
        mPlayer.play(mChatMessage.filePath, this, mChatMessage.duration);
    }

    @Override
    public void change(long duration) {
        // Progress arrives in milliseconds and is shown as whole seconds: 12800 ms gives 12".
        mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
        if (mViewholder != null) {
            mViewholder.mChar_voice_time.setText((int) (duration / 1000) + "\"");
        }
    }

    @Override
    public void onFinished(MediaPlayer player) {
        // If a click already cleared isPlaying, playback was interrupted and auto-advance is
        // skipped. Only a voice that ends while still marked playing starts the next unread one.
        boolean otherPlaying = !isPlaying;
        isPlaying = false;
        mViewholder = (ChatListAdapter.Viewholder) mChatListAdapter.getViewByPosition(mPosition, mListView).getTag();
        if (mViewholder != null) {
            mViewholder.mChar_voice_time.setText(mChatMessage.duration + "\"");
        }

        if (!otherPlaying) {
            // Hands control to the adapter, which picks the next unread voice after mPosition.
            mChatListAdapter.playNextUnreadVoice( mPosition, mListView );
        }

    }

    @Override
    public void error() {
        Toast.makeText(mActivity, "playError",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onPause(MediaPlayer player) {
    }
}
