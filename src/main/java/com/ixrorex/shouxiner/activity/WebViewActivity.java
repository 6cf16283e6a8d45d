/*
 * Shows a ShouxinerWebView that opens the URL from the launching intent, under a TitleView whose
 * share button appears only when the serialized "share_data" message allows forwarding. Through
 * setWebViewContainer(this), the web view calls back into this activity to show, hide or retitle
 * the title bar, to close the screen, or to start a live stream in the small VideoView overlay.
 * Each of those requests, apart from close, is completed with a FunctionResult whose code is 0.
 * Activity results and granted permissions are routed back to the web view, and some permission
 * requests are chained into follow-up requests. MyWebChromeClient dismisses the loading dialog
 * after the first full page load and moves HTML5 fullscreen video into video_fullView while
 * forcing landscape.
 */
package com.ixrorex.shouxiner.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.Loading;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.scheme.shouxiner.FunctionResult;
import com.ixrorex.shouxiner.scheme.shouxiner.IWebViewContainer;
import com.ixrorex.shouxiner.util.ScreenUtil;
import com.ixrorex.shouxiner.view.ShareDialog;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

public class WebViewActivity extends ActivityBase implements IWebViewContainer, View.OnClickListener, DownloadListener {
    public static final String TAG = "WebViewActivity";
    public static final String WEBVIEW_URL = "url";
    public static final String WEBVIEW_TITLE = "title";
    public static final String WEBVIEW_SHARE = "share";
    private TitleView mTitle;
    private ProgressDialog waitdialog = null;
    private Dialog mDialog;
    /**
     * Cleared the first time any page reports 100% progress, so the loading dialog is dismissed
     * once and later navigations inside the web view never show it again.
     */
    private boolean isFistload = true;
    private String title;
    private String mUrl;
    public String cmdSeq;
    public IAsyncComplete<FunctionResult> mLastPublishTopicCallback;
    /**
     * Fullscreen view handed over by onShowCustomView; it is non-null while video_fullView holds
     * it, and onHideCustomView treats null as "not in fullscreen".
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private FrameLayout video_fullView;// 全屏时视频加载view
    private RelativeLayout mWebviewparent;
    private ShouxinerWebView mWebview;
    private ServiceChatMessage.Message message;
    /**
     * Overlay player that playLiveVideo makes visible and points at a stream; onDestroy stops its
     * playback.
     */
    VideoView mLiveVideoView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.activity_webview);
        // Extras are read before bindViews because bindViews opens mUrl and uses message to decide
        // whether the share button is shown.
        Intent intent = getIntent();
        title = intent.getStringExtra(WEBVIEW_TITLE);
        mUrl = intent.getStringExtra(WEBVIEW_URL);
        message = (ServiceChatMessage.Message)intent.getSerializableExtra("share_data");
        bindViews();
        // Runs after bindViews because mTitle is only assigned there.
        setTitle();
    }

    private void setTitle() {
        // A title that is literally the text "null" is treated as missing, so both "null" and a
        // missing extra show the view_title string resource instead.
        if (!TextUtils.isEmpty(title) && title.equals("null")) {
            title = "";
        }
        mTitle.setTitle(TextUtils.isEmpty(title) ? Resource.getResourceString(R.string.view_title) : title);
        mTitle.setLeftButtonAsFinish(this);
    }


    private void bindViews() {
        mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setRightButtonText(getString(R.string.icomoon_share_empty));
        mTitle.setRightButtonTextSize(25);
        mTitle.setFixRightButtonPadingTop();
        // The right button is the only view registered with this listener, which is why onClick
        // never checks which view was clicked.
        mTitle.setRightButtonOnClickListener(this);
        mWebviewparent = (RelativeLayout)findViewById(R.id.webviewparent);
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        mLiveVideoView = (VideoView) findViewById(R.id.surface_view);
        mWebview = (ShouxinerWebView) findViewById(R.id.webview);
        mWebview.setActivity(this);
        mWebview.openUrl(this, mUrl);
        mWebview.setWebViewContainer(this);
        mWebview.setDownloadListener(this);
        // Sharing is offered only when the intent carried a message with canForward set; INVISIBLE
        // rather than GONE keeps the button's space in the title bar.
        if (message != null && message.canForward) {
            mTitle.setRightButtonTextVisibility(View.VISIBLE);
        } else {
            mTitle.setRightButtonTextVisibility(View.INVISIBLE);
        }
        // The loading dialog is created before the chrome client is installed, because
        // MyWebChromeClient dismisses it once progress reaches 100.
        mDialog = new Loading().showLoading(this, null, null, "logo");
        mWebview.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    protected void onDestroy() {
        mWebview.clean(mWebviewparent);
        if (mLiveVideoView != null) {
            mLiveVideoView.stopPlayback();
        }
        // After the web view is detached from its parent, its cache and history are cleared and it
        // is destroyed; setting mWebview to null makes the null-checked permission handlers below
        // skip it.
        if (null != mWebview) {
            mWebview.clearCache(true);
            mWebview.clearHistory();
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Log.e("Marlow", "WebViewActivity onClick");
        // Each click builds a new ShareDialog around the message from the intent.
        ShareDialog sdialog = new ShareDialog(WebViewActivity.this, message);
        sdialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every request code is handed to the web view unfiltered; nothing else is done with the
        // result here.
        mWebview.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void setTitleBarVisible(String parameters, Boolean result, IAsyncComplete<FunctionResult> callback) {
        if (result)
            mTitle.setVisibility(View.VISIBLE);
        else
            mTitle.setVisibility(View.GONE);
        // Completes with code 0 and an empty message once the bar is shown (VISIBLE) or removed
        // from the layout (GONE).
        callback.onComplete(new FunctionResult(0, ""));
    }

    @Override
    public void setTitleBarText(String parameters, String result, IAsyncComplete<FunctionResult> callback) {
        mTitle.setTitle(result);
        callback.onComplete(new FunctionResult(0));
    }

    @Override
    public void close(String arguments) {
        this.finish();
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        // The download URL is offered to any app that can view it; if none exists, the failure is
        // only logged and nothing is downloaded.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app can open download", e);
        }
    }

    @Override
    public void playLiveVideo(String parameters, String streamPath, IAsyncComplete<FunctionResult> callback) {
        mLiveVideoView.setVisibility(View.VISIBLE);
        mLiveVideoView.setVideoURI(Uri.parse(streamPath));
        // The overlay is sized from the screen width: 30% wide, with a 4:3 height and a top margin
        // of 50 per whole 320 of width, plus 2. For a width of 1080 this gives 324 x 243, and
        // because 1080/320 is 3 in integer division, a top margin of 152.
        int width = ScreenUtil.getScreenWidth(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLiveVideoView.getLayoutParams();
        layoutParams.width = (int) (width * 0.3);
        layoutParams.height = (int) (layoutParams.width * (0.75));
        layoutParams.topMargin = (width / 320) * 50 + 2;
        mLiveVideoView.setLayoutParams(layoutParams);
        mLiveVideoView.requestFocus();
        // Speed and video layout are applied only once the stream is prepared, while the callback
        // below completes immediately, before playback begins.
        mLiveVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                mLiveVideoView.setVideoLayout(5, 0);
            }
        });
        callback.onComplete(new FunctionResult(0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; an empty or denied result goes to the web view's
        // cleanCallback instead of any action.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 5:
                    if (mWebview != null) mWebview.scanGraphicCode();
                    break;
                case 6:
                    if (mWebview != null) mWebview.selectPic();
                    break;
                // For code 7, the camera is then requested under code 8 if it is still missing,
                // and that result starts the capture; capture starts here only when the camera is
                // already granted.
                case 7:
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                8);
                        break;
                    }
                    if (mWebview != null) mWebview.capturePic();
                    break;
                case 8:
                    if (mWebview != null) mWebview.capturePic();
                    break;
                // Codes 9 to 11 chain toward recVideo: 9 checks the camera (asking under 10) and
                // then audio (asking under 11), 10 checks audio, and 11 records. Each break after
                // a request waits for the next result, so a denial at any step ends in
                // cleanCallback.
                case 9:
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                10);
                        break;
                    }

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                11);
                        break;
                    }
                    if (mWebview != null) mWebview.recVideo();
                    break;
                case 10:
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                11);
                        break;
                    }
                    if (mWebview != null) mWebview.recVideo();
                    break;
                case 11:
                    if (mWebview != null) mWebview.recVideo();
                    break;
            }
        } else {
            if (mWebview != null) mWebview.cleanCallback();
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only the first load to reach 100 dismisses the dialog, and only if canUpdateUI()
            // allows it; the flag is cleared either way.
            if (newProgress == 100) {
                if (isFistload) {
                    isFistload = false;
                    if (canUpdateUI()) {
                        mDialog.dismiss();
                    }
                }
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mWebview.setVisibility(View.INVISIBLE);
            // While one fullscreen view is attached, any further one is refused through its own
            // callback and never added.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Returns when nothing is in fullscreen, so repeated hide calls leave the orientation
            // and layout alone.
            if (xCustomView == null)// 不是全屏播放状态
                return;
            // Undoes onShowCustomView: portrait is restored, the view is detached and forgotten,
            // the stored callback is notified, and the web view is shown again.
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);
            // 移除全屏界面
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            // Show the webview
            mWebview.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
}
