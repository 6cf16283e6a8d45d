/*
 * Plays a video file given in the file_path extra, warning about mobile data first unless
 * show_waring is false or the Wi-Fi radio is enabled. Playback starts either directly from
 * onCreate or from the warning's positive button. Both paths set mPlaybackAccepted, show a loading
 * spinner and call start. The spinner goes when the player reports prepared. The activity finishes
 * on completion, on the negative button, or on back in either dialog. onPause and onResume share
 * intPosition and mPlaybackAccepted so that a paused video resumes where it stopped.
 */
package com.lanratix.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanratix.common.R;

public class VideoViewActivity extends Activity
{
    public final static String EXTRA_FILE_PATH = "file_path";
    public final static String EXTRA_SHOW_WARING = "show_waring";


    private VideoView mVVideoView;
    private ProgressDialog mProgressDialog;
    private String mFilePath;
    private boolean mShowWaring = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hkcomm_video_view);

        initViews();

        mFilePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // Defaults to true, so callers that omit the extra get the Wi-Fi check.
        mShowWaring = getIntent().getBooleanExtra(EXTRA_SHOW_WARING, true);

        mVVideoView.setVisibility(View.VISIBLE);
        MediaController mc = new MediaController(this);
        mVVideoView.setMediaController(mc);
        mVVideoView.setVideoPath(mFilePath);

        // getWifiState reports whether the Wi-Fi radio is switched on, not whether a network is
        // connected; a null manager is handled like Wi-Fi off.
        WifiManager wifiManager = (WifiManager) getSystemService(this.WIFI_SERVICE);

        // Without the warning, playback starts at once, and the onResume after onCreate then seeks
        // to 0 and calls start again.
        if (!mShowWaring)
        {
            mPlaybackAccepted = true;
            showProcessDialog("视频拼命加载中...");
            mVVideoView.start();
        }
        else if (wifiManager == null)
        {
            // 设备无WIFI功能
            new AlertDialog.Builder(this).setTitle("警告").setMessage("您没有处于wifi环境中，观看视 频可能会产生大量流量费用").setPositiveButton("继续", mOnClickListenerPlayVideo).setNegativeButton("取消", mOnClickListenerFinishActivity).show().setOnKeyListener(mOnKeyListenerAlertDialogBuilder);
        }
        else if (WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState())
        {
            // WIFI开关打开
            mPlaybackAccepted = true;
            showProcessDialog("视频拼命加载中...");
            mVVideoView.start();
        }
        else if (WifiManager.WIFI_STATE_ENABLED != wifiManager.getWifiState())
        {
            // WIFI开关未打开
            new AlertDialog.Builder(this).setTitle("警告").setMessage("您没有处于wifi环境中，观看视 频可能会产生大量流量费用").setPositiveButton("继续", mOnClickListenerPlayVideo).setNegativeButton("取消", mOnClickListenerFinishActivity).show().setOnKeyListener(mOnKeyListenerAlertDialogBuilder);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Position in ms stored by onPause.
     */
    private int intPosition = 0;
    /**
     * Stays false while the warning dialog is open, so onResume does not start the video behind
     * it.
     */
    private boolean mPlaybackAccepted = false;

    @Override
    protected void onResume() {
        try {
            // onResume also runs after onCreate, so start is called on resume only once playback
            // has been accepted, from the position saved in onPause.
            if (mPlaybackAccepted) {
                mVVideoView.seekTo(intPosition);
                mVVideoView.start();
            }
        } catch (Exception e) {
            Log.e("dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd", e.getMessage());
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        mVVideoView.pause();
        intPosition = mVVideoView.getCurrentPosition();
        super.onPause();
    }

    /**
     * Positive button of the warning; it records acceptance before starting, so a later pause and
     * resume also restarts playback.
     */
    private DialogInterface.OnClickListener mOnClickListenerPlayVideo = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            mPlaybackAccepted = true;
            showProcessDialog("视频拼命加载中...");
            mVVideoView.start();
        }
    };

    private DialogInterface.OnClickListener mOnClickListenerFinishActivity = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            finish();
        }
    };

    /**
     * Back on the warning closes the screen rather than just the dialog, which would otherwise
     * leave a video that never starts.
     */
    private DialogInterface.OnKeyListener mOnKeyListenerAlertDialogBuilder = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                dialog.dismiss();
                finish();
                return true;
            }
            return false;
        }
    };

    public void showProcessDialog(String message)
    {
        // Replaces any spinner still showing, so that mProgressDialog tracks only the visible one.
        if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null)
        {
            mProgressDialog.dismiss();
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        mProgressDialog = dialog;
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
        // The key listener sees back before the default cancel handling and returns true, so back
        // closes the activity, not just the spinner.
        dialog.setOnKeyListener(mOnKeyListener);
        dialog.show();
    }

    public void dismissProcessDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing() && mProgressDialog.getWindow() != null)
        {
            try
            {
                mProgressDialog.dismiss();
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }
        }
        // Cleared even when nothing was showing, so a second call does nothing.
        mProgressDialog = null;
    }

    /**
     * Set when the activity is constructed, so it is ready by the time onCreate calls
     * showProcessDialog, although it is declared later.
     */
    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                dismissProcessDialog();
                finish();
                return true;
            }
            return false;
        }
    };

    private void initViews()
    {
        mVVideoView = (VideoView) findViewById(R.id.video_view_view);

        mVVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Reaching the end of the video closes the screen.
                finish();
            }
        });

        mVVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // The player is ready, so the loading spinner comes down; if back already
                // dismissed it, the field is null and nothing happens.
                dismissProcessDialog();
            }
        });
    }
}
