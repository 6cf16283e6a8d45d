/*
 * Sets up process-wide services when the app process starts, and gives AppService and ImService
 * one shared error listener. attachBaseContext installs MultiDex first. onCreate then initializes
 * leak watching, crash reporting, the scheme page routes, location, the error listener, push
 * services and QiYuCloudServerHelper. Its last step runs work meant only for the default process:
 * fetching the server time offset and loading the native library. The listener turns each reported
 * Throwable into a toast, except that 401/403 responses trigger an auto-login attempt and HTML
 * parse errors open a browser, each limited to once per 10 seconds by static timestamps.
 */
package com.ixrorex.shouxiner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.view.ApplicationBase;
import com.ixrorex.shouxiner.activity.CampusWeClassActivity;
import com.ixrorex.shouxiner.activity.ChatActivity;
import com.ixrorex.shouxiner.activity.CourseDetialActivity;
import com.ixrorex.shouxiner.activity.ImpressDetailActivity;
import com.ixrorex.shouxiner.activity.InteractiveClassActivity;
import com.ixrorex.shouxiner.activity.LiveVideoActivity;
import com.ixrorex.shouxiner.activity.LoginActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.MyDetailsActivity;
import com.ixrorex.shouxiner.activity.MyHomePageActivity;
import com.ixrorex.shouxiner.activity.PersonalHonorFileActivity;
import com.ixrorex.shouxiner.activity.SchoolActivity;
import com.ixrorex.shouxiner.activity.ScoreRecordSomeoneActivity;
import com.ixrorex.shouxiner.activity.SendCircleActivity;
import com.ixrorex.shouxiner.activity.ServiceListActivity;
import com.ixrorex.shouxiner.activity.UserInvolvedActivitiesActivity;
import com.ixrorex.shouxiner.activity.VisitorInfoActivity;
import com.ixrorex.shouxiner.activity.VisitorTopicActivity;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.StateManager;
import com.ixrorex.shouxiner.hardware.LocationManager;
import com.ixrorex.shouxiner.helper.QiYuCloudServerHelper;
import com.ixrorex.shouxiner.im.ImService;
import com.ixrorex.shouxiner.module.ask.activity.AnswerDetailActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskMineQuestionActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskOtherActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskQuestionDetailsActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskSearchActivity;
import com.ixrorex.shouxiner.module.ask.activity.AskTopicActivity;
import com.ixrorex.shouxiner.module.ask.activity.SendAnswerOldActivity;
import com.ixrorex.shouxiner.module.ask.activity.SendQuestionActivity;
import com.ixrorex.shouxiner.module.ask.activity.VoteDetailsActivity;
import com.ixrorex.shouxiner.net.HttpServiceClient;
import com.ixrorex.shouxiner.scheme.shouxiner.IShouxinerPage;
import com.ixrorex.shouxiner.service.NettyPushService;
import com.ixrorex.shouxiner.util.DateTimeUtil;
import com.ixrorex.shouxiner.util.OSUtil;
import com.igexin.sdk.PushManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Date;

public class App extends ApplicationBase {

    public static final String TAG = "App";

    /**
     * Static so AppService and ImService share one instance. A NetworkException is classified by
     * its Volley cause, an InvalidDataException by whether its parse cause saw HTML, and anything
     * else is shown as is.
     */
    private static IErrorListener appServiceErrorListener = new IErrorListener() {
        @Override
        public void onError(Throwable error) {
            // message stays null only in the 401/403 branch, which also clears needMsg, so the
            // final toast never receives a null text.
            String message = null;
            boolean needMsg = true;
            if (error instanceof NetworkException) {
                Throwable cause = error.getCause();
                NetworkResponse networkResponse = null;
                if (cause instanceof VolleyError) {
                    // networkResponse can be null when no response arrived; each branch below then
                    // reports -1 instead of a status or a time.
                    networkResponse = ((VolleyError) cause).networkResponse;
                }
                if (cause instanceof TimeoutError) {
                    long time = 0;
                    // Converts milliseconds to whole seconds by integer division, e.g. 15300 ms
                    // gives 15.
                    if (networkResponse != null) time = networkResponse.networkTimeMs / 1000;
                    else time = -1;
                    message = String.format("请求超时(%s)，请稍后重试！", time);
                } else if (cause instanceof NetworkError) {
                    int httpError = -1;
                    if (networkResponse != null) httpError = networkResponse.statusCode;
                    message = String.format("网络错误(%s)，请检查您的网络链接！", httpError);
                } else if (cause instanceof ServerError) {
                    int statusCode = -1;
                    if (networkResponse != null) statusCode = networkResponse.statusCode;
                    message = String.format("服务器内部错误(%s)，请稍后重试！", statusCode);
                } else if (networkResponse != null && (networkResponse.statusCode == 403 || networkResponse.statusCode == 401)) { // 需要重新登录
                    long time = new Date().getTime();
                    // Several requests failing with 401/403 close together trigger only one
                    // auto-login attempt; e.g. with the last attempt at t=0, a failure at t=8s is
                    // ignored and one at t=12s starts a new attempt.
                    if (time - mLastOpenLoginViewTs > 10 * 1000) {
                        mLastOpenLoginViewTs = time;
                        // Captured before the async call, so the callback decides by the
                        // foreground state at failure time, not at completion.
                        final boolean isBack = StateManager.isBackground();

                        AppService.getInstance().autoLoginByLastUserAsync(isBack,
                                new AsyncCallbackWrapper<ApiResult>() {
                                    @Override
                                    public void onComplete(ApiResult apiResult) {
                                        // A non-zero resultCode means auto-login failed; the login
                                        // screen opens only if the app was in the foreground, so a
                                        // failure in the background stays silent.
                                        if (apiResult.resultCode != 0) {
                                            if (!isBack) {
                                                Intent intent = new Intent(App.getAppContext(), LoginActivity.class);
                                                intent.putExtra("isfirst", false);
                                                // NEW_TASK is required because the Activity is
                                                // started from the application context rather than
                                                // from an Activity.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                App.getAppContext().startActivity(intent);

                                                try {
                                                    // Toast.makeText throws when called on a thread
                                                    // without a Looper; the catch keeps that from
                                                    // escaping the callback.
                                                    Toast.makeText(App.getAppContext(), "登陆超时，请稍后重试！", Toast.LENGTH_LONG).show();
                                                } catch (Throwable t) {
                                                    t.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                    // No generic toast for this case; any user feedback comes from the auto-login
                    // callback above.
                    needMsg = false;
                } else {
                    int statusCode = -1;
                    if (networkResponse != null) statusCode = networkResponse.statusCode;
                    message = String.format("网络错误(%s)，请稍后重试！", statusCode);
                }
            } else if (error instanceof InvalidDataException) {
                boolean showBrowser = false;
                // Only a ParseErrorEx cause can flag an HTML body; any other cause falls through
                // to the plain data-error message.
                if (error.getCause() instanceof HttpServiceClient.ParseErrorEx)
                    showBrowser = ((HttpServiceClient.ParseErrorEx) error.getCause()).isHtml();
                if (showBrowser) {
                    message = "您的网络环境可能需要授权，已为您自动打开浏览器";
                    long time = new Date().getTime();
                    // Launching the browser also needs the app in the foreground and 10 seconds
                    // since the last launch, while the message is set whenever the body was HTML.
                    if (!StateManager.isBackground() && time - mLastOpenWebviewTs > 10 * 1000) {
                        mLastOpenWebviewTs = time;
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("https://www.portal.example");
                            intent.setData(content_url);
                            App.getAppContext().startActivity(intent);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                } else message = "数据错误: " + error.getMessage();
            } else {
                // toString includes the exception class name as well as its message.
                message = "AppError: " + error.toString();
            }

            // True for every branch except 401/403; the catch covers the same Looper-less thread
            // case as the callback toast.
            if (needMsg) {
                try {
                    Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Set once in onCreate; other components read it through getRefWatcher.
     */
    private RefWatcher mRefWatcher;

    public static RefWatcher getRefWatcher(Context context) {
        // Works from any Context of this app because it goes through getApplicationContext; the
        // cast throws ClassCastException if the application object is not an App.
        App app = (App) context.getApplicationContext();
        return app.mRefWatcher;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded once onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mRefWatcher = LeakCanary.install(this);

        UncaughtExceptionHandlerImpl.getInstance().init(getApplicationContext());

        initBugly();

        initShouxinerScheme();

        LocationManager.getInstance().initialize();

        // Both services get the same static listener before initDefaultProcessSpec sends the
        // initDevice request through AppService.
        AppService.getInstance().setErrorListener(appServiceErrorListener);

        ImService.getInstance().setErrorListener(appServiceErrorListener);

        // 初始化个推
        initIgexin();

        QiYuCloudServerHelper.initCloudServer(App.this);

        // Runs last, so the device request and the native library load happen after all shared
        // services are configured.
        initDefaultProcessSpec();
    }

    private void initDefaultProcessSpec() {
        // onCreate runs once in each process of the app; this name check limits the time-offset
        // request and the library load to the default process, and a null name also skips them.
        String packageName = OSUtil.getProcessName(this, android.os.Process.myPid());
        if (packageName == null || !OSUtil.isDefaultProcess(packageName))
            return;

        initDiffTs();

        loadLib();
    }

    private void initDiffTs() {
        // Asynchronous: DateTimeUtil.setDiffTs gets the server's Long only when resultCode is 0,
        // while super.onComplete runs in every case.
        AppService.getInstance().initDevice(new AsyncCallbackWrapper<ApiDataResult<Long>>() {
            @Override
            public void onComplete(ApiDataResult<Long> result) {
                if (result.resultCode == 0)
                    DateTimeUtil.setDiffTs(result.data);

                super.onComplete(result);
            }
        });
    }

    private void loadLib() {
        // Loads libnativeLib from the app's native libraries; a missing library throws
        // UnsatisfiedLinkError, which is not caught here.
        System.loadLibrary("nativeLib");
    }

    /**
     * 注册协议页面
     */
    private void initShouxinerScheme() {
        // Each registration maps a page name to the Activity class opened for it; MainActivity and
        // ChatActivity are each registered under two names.
        IShouxinerPage instance = IShouxinerPage.Factory.getInstance();
        instance.registerPage(App.getAppContext(), "user-home", 1, MyHomePageActivity.class);
        instance.registerPage(App.getAppContext(), "group-topic-list", 1, VisitorTopicActivity.class);
        instance.registerPage(App.getAppContext(), "user-activity-home", 1, UserInvolvedActivitiesActivity.class);
        instance.registerPage(App.getAppContext(), "user-visitor-home", 1, VisitorInfoActivity.class);
        instance.registerPage(App.getAppContext(), "asks-home", 2, AskTopicActivity.class);
        instance.registerPage(App.getAppContext(), "user-wenwen-home", 1, AskMineQuestionActivity.class);
        instance.registerPage(App.getAppContext(), "topic-detail", 1, MyDetailsActivity.class);
        instance.registerPage(App.getAppContext(), "circle_tab_homework", 1, MainActivity.class);
        instance.registerPage(App.getAppContext(), "circle_tab_notice", 1, MainActivity.class);
        instance.registerPage(App.getAppContext(), "course-detail", 1, CourseDetialActivity.class);
        instance.registerPage(App.getAppContext(), "asks-vote-detail", 1, VoteDetailsActivity.class);
        instance.registerPage(App.getAppContext(), "asks-question-detail", 1, AskQuestionDetailsActivity.class);
        instance.registerPage(App.getAppContext(), "school-home", 1, SchoolActivity.class);
        instance.registerPage(App.getAppContext(), "school-microcourse", 2, CampusWeClassActivity.class);
        instance.registerPage(App.getAppContext(), "asks-question-answer-detail", 1, AnswerDetailActivity.class);
        instance.registerPage(App.getAppContext(), "student-score-home", 1, ScoreRecordSomeoneActivity.class);
        instance.registerPage(App.getAppContext(), "ta-asks", 1, AskOtherActivity.class);
        instance.registerPage(App.getAppContext(), "growup-my-impress", 1, ImpressDetailActivity.class);
        instance.registerPage(App.getAppContext(), "student-honor-home", 1, PersonalHonorFileActivity.class);
        instance.registerPage(App.getAppContext(), "create-honor", 1, SendCircleActivity.class);
        instance.registerPage(App.getAppContext(), "im-group-chat", 1, ChatActivity.class);
        instance.registerPage(App.getAppContext(), "microcourse-room", 2, LiveVideoActivity.class);
        instance.registerPage(App.getAppContext(), "microcourse-roomV2", 1, InteractiveClassActivity.class);
        instance.registerPage(App.getAppContext(), "im-privacy-chat", 1, ChatActivity.class);
        instance.registerPage(App.getAppContext(), "im-pubaccount-msglist", 1, ServiceListActivity.class);
        instance.registerPage(App.getAppContext(), "asks-question-creater", 1, SendQuestionActivity.class);
        instance.registerPage(App.getAppContext(), "asks-question-answer", 1, SendAnswerOldActivity.class);
        instance.registerPage(App.getAppContext(), "asks-question-search", 1, AskSearchActivity.class);
    }

    private void initBugly() {

        Context context = getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Tags crash reports with the build's PROJECT_NAME as the channel.
        strategy.setAppChannel(BuildConfig.PROJECT_NAME);
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);

        // The user id is attached only if an earlier login stored a non-empty name, so on a first
        // run crash reports carry no user.
        String userId = AppConfig.getInstance().getLastLoginUserName();
        if (!TextUtils.isEmpty(userId))
            CrashReport.setUserId(userId);
    }

    /**
     * Static, so PushManager is initialized at most once per process even if initIgexin runs
     * again, while NettyPushService.resume runs on every call.
     */
    private static boolean mIsIgexinInited = false;

    private void initIgexin() {
        if (!mIsIgexinInited) {
            mIsIgexinInited = true;
            PushManager.getInstance().initialize(this.getApplicationContext());
        }

        Log.i(TAG, "initIgexin called");
        NettyPushService.resume(getApplicationContext());
    }

    /**
     * Time of the last auto-login attempt in epoch milliseconds; the starting value 0 lets the
     * first 401/403 pass the 10-second check.
     */
    private static long mLastOpenLoginViewTs = 0;

    /**
     * Time of the last browser launch in epoch milliseconds, checked the same way against a
     * 10-second gap.
     */
    private static long mLastOpenWebviewTs = 0;
}
