/*
 * Plays an ordinary user's answer clip on a question details screen when its icon is clicked, and
 * downloads the clip to local storage first when it has no local cache. onClick skips fast double
 * clicks, stops any current playback, and then either stops, when it was the same clip, or starts
 * this clip through play(). play() stores the path in class-wide static state, starts the
 * normal-user animation and keeps the screen on. change and onFinished, called by the player,
 * update the row's time label and icon and clear the screen flag at the end.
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
import com.ixrorex.shouxiner.activity.AskQuestionDetailsActivity;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.net.DataDownloader;
import com.ixrorex.shouxiner.util.MediaPlayerUtil;

import java.io.File;

/**咨询详情普通用户回答音频监听*/
public class OnNormalAnswerVoiceClickListener implements View.OnClickListener,MediaPlayerUtil.IPlayerListener{
    /**
     * One flag for every normal-answer listener; play sets it, and stopping or finishing clears
     * it.
     */
    private static boolean isPlaying = false;
    private MediaPlayerUtil mPlayer;
    private Activity mActivity;
    private Question.AudioInfo mAudioInfo;
    private QuestionAnswer mAnswer;
    private AskQuestionDetailsActivity.AnswersViewHolder mViewholder;
    /**
     * Local path of the clip this class last started, compared in onClick to decide between
     * stopping and switching clips.
     */
    public static String playingUrl = "";
    private ListView mListView;
    private int mPosition;
    private AskQuestionDetailsActivity.AnswersAdapter mAnswerListAdapter;

    public OnNormalAnswerVoiceClickListener(Activity activity, QuestionAnswer answer, AskQuestionDetailsActivity.AnswersViewHolder viewholder, ListView listView, int position, AskQuestionDetailsActivity.AnswersAdapter adapter) {
        this.mActivity = activity;
        this.mAnswer = answer;
        this.mPlayer = MediaPlayerUtil.getInstance();
        // The AudioInfo is taken from the answer once, so the path set after a download stays on
        // this same object.
        this.mAudioInfo = answer.audio;
        this.mViewholder = viewholder;
        this.mListView = listView;
        this.mPosition = position;
        this.mAnswerListAdapter = adapter;
    }

    private void play(){
        isPlaying = true;
        playingUrl = mAudioInfo.filePath;
        // duration is in seconds and is passed on as milliseconds, e.g. 8 becomes 8000.
        mPlayer.play(mAudioInfo.filePath,this,mAudioInfo.duration * 1000);
        startAnim();
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    public void onClick(View view) {
        if(!DeviceHelper.isFastDoubleClick()){
            if(isPlaying){
                isPlaying = false;
                mPlayer.stop();
                stopAnim();
                // When the clicked clip is the one that was playing, the click only stops it.
                if(playingUrl.equals(mAudioInfo.filePath)){
                    return;
                }
            }
            // This catches playback that the shared player is still running while this class's
            // flag is clear, such as a clip started by another listener class, and stops it first.
            if(mPlayer.isPlaying()){
                isPlaying = false;
                mPlayer.stop();
                stopAnim();
            }
            if(mAudioInfo.hasLocalCache()){
                play();
            }else{
                // The file for the download is derived from the sender's uid; a null file means a
                // toast and no playback.
                final File file = LocalStorageHelper.createChatAudioFile(mAnswer.sender.uid);
                if(file == null){
                    Toast.makeText(mActivity,"error",Toast.LENGTH_SHORT).show();
                }else{
                    DataDownloader.downloadFileAsync(AttachHelper.getAmrUrl(mAudioInfo.url),file,new AsyncCallbackWrapper<Void>(){
                        @Override
                        public void onComplete(Void result) {
                            // After the download the local path is saved, and play() starts from
                            // that file.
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
        if(mAnswerListAdapter.getViewByPosition(mPosition,mListView)!=null){
            // The current view at mPosition is used because list rows are recycled and rebound
            // while scrolling.
            mViewholder = (AskQuestionDetailsActivity.AnswersViewHolder) mAnswerListAdapter.getViewByPosition(mPosition, mListView).getTag();
            // Only touch the row if it still shows this audio
            if(mViewholder!=null && mViewholder.mVoiceAnswerIcon.getTag().equals(mAnswer.audio.url)){
                // location arrives in milliseconds; 61000 becomes 61 s and reads 1'1".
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
        if(mAnswerListAdapter.getViewByPosition(mPosition,mListView)!=null){
            mViewholder = (AskQuestionDetailsActivity.AnswersViewHolder) mAnswerListAdapter.getViewByPosition(mPosition, mListView).getTag();
            if(mViewholder!=null && mViewholder.mVoiceAnswerIcon.getTag().equals(mAnswer.audio.url)){
                // When playback ends the label goes back to the total length in seconds.
                mViewholder.mVoiceAnswerTime.setText(genDurationString(mAudioInfo.duration));
                stopAnim();
            }
        }
        // This runs whether or not the row is visible, so the flag added in play is always removed
        // here.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Builds a minutes/seconds label: 90 gives 1'30", 180 gives 3' and 0 gives 0".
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
        if(mAnswerListAdapter.getViewByPosition(mPosition,mListView)!=null){
            mViewholder = (AskQuestionDetailsActivity.AnswersViewHolder) mAnswerListAdapter.getViewByPosition(mPosition, mListView).getTag();
            if(mViewholder!=null && mViewholder.mVoiceAnswerIcon.getTag().equals(mAnswer.audio.url)){
                // The normal-user animation list becomes the background and is started through the
                // AnimationDrawable cast.
                mViewholder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.play_normal_anim);
                AnimationDrawable anim = (AnimationDrawable) mViewholder.mVoiceAnswerIcon.getBackground();
                anim.start();
            }
        }
    }

    /**
     * Puts back the static normal-user icon, ending the animation, only on a row that still shows
     * this answer's audio.
     */
    private void stopAnim(){
        if(mAnswerListAdapter.getViewByPosition(mPosition,mListView)!=null){
            mViewholder = (AskQuestionDetailsActivity.AnswersViewHolder) mAnswerListAdapter.getViewByPosition(mPosition, mListView).getTag();
            if(mViewholder!=null && mViewholder.mVoiceAnswerIcon.getTag().equals(mAnswer.audio.url)){
                mViewholder.mVoiceAnswerIcon.setBackgroundResource(R.drawable.normal_voice_answer_icon_3);
            }
        }
    }
}
