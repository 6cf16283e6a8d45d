/*
 * Plays the hot answer's voice clip for one row of a question list when its icon is clicked, and
 * downloads the clip to local storage first when it has no local cache. onClick ignores fast
 * double clicks and stops any playback flagged by this class. It then either just stops, when the
 * same clip was playing, or starts this clip through play(). play() records the path in static
 * state shared by all instances, starts the row animation, keeps the screen on and notifies the
 * adapter. The player then calls change with progress and onFinished at the end.
 */
package com.ixrorex.shouxiner.listenter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.lanratix.shouxiner.R;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.DeviceHelper;
import com.ixrorex.shouxiner.adapter.QuestionItemAdapter;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;

import java.io.File;

public class OnAskVoiceClickListener implements View.OnClickListener, MediaPlayerUtil.IPlayerListener{
    /**
     * Static, so it is shared by every row's listener of this class; play sets it and a stop or
     * finish clears it, letting any row see that a clip started here is still playing.
     */
    private static boolean isPlaying = false;
    private MediaPlayerUtil mPlayer;
    private Activity mActivity;
    private Question.AudioInfo mAudioInfo;
    private Question mQuestion;
    private QuestionItemAdapter.QuestionViewHolder mViewholder;
    /**
     * Holds the local file path of the clip last started by this class, not its remote url;
     * onClick compares it with its own path to tell a repeat click from a click on another clip.
     */
    public static String playingUrl = "";
    private ListView mListView;
    private int mPosition;
    private QuestionItemAdapter mQuestionListAdapter;
    /**
     * 0 picks the normal-user animation and icon and 1 the expert ones; any other value leaves the
     * icon background as it is.
     */
    private int mAuthorType;

    public OnAskVoiceClickListener(Activity activity, Question question, QuestionItemAdapter.QuestionViewHolder viewholder, ListView listView, int position, QuestionItemAdapter questionItemAdapter,int authorType) {
        this.mActivity = activity;
        this.mQuestion = question;
        this.mPlayer = MediaPlayerUtil.getInstance();
        // question.hotAnswer is dereferenced here, so it must be non-null when the listener is
        // built.
        this.mAudioInfo = question.hotAnswer.audio;
        this.mViewholder = viewholder;
        this.mListView = listView;
        this.mPosition = position;
        this.mQuestionListAdapter = questionItemAdapter;
        this.mAuthorType = authorType;
    }

    private void play(){
        isPlaying = true;
        playingUrl = mAudioInfo.filePath;
        // The duration is passed in milliseconds, e.g. a 12 s clip becomes 12000, and change later
        // divides the reported location by 1000 to get seconds.
        mPlayer.play(mAudioInfo.filePath,this, mAudioInfo.duration * 1000);
        startAnim();
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mQuestionListAdapter.onPlay();
    }

    @Override
    public void onClick(View view) {
        // Clicks that DeviceHelper judges to be too close together are dropped without any effect.
        if(!DeviceHelper.isFastDoubleClick()){
            if(isPlaying){
                isPlaying = false;
                // stopAnim below resets the icon of this listener's own row, looked up by
                // mPosition.
                mPlayer.stop();
                stopAnim();
                // A repeat click on the clip that was playing only stops it; a click on a
                // different clip falls through and starts that one.
                if(playingUrl.equals(mAudioInfo.filePath)){
                    return;
                }
            }
            if(mAudioInfo.hasLocalCache()){
                play();
            }else{
                // The target file is named from the answer sender's uid; a null result means no
                // file was created, so only a toast is shown and nothing plays.
                final File file = LocalStorageHelper.createChatAudioFile(mQuestion.hotAnswer.sender.uid);
                if(file == null){
                    Toast.makeText(mActivity,"error",Toast.LENGTH_SHORT).show();
                }else{
                    DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mAudioInfo.url),file,new AsyncCallbackWrapper<Void>(){
                        @Override
                        public void onComplete(Void result) {
                            // The downloaded path is stored on the shared AudioInfo before play(),
                            // so playingUrl and the player both use the new file.
                            mAudioInfo.filePath = file.getPath();
                            play();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void change(long location) {
        if(mQuestionListAdapter.getViewByPosition(mPosition,mListView)!=null){
            // The holder is re-read from the view now at mPosition, not reused from the
            // constructor, because the list may have rebound that row since the click.
            mViewholder = (QuestionItemAdapter.QuestionViewHolder) mQuestionListAdapter.getViewByPosition(mPosition, mListView).getTag();
            // Only touch the row if it still shows this audio
            if(mViewholder!=null && mViewholder.mVoiceAnswerIcon.getTag().equals(mQuestion.hotAnswer.audio.url)){
                // location is in milliseconds; 75300 becomes 75 s and is shown as 1'15".
                mViewholder.mVoiceAnswerTime.setText(genDurationString(location / 1000));
            }
        }
    }

    @Override
    public void onPause(MediaPlayer mp) {

    }

    @Override
    public void error() {
        Toast.makeText(mActivity,"playError",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinished(MediaPlayer mp) {
        isPlaying = false;
        if(mQuestionListAdapter.getViewByPosition(mPosition,mListView)!=null){
            mViewholder = (QuestionItemAdapter.QuestionViewHolder) mQuestionListAdapter.getViewByPosition(mPosition, mListView).getTag();
            if(mViewholder!=null && mViewholder.mVoiceAnswerIcon.getTag().equals(mQuestion.hotAnswer.audio.url)){
                // After playback the label returns to the full clip length, which
                // AudioInfo.duration holds in seconds.
                mViewholder.mVoiceAnswerTime.setText(genDurationString(mAudioInfo.duration));
                stopAnim();

            }
        }
        // This runs even when the row is off-screen, so the keep-screen-on flag from play is
        // cleared and the adapter hears that playback ended.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mQuestionListAdapter.onFinish();
    }

    /**
     * Formats whole seconds as minutes with ' and seconds with ": 75 gives 1'15", 60 gives 1'
     * because zero seconds are dropped once there are minutes, and 0 gives 0".
     */
    private String genDurationString(long duration){
        long min = duration / 60;
        long sec = duration % 60;
        String time = "";
        if(min != 0){
            time += min + "'";
        }
        if(sec != 0 || min == 0){
            time += sec + "\"";
        }
        return time;
    }

    private void startAnim(){
        if(mQuestionListAdapter.getViewByPosition(mPosition,mListView)!=null){
            mViewholder = (QuestionItemAdapter.QuestionViewHolder) mQuestionListAdapter.getViewByPosition(mPosition, mListView).getTag();
            if(mViewholder!=null && mViewholder.mVoiceAnswerIcon.getTag().equals(mQuestion.hotAnswer.audio.url)){
                if(mAuthorType == 0) {
                    mViewholder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.play_normal_anim);
                }else if (mAuthorType == 1){
                    mViewholder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.play_expert_anim);
                }
                // The background just set is expected to be an animation list, so it is cast to
                // AnimationDrawable and started.
                AnimationDrawable anim = (AnimationDrawable) mViewholder.mVoiceAnswerIcon.getBackground();
                anim.start();
            }
        }
    }

    /**
     * Swaps the animated background for a static icon, which ends the visible animation; when the
     * row is off-screen or now shows another clip, nothing changes.
     */
    private void stopAnim(){
        if(mQuestionListAdapter.getViewByPosition(mPosition,mListView)!=null){
            mViewholder = (QuestionItemAdapter.QuestionViewHolder) mQuestionListAdapter.getViewByPosition(mPosition, mListView).getTag();
            if(mViewholder!=null && mViewholder.mVoiceAnswerIcon.getTag().equals(mQuestion.hotAnswer.audio.url)){
                if(mAuthorType == 0) {
                    mViewholder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.normal_voice_answer_icon_3);
                }else if (mAuthorType == 1){
                    mViewholder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.expert_voice_answer_icon_3);
                }
            }
        }
    }
}
