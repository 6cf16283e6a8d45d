/*
 * Shows a tab that hosts a web page in a custom web view, with a tappable error overlay over it
 * and a title bar whose right badge shows an unread-message count. The page-load callback drives
 * the overlay: a load error shows it and sets isErrorPage, a new navigation clears both, and a
 * finished load hides it only if no error was flagged. Connectivity broadcasts and overlay taps
 * post messages to a UI handler, which either reloads with the default cache mode or only switches
 * the cache mode. The receiver is registered in onCreateView and unregistered in onDestroy, and
 * newInstance hands out one shared instance until onDestroy clears it.
 */
package com.ixrorex.shouxiner.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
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
import com.ixrorex.shouxiner.activity.ActivityBase;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.MessageActivity;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.webview.IWebViewClientCallback;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

import java.util.HashMap;
import java.util.Map;

public class ClassFragment extends FragmentBase implements MainActivity.ActiveTabChanged {
    private static final String TAG = "ClassFragment";
    private static final int MSG_WHAT_RELOAD_PAGE = 0x01;       // 通知重新加载WebView
    private static final int MSG_WHAT_SWITCH_CACHE_MODE = 0x02; // 通知切换加载模式
    private static final String CACHE_MODE_LOAD_DEFAULT = "default";
    private static final String CACHE_MODE_LOAD_CACHE_ELSE_NETWORK = "cache_first";

    /**
     * Shared instance handed out by newInstance; onDestroy sets it back to null so the next call
     * builds a fresh fragment.
     */
    private static ClassFragment mInstance;

    private TitleView mTitle_view;
    private TextView mRedRightView;

    private ShouxinerWebView mWebveiw;
    private TextView mErrorPage;
    /**
     * Set by onReceivedError and cleared on a new navigation, a reload or a new view;
     * onPageFinished reads it so that a page which ended in error keeps the overlay visible.
     */
    private boolean isErrorPage = false;

    /**
     * Unread count for the badge; newInstance may set it before the views exist, and bindViews
     * applies it once mRedRightView is bound.
     */
    private int mNewMessageCount = 0;

    private IWebViewClientCallback webViewClientCallback = new IWebViewClientCallback() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mErrorPage.setVisibility(View.VISIBLE);
            isErrorPage = true;
            Log.d(TAG, "IWebViewClientCallback onReceivedError! url = " + failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "IWebViewClientCallback onPageStarted! url = " + url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each new navigation starts clean, so an overlay left over from an earlier failed
            // page is hidden; returning false lets the web view load the URL itself.
            isErrorPage = false;
            mErrorPage.setVisibility(View.GONE);
            Log.d(TAG, "IWebViewClientCallback shouldOverrideUrlLoading url = " + url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished also fires after a failed load, so the flag decides whether the
            // overlay stays up.
            if (!isErrorPage) {
                Log.d(TAG, "近似加载成功，隐藏错误页面！");
                mErrorPage.setVisibility(View.GONE);
            }
            // Ends the loading indicator that onCreateView started on the hosting activity.
            if (mActivity instanceof ActivityBase) {
                ((ActivityBase) mActivity).stopLoading();
            }
            Log.d(TAG, "IWebViewClientCallback onPageFinished! url = " + url);
        }
    };

    private final Handler mUiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_RELOAD_PAGE:
                    // Drops reload requests still queued, so several broadcasts or taps in a row
                    // lead to one reload instead of many.
                    mUiHandler.removeMessages(MSG_WHAT_RELOAD_PAGE);
                    // The flag is reset before reloading so that a successful reload lets
                    // onPageFinished hide the overlay, and the cache mode goes back from
                    // cache-first to default.
                    isErrorPage = false;
                    mWebveiw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    mWebveiw.reload();
                    break;
                case MSG_WHAT_SWITCH_CACHE_MODE:
                    // A message without a mode string is ignored; both comparisons ignore case,
                    // and a string matching neither constant leaves the cache mode unchanged.
                    if (msg.obj == null) {
                        return;
                    }
                    String cacheMode = (String) msg.obj;
                    if (cacheMode.equalsIgnoreCase(CACHE_MODE_LOAD_DEFAULT)) {
                        mWebveiw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    }
                    if (cacheMode.equalsIgnoreCase(CACHE_MODE_LOAD_CACHE_ELSE_NETWORK)) {
                        mWebveiw.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    }
                    break;
            }
        }
    };

    private final BroadcastReceiver mNetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Log.i(TAG, "mNetBroadcastReceiver receive action " + action);

            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {

                // 如果是错误页面，或者加载模式不是default，则直接重新加载
                if (isNetworkAvailable(App.getAppContext())) {
                    // For example, overlay visible gives a reload, overlay hidden with cache-first
                    // mode gives a reload, and overlay hidden with LOAD_DEFAULT only posts a
                    // switch to default, which leaves the setting as it was.
                    if (!((mErrorPage.getVisibility() != View.VISIBLE)) || !(mWebveiw.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT)) {
                        mUiHandler.sendEmptyMessage(MSG_WHAT_RELOAD_PAGE);
                        Log.d(TAG, "onReceive send MSG_WHAT_RELOAD_PAGE");
                    } else {
                        Message msg = mUiHandler.obtainMessage(MSG_WHAT_SWITCH_CACHE_MODE, CACHE_MODE_LOAD_DEFAULT);
                        mUiHandler.sendMessage(msg);
                        Log.d(TAG, "onReceive send MSG_WHAT_SWITCH_CACHE_MODE default");
                    }
                }
            }
        }
    };

    /**
     * Creates the instance on the first call and overwrites its unread count on every call, so
     * newInstance(0) followed by newInstance(5) returns the same object, now holding 5.
     */
    public static ClassFragment newInstance(int newMessageCount) {
        if(mInstance == null) {
            mInstance = new ClassFragment();
        }
        mInstance.mNewMessageCount = newMessageCount;
        return mInstance;
    }

    @Override
    public void onTabActive(Activity last) {

    }

    @Override
    public void onTabUnactive(Activity next) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The shared instance can get a new view after an earlier one, so the flag is reset before
        // the first load.
        isErrorPage = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(1000);
        // Registered on the application context, which matches the unregister call in onDestroy.
        App.getAppContext().registerReceiver(mNetBroadcastReceiver, filter);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(rootView);
        setTitle();

        // The cache mode is chosen before openUrl so the first load already uses it; starting
        // offline serves the cached page, and the next connectivity broadcast then reloads because
        // the mode is not LOAD_DEFAULT.
        if (isNetworkAvailable(App.getAppContext())) {
            // 网络连接正常，加载模式设置为默认
            mWebveiw.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            Log.d(TAG, "onCreateView default cache mode");
        } else {
            // 网络连接异常，优先使用本地缓存
            mWebveiw.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            Log.d(TAG, "onCreateView load from cache first");
        }

        // The callback is set before openUrl so the first page's error and finish events reach the
        // overlay logic.
        mWebveiw.setWebViewClientCallback(webViewClientCallback);
        mWebveiw.openUrl("https://www.learning-app.example/xuetang");

        // This indicator is stopped in onPageFinished.
        if (mActivity instanceof ActivityBase) {
            ((ActivityBase) mActivity).showLoading(mActivity);
        }
        return rootView;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_class_tab;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause can run while mWebveiw has not been bound yet, hence the null check.
        if (mWebveiw != null) {
            mWebveiw.dismissAction();
        }
    }

    private void bindViews(View rootView) {
        mTitle_view = (TitleView) rootView.findViewById(R.id.title_view);
        mRedRightView = (TextView) rootView.findViewById(R.id.red_right_view);
        mWebveiw = (ShouxinerWebView) rootView.findViewById(R.id.class_webveiw);
        mErrorPage = (TextView) rootView.findViewById(R.id.class_net_error);
        // The overlay starts hidden; tapping it posts the same reload message used when
        // connectivity comes back.
        mErrorPage.setVisibility(View.GONE);
        mErrorPage.setText(R.string.youke_net_error_text);
        mErrorPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUiHandler.sendEmptyMessage(MSG_WHAT_RELOAD_PAGE);
                Log.d(TAG, "click and reload page");
            }
        });
        // Applies any count stored while no view was bound.
        updateNewMessageCount(mNewMessageCount);
    }

    private void setTitle() {
        mTitle_view.setTitle(Resource.getResourceString(R.string.class_title));
        mTitle_view.setLeftButtonText("\ue63b");
        mTitle_view.setLeftButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle_view.setLeftButtonTextSize(25);
        // The left button logs a tracking event and then opens the personal page through the
        // scheme parser, passing a localized title in the extras map.
        mTitle_view.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppService.getInstance().behaviorTrackAsync("a0011400", 0L, "", null);
                Map<String, Object> objecr = new HashMap<String, Object>();
                objecr.put("title", getString(R.string.class_mine_title));
                SchemeParserManager.showScheme(getActivity(),
                        "https://www.learning-app.example/webview/webview_login/wecourseforxuetang/index/wecourseforxuetang?page=my",
                        objecr);
            }
        });

        mTitle_view.setRightButtonText("\ue63d");
        mTitle_view.setRightButtonTextColor(getResources().getColor(R.color.srs_text));
        mTitle_view.setRightButtonTextSize(25);
        mTitle_view.setFixRightButtonPadingTop();
        mTitle_view.showBottomLine(false);
        mTitle_view.setRootLayoutBackGround(getResources().getColor(R.color.white1));
        // The right button opens the message list screen.
        mTitle_view.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; clearing the instance lets newInstance
        // build a new fragment.
        App.getAppContext().unregisterReceiver(mNetBroadcastReceiver);
        mInstance = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null bundle is passed on to the superclass.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void updateNewMessageCount(int newCount) {
        mNewMessageCount = newCount;
        // mRedRightView is null before bindViews; the count is still stored and is applied when
        // the views are bound.
        if (mRedRightView != null) {
            // A count of 0 hides the badge, 1 to 99 shows the number at text size 12, and anything
            // above 99 shows "99+" at size 9 (150 shows "99+"); any other nonzero value, negatives
            // included, shows as its number.
            if (mNewMessageCount != 0) {
                mRedRightView.setVisibility(View.VISIBLE);
                if (mNewMessageCount > 99) {
                    mRedRightView.setTextSize(9);
                    mRedRightView.setText("99+");
                } else {
                    mRedRightView.setTextSize(12);
                    mRedRightView.setText(mNewMessageCount + "");
                }
            } else {
                mRedRightView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 检查当前网络是否可用
     */
    public boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        // Counts as available whenever an active network exists, without checking its connected
        // state.
        return connectivity.getActiveNetworkInfo() != null;
    }
}
