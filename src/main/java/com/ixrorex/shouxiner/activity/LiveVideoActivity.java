package com.ixrorex.shouxiner.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.model.MicroCourse;
import com.ixrorex.shouxiner.scheme.shouxiner.CommandArgument;
import com.ixrorex.shouxiner.view.TitleView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

/**
 * 微课直播间（协议页面 microcourse-room）：参数 id 为微课 id，uri 为直播流地址，title 为标题。
 * 带 uri 时直接播放；否则取微课信息，播放微课的视频。
 */
public class LiveVideoActivity extends ActivityBase {

    private TitleView mTitleView;
    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    private TextView mCourseTitle;
    private TextView mLecturer;
    private TextView mIntro;

    private long mCourseId;
    private String mStreamUri;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.activity_live_video);

        CommandArgument argument = (CommandArgument) getIntent().getSerializableExtra("command_argument");
        if (argument != null) {
            mCourseId = argument.getArg("id", 0L);
            mStreamUri = argument.getArg("uri", "");
            mTitle = argument.getArg("title", "");
        }

        bindViews();

        if (!TextUtils.isEmpty(mStreamUri)) {
            play(mStreamUri);
        }
        if (mCourseId > 0) {
            getMicroCourseInfo();
        } else if (TextUtils.isEmpty(mStreamUri)) {
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.live_video_no_stream, Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews() {
        mTitleView = (TitleView) findViewById(R.id.mTitleBar);
        mTitleView.setTitle(TextUtils.isEmpty(mTitle) ? getResourceString(R.string.live_video_title) : mTitle);
        mTitleView.setLeftButtonAsFinish(this);
        mVideoView = (VideoView) findViewById(R.id.live_video_view);
        mProgressBar = (ProgressBar) findViewById(R.id.live_video_progress);
        mCourseTitle = (TextView) findViewById(R.id.live_video_course_title);
        mLecturer = (TextView) findViewById(R.id.live_video_lecturer);
        mIntro = (TextView) findViewById(R.id.live_video_intro);
    }

    private void getMicroCourseInfo() {
        AppService.getInstance().getMicroCourseInfoAsync(mCourseId, new AsyncCallbackWrapper<ApiDataResult<MicroCourse>>() {
            @Override
            public void onComplete(ApiDataResult<MicroCourse> result) {
                if (!canUpdateUI()) {
                    return;
                }
                if (result.resultCode != 0 || result.data == null) {
                    mProgressBar.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(result.resultMsg)) {
                        Toast.makeText(LiveVideoActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                MicroCourse course = result.data;
                if (TextUtils.isEmpty(mTitle)) {
                    mTitleView.setTitle(course.title);
                }
                mCourseTitle.setText(course.title);
                mLecturer.setText(course.lecturerName);
                mIntro.setText(course.introduction);
                if (TextUtils.isEmpty(mStreamUri)) {
                    if (course.mediaInfo != null && !TextUtils.isEmpty(course.mediaInfo.url)) {
                        play(AttachHelper.getMp4Url(course.mediaInfo.url));
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(LiveVideoActivity.this, R.string.live_video_no_stream, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (canUpdateUI()) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void play(String uri) {
        mVideoView.setVideoURI(Uri.parse(uri));
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mProgressBar.setVisibility(View.GONE);
                mediaPlayer.setPlaybackSpeed(1.0f);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
