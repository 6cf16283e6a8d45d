/*
 * Embeds a configured WebView that doubles as the native end of a JavaScript bridge, answering
 * each IShouxinerFunction call through an IAsyncComplete<FunctionResult>. Some calls answer at
 * once. Some forward to the IWebViewContainer. Others park their callback in mLastFunctionCallback
 * and start an activity, a permission request, a payment or a share. Those are finished later by
 * onActivityResult, by the upload tasks or by the two local-broadcast receivers. Only one callback
 * can be pending, so a new call overwrites an older one. The no-argument recVideo, capturePic,
 * selectPic and scanGraphicCode are what starts the activity once the requested permission is in
 * place. The view also manages a lazy loading overlay, cookie seeding, a height cap, nested
 * scrolling through a helper, and a custom text-selection menu that copies through an injected
 * JavaScript object.
 */
package com.ixrorex.shouxiner.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tallalix.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.ixrorex.common.Environment;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.Resource;
import com.ixrorex.common.io.FileHelper;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.CrashReportException;
import com.ixrorex.shouxiner.ProjectVersion;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.activity.RecoderActivity;
import com.ixrorex.shouxiner.activity.RedpackActivity;
import com.ixrorex.shouxiner.activity.SendCircleActivity;
import com.ixrorex.shouxiner.activity.ShareActivity;
import com.ixrorex.shouxiner.activity.sendTopic.ImageSelectActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.api.AttService;
import com.ixrorex.shouxiner.api.UploadAttachResult;
import com.ixrorex.shouxiner.hardware.LocationManager;
import com.ixrorex.shouxiner.helper.LocalStorageHelper;
import com.ixrorex.shouxiner.model.ChildRadar;
import com.ixrorex.shouxiner.model.ChildSemesterInfo;
import com.ixrorex.shouxiner.model.ImageItem;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.pay.alipay.PayResult;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.scheme.shouxiner.FunctionResult;
import com.ixrorex.shouxiner.scheme.shouxiner.IShouxinerFunction;
import com.ixrorex.shouxiner.scheme.shouxiner.IWebViewContainer;
import com.ixrorex.shouxiner.threading.CachedThreadPool;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.CommonUtil;
import com.ixrorex.shouxiner.util.DownloadFile;
import com.ixrorex.shouxiner.util.HttpUtil;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.JavaUtil;
import com.ixrorex.shouxiner.util.LocationUtil;
import com.ixrorex.shouxiner.util.OSUtil;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.util.WXShareUtil;
import com.ixrorex.shouxiner.util.compresimage.BitmapCompresUtil;
import com.ixrorex.shouxiner.util.compresimage.LowMemoryException;
import com.ixrorex.shouxiner.view.LoadingView;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the bridge target and as a nested-scrolling child, so it can sit inside a
 * coordinating parent; every NestedScrollingChild method is forwarded to mNestedChildHelper.
 */
public class ShouxinerWebView extends WebView implements IShouxinerFunction, NestedScrollingChild {
    public static final String TAG = "ShouxinerWebView";
    /**
     * Request codes are given to startActivityForResult and matched again in onActivityResult,
     * while the PERMISSION_REQUEST_* values are given only to requestPermissions; the two sets are
     * compared in different places, so overlapping values do not collide.
     */
    public static final int REQUEST_CODE_PUBLISH_TOPIC = 1;
    public static final int REQUEST_CODE_SCAN_GRAPHIC_CODE = 2;
    public static final int REQUEST_CODE_REC_VIDEO_CODE = 3;
    public static final int REQUEST_CODE_SHARE_CIRCLE_CODE = 4;
    public static final int PERMISSION_REQUEST_CAMERA_SCAN = 5;
    public static final int PERMISSION_REQUEST_STORAGE = 6;
    public static final int PERMISSION_REQUEST_CAP_1 = 7;
    public static final int PERMISSION_REQUEST_CAP_2 = 8;
    public static final int PERMISSION_REQUEST_REC_1 = 9;
    public static final int PERMISSION_REQUEST_REC_2 = 10;
    public static final int PERMISSION_REQUEST_REC_3 = 11;
    public static final int REQUEST_CODE_SHOW_REDPACK = 12;
    /**
     * Actions for the local broadcasts that carry WeChat share and pay outcomes; the receivers for
     * them are registered only while the view is attached to a window.
     */
    public static final String ACTION_WXSHARE_RESULT = "com.ixrorex.shouxiner.webview.ShouxinerWebView.wxshare_result";
    public static final String ACTION_WXPAY_RESULT = "com.ixrorex.shouxiner.webview.ShouxinerWebView.wxpay_result";
    /**
     * Message id for mUIHandler, posted by getLocate so the cached location gets refreshed after
     * the current answer has been sent.
     */
    protected static final int MSG_WHAT_GET_LOCATION = 3;
    protected Activity mParentActivity;
    protected IWebViewClientCallback webViewClientCallback;
    protected LoadingView mLoadingView;
    protected boolean isFistload = true;
    /**
     * The single pending bridge callback; each deferred operation stores it here and sets it back
     * to null after completing it, so one result is delivered at most once, and onActivityResult
     * ignores results entirely while it is null.
     */
    protected IAsyncComplete<FunctionResult> mLastFunctionCallback;
    /**
     * Camera output URI set by capturePic and read back when the capture result arrives; it is
     * cleared only once the captured file is handed to the upload task.
     */
    protected Uri mPicUri;
    /**
     * Kept so the no-argument selectPic and recVideo can still use the limits after a permission
     * dialog has interrupted the bridge call; cleanCallback resets both to 0.
     */
    protected int mMaxCount;
    protected int mMaxDuration;
    /**
     * Titles shown in the text-selection action menu; the constructor replaces this empty list
     * with a single "复制" entry through setActionList.
     */
    protected List<String> mActionList = new ArrayList<String>();
    protected ActionMode mActionMode;
    protected ActionSelectListener mActionSelectListener;
    protected String mUrl;
    protected AlertDialog noticeDialog;
    /**
     * True from showRedpack until the red-pack activity result arrives; while it is set, the
     * WeChat pay receiver leaves mLastFunctionCallback alone so a pay broadcast cannot finish the
     * red-pack call.
     */
    protected boolean mWaitingRedPackPayResult = false;
    /**
     * Handler() binds to the Looper of the thread that builds the view, normally the UI thread;
     * the handler holds the view only weakly.
     */
    private UIHandler mUIHandler = new UIHandler(this);
    /**
     * Zero means no cap; onMeasure, setMaxHeight and setWebViewSize all clamp the height to this
     * value when it is positive.
     */
    private int mMaxHeight = 0;
    protected Context mContext;
    protected IWebViewContainer mWebViewContainer;

    /**
     * Field initializers run right after super() returns, so the helper already exists when
     * initView calls setNestedScrollingEnabled.
     */
    private NestedScrollingChildHelper mNestedChildHelper = new NestedScrollingChildHelper(this);
    /**
     * Chains through the two-argument constructor into the three-argument one, which already sets
     * mContext before control returns here.
     */
    public ShouxinerWebView(Context context) {
        this(context, null);
        mContext = context;
    }

    public ShouxinerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * Order matters: initView applies settings and installs the clients, setCookie copies the
     * app's session cookies into the WebView cookie store before any page is loaded, and
     * initCopyMenu registers the JavaScript interface used by the selection menu.
     */
    public ShouxinerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
        setCookie(context);
        mContext = context;
        initCopyMenu();
    }
    /**
     * Makes "复制" the only selection action; going through setActionList also registers JSInterface
     * and turns on pinch zoom.
     */
    private void initCopyMenu(){
        List<String> arrlist = new ArrayList<>();
        arrlist.add("复制");
        setActionList(arrlist);
    }
    public void setWebViewClientCallback(IWebViewClientCallback webViewClientCallback) {
        this.webViewClientCallback = webViewClientCallback;
    }

    public void setWebViewContainer(IWebViewContainer webViewContainer) {
        mWebViewContainer = webViewContainer;
    }

    public void setActivity(Activity activity){
        mParentActivity=activity;
    }

    /**
     * Settings and the user agent are applied only outside the layout editor, while the scroll bar
     * style and both clients are always installed. The WebViewClient receives whatever activity
     * CommonUtil resolved at this moment, so a later setActivity call does not change the value
     * already passed to it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(AttributeSet attrs) {
        isFistload = true;
        mParentActivity=CommonUtil.getActivity(getContext());
        if (!isInEditMode()) {
            getSettings().setJavaScriptEnabled(true);
            // Any Throwable from this setter is only printed, so the remaining settings are still
            // applied.
            try {
                getSettings().setUseWideViewPort(true);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            getSettings().setPluginState(WebSettings.PluginState.ON);

            getSettings().setDomStorageEnabled(true);
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // 启用数据库
            if (Build.VERSION.SDK_INT >= 19) {
                // Database storage is turned on only from API 19 upward.
                getSettings().setDatabaseEnabled(true);
            }

            // Requests a hardware layer; setHardwareAccelerated still falls back to a software
            // layer below API 19.
            setHardwareAccelerated(true);
            // 设置缓存大小
            getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

            // 缓存目录
            String cacheDir = App.getAppContext().getCacheDir().getAbsolutePath();
            // The application-cache path and its 8 * 1024 * 1024 = 8,388,608-byte limit both point
            // at the app's own cache directory.
            getSettings().setAppCachePath(cacheDir);

            getSettings().setAllowFileAccess(true);

            // 自适应屏和缩放属性
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            // 启用应用缓存
            getSettings().setAppCacheEnabled(true);

            // 设置默认使用APP内部UA和H5手机区分
            String ua = getSettings().getUserAgentString();
            // The appended user agent looks like "<default UA> shouxiner-android-<versionName>
            // (teacher/<OS release>)", or with "parent" in parent builds, which is how pages can
            // tell they run inside the app.
            String role = (ProjectVersion.isParent() ? "parent" : "teacher");
            String userAgent = String.format("%s shouxiner-android-%s (%s/%s)",
                    ua,
                    Environment.getPackageVersionName(),
                    role,
                    Build.VERSION.RELEASE);

            getSettings().setUserAgentString(userAgent);
            // Goes through the overridden setter, so nested scrolling is enabled on
            // mNestedChildHelper rather than on the framework view.
            setNestedScrollingEnabled(true);
        }
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setWebChromeClient(new WebChromeClient());
        // The custom client receives this view and the parent activity it can use for navigation
        // callbacks.
        setWebViewClient(new ShouxinerWebViewClient(this, mParentActivity));
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Both loadUrl overloads start the real load first and then fire errorLoadFail, so the
        // status probe never delays the page itself.
        super.loadUrl(url, additionalHttpHeaders);
        errorLoadFail(url);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        errorLoadFail(url);
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        super.postUrl(url, postData);
    }

    // 后台请求一次页面地址，获取响应状态
    private void errorLoadFail(final String url) {
        if (!url.startsWith("http")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.getRespStatus(url);
            }
        }).start();
    }

    /**
     * A hardware layer is used only when acceleration is requested and the device is on API 19 or
     * later; any other combination forces a software layer.
     */
    public void setHardwareAccelerated(boolean hardwareAccelerated) {
        // 启用硬件加速
        if (Build.VERSION.SDK_INT >= 19 && hardwareAccelerated) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Receivers are registered on attach and unregistered on detach, so pay and share results
     * reach this view only while it is on screen.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //微信支付结果
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mWxPayMsgReceive,
                new IntentFilter(ACTION_WXPAY_RESULT));

        //微信分享结果
        BroadcastUtil.getLocalBroadcastInstance().registerReceiver(mWxShareMsgReceiver,
                new IntentFilter(ACTION_WXSHARE_RESULT));
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mWxPayMsgReceive);
        BroadcastUtil.getLocalBroadcastInstance().unregisterReceiver(mWxShareMsgReceiver);

        // Runs after the receivers are gone, giving the page a chance to run its onbeforeunload()
        // hook as the view leaves the window.
        execJavascript("onbeforeunload()");
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Clamps only the measured height after the normal pass; for example, with a cap of 600
        // and a measured height of 900, the view reports 600 and keeps its measured width.
        if (mMaxHeight > 0 && getMeasuredHeight() > mMaxHeight) {
            setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
        }
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Layout params are changed only after the view has been laid out. Math.min keeps the
        // negative MATCH_PARENT and WRAP_CONTENT constants unchanged, so in those cases the cap is
        // enforced only by onMeasure; a fixed 800 with a cap of 500 becomes 500.
        if (getHeight() > 0) {
            lp.height = Math.min(lp.height, mMaxHeight);
            setLayoutParams(lp);
        }
    }

    /**
     * Fresh overlays get MATCH_PARENT in both directions, while existing params take the WebView's
     * current height once it is known, so the overlay covers the visible page.
     */
    void fixLoadingViewSize() {
        ViewGroup.LayoutParams lp = mLoadingView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            if (getHeight() > 0) {
                lp.height = getHeight();
            }
        }

        mLoadingView.setLayoutParams(lp);
    }

    public LoadingView getLoadingView() {
        // Created once and added as a child of the WebView, then put into its loaded state with
        // the page's background. Its reload button reloads the page and returns the overlay to the
        // loaded state.
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext());
            fixLoadingViewSize();
            addView(mLoadingView);

            mLoadingView.requestLoaded();
            mLoadingView.setBackground(getBackground());
            mLoadingView.setOnReloadListener(new LoadingView.OnReloadListener() {
                @Override public void onClick(View v) {
                    reload();
                    mLoadingView.requestLoaded();
                }
            });
        }

        return mLoadingView;
    }

    public void showLoadingView(String loadMsg) {
        // Goes through getLoadingView so the overlay is created on first use; a null message comes
        // from the no-argument overload.
        mLoadingView = getLoadingView();
        mLoadingView.requestLoading(loadMsg);
    }

    public void showLoadingView(@StringRes int resId) {
        String loadMsg = getResources().getString(resId);
        showLoadingView(loadMsg);
    }

    public void showLoadingView() {
        showLoadingView(null);
    }

    public void hideLoadingView() {
        // Also creates the overlay if it was never shown, so calling hide first is harmless.
        mLoadingView = getLoadingView();

        mLoadingView.requestLoaded();
    }

    public void openUrl(String url) {
        // Remembers the URL the caller asked for, which can differ from getUrl() after redirects.
        mUrl = url;
        loadUrl(url);
    }

    /**
     * The activity argument is not used; this behaves exactly like openUrl(url).
     */
    public void openUrl(ActivityBase context, String url) {
        openUrl(url);
    }

    /**
     * Seeds the WebView cookie jar from AppService's cookie store. Every cookie except a PHPSESSID
     * whose domain starts with "class" is written to one fixed host with Max-Age 360000 seconds
     * (100 hours), and the set is then synced.
     */
    private void setCookie(Context context) {
        List<HttpCookie> cookies = AppService.getInstance().getCookieStore().getCookies();

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (int i = 0; i < cookies.size(); i++) {

            // Name and domain are null-checked before use, so cookies lacking either are copied
            // rather than skipped.
            if (cookies.get(i).getName() != null && cookies.get(i).getDomain() != null && cookies.get(i).getDomain().startsWith("class") && cookies.get(i).getName().equals("PHPSESSID")) {
                continue;
            }
            cookieManager.setCookie("portal.example", cookies.get(i) + ";Max-Age=360000;Domain=.portal.example;Path = /");
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Clears history, hides the view, then waits the device's zoom-controls timeout before
     * removing and destroying it, so any pending UI work can finish first.
     */
    public void clean(final ViewGroup webviewParent) {
        clearHistory(mParentActivity);
        setVisibility(View.GONE);
        long waitTime = ViewConfiguration.getZoomControlsTimeout(); // 当前设备的超时时间
        postDelayed(new Runnable() {
            @Override public void run() {
                destroyWebView(mParentActivity, webviewParent);
            }
        }, waitTime);
    }

    public void clean() {
        // Uses whatever parent the view has at call time, so it must be called while the view is
        // still in a hierarchy.
        ViewGroup vp = (ViewGroup) getParent();
        clean(vp);
    }

    /**
     * 清空浏览器的历史记录
     *
     * @param activity 用于切换到UI线程，可为空
     */
    public void clearHistory(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    clearHistory();
                }
            });
        } else {
            clearHistory();
        }
    }

    /**
     * With an activity, the view is detached from its parent on the calling thread and torn down
     * on the UI thread; without one, child views are not removed before destroy. Any exception is
     * only printed.
     */
    private void destroyWebView(Activity activity, final ViewGroup webviewParent) {
        try {
            if (activity != null) {
                webviewParent.removeView(this);
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        stopLoading();
                        removeAllViews();
                        destroyDrawingCache();
                        destroy();
                    }
                });
            } else {
                stopLoading();

                destroyDrawingCache();
                destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each result to the bridge call that launched it and completes mLastFunctionCallback.
     * The shared code scheme is 0 for success, 100 for a user cancel, and 2 or 3 for failures. If
     * no callback is pending, the result is dropped before any branch runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData){
        if (mLastFunctionCallback == null) return;

        // The publish branch ignores resultCode and looks only at the "tid" extra: a tid above 0
        // gives code 0 with topicId, a missing or zero tid gives 2 "发布失败", and no Intent at all
        // gives 3.
        if (requestCode == REQUEST_CODE_PUBLISH_TOPIC){
            FunctionResult result;
            if (resultData != null) {
                long topicId = resultData.getLongExtra("tid", 0);
                result = new FunctionResult(0, null);
                if(topicId> 0){
                    result.setArg("topicId", topicId);
                } else {
                    result.setResultCode(2);
                    result.setResultMsg("发布失败");
                }
            }
            else{
                result = new FunctionResult(3, "操作失败");
            }

            mLastFunctionCallback.onComplete(result);
            mLastFunctionCallback = null;
        }
        else if (requestCode == REQUEST_CODE_SCAN_GRAPHIC_CODE){
            FunctionResult result;
            // A successful scan returns the decoded text from the "result" extra as "content";
            // RESULT_OK with no extras counts as failure 3.
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = resultData != null ? resultData.getExtras() : null;
                if(bundle != null){
                    String content = bundle.getString("result");
                    result = new FunctionResult(0);
                    result.setArg("content", content);
                } else {
                    result = new FunctionResult(3, "操作失败");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new FunctionResult(100);
            } else {
                result = new FunctionResult(3, "操作失败");
            }
            mLastFunctionCallback.onComplete(result);
            mLastFunctionCallback = null;
        }
        else if (requestCode == REQUEST_CODE_REC_VIDEO_CODE){
            FunctionResult result;
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = resultData != null ? resultData.getExtras() : null;
                if(bundle != null){

                    // A missing "files_path" extra gives new File(""), which does not exist and so
                    // falls through to failure 3.
                    final File videoFile = new File(bundle.getString("files_path", ""));

                    if(videoFile.exists()){
                        // The recorded video is uploaded before the page is answered; the
                        // callbacks read mLastFunctionCallback when the upload finishes, so they
                        // complete whichever callback is pending at that moment.
                        AttService.getInstance().uploadAttachAsync(videoFile,
                                new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        FunctionResult result = new FunctionResult(2, "网络错误：请稍后重试");
                                        mLastFunctionCallback.onComplete(result);
                                        mLastFunctionCallback = null;
                                    }

                                    @Override
                                    public void onComplete(ApiDataResult<UploadAttachResult> object) {
                                        // Only a non-null payload whose data reports success
                                        // yields code 0 with "url"; every other reply, including a
                                        // null one, becomes network failure 2.
                                        if(object != null && object.data != null && object.data.success){
                                            FunctionResult result = new FunctionResult(0);

                                            result.setArg("url", object.data.url);
                                            mLastFunctionCallback.onComplete(result);
                                            mLastFunctionCallback = null;
                                        }
                                        else {
                                            FunctionResult result = new FunctionResult(2, "网络错误：上传失败");
                                            mLastFunctionCallback.onComplete(result);
                                            mLastFunctionCallback = null;
                                        }
                                    }
                                });
                    } else {
                        result = new FunctionResult(3, "操作失败");

                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                } else {
                    result = new FunctionResult(3, "操作失败");

                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new FunctionResult(100, "用户取消操作");

                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            } else {
                result = new FunctionResult(3, "操作失败");

                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            }
        }
        else if (requestCode == 0x68) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = resultData != null ? resultData.getExtras() : null;
                if (bundle != null) {
                    // Prefers the RESULT_IMAGES list. When that is absent but "files_path" is set,
                    // the single path is wrapped in an ImageItem, so both result shapes reach the
                    // same upload path.
                    ArrayList<ImageItem> mSingleCheckImageList = (ArrayList<ImageItem>) JavaUtil.cast(bundle.getSerializable("RESULT_IMAGES"));
                    String filesPath = (String) bundle.get("files_path");
                    if(mSingleCheckImageList==null&&!TextUtils.isEmpty(filesPath)) {
                        mSingleCheckImageList=new ArrayList<>();
                        ImageItem imageItem=new ImageItem();
                        imageItem.PhotoPath = filesPath;
                        imageItem.ImageId = "newId";
                        mSingleCheckImageList.add(imageItem);
                    }
                    // An empty or missing list after that fallback is reported as a user cancel
                    // (100), not as a failure.
                    if (mSingleCheckImageList != null&&mSingleCheckImageList.size()>0) {
                        new UpLoadFilesAsyncTask(new onSendFileFinishListener() {
                            @Override
                            public void onFinish(JSONObject jsonObject) {
                                FunctionResult result = new FunctionResult(0, null);
                                // On upload success the server's JSON is handed to the page under
                                // "list".
                                result.setArg("list", jsonObject);
                                mLastFunctionCallback.onComplete(result);
                                mLastFunctionCallback = null;
                            }
                        }).execute(mSingleCheckImageList);
                    } else {
                        FunctionResult result = new FunctionResult(100, "用户取消操作");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                FunctionResult result = new FunctionResult(100, "用户取消操作");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            } else {
                FunctionResult result = new FunctionResult(3, "操作失败");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            }
        }
        else if (requestCode == 0x32) {
            if (resultCode == Activity.RESULT_OK) {
                if (mPicUri != null) {
                    // The camera wrote to mPicUri, so the file path is recovered from that URI
                    // rather than from resultData.
                    String imageUrl = PhotoUtil.getImageUrlFromActivityResult(mParentActivity, mPicUri);
                    try {
                        ExifInterface exifInterface = new ExifInterface(imageUrl);
                    } catch (Exception e) {
                    }

                    if (!TextUtils.isEmpty(imageUrl)) {
                        File imageFile = new File(imageUrl);
                        long length = imageFile.length();
                        // A zero length covers both a missing file and an empty capture, and
                        // either one is reported as failure 3.
                        if (length > 0) {
                            ImageItem imageItem=new ImageItem();
                            imageItem.ImageId="newid";
                            imageItem.PhotoPath=imageUrl;
                            List<ImageItem> list=new ArrayList<ImageItem>();
                            list.add(imageItem);
                            // mPicUri is cleared before the upload starts so a later capture
                            // cannot reuse this file.
                            mPicUri = null;
                            new UpLoadFilesAsyncTask(new onSendFileFinishListener() {
                                @Override
                                public void onFinish(JSONObject jsonObject) {
                                    FunctionResult result = new FunctionResult(0, null);
                                    // A single captured photo is returned under "attachInfo",
                                    // unlike the multi-select branch, which uses "list".
                                    result.setArg("attachInfo", jsonObject);
                                    mLastFunctionCallback.onComplete(result);
                                    mLastFunctionCallback = null;
                                }
                            }).execute(list);
                        } else {
                            FunctionResult result = new FunctionResult(3, "操作失败:图片size为0");
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                            return;
                        }
                    } else {
                        FunctionResult result = new FunctionResult(3, "操作失败:无法获取图片URL");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;
                    }
                } else {
                    FunctionResult result = new FunctionResult(3, "操作失败:无法获取图片URI");
                    mLastFunctionCallback.onComplete(result);
                    mLastFunctionCallback = null;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                FunctionResult result = new FunctionResult(100, "用户取消操作");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;

            } else {
                FunctionResult result = new FunctionResult(3, "操作失败");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            }
        }
        else if (requestCode == REQUEST_CODE_SHARE_CIRCLE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                FunctionResult result = new FunctionResult(0, null);
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                FunctionResult result = new FunctionResult(100, "用户取消操作");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            } else {
                FunctionResult result = new FunctionResult(3, "操作失败");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            }
        }
        else if (requestCode == REQUEST_CODE_SHOW_REDPACK) {
            if (resultCode == Activity.RESULT_OK) {
                FunctionResult result = new FunctionResult(0, null);
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                FunctionResult result = new FunctionResult(100, "用户取消操作");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            } else {
                FunctionResult result = new FunctionResult(2, "操作失败");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            }
            mWaitingRedPackPayResult = false;
        }
    }

    /**
     * Compresses each picked image to a file on a background thread, uploads all of them in one
     * request, deletes the compressed copies afterwards, and passes the server JSON to the
     * listener. Every failure path completes mLastFunctionCallback directly instead of going
     * through the listener.
     */
    class UpLoadFilesAsyncTask extends AsyncTask<List<ImageItem>,Void, List<File>> {

        private onSendFileFinishListener finishListener;
        public UpLoadFilesAsyncTask(onSendFileFinishListener listener) {
            finishListener=listener;
        }

        @Override
        protected List<File> doInBackground(List<ImageItem>... params) {
            List<File> files = new ArrayList<File>();
            // A null list yields an empty file list, which is still passed on to the upload call.
            if (params[0] != null) {
                BitmapCompresUtil bitmapCompresUtil = new BitmapCompresUtil(mParentActivity);

                for (ImageItem listimage : params[0]) {
                    File file = null;
                    String fileStr = null;
                    try {
                        // Any exception or null path aborts the whole batch with null, after
                        // reporting it to CrashReport, so one bad image fails every image in the
                        // call.
                        fileStr = bitmapCompresUtil.reSizeBitmap2File(listimage.PhotoPath,mParentActivity);
                        if (fileStr != null) {
                            file = new File(fileStr);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(new CrashReportException("FileNotFoundException", e));
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(new CrashReportException("IOException", e));
                        return null;
                    } catch (LowMemoryException e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(new CrashReportException("LowMemoryException", e));
                        return null;
                    }
                    if (file != null) {
                        files.add(file);
                    } else{
                        CrashReport.postCatchedException(new CrashReportException("File is null, path: " + fileStr));
                        return null;
                    }
                }
            }
            return files;
        }

        @Override
        protected void onPostExecute(final List<File> files) {
            super.onPostExecute(files);
            // A null list can only come from the compression step, so it is reported as "图片压缩失败"
            // (code 2) together with a toast that suggests sending fewer images.
            if(files==null){
                Toast.makeText(mParentActivity, "提示：由于设备限制，请减少图片数量，多次上传", Toast.LENGTH_SHORT).show();
                FunctionResult result = new FunctionResult(2, "图片压缩失败");
                mLastFunctionCallback.onComplete(result);
                mLastFunctionCallback = null;
            } else {
                // All files go up in one upload call; the compressed temporaries are deleted on
                // both the error and the completion paths, so they never outlive the request.
                AttService.getInstance().uploadAttachForShouxinerAsync(files, "open", "project", new IAsyncCallback<ApiDataResult<JSONObject>>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        Toast.makeText(mParentActivity, "上传附件失败", Toast.LENGTH_SHORT).show();
                        FunctionResult result = new FunctionResult(2, "图片上传失败");
                        mLastFunctionCallback.onComplete(result);
                        mLastFunctionCallback = null;

                        for (File file : files) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onComplete(ApiDataResult<JSONObject> object) {
                        // A nonzero server resultCode becomes failure 2 with the server's message;
                        // only code 0 calls finishListener with the returned data.
                        if (object.resultCode != 0) {
                            Toast.makeText(mParentActivity, "上传附件失败", Toast.LENGTH_SHORT).show();
                            FunctionResult result = new FunctionResult(2, "图片上传失败：" + object.resultMsg);
                            mLastFunctionCallback.onComplete(result);
                            mLastFunctionCallback = null;
                        } else {
                            finishListener.onFinish(object.data);
                        }
                        for (File file : files) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                });
            }
        }

    }
    /**
     * Success hook for UpLoadFilesAsyncTask, receiving the upload response's JSON data.
     */
    interface onSendFileFinishListener{
        public void onFinish(JSONObject jsonObject);
    }

    /**
     * Shows at most one download prompt at a time. The dialog cannot be cancelled, and the search
     * key is swallowed so it cannot dismiss the dialog either; only the two buttons close it.
     */
    public void showNoticeDialog(final String downloadUrl) {
        // 构造对话框
        if (noticeDialog != null && noticeDialog.isShowing()) return;

        AlertDialog.Builder noticeDialogBuilder = new AlertDialog.Builder(getContext());

        noticeDialogBuilder.setIcon(R.drawable.ic_launcher).setTitle(
                Resource.getResourceString(R.string.download_dialog_title)).setMessage(
                Resource.getResourceString(R.string.download_dialog_toast));
        // 更新
        noticeDialogBuilder.setPositiveButton(
                Resource.getResourceString(R.string.download_dialog_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Unless FileHelper reports status 2 the click does nothing and the dialog
                        // stays open; the same happens, with a toast, when no temporary .apk file
                        // can be created.
                        int status = FileHelper.hasExternalStorage();
                        if (status != 2) {
                            return;
                        }
                        File cacheHtmlPath = LocalStorageHelper.createTempFile(".apk");
                        if (cacheHtmlPath != null) {
                            final String filepath = cacheHtmlPath.getPath();
                            DownloadFile dfile = new DownloadFile(mParentActivity,
                                    filepath);
                            dfile.showDownloadDiaglog(downloadUrl);
                            dialog.dismiss();
                            noticeDialog = null;
                        }else {
                            Toast.makeText(getContext(),"error",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        noticeDialogBuilder.setNegativeButton(
                Resource.getResourceString(R.string.alert_dialog_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        noticeDialog = null;
                    }
                });
        noticeDialog = noticeDialogBuilder.create();
        noticeDialog.setCancelable(false);
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == android.view.KeyEvent.KEYCODE_SEARCH ? true : false;
            }
        });
        noticeDialog.show();
    }

    /**
     * Title-bar, close and live-video calls go straight to the container; with no container set,
     * nothing happens and the callback is never called.
     */
    @Override
    public void setTitleBarVisible(String cmdSeq, Boolean visible, IAsyncComplete<FunctionResult> callback) {
        if (mWebViewContainer != null) {
            mWebViewContainer.setTitleBarVisible(cmdSeq, visible, callback);
        }
    }

    @Override
    public void setTitleBarText(String cmdSeq, String text, IAsyncComplete<FunctionResult> complete) {
        if (mWebViewContainer != null) {
            mWebViewContainer.setTitleBarText(cmdSeq, text, complete);
        }
    }

    @Override
    public void close(String cmdSeq) {
        if (mWebViewContainer != null) {
            mWebViewContainer.close(cmdSeq);
        }
    }

    @Override
    public void playLiveVideo(String channelId, String streamToken, IAsyncComplete<FunctionResult> complete) {
        if (mWebViewContainer != null) {
            mWebViewContainer.playLiveVideo(channelId, streamToken, complete);
        }
    }

    /**
     * Answers at once from the location cached in AppConfig, with 0/0 when none is cached, and
     * only then posts a refresh. The first call on a fresh install therefore reports 0/0, and
     * later calls see the refreshed value.
     */
    @Override
    public void getLocate(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        LocationManager.LongitudeLatitude locationInfo = AppConfig.getInstance().getLocation();

        FunctionResult result = new FunctionResult(0, null);
        if (locationInfo != null) {
            result.setArg("longitude", locationInfo.longitude);
            result.setArg("latitude", locationInfo.latitude);
        } else {
            result.setArg("longitude", 0);
            result.setArg("latitude", 0);
        }
        callback.onComplete(result);

        mUIHandler.sendEmptyMessage(MSG_WHAT_GET_LOCATION);
    }

    @Override
    public void publishTopic(String cmdSeq, String classIds, String title, String content, int attachType, int public_status,
                             IAsyncComplete<FunctionResult> callback) {
        // Only attachType 4 is supported; Long.parseLong requires classIds to be one decimal
        // number. The result comes back through the ActivityBacker rather than onActivityResult.
        boolean isPublic = (public_status == 1); // 1:公开  0:不公开

        if(attachType == 4){
            this.mLastFunctionCallback = callback;
            SendCircleActivity.startFromActivity(mParentActivity, Long.parseLong(classIds), content, new SendCircleActivity.ActivityBacker() {
                @Override
                public void backId(long id) {
                    if (mLastFunctionCallback != null) {
                        FunctionResult result = new FunctionResult(0, null);
                        if (id > 0) {
                            result.setArg("topicId", id);
                        } else {
                            result.setResultCode(2);
                            result.setResultMsg("发布失败");
                        }
                        mLastFunctionCallback.onComplete(result);
                    }
                }
            },isPublic);
        } else {
            callback.onComplete(new FunctionResult(2, "不支持的操作"));
        }
    }
    /**
     * Converts dp to px with the display density, so width 200 at density 3 becomes 600 px, raised
     * to at least the minimum width. A value of -2 means WRAP_CONTENT, and any other negative
     * value leaves that dimension unchanged.
     */
    @Override
    public void setWebViewSize(String cmdSeq, int width, int height, IAsyncComplete<FunctionResult> complete) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = dm.density;

        if (width >= 0) {
            lp.width = Math.max(getMinimumWidth(), (int)(width * scale));
        } else if (width == -2) {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (height >= 0) {
            // Height never shrinks below the current measured height and is then capped: 100 dp at
            // density 2 gives 200, a measured 350 lifts it to 350, and a cap of 300 brings it to
            // 300.
            lp.height = Math.max(getMeasuredHeight(), (int)(height * scale));
            if (mMaxHeight > 0) {
                lp.height = Math.min(lp.height, mMaxHeight);
            }
        } else if (height == -2) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        setLayoutParams(lp);
        FunctionResult result = new FunctionResult(0, null);
        complete.onComplete(result);
    }

    @Override
    public void open(String cmdSeq, String openUrl, IAsyncComplete<FunctionResult> complete) {

        // The URL is passed to SchemeParserManager and success is reported whatever the parser
        // does with it.
        SchemeParserManager.showScheme(mContext, openUrl);
        complete.onComplete(new FunctionResult(0));
    }

    @Override
    public void installApp(String cmdSeq, String downloadUrl, IAsyncComplete<FunctionResult> complete) {
        FunctionResult result = new FunctionResult(0, null);

        // Only URLs accepted by TextUtil.isShouxinerDomainUrl open the prompt, and others get code
        // 1. The page is answered before the user confirms or downloads anything.
        if (TextUtil.isShouxinerDomainUrl(downloadUrl)) {
            showNoticeDialog(downloadUrl);
        } else {
            result.setResultCode(1);
            result.setResultMsg("非法请求！");
        }
        complete.onComplete(result);
    }

    @Override
    public void submitPayOrder(String cmdSeq, int channelId, final Map<String, String> channelParams, final IAsyncComplete<FunctionResult> callback) {
        {
            StringBuilder sb = new StringBuilder();
            sb.append("submitPayOrder: cmdSeq="+ cmdSeq + ", channelId="+channelId);
            for (Map.Entry<String, String> entry : channelParams.entrySet()) {
                sb.append(", "+entry.getKey()+"="+entry.getValue());
            }
            Log.d("shouxiner", sb.toString());
        }

        if (channelId == 1) { //支付宝支付
            // Alipay's payV2 blocks, so it runs inside an AsyncTask handed to CachedThreadPool.
            // Status 9000 maps to 0, 8000 to 100, 6001 to 101 and 4000 to 102 with the memo; any
            // other status gives 2 with the raw fields, and any exception gives 3.
            CachedThreadPool.getInstance().execute(new AsyncTask<Void, Void, FunctionResult>() {
                @Override
                protected FunctionResult doInBackground(Void... voids) {
                    try {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(mParentActivity);
                        // 调用支付接口，获取支付结果
                        String orderInfo = channelParams.get("payInfo");
                        Map<String, String> alipayResult = alipay.payV2(orderInfo, true);
                        PayResult payResult = new PayResult(alipayResult);

                        String resultStatus = payResult.getResultStatus();

                        // 判断resultStatus 为“9000”则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000"))
                            return new FunctionResult(0, "支付成功");

                        // 判断resultStatus 为“8000”则代表支付结果待确认
                        if (TextUtils.equals(resultStatus, "8000"))
                            return new FunctionResult(100, null);

                        //该支付结果的用户操作已取消
                        if (TextUtils.equals(resultStatus, "6001"))
                            return new FunctionResult(101, "操作已取消");

                        //该支付结果为支付失败
                        if (TextUtils.equals(resultStatus, "4000"))
                            return new FunctionResult(102, payResult.getMemo());

                        StringBuilder errMsg = new StringBuilder();
                        errMsg.append("resultStatus="+resultStatus+", resultInfo="+payResult.getResult()+", memo="+payResult.getMemo());
                        return new FunctionResult(2, errMsg.toString());
                    } catch (Exception e) {
                        return new FunctionResult(3, e.getMessage());
                    }
                }

                @Override
                protected void onPostExecute(FunctionResult result) {
                    callback.onComplete(result);
                }
            });
        }
        else if (channelId == 2) { //微信支付
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, null);

            // Without the WeChat app installed the call ends at once with 102.
            if(!api.isWXAppInstalled()){
                callback.onComplete(new FunctionResult(102));
                return;
            }

            // The PayReq is filled from the server-supplied channelParams, including the
            // ready-made "sign", so the keys must match the lowercase names used here.
            PayReq req = new PayReq();
            req.appId = channelParams.get("appid");
            req.partnerId = channelParams.get("partnerid");
            req.prepayId = channelParams.get("prepayid");
            req.packageValue = channelParams.get("package");
            req.nonceStr = channelParams.get("noncestr");
            req.timeStamp = channelParams.get("timestamp");

            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            signParams.add(new BasicNameValuePair("appid", req.appId));
            signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
            signParams.add(new BasicNameValuePair("package", req.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
            req.sign = channelParams.get("sign");

            api.registerApp(channelParams.get("appid"));

            // Stored before sendReq because the real outcome arrives later through
            // mWxPayMsgReceive; a false from sendReq completes the call at once with 3.
            this.mLastFunctionCallback = callback;
            if(!api.sendReq(req)) {
                callback.onComplete(new FunctionResult(3, "操作失败！"));
            }
        }
        else {
            callback.onComplete(new FunctionResult(2, "不支持的操作"));
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void execJavascript(String javascript) {
        if (javascript != null) {
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    evaluateJavascript("javascript:" + javascript, null);
                } else {
                    loadUrl("javascript:" + javascript);
                }
            } catch (NullPointerException erro) {
                erro.printStackTrace();
            }
        }
    }
    @Override
    public void scanGraphicCode(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        this.mLastFunctionCallback = callback;
        if (!(ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(mParentActivity, new String[]{ Manifest.permission.CAMERA },
                    PERMISSION_REQUEST_CAMERA_SCAN);
        }
        else {
            scanGraphicCode();
        }
    }
    public void scanGraphicCode() {
        final Intent intent = new Intent(mParentActivity, CaptureActivity.class);
        mParentActivity.startActivityForResult(intent, REQUEST_CODE_SCAN_GRAPHIC_CODE);
    }
    @Override
    public void getSelfInfo(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        FunctionResult result = new FunctionResult(0, null);

        if (UserConfig.getCurrentUserInstance() == null || UserConfig.getCurrentUserInstance().getUserProfile() == null) {
            result.setResultCode(3);
            result.setResultMsg("未获取到用户个人信息");
        } else {
            String userProfile = UserConfig.getCurrentUserInstance().getUserProfile();
            try {
                JSONObject jObj = new JSONObject(userProfile);
                final Iterator<String> it = jObj.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    result.setArg(key, jObj.get(key));
                }

            } catch (JSONException e) {
                result.setResultCode(3);
                result.setResultMsg("解析用户个人信息失败");
            }

        }

        callback.onComplete(result);
    }

    @Override
    public void shareToMM(String cmdSeq, int scene, int type, String extra, String linkUrl, String title,
                          String description, String thumbUrl, final IAsyncComplete<FunctionResult> callback) {
        // The callback is both kept for mWxShareMsgReceiver and passed to WXShareUtil along with
        // the share parameters.
        mLastFunctionCallback = callback;
        WXShareUtil.getInstance(mContext).wechatShare(App.getAppContext(), scene,
                title,
                description,
                linkUrl,
                thumbUrl, type,extra,callback);
    }

    @Override
    public void getDeviceId(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        FunctionResult result = new FunctionResult(0, null);
        result.setArg("deviceId", OSUtil.getDeviceId());
        callback.onComplete(result);
    }

    @Override
    public void shareToCircle(String cmdSeq, String url, String title, String desc, String imgData, int type, long id, IAsyncComplete<FunctionResult> callback) {
        // Logs every share argument under the "DevLog" tag before launching ShareActivity.
        Log.e("DevLog","shareToCircleuri\n"+url+"title\n"+title+"desc\n"+desc+"imgData\n"+imgData+"type\n"+type+"id"+id);
        this.mLastFunctionCallback = callback;
        ServiceChatMessage.Message message = new ServiceChatMessage.Message();
        // The numeric id is carried as a string mid; the outcome returns through
        // REQUEST_CODE_SHARE_CIRCLE_CODE.
        message.mid = String.valueOf(id);
        message.url = url;
        message.title = title;
        message.image = imgData;
        message.summary = desc;
        message.type = type;
        message.isShareCircle = true;
        final Intent intent = new Intent(mParentActivity, ShareActivity.class);
        intent.putExtra("share_data", message);
        mParentActivity.startActivityForResult(intent, REQUEST_CODE_SHARE_CIRCLE_CODE);
    }

    @Override
    public void playMedia(String cmdSeq, final String accessKey, final int flag
            , final String title, String summary, IAsyncComplete<FunctionResult> callback) {
        // Flag 1 plays video and 2 plays audio; any other flag plays nothing but still reports
        // success.
        if (flag == 1) { //play video
            IntentUtil.playMedia(mContext, accessKey, title, summary, true);
        } else if(flag == 2) { //play audio
            IntentUtil.playMedia(mContext, accessKey, title, summary, false);
        }

        callback.onComplete(new FunctionResult(0, null));
    }

    @Override
    public void getSemesterList(String cmdSeq, final IAsyncComplete<FunctionResult> callback) {
        final FunctionResult functionResult = new FunctionResult(0, null);

        String currentUrl = getUrl();
        // Only pages loaded from a "file:" URL may call this; anything else, including no URL,
        // gets code 4.
        if(currentUrl == null || !currentUrl.startsWith("file:")){
            functionResult.setResultCode(4);
            functionResult.setResultMsg("调用未授权");
            callback.onComplete(functionResult);
            return;
        }

        AppService.getInstance()
                .getSemesterListAsync(new IAsyncCallback<ApiDataResult<List<ChildSemesterInfo>>>() {
                    @Override public void onError(ErrorInfo errorInfo) {
                        functionResult.setResultCode(3);
                        functionResult.setResultMsg("获取网络数据失败");
                        callback.onComplete(functionResult);
                    }

                    @Override public void onComplete(ApiDataResult<List<ChildSemesterInfo>> object) {
                        if(object.resultCode != 0){
                            functionResult.setResultCode(3);
                            functionResult.setResultMsg(object.resultMsg);
                        }
                        else if(object.data == null){
                            functionResult.setResultCode(3);
                            functionResult.setResultMsg("网络数据为空");
                        }
                        else{
                            try {
                                // Gson turns the typed list into JSON text, which is reparsed as a
                                // JSONArray so it can travel as the "childs" argument.
                                Gson gson = new Gson();
                                String jsonStr = gson.toJson(object.data);
                                JSONArray jsonArray = new JSONArray(jsonStr);
                                functionResult.setArg("childs", jsonArray);
                            } catch (JSONException e) {
                                functionResult.setResultCode(3);
                                functionResult.setResultMsg("数据转换失败");
                            }
                        }
                        callback.onComplete(functionResult);
                    }
                });
    }

    @Override
    public void getChildsImpress(String cmdSeq, int childId, String semester, final IAsyncComplete<FunctionResult> callback) {
        final FunctionResult functionResult = new FunctionResult(0, null);
        String currentUrl = getUrl();
        // Same "file:" gate as getSemesterList; a childId of -1 or an empty semester is rejected
        // with code 1 before any request.
        if(currentUrl == null || !currentUrl.startsWith("file:")){
            functionResult.setResultCode(4);
            functionResult.setResultMsg("调用未授权");
            callback.onComplete(functionResult);
            return;
        }

        if(childId == -1 || TextUtils.isEmpty(semester)){
            functionResult.setResultCode(1);
            functionResult.setResultMsg("存在非法参数");
            callback.onComplete(functionResult);
            return;
        }

        AppService.getInstance()
                .getChildsImpressAsync(childId, semester, new IAsyncCallback<ApiDataResult<ChildRadar>>() {
                    @Override public void onError(ErrorInfo errorInfo) {
                        functionResult.setResultCode(3);
                        functionResult.setResultMsg("获取网络数据失败");
                        callback.onComplete(functionResult);
                    }

                    @Override public void onComplete(ApiDataResult<ChildRadar> object) {
                        if(object.resultCode != 0){
                            functionResult.setResultCode(3);
                            functionResult.setResultMsg(object.resultMsg);
                        }
                        else if(object.data == null){
                            functionResult.setResultCode(3);
                            functionResult.setResultMsg("网络数据为空");
                        }
                        else{
                            try {
                                Gson gson = new Gson();

                                JSONObject childInfo = new JSONObject(gson.toJson(object.data.childInfo));
                                JSONArray impressions1 = new JSONArray(gson.toJson(object.data.impressions1));
                                JSONArray impressions2 = new JSONArray(gson.toJson(object.data.impressions2));
                                // Renames icon to avatar and userName to username. If a field is
                                // missing, remove returns null and put with null keeps the key
                                // absent.
                                Object iconObject = childInfo.remove("icon");
                                Object userNameObject = childInfo.remove("userName");
                                childInfo.put("avatar", iconObject);
                                childInfo.put("username", userNameObject);

                                functionResult.setArg("childInfo", childInfo);
                                functionResult.setArg("impressions1", impressions1);
                                functionResult.setArg("impressions2", impressions2);
                            } catch (JSONException e) {
                                functionResult.setResultCode(3);
                                functionResult.setResultMsg("数据转换失败");
                            }
                        }
                        callback.onComplete(functionResult);
                    }
                });
    }

    @Override
    public void recVideo(String cmdSeq, int maxDuration, IAsyncComplete<FunctionResult> callback) {
        this.mLastFunctionCallback = callback;
        this.mMaxDuration = maxDuration;

        if (!(ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(mParentActivity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_REC_1);
        }
        else if (!(ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(mParentActivity, new String[]{ Manifest.permission.CAMERA },
                    PERMISSION_REQUEST_REC_2);
        }
        else if (!(ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(mParentActivity, new String[]{ Manifest.permission.RECORD_AUDIO },
                    PERMISSION_REQUEST_REC_3);
        }
        else {
            recVideo();
        }
    }

    public void recVideo() {
        final Intent intent = new Intent(mParentActivity, RecoderActivity.class);
        // Uses the duration saved by the bridge call, which cleanCallback resets to 0.
        intent.putExtra("max_duration", mMaxDuration);
        mParentActivity.startActivityForResult(intent, REQUEST_CODE_REC_VIDEO_CODE);
    }

    @Override
    public void capturePic(String cmdSeq, IAsyncComplete<FunctionResult> callback) {
        this.mLastFunctionCallback = callback;
        if (!(ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(mParentActivity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CAP_1);
        }
        else if (!(ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(mParentActivity, new String[]{ Manifest.permission.CAMERA },
                    PERMISSION_REQUEST_CAP_2);
        }
        else {
            capturePic();
        }
    }

    public void capturePic() {
        mPicUri = PhotoUtil.camera(mParentActivity);
    }

    @Override
    public void selectPic(String cmdSeq, int maxCount, IAsyncComplete<FunctionResult> callback) {
        this.mLastFunctionCallback = callback;
        this.mMaxCount = maxCount;
        if (!(ContextCompat.checkSelfPermission(mParentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(mParentActivity, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_STORAGE);
        }
        else {
            selectPic();
        }
    }

    public void selectPic() {
        ImageSelectActivity.startImageSelect(mParentActivity, 0, mMaxCount);
    }

    @Override public void showRedpack(String cmdSeq, int totalCount, int packCount, String desc, IAsyncComplete<FunctionResult> callback) {
        // Set together with the callback so the pay receiver stays out of the way until the
        // red-pack activity returns.
        mWaitingRedPackPayResult = true;
        mLastFunctionCallback = callback;

        RedpackActivity.startForResult(mParentActivity, "" + totalCount, packCount, desc, REQUEST_CODE_SHOW_REDPACK);
    }

    @Override
    public void showImage(String cmdSeq, List<String> imageList, int defaultIndex, IAsyncComplete<FunctionResult> callback) {
        // The list is copied into an ArrayList for ImagesActivity.start, and the page is answered
        // as soon as the viewer is launched.
        ArrayList<String> imageUrlList = new ArrayList<String>();
        imageUrlList.addAll(imageList);
        ImagesActivity.start(mParentActivity, imageUrlList, defaultIndex);
        callback.onComplete(new FunctionResult(0, null));
    }

    /**
     * Every nested-scrolling call goes to the helper, which tracks the enabled flag and the
     * current parent.
     */
    @Override public void setNestedScrollingEnabled(boolean enabled) {
        mNestedChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override public boolean isNestedScrollingEnabled() {
        return mNestedChildHelper.isNestedScrollingEnabled();
    }

    @Override public boolean startNestedScroll(int axes) {
        return mNestedChildHelper.startNestedScroll(axes);
    }

    @Override public void stopNestedScroll() {
        mNestedChildHelper.stopNestedScroll();
    }

    @Override public boolean hasNestedScrollingParent() {
        return mNestedChildHelper.hasNestedScrollingParent();
    }

    @Override public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow) {
        return mNestedChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {
        return mNestedChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mNestedChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mNestedChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Finishes any pending call with a user cancel (100) so the page is not left waiting, then
     * resets the saved limits.
     */
    public void cleanCallback() {
        if(mLastFunctionCallback != null){
            FunctionResult result = new FunctionResult(100, "用户取消操作");
            mLastFunctionCallback.onComplete(result);
            mLastFunctionCallback = null;
        }
        mMaxCount = 0;
        mMaxDuration = 0;
    }

    /**
     * Holds the view weakly so a queued message does not keep a discarded WebView alive.
     */
    static class UIHandler extends Handler {
        WeakReference<ShouxinerWebView> mTarget;

        UIHandler(ShouxinerWebView target) {
            mTarget = new WeakReference<ShouxinerWebView>(target);
        }

        @Override public void handleMessage(Message msg) {
            final ShouxinerWebView target = mTarget.get();

            super.handleMessage(msg);

            // When location is allowed, a fresh fix is stored in AppConfig and saved; both
            // outcomes remove any further queued refresh messages, so several getLocate calls made
            // in between lead to one lookup.
            if (msg.what == MSG_WHAT_GET_LOCATION) {
                if (LocationUtil
                        .canLocation(target.mContext)) {
                    LocationManager.getInstance()
                            .getLocation(new IAsyncCallback<LocationManager.LongitudeLatitude>() {
                                @Override public void onError(ErrorInfo errorInfo) {
                                    // Ingore location error
                                    if (target.mUIHandler.hasMessages(MSG_WHAT_GET_LOCATION)) {
                                        target.mUIHandler.removeMessages(MSG_WHAT_GET_LOCATION);
                                    }
                                }

                                @Override public void onComplete(LocationManager.LongitudeLatitude object) {
                                    AppConfig.getInstance().setLocation(object);
                                    AppConfig.getInstance().save();

                                    if (target.mUIHandler.hasMessages(MSG_WHAT_GET_LOCATION)) {
                                        target.mUIHandler.removeMessages(MSG_WHAT_GET_LOCATION);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Replaces the system selection menu with one item per mActionList entry; a click copies
     * through the page script and closes the mode. A null mode is passed through.
     */
    protected ActionMode resolveActionMode(ActionMode mode) {
        if (mode != null) {
            Menu menu = mode.getMenu();
            mActionMode = mode;
            menu.clear();
            for (int i = 0; i < mActionList.size(); i++) {
                MenuItem item = menu.add(mActionList.get(i));
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        menuCopy((String) item.getTitle());
                        releaseAction();
                        return true;
                    }
                });
            }

        }
        mActionMode = mode;
        return mode;
    }

    /**
     * Only this two-argument overload passes its mode through resolveActionMode.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode mode = super.startActionMode(callback, type);
        mode = resolveActionMode(mode);
        return mode;
    }

    private void releaseAction() {
        if (mActionMode != null) {
            // Closing the mode hides the selection toolbar; the field is cleared so dismissAction
            // can be called again harmlessly.
            mActionMode.finish();          // Action picker 隐藏
            mActionMode = null;
        }
    }

    private void menuCopy(String title) {
        // Reads the selection through the first available of three browser APIs and calls
        // JSInterface.copy with the menu title, which is placed inside a double-quoted script
        // string and so must not contain quotes or backslashes.
        String script = "(function copy() {" +
                "var txt;" +
                "if (window.getSelection) {" +
                "txt = window.getSelection().toString();" +
                "} else if (window.document.getSelection) {" +
                "txt = window.document.getSelection().toString();" +
                "} else if (window.document.selection) {" +
                "txt = window.document.selection.createRange().text;" +
                "}" +
                "JSInterface.copy(txt,\"" + title + "\");" +
                "})()";
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:" + script, null);
        } else {
            loadUrl("javascript:" + script);
        }


    }

    private void menuSelectAll(String title) {

        // Builds the same selection-reading script as menuCopy, but puts the title in a script
        // variable before calling JSInterface.copy.
        String script = "(function selectAll() {" +
                "var txt;" +
                "var title = \"" + title + "\";" +
                "if (window.getSelection) {" +
                "txt = window.getSelection().toString();" +
                "} else if (window.document.getSelection) {" +
                "txt = window.document.getSelection().toString();" +
                "} else if (window.document.selection) {" +
                "txt = window.document.selection.createRange().text;" +
                "}" +
                "JSInterface.copy(txt,title);" +
                "})()";
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript("javascript:" + script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    public void linkJSInterface() {
        // Registers under "JSInterface", the name the selection scripts call; setActionList calls
        // this again on every change.
        addJavascriptInterface(new ActionSelectInterface(this), "JSInterface");
    }
    public void setActionList(List<String> actionList) {
        this.mActionList = actionList;
        linkJSInterface();
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
    }

    public void setActionSelectListener(ActionSelectListener actionSelectListener) {
        this.mActionSelectListener = actionSelectListener;
    }

    public void dismissAction() {
        releaseAction();
    }

    /**
     * Exposed to page JavaScript; copy runs on the WebView's JavaScript thread, not the UI thread,
     * so the listener is called on that thread too.
     */
    private class ActionSelectInterface {

        ShouxinerWebView webView;

        ActionSelectInterface(ShouxinerWebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void copy(String selectContent,String title) {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(selectContent);

            if (mActionSelectListener != null) {
                mActionSelectListener.onClick(title, selectContent);//title就比如选项 "复制"
            }

        }
    }

    protected BroadcastReceiver mWxPayMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while a red-pack flow is pending. A missing errCode extra defaults to -1,
            // which becomes failure 2 with "errCode=-1, errStr=null"; 0 maps to success and -2 to
            // 101.
            if (mLastFunctionCallback != null && !mWaitingRedPackPayResult) {
                int errCode = intent.getIntExtra("errCode", -1);
                String errMsg = intent.getStringExtra("errStr");

                if (errCode == 0) {
                    mLastFunctionCallback.onComplete(new FunctionResult(0));
                } else if (errCode == -2) {
                    mLastFunctionCallback.onComplete(new FunctionResult(101));
                } else {
                    StringBuilder errBuilder = new StringBuilder();
                    errBuilder.append("errCode=" + errCode + ", errStr=" + errMsg);
                    mLastFunctionCallback.onComplete(new FunctionResult(2, errBuilder.toString()));
                }
                mLastFunctionCallback = null;
            }
        }
    };

    protected BroadcastReceiver mWxShareMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same errCode mapping as the pay receiver but has no red-pack guard, so it
            // completes whatever callback is pending.
            if (mLastFunctionCallback != null) {
                int errCode = intent.getIntExtra("errCode", -1);
                String errMsg = intent.getStringExtra("errStr");

                if (errCode == 0) {
                    mLastFunctionCallback.onComplete(new FunctionResult(0));
                } else if (errCode == -2) {
                    mLastFunctionCallback.onComplete(new FunctionResult(101));
                } else {
                    StringBuilder errBuilder = new StringBuilder();
                    errBuilder.append("errCode=" + errCode + ", errStr=" + errMsg);
                    mLastFunctionCallback.onComplete(new FunctionResult(2, errBuilder.toString()));
                }
                mLastFunctionCallback = null;
            }
        }
    };

    
}
