/*
 * Shows a web page inside a fragment, with a tappable error text over it, and sends a visit log
 * request on a background thread each time the fragment is shown. The web client callback sets
 * isErrorPage and shows or hides the error text. The connectivity receiver and a tap on the error
 * text both post messages to mUiHandler, which reloads the page or sets the WebView cache mode.
 * onCreateView registers the receiver and picks the first cache mode; onDestroy unregisters it,
 * quits the background looper and clears the static instance.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.webview.IWebViewClientCallback;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class YoukeParentFragment extends FragmentBase implements MainActivity.ActiveTabChanged {
    private static final String TAG = YoukeParentFragment.class.getSimpleName();
    /**
     * Values carried by MSG_WHAT_SWITCH_CACHE_MODE messages. mUiHandler compares them
     * case-insensitively to choose LOAD_DEFAULT or LOAD_CACHE_ELSE_NETWORK.
     */
    private static final String CACHE_MODE_LOAD_DEFAULT = "default";
    private static final String CACHE_MODE_LOAD_CACHE_ELSE_NETWORK = "cache_first";
    /**
     * The first two codes are for mUiHandler and the last is for mThreadHandler. Each handler only
     * sees its own messages, so the value 1 can be used by both.
     */
    private static final int MSG_WHAT_RELOAD_PAGE = 1;
    private static final int MSG_WHAT_SWITCH_CACHE_MODE = 2;
    private static final int THREAD_HANDLER_MSG_WHAT_SEND_ACTIVE_EVENT = 1;
    /**
     * Shared instance handed out by newInstance. onDestroy clears it, so the next newInstance call
     * builds a new fragment.
     */
    private static YoukeParentFragment parentFragment;

    private TitleView mTitle_view;
    private ShouxinerWebView mDiscover_webveiw;
    private TextView mErrorPage;
    /**
     * Set when onReceivedError fires for the current load. onPageFinished still runs after an
     * error, and this flag keeps it from hiding the error text. New navigation, a reload or
     * onCreateView resets it.
     */
    private boolean isErrorPage = false;
    private IWebViewClientCallback webViewClientCallback = new IWebViewClientCallback() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG,"IWebViewClientCallback onPageStarted! url = "+url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(!isErrorPage) {//加载根本没进入onReceivedError
                Log.d(TAG, "近似加载成功，隐藏错误页面！");
                mErrorPage.setVisibility(View.GONE);
            }
            Log.d(TAG,"IWebViewClientCallback onPageFinished! url = "+url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error text covers the page until a later navigation or reload clears the flag
            // and the load finishes.
            mErrorPage.setVisibility(View.VISIBLE);
            isErrorPage = true;
            Log.d(TAG,"IWebViewClientCallback onReceivedError! url = "+failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A new navigation clears the error state so that its own finish can hide the error
            // text. Returning false lets the WebView load the URL itself.
            isErrorPage = false;
            mErrorPage.setVisibility(View.GONE);
            Log.d(TAG,"IWebViewClientCallback shouldOverrideUrlLoading url = " + url);
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }
    };
    //后台线程，用于发送访问日志
    private Handler mThreadHandler = null;
    /**
     * Main-thread handler. Every reload and cache-mode switch requested by the receiver or by the
     * error-text click goes through here.
     */
    private final Handler mUiHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case MSG_WHAT_RELOAD_PAGE:
                    // Drops any reload requests still queued, so several network broadcasts or
                    // taps in a row collapse into this one reload.
                    mUiHandler.removeMessages(MSG_WHAT_RELOAD_PAGE);
                    isErrorPage = false;
                    //reload时先恢复默认缓存模式
                    mDiscover_webveiw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    // The current URL is loaded again under LOAD_DEFAULT, so a page that was
                    // served from the cache is fetched from the network when possible.
                    mDiscover_webveiw.reload();
                    break;
                case MSG_WHAT_SWITCH_CACHE_MODE:
                    // Any string other than the two CACHE_MODE constants leaves the cache mode
                    // unchanged.
                    if(msg.obj != null){
                        String nodeMode = (String) msg.obj;
                        if(nodeMode.equalsIgnoreCase(CACHE_MODE_LOAD_DEFAULT)) {
                            mDiscover_webveiw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//正常
                        }if(nodeMode.equalsIgnoreCase(CACHE_MODE_LOAD_CACHE_ELSE_NETWORK)) {
                            mDiscover_webveiw.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先读取缓存
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs on connectivity changes. While a network is active it either posts LOAD_DEFAULT again
     * or reloads the page.
     */
    private final BroadcastReceiver mNetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "mNetBroadcastReceiver receive action " + action);
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Broadcasts that arrive while no network is active are ignored.
                if (isNetworkAvailable(App.getAppContext())) {
                    //网络可用：未显示错误页且为默认缓存模式时切换缓存模式，否则重新加载页面
                    if (mErrorPage.getVisibility()!=View.VISIBLE
                            && mDiscover_webveiw.getSettings().getCacheMode()==WebSettings.LOAD_DEFAULT) {
                        // The page is shown without error and is already in LOAD_DEFAULT, so
                        // re-posting LOAD_DEFAULT leaves the page as it is.
                        android.os.Message mssage = mUiHandler.obtainMessage(MSG_WHAT_SWITCH_CACHE_MODE,
                                CACHE_MODE_LOAD_DEFAULT);
                        mUiHandler.sendMessage(mssage);
                        Log.d(TAG,"onReceive send MSG_WHAT_SWITCH_CACHE_MODE "+CACHE_MODE_LOAD_DEFAULT);
                    } else {
                        // Reached when the error text is visible or the cache mode is not
                        // LOAD_DEFAULT. For example, a page opened offline under
                        // LOAD_CACHE_ELSE_NETWORK is reloaded once a network appears, and that
                        // reload resets the mode to LOAD_DEFAULT.
                        Log.d(TAG,"onReceive send MSG_WHAT_RELOAD_PAGE");
                        mUiHandler.sendEmptyMessage(MSG_WHAT_RELOAD_PAGE);
                    }
                }
            }
        }
    };

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.fragment_youke_parent;
    }

    @Override
    public void updateNewMessageCount(int count) {

    }

    @Override
    public void onTabActive(Activity activity) {

    }

    @Override
    public void onTabUnactive(Activity activity) {

    }

    /**
     * Returns the shared instance. It is created on the first call, or after onDestroy has cleared
     * it.
     */
    public static YoukeParentFragment newInstance(){
        if(parentFragment == null){
            parentFragment = new YoukeParentFragment();
        }
        return parentFragment;
    }

    /**
     * Each construction starts a new HandlerThread, and its looper is quit in onDestroy. The
     * handler on that thread sends the visit log off the main thread.
     */
    public YoukeParentFragment(){
        HandlerThread thread = new HandlerThread("youke");
        thread.start();
        mThreadHandler = new Handler(thread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Builds a per-user log address from the current user's uid. This expects
                // getCurrentUser to return a user.
                if(msg.what == THREAD_HANDLER_MSG_WHAT_SEND_ACTIVE_EVENT){
                    AppService service = AppService.getInstance();
                    LoginUser user = service.getCurrentUser();
                    String url = "https://www.portal.example/sxmobile/yklog/" + user.uid + ".gif";
                    sendLogToServer(url);
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown, one log request is queued for three seconds later.
        // Hiding the fragment does not remove that message, so it is still sent if the fragment is
        // hidden within those three seconds.
        if(!hidden){
            //显示
            mThreadHandler.sendEmptyMessageDelayed(THREAD_HANDLER_MSG_WHAT_SEND_ACTIVE_EVENT,3000);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //每次onCreateView时，是否发生了error page,先默认关闭
        isErrorPage=false;
        //注册广播::用于检测网络的变化，以决定是否需要重新刷新页面
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // The receiver is registered on the application context in each onCreateView and
        // unregistered in onDestroy.
        App.getAppContext().registerReceiver(mNetBroadcastReceiver, filter);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The views must be bound first, because the cache-mode setup and openUrl below use
        // mDiscover_webveiw.
        bindViews(view);
        if(isNetworkAvailable(App.getAppContext())) {
            //有网时按默认模式从网络读取
            mDiscover_webveiw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            Log.d(TAG,"onCreateView default cache mode");
        }else{
            //断网时优先从缓存读取
            mDiscover_webveiw.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            Log.d(TAG,"onCreateView load from cache first");
        }
        // The callback is attached before openUrl, so the first load's start, error and finish
        // events already update the error text.
        mDiscover_webveiw.setWebViewClientCallback(webViewClientCallback);
        mDiscover_webveiw.openUrl("https://www.portal.example/sxmobile/youke.html");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null bundle is passed to the superclass.
        if(outState!=null){
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Finds the title, WebView and error text in the inflated layout. The error text starts
     * hidden, and a tap on it posts a reload to mUiHandler.
     */
    private void bindViews(View view){
        mTitle_view = (TitleView)view.findViewById(R.id.title_view);
        mTitle_view.setTitle(Resource.getResourceString(R.string.youke_text));
        mDiscover_webveiw = (ShouxinerWebView)view.findViewById(R.id.discover_webveiw);
        mErrorPage = (TextView)view.findViewById(R.id.youke_net_error);
        mErrorPage.setVisibility(View.GONE);
        mErrorPage.setText(R.string.youke_net_error_text);
        mErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUiHandler.sendEmptyMessage(MSG_WHAT_RELOAD_PAGE);
                Log.d(TAG,"click and reload page");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any log message still queued. Later sends to mThreadHandler
        // are not delivered.
        App.getAppContext().unregisterReceiver(mNetBroadcastReceiver);
        mThreadHandler.getLooper().quit();
        parentFragment=null;
    }

    /**
     * 判断网络是否可用
     *
     * @return 网络可用返回true
     */
    public boolean isNetworkAvailable(Context cxt) {
        // A null context or a missing ConnectivityManager counts as no network.
        if (cxt == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo net = cm.getActiveNetworkInfo();
        // Any active network counts as available; its connected state is not checked.
        return (net != null);
    }

    /**
     * Retry policy shared by every client that sendLogToServer creates. HttpClient calls it after
     * an IOException, passing the number of attempts so far.
     */
    private static final HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {

        // 自定义的恢复策略
        public boolean retryRequest(IOException exception, int executionCount,
                                    HttpContext context) {
            // 设置恢复策略，在发生异常时候将自动重试N次
            if (executionCount >= 2) {
                // Do not retry if over max retry count,如果超过最大重试次数,那么就不要继续了
                return false;
            }
            if (exception instanceof NoHttpResponseException) {
                // Retry if the server dropped connection on us
                return true;
            }
            if (exception instanceof SSLHandshakeException) {
                // Do not retry on SSL handshake exception
                return false;
            }
            // For the remaining exceptions the decision depends on the request type. Requests
            // without a body, such as the HttpGet sent here, are retried, and requests that carry
            // a body are not.
            HttpRequest request = (HttpRequest) context
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            boolean idempotent = (request instanceof HttpEntityEnclosingRequest);
            if (!idempotent) {
                // Retry if the request is considered idempotent
                return true;
            }
            return false;
        }
    };

    /**
     * Sends one GET to the given address and returns true only on status 200. Connect and read
     * timeouts are 5000 ms each, so with one retry a call can block for about 2 × (5 + 5) = 20
     * seconds.
     */
    public static boolean sendLogToServer(String param) {
        StringBuilder builder = new StringBuilder(param);
        DefaultHttpClient httpClient = new DefaultHttpClient();

        httpClient.setHttpRequestRetryHandler(requestRetryHandler);
        HttpGet httpItem = new HttpGet(builder.toString());
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 5000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 5000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        httpClient.setParams(httpParameters);
        // The same params object is set on both client and request, so the request-level timeouts
        // are the same as the client's.
        httpItem.setParams(httpParameters);
        // Stays -1 when execute throws, and the check below treats that as a failure.
        int statusCode = -1;
        try {
            HttpResponse httpResponse = httpClient.execute(httpItem);
            statusCode = httpResponse.getStatusLine().getStatusCode();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Shutting down in finally releases the connection whether execute succeeded or threw.
            // Each call creates and discards its own client.
            httpClient.getConnectionManager().shutdown();
        }
        // Any status other than 200 counts as a failure, including other 2xx codes and redirects.
        if (statusCode != 200) {
            Log.d(TAG, "log error! " + builder.toString());
            return false;
        } else {
            Log.d(TAG, "log ok! " + builder.toString());
        }
        return true;
    }
}
