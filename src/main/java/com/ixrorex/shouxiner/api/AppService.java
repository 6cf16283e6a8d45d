/*
 * Single client for the app's server API: it keeps who is logged in and the configuration that
 * came with the login, and turns each feature call (topics, contacts, sign-in, asks, honors,
 * scores, group chat, red packets and more) into one HTTP request. Login chains two callbacks: the
 * first records mCurrentUser, mInterfaceConfig and, on the OAuth2-style path, mUserToken, then for
 * activated accounts refetches the user's profile into the same LoginUser; the second writes the
 * session through SessionConfig and tells the caller. The constructor reads that session back, and
 * logout wipes it and the cookies on success and on error alike. Almost every other method builds
 * a URL plus a parameter map or multipart form, passes it to one of the inherited result helpers
 * and wraps the handle in request(). A few parse id-keyed JSON objects into lists by hand, and
 * attachment uploads go to AttService.
 */
package com.ixrorex.shouxiner.api;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.ConfigFileBase;
import com.ixrorex.common.Convert;
import com.ixrorex.common.Environment;
import com.ixrorex.common.IAction;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncResult;
import com.ixrorex.common.net.WebFormData;
import com.ixrorex.shouxiner.App;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.helper.AttachHelper;
import com.ixrorex.shouxiner.imnew.model.ChatGroup;
import com.ixrorex.shouxiner.imnew.model.IMPack;
import com.ixrorex.shouxiner.imnew.model.PublishAccount;
import com.ixrorex.shouxiner.interactiveclass.model.Message;
import com.ixrorex.shouxiner.interactiveclass.model.Metadata;
import com.ixrorex.shouxiner.json.JsonMappingManager;
import com.ixrorex.shouxiner.model.ActivitysModel;
import com.ixrorex.shouxiner.model.ActivitysResultModel;
import com.ixrorex.shouxiner.model.Ad;
import com.ixrorex.shouxiner.model.AdV2;
import com.ixrorex.shouxiner.model.AskShareInfo;
import com.ixrorex.shouxiner.model.AttachMeta;
import com.ixrorex.shouxiner.model.AuditedRecord;
import com.ixrorex.shouxiner.model.AuditingRecord;
import com.ixrorex.shouxiner.model.ChildInfo;
import com.ixrorex.shouxiner.model.ChildRadar;
import com.ixrorex.shouxiner.model.ChildSemesterInfo;
import com.ixrorex.shouxiner.model.ChildTags;
import com.ixrorex.shouxiner.model.ClassCourse;
import com.ixrorex.shouxiner.model.ClassHonorItem;
import com.ixrorex.shouxiner.model.ClassMemberListInfo;
import com.ixrorex.shouxiner.model.Comment;
import com.ixrorex.shouxiner.model.CommentV2List;
import com.ixrorex.shouxiner.model.CreateTopicResult;
import com.ixrorex.shouxiner.model.CreateVoteResult;
import com.ixrorex.shouxiner.model.DiscoverInfo;
import com.ixrorex.shouxiner.model.DiscoverInfoNew;
import com.ixrorex.shouxiner.model.DiscoverService;
import com.ixrorex.shouxiner.model.EventList;
import com.ixrorex.shouxiner.model.FindClassResult;
import com.ixrorex.shouxiner.model.FindClassResultNew;
import com.ixrorex.shouxiner.model.FindSchoolResult;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.Honor;
import com.ixrorex.shouxiner.model.HonorCategory;
import com.ixrorex.shouxiner.model.HonorTemplate;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.MeMenuGroup;
import com.ixrorex.shouxiner.model.MicroCourse;
import com.ixrorex.shouxiner.model.MicroCourseList;
import com.ixrorex.shouxiner.model.MyInviteInfo;
import com.ixrorex.shouxiner.model.NewMessage;
import com.ixrorex.shouxiner.model.NewMessageCount;
import com.ixrorex.shouxiner.model.NoviceTaskBase;
import com.ixrorex.shouxiner.model.PopupAd;
import com.ixrorex.shouxiner.model.Praise;
import com.ixrorex.shouxiner.model.PraiseList;
import com.ixrorex.shouxiner.model.RedPackAmountList;
import com.ixrorex.shouxiner.model.RedPackPay;
import com.ixrorex.shouxiner.model.School;
import com.ixrorex.shouxiner.model.Score;
import com.ixrorex.shouxiner.model.ScoreBasicReport;
import com.ixrorex.shouxiner.model.ScoreCommentTemplate;
import com.ixrorex.shouxiner.model.ScoreGroup;
import com.ixrorex.shouxiner.model.ScoreLevelSummary;
import com.ixrorex.shouxiner.model.ScoreReport;
import com.ixrorex.shouxiner.model.ScoreReportList;
import com.ixrorex.shouxiner.model.ScoreSet;
import com.ixrorex.shouxiner.model.ServiceChatMessage;
import com.ixrorex.shouxiner.model.SetAvatarResult;
import com.ixrorex.shouxiner.model.SigninHomeAd;
import com.ixrorex.shouxiner.model.SigninInfo;
import com.ixrorex.shouxiner.model.SigninMood;
import com.ixrorex.shouxiner.model.SigninRecord;
import com.ixrorex.shouxiner.model.SigninTaskInfo;
import com.ixrorex.shouxiner.model.StudentHonorInfo;
import com.ixrorex.shouxiner.model.StudentHonorListItem;
import com.ixrorex.shouxiner.model.StudentScoreMsgList;
import com.ixrorex.shouxiner.model.TagScales;
import com.ixrorex.shouxiner.model.TopCharts;
import com.ixrorex.shouxiner.model.TopSignin;
import com.ixrorex.shouxiner.model.Topic;
import com.ixrorex.shouxiner.model.TopicV2;
import com.ixrorex.shouxiner.model.TopicV2List;
import com.ixrorex.shouxiner.model.UpgradeInfo;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.model.UserActivity;
import com.ixrorex.shouxiner.model.UserActivityInfo;
import com.ixrorex.shouxiner.model.UserBase;
import com.ixrorex.shouxiner.model.UserHomeInfo;
import com.ixrorex.shouxiner.model.UserProfile;
import com.ixrorex.shouxiner.model.UserSelHonor;
import com.ixrorex.shouxiner.model.UserSignin;
import com.ixrorex.shouxiner.model.UserTaskAward;
import com.ixrorex.shouxiner.model.UserVisitorInfo;
import com.ixrorex.shouxiner.model.VerifyInfo;
import com.ixrorex.shouxiner.model.Visitor;
import com.ixrorex.shouxiner.module.ask.model.AskCategory;
import com.ixrorex.shouxiner.module.ask.model.AskDailyList;
import com.ixrorex.shouxiner.module.ask.model.AskIndexList;
import com.ixrorex.shouxiner.module.ask.model.AskNewMessageList;
import com.ixrorex.shouxiner.module.ask.model.Question;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswer;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswerConfig;
import com.ixrorex.shouxiner.module.ask.model.QuestionAnswerList;
import com.ixrorex.shouxiner.module.ask.model.QuestionList;
import com.ixrorex.shouxiner.module.ask.model.QuestionOtherList;
import com.ixrorex.shouxiner.module.ask.model.Search;
import com.ixrorex.shouxiner.module.ask.model.Vote;
import com.ixrorex.shouxiner.module.ask.model.VoteCommentList;
import com.ixrorex.shouxiner.module.ask.model.VoteList;
import com.ixrorex.shouxiner.module.ask.model.VoteOtherList;
import com.ixrorex.shouxiner.net.PersistentCookieStore;
import com.ixrorex.shouxiner.util.OSUtil;
import com.ixrorex.shouxiner.util.SerializableUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends AppClient, which supplies request, fillModel, the getApiResult and getApiDataResult
 * helpers, getJsonObjectAsync, callListenComplete, callListenError, the cookie-store calls and
 * getUrlEncoderString used throughout. Each API method returns the IAsyncResult handle from
 * request(), and the outcome reaches the caller through the callback passed in, not through the
 * return value.
 */
public class AppService extends AppClient {
    /**
     * Sent as device_type by both login paths; the separate app_platform field carries the string
     * from getAppPlatform.
     */
    public static final String DEVICE_TYPE = "android";

    /**
     * Uses the fully qualified class name as the log tag; only the constructor logs with it.
     */
    private static final String TAG = AppService.class.getName();

    /**
     * Created lazily by getInstance and set back to null by resetInstance; static, so every caller
     * in the process shares the one instance it holds.
     */
    protected static AppService mInstance;

    /**
     * The logged-in user; isLogined, isCurrentUser and the session file all key off it. A
     * successful login sets it before any profile fetch finishes, readSession restores it at
     * construction, and logout sets it back to null.
     */
    private LoginUser mCurrentUser;

    /**
     * Token model filled only by oauth2LoginAsync; the legacy loginAsync does not assign it, and
     * SessionConfig neither writes nor reads it, so after a restart it is null until the next
     * OAuth2-style login.
     */
    private UserToken mUserToken;

    /**
     * Configuration object filled from the same login reply as mCurrentUser; exposed through
     * getInterfaceConfig, saved and restored with the user by SessionConfig, and cleared by
     * logout.
     */
    private ConfigInfo mInterfaceConfig;

    /**
     * Cookies live in a persistent store named "app_service", so they survive restarts alongside
     * the session file. readSession assigns both fields from disk whatever it finds and returns
     * true only when both came back non-null, so the log line marks a full restore, while a
     * partial one (user but no config) still leaves isLogined true.
     */
    protected AppService() {
        setCookieStore(new PersistentCookieStore(App.getAppContext(), "app_service"));
        SessionConfig config = new SessionConfig();
        if(config.readSession(this)){
            Log.i(TAG, "已通过文件恢复了session");
        }
    }

    /**
     * Synchronized so two threads racing on first use build only one instance; the first call pays
     * for setting up the cookie store and reading the session file in the constructor.
     */
    public static synchronized AppService getInstance() {
        if (mInstance == null) {
            mInstance = new AppService();
        }
        return mInstance;
    }

    /**
     * 重置服务实例(调用重置以后会生成新的实例)
     */
    public static void resetInstance() {
        // The next getInstance() call builds a new AppService, which re-reads the session file and
        // creates a new cookie store. Any reference taken before this call still points at the old
        // object and its state. AttService, the uploads' own instance, is renewed the same way.
        mInstance = null;
        AttService.mInstance = null;
    }

    /**
     * Tests only the local field, so a session restored from disk counts as logged in without any
     * server round trip.
     */
    public boolean isLogined() {
        return mCurrentUser != null;
    }

    public ConfigInfo getInterfaceConfig() {
        return mInterfaceConfig;
    }

    public LoginUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * False when nobody is logged in; otherwise a plain uid comparison, e.g. logged in as 42 and
     * uid 42 gives true.
     */
    public boolean isCurrentUser(int uid) {
        return mCurrentUser != null && mCurrentUser.uid == uid;
    }

    /**
     * The && short-circuit lets user be null while logged out (result false), but once
     * mCurrentUser is set a null user throws NullPointerException at user.uid.
     */
    public boolean isCurrentUser(UserBase user) {
        return mCurrentUser != null && mCurrentUser.uid == user.uid;
    }

    /**
     * Interactive login: the five-argument overload with isSilent false, so no from field is sent.
     */
    public synchronized IAsyncResult loginAsync(String username, String password, boolean isKeepAlive, IAsyncCallback<ApiResult> listener) {
        return loginAsync(username, password, isKeepAlive, false, listener);
    }

    /**
     * Two callbacks chain here. The one passed to fillModel runs first: on resultCode 0 it stores
     * the filled models and, for an activated account, issues a second request whose result goes
     * to handle; otherwise it hands the login result to handle directly. handle then saves the
     * session when the result it received has code 0, and reports to the caller. Synchronized with
     * the other login methods and logoutAsync, so their setup steps on this instance do not
     * interleave.
     */
    public synchronized IAsyncResult loginAsync(String username, String password, boolean isKeepAlive, boolean isSilent, IAsyncCallback<ApiResult> listener) {
        // Held in a final local so the anonymous callback classes below can reach the caller's
        // listener.
        final IAsyncCallback<ApiResult> complete = listener;
        final IAsyncCallback<ApiResult> handle = new AsyncCallbackWrapper<ApiResult>(listener) {
            @Override
            public void onComplete(ApiResult result) {
                // The result here is whatever reached handle: for an activated account that is the
                // getUserInfo reply, so a failed profile fetch skips the save even though
                // mCurrentUser was already set.
                if (result.resultCode == 0)
                    new SessionConfig().saveSession(AppService.this);
                callListenComplete(result, complete);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // The caller hears of the error first, then the wrapper's own onError runs.
                callListenError(errorInfo, complete);
                super.onError(errorInfo);
            }
        };

        String url = "https://www.classroom-app.example/mapi/login";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_platform", getAppPlatform());
        params.put("app_version", Environment.getPackageVersionName());
        params.put("device_type", DEVICE_TYPE);
        params.put("device_version", Build.VERSION.RELEASE);
        params.put("username", username);
        params.put("password", password);
        // isKeepAlive becomes first_login: true gives "1", false gives "0".
        params.put("first_login", isKeepAlive ? "1" : "0");
        // Only the "zh" language maps to "zh-cn"; every other language, such as "en" or "ja", is
        // sent as "english".
        params.put("language", "zh".equals(Locale.getDefault().getLanguage()) ? "zh-cn" : "english");

        // Silent logins add from=silent; interactive ones send no from field at all.
        if (isSilent)
            params.put("from", "silent");

        // Device id, maker and model go with each login on this path; oauth2LoginAsync adds the
        // same three.
        params.put("deviceId", OSUtil.getDeviceId());
        params.put("deviceManuf", Build.MANUFACTURER);
        params.put("deviceModel", Build.MODEL);

        // Empty models handed to fillModel together with the callback; final so the success branch
        // below can read them once the reply has filled them.
        final LoginUser myInfo = new LoginUser();
        final ConfigInfo configInfo = new ConfigInfo();

        // Drops stored cookies before posting credentials, so cookies from an earlier account's
        // session do not go out with this login.
        clearCookieStore();

        return request(fillModel(url, params, new AsyncCallbackWrapper<ApiResult>(handle) {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode == 0) {
                    // User and config are published before the profile request below completes, so
                    // isLogined is already true while it runs and stays true if it fails.
                    mCurrentUser = myInfo;
                    mInterfaceConfig = configInfo;
                    // For an activated account the same LoginUser is filled again from
                    // getUserInfo, e.g. uid 1001 gives getUserInfo?uid=1001. This second call is
                    // not wrapped in request(), so the IAsyncResult this method returned belongs
                    // to the first request only.
                    if (myInfo.activated) {
                        String url = "https://www.classroom-app.example/mapi/getUserInfo?uid=" + myInfo.uid;
                        fillModel(url, null, handle, myInfo);
                    } else {
                        // Not activated: the login reply itself goes to handle, which saves the
                        // session because its code is 0.
                        handle.onComplete(result);
                    }
                } else {
                    // A nonzero login code changes no state; handle forwards it to the caller
                    // without saving.
                    handle.onComplete(result);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Errors in the login request go to handle, which passes them on to the caller.
                handle.onError(errorInfo);
                super.onError(errorInfo);
            }
        }, myInfo, configInfo));
    }

    /**
     * Password login in the grant_type form; unlike loginAsync it posts to the api login endpoint
     * through oauth2LoginAsync, which also fills mUserToken.
     */
    public synchronized IAsyncResult passwordLoginAsync(String username, String password, boolean isKeepAlive, boolean isSilent, IAsyncCallback<ApiResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        params.put("first_login", isKeepAlive ? "1" : "0");

        if (isSilent)
            params.put("from", "silent");

        return oauth2LoginAsync(params, listener);
    }

    /**
     * grant_type "wechat" with the authorization code obtained by the caller; no username or
     * password goes out.
     */
    public synchronized IAsyncResult wechatLoginAsync(String code, boolean isKeepAlive, IAsyncCallback<ApiResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "wechat");
        params.put("code", code);
        params.put("first_login", isKeepAlive ? "1" : "0");

        return oauth2LoginAsync(params, listener);
    }

    /**
     * Same form as the other code-based logins, with grant_type "weibo".
     */
    public synchronized IAsyncResult weiboLoginAsync(String code, boolean isKeepAlive, IAsyncCallback<ApiResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "weibo");
        params.put("code", code);
        params.put("first_login", isKeepAlive ? "1" : "0");

        return oauth2LoginAsync(params, listener);
    }

    /**
     * Same form with grant_type "qq"; isKeepAlive becomes first_login as in the other overloads.
     */
    public synchronized IAsyncResult qqLoginAsync(String code, boolean isKeepAlive, IAsyncCallback<ApiResult> listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "qq");
        params.put("code", code);
        params.put("first_login", isKeepAlive ? "1" : "0");

        return oauth2LoginAsync(params, listener);
    }

    /**
     * Shared body of the four grant_type logins. It mirrors loginAsync step for step but adds a
     * UserToken model, filled from the same reply and stored in mUserToken on success. The
     * callback chain, the session save and the profile refetch for activated accounts behave as in
     * loginAsync.
     */
    protected synchronized IAsyncResult oauth2LoginAsync(HashMap<String, String> postData, IAsyncCallback<ApiResult> listener) {
        final IAsyncCallback<ApiResult> complete = listener;
        final IAsyncCallback<ApiResult> handle = new AsyncCallbackWrapper<ApiResult>(listener) {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode == 0)
                    new SessionConfig().saveSession(AppService.this);
                callListenComplete(result, complete);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, complete);
                super.onError(errorInfo);
            }
        };

        String url =  "https://www.classroom-app.example/api/login";
        // params is the caller's map itself, not a copy, so the app and device fields below are
        // written into the map that was passed in.
        HashMap<String, String> params = postData;
        params.put("app_platform", getAppPlatform());
        params.put("app_version", Environment.getPackageVersionName());
        params.put("device_type", DEVICE_TYPE);
        params.put("device_version", Build.VERSION.RELEASE);
        params.put("language", "zh".equals(Locale.getDefault().getLanguage()) ? "zh-cn" : "english");

        params.put("deviceId", OSUtil.getDeviceId());
        params.put("deviceManuf", Build.MANUFACTURER);
        params.put("deviceModel", Build.MODEL);

        final LoginUser myInfo = new LoginUser();
        final ConfigInfo configInfo = new ConfigInfo();
        // Third model filled from the reply; only this login path has it.
        final UserToken userToken = new UserToken();

        clearCookieStore();

        return request(fillModel(url, params, new AsyncCallbackWrapper<ApiResult>(handle) {
            @Override
            public void onComplete(ApiResult result) {
                if (result.resultCode == 0) {
                    mCurrentUser = myInfo;
                    mInterfaceConfig = configInfo;
                    // The only place that assigns mUserToken.
                    mUserToken = userToken;
                    if (myInfo.activated) {
                        String url = "https://www.classroom-app.example/mapi/getUserInfo?uid=" + myInfo.uid;
                        // Profile refetch for activated accounts, as in loginAsync; its reply is
                        // what handle saves on and reports.
                        fillModel(url, null, handle, myInfo);
                    } else {
                        handle.onComplete(result);
                    }
                } else {
                    handle.onComplete(result);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                handle.onError(errorInfo);
                super.onError(errorInfo);
            }
        }, myInfo, configInfo, userToken));
    }

    /**
     * Logs in again with the credentials AppConfig kept from the last login. Both username and
     * password must be non-empty, otherwise no request is sent. It goes through the legacy
     * loginAsync with isKeepAlive false.
     */
    public IAsyncResult autoLoginByLastUserAsync(boolean isSilent, IAsyncCallback<ApiResult> listener) {
        String username = AppConfig.getInstance().getLastLoginUserName();
        String pwd = AppConfig.getInstance().getLastLoginUserPwd();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
            // 登录
            return loginAsync(username, pwd, false, isSilent, listener);
        } else {
            // With nothing saved the caller gets ApiResult code 2 at once, inside this call, and
            // the no-argument request() supplies a handle so the return type stays the same.
            callListenComplete(new ApiResult(2, "没有保存的用户信息"), listener);
            return request();
        }
    }

    public synchronized IAsyncResult logoutAsync(final IAsyncCallback<ApiResult> listener) {
        // aClean runs on both success and error, so local state is wiped even when the server call
        // fails. It resets user and config, empties and rewrites the session file, and clears the
        // cookie store.
        final IAction<Void, Void> aClean = new IAction<Void, Void>() {
            @Override
            public Void execute(Void value) {
                mCurrentUser = null;
                mInterfaceConfig = null;
                SessionConfig config = new SessionConfig();
                config.clear();
                config.save();
                clearCookieStore();
                return null;
            }
        };

        String url = "https://www.classroom-app.example/mapi/logout";
        return request(getApiResult(url,
                new IAsyncCallback<ApiResult>() {
                    @Override
                    public void onComplete(ApiResult result) {
                        // Cleanup runs before the caller is told, so a listener that checks
                        // isLogined already sees false.
                        aClean.execute(null);
                        callListenComplete(result, listener);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        aClean.execute(null);
                        callListenError(errorInfo, listener);
                    }
                }));
    }

    /**
     * Registers the device id and reads the reply's "ts" field as a Long.
     */
    public IAsyncResult initDevice(IAsyncCallback<ApiDataResult<Long>> listener) {
        String url = "https://www.classroom-app.example/mapi/init";
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", OSUtil.getDeviceId());
        return request(getSimpleApiDataResult(url, params, "ts", Long.class, listener));
    }

    /**
     * Ids and flags are sent as decimal strings; activityid and honorId are left out unless
     * positive, so 0 or -1 mean none. title, content and award are put into the map as given.
     */
    public synchronized IAsyncResult createTopicAsync(long groupId, int topicType, long subject, String title, String content,
                                                      Iterable<UploadAttachResult> attachments, String award, boolean toHomePage, boolean toUpGroup,
                                                      long activityId, long honorId, IAsyncCallback<ApiDataResult<CreateTopicResult>> listener) {
        String url = "https://www.classroom-app.example/mapi/createTopic";
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", groupId + "");
        params.put("topictype", topicType + "");
        params.put("subject", subject + "");
        params.put("title", title);
        params.put("content", content);
        params.put("award", award);
        params.put("toHomePage", toHomePage ? "1" : "0");
        params.put("toUpGroup", toUpGroup ? "1" : "0");
        if (activityId > 0) params.put("activityid", activityId + "");
        if (honorId > 0) params.put("honorId", honorId + "");

        // Joins the attachments' rawInfo with "***" between items. A null entry adds nothing: a,
        // null, b gives "A***B", and a list that starts with null still begins with the first real
        // item, since the separator depends on the builder being non-empty. An empty iterable
        // sends attach as an empty string; a null one leaves attach out.
        if (attachments != null) {
            StringBuilder builder = new StringBuilder();
            for (UploadAttachResult result : attachments) {
                if (builder.length() > 0) {
                    builder.append(result != null ? "***" + result.rawInfo : "");
                } else {
                    builder.append(result != null ? "" + result.rawInfo : "");
                }
            }

            params.put("attach", builder.toString());
        }

        return request(getApiCustomDataResult(url, params, CreateTopicResult.class, listener));
    }

    /**
     * Sends the platform string from getAppPlatform and the installed version name; the whole
     * reply maps into UpgradeInfo.
     */
    public IAsyncResult checkUpgradeAsync(IAsyncCallback<ApiDataResult<UpgradeInfo>> listener) {
        String url = "https://www.classroom-app.example/mapi/checkUpdate";
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", getAppPlatform());
        params.put("version", Environment.getPackageVersionName());
        return request(getApiCustomDataResult(url, params, UpgradeInfo.class, listener));
    }

    public IAsyncResult getUserProfileAsync(IAsyncCallback<ApiDataResult<UserProfile>> listener) {
        String url = "https://www.classroom-app.example/mapi/profile";
        return request(getApiCustomDataResult(url, null, UserProfile.class, listener));
    }

    /**
     * uid goes on the query string; login uses the same endpoint to refill LoginUser.
     */
    public IAsyncResult getUserInfoAsync(long uid, IAsyncCallback<ApiDataResult<User>> listener) {
        String url = "https://www.classroom-app.example/mapi/getUserInfo?uid=" + uid;
        return request(getApiCustomDataResult(url, null, User.class, listener));
    }

    /**
     * uids is passed through unchanged, so the caller decides its format.
     */
    public IAsyncResult getUsersInfoAsync(String uids, IAsyncCallback<ApiDataResult<List<User>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getUserInfoBatch";
        HashMap<String, String> params = new HashMap<>();
        params.put("uids", uids);
        return request(getListApiDataResultDefault(url, params, User.class, listener));
    }

    /**
     * The reply's "list" object is keyed by account uid rather than being an array, so it is
     * walked by hand. Each key becomes uid through Convert.toLong, and the entry's name, logo and
     * intraduction fields become userName, icon and signature. Order follows the JSONObject key
     * iterator.
     */
    public IAsyncResult getServiceUserListAsync(IAsyncCallback<ApiDataResult<List<User>>> listener) {
        String url = "https://www.classroom-app.example/mapi/pubAccounts";
        return request(getJsonObjectAsync(url, new AsyncCallbackWrapper<JSONObject>(listener) {
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<List<User>> result = new ApiDataResult<List<User>>();
                AppService.this.fillModel(jsonObject, result);
                // Items are parsed only on code 0; on any other code data stays null and the
                // caller gets just the code and message.
                if (result.resultCode == 0) {
                    result.data = new LinkedList<User>();
                    JSONObject list = jsonObject.optJSONObject("list");
                    Iterator<String> ids = list.keys();
                    while (ids.hasNext()) {
                        String uid = ids.next();
                        JSONObject item = list.optJSONObject(uid);
                        User user = new User();
                        user.uid = Convert.toLong(uid);
                        user.userName = item.optString("name");
                        user.icon = item.optString("logo");
                        user.signature = item.optString("intraduction");
                        result.data.add(user);
                    }
                }

                callListenComplete(result, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
                super.onError(errorInfo);
            }
        }));
    }

    /**
     * Students come nested: list, then the group id, then uid mapped to an object with uname and
     * avatar. Only the requested gid's entry is read; if it is absent the caller gets an empty
     * list rather than null. isOpt becomes optFields=1 or 0.
     */
    public IAsyncResult getStudentListAsync(final long gid, boolean isOpt, final IAsyncCallback<ApiDataResult<List<UserBase>>> listener) {
        IAsyncCallback<JSONObject> callback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<List<UserBase>> result = new ApiDataResult<List<UserBase>>();
                AppService.this.fillModel(jsonObject, result);
                if (result.resultCode == 0) {
                    result.data = new LinkedList<UserBase>();
                    JSONObject list = jsonObject.optJSONObject("list").optJSONObject(gid + "");
                    if (list != null) {
                        Iterator<String> ids = list.keys();
                        while (ids.hasNext()) {
                            String uid = ids.next();
                            UserBase user = new UserBase();
                            user.uid = Convert.toLong(uid);
                            user.userName = list.optJSONObject(uid).optString("uname");
                            user.icon = list.optJSONObject(uid).optString("avatar");
                            result.data.add(user);
                        }
                    }
                }

                callListenComplete(result, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
            }
        };

        String url = "https://www.classroom-app.example/mapi/getGroupStudent?gids=" + gid + "&optFields=" + (isOpt ? 1 : 0);
        return request(getJsonObjectAsync(url, callback));
    }

    public IAsyncResult getGroupListAsync(IAsyncCallback<ApiDataResult<List<Group>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getGroupList";
        return request(getListApiDataResultDefault(url, null, Group.class, listener));
    }

    /**
     * Builds one partial Topic per topic id from three id-keyed sections of the reply. E.g.
     * recommends {"5":{…}}, comments {"5":[c1,c2],"7":[c3]} and praises {"7":[p1]} give topic 5
     * with commentCount 2 and topic 7 with commentCount 1 and praiseCount 1. Counts are the sizes
     * of the lists in this reply, and output order follows HashMap iteration, not the reply.
     */
    public IAsyncResult getGroupUpdateInfoAsync(final long gid, long ts, IAsyncCallback<ApiDataResult<List<Topic>>> listener) {
        String url = String.format("%s/mapi/getGroupUpdate?groupid=%s&ts=%s", "https://www.classroom-app.example", gid, ts);

        return request(getJsonObjectAsync(url, (Object) null, new AsyncCallbackWrapper<JSONObject>(listener) {
            // Android lint suggests SparseArray for Long-keyed HashMaps; the annotation silences
            // that for mapTopic.
            @SuppressLint("UseSparseArrays")
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<List<Topic>> result = new ApiDataResult<List<Topic>>();
                AppService.this.fillModel(jsonObject, result);
                if (result.resultCode == 0) {
                    Map<Long, Topic> mapTopic = new HashMap<Long, Topic>();
                    JSONObject recommends = jsonObject.optJSONObject("recommends");
                    JSONObject comments = jsonObject.optJSONObject("comments");
                    JSONObject praise = jsonObject.optJSONObject("praises");

                    Iterator<String> ids;

                    if (recommends != null) {
                        ids = recommends.keys();
                        while (ids.hasNext()) {
                            String tid = ids.next();
                            // Keys must be decimal longs; Long.parseLong throws
                            // NumberFormatException on any other key.
                            long key = Long.parseLong(tid);
                            // Lookup-or-create is repeated in each section, so whichever section
                            // names a topic first creates it and the later sections fill the same
                            // object.
                            Topic obj = mapTopic.get(key);
                            if (obj == null) {
                                obj = new Topic();
                                mapTopic.put(key, obj);
                                obj.tid = key;
                            }

                            // The recommends entry is mapped onto the Topic through
                            // JsonMappingManager.
                            JsonMappingManager.fillModel(obj, recommends.optJSONObject(tid));
                        }
                    }

                    if (comments != null) {
                        ids = comments.keys();
                        while (ids.hasNext()) {
                            String tid = ids.next();
                            long key = Long.parseLong(tid);
                            Topic obj = mapTopic.get(key);
                            if (obj == null) {
                                obj = new Topic();
                                mapTopic.put(key, obj);
                                obj.tid = key;
                            }

                            JSONArray datas = comments.optJSONArray(tid);
                            // The null check sits in the loop condition, so a missing or non-array
                            // value skips the loop and leaves comments null.
                            for (int i = 0; datas != null && i < datas.length(); ++i) {
                                if (obj.comments == null)
                                    obj.comments = new LinkedList<Comment>();

                                Comment c = new Comment();
                                c.topicId = key;
                                obj.comments.add(c);
                                JsonMappingManager.fillModel(c, datas.optJSONObject(i));
                            }

                            // With no comment entries the count is set to 0 rather than left as it
                            // was.
                            obj.commentCount = obj.comments != null ? obj.comments.size() : 0;
                        }
                    }

                    if (praise != null) {
                        ids = praise.keys();
                        while (ids.hasNext()) {
                            String tid = ids.next();
                            long key = Long.parseLong(tid);
                            Topic obj = mapTopic.get(key);
                            if (obj == null) {
                                obj = new Topic();
                                mapTopic.put(key, obj);
                                obj.tid = key;
                            }

                            JSONArray datas = praise.optJSONArray(tid);
                            for (int i = 0; datas != null && i < datas.length(); ++i) {
                                if (obj.praises == null)
                                    obj.praises = new LinkedList<Praise>();

                                Praise p = new Praise();
                                p.topicId = key;
                                obj.praises.add(p);
                                JsonMappingManager.fillModel(p, datas.optJSONObject(i));
                            }

                            // Same rule for praises: the count is the number of entries in this
                            // reply, 0 when there are none.
                            obj.praiseCount = obj.praises != null ? obj.praises.size() : 0;
                        }
                    }

                    // Copies the merged values into an ArrayList; a reply with none of the three
                    // sections gives an empty list.
                    result.data = new ArrayList<Topic>(mapTopic.values());
                }

                callListenComplete(result, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
                super.onError(errorInfo);
            }
        }));
    }

    /**
     * ts is fixed at 1 and offset at 0, so this asks for the first size ids of the given type;
     * each list item is read as a Long.
     */
    public IAsyncResult getTopicIdListAsync(long gid, int topicType, int size, IAsyncCallback<ApiDataResult<List<Long>>> listener) {
        String url = String.format("%s/mapi/getTopicList?groupid=%s&type=%s&ts=1&offset=0&size=%s", "https://www.classroom-app.example", gid, topicType, size);
        return request(getListApiDataResultDefault(url, null, Long.class, listener));
    }

    /**
     * Reuses the list endpoint with one id and unwraps it: code and message are copied, and data
     * is the first element only when the code is 0 and the list is non-empty, otherwise null.
     */
    public IAsyncResult getTopicByIdAsync(long topicId, IAsyncCallback<ApiDataResult<Topic>> listener) {
        String url = "https://www.classroom-app.example/mapi/getTopicInfo?topic=" + topicId;
        return request(getListApiDataResultDefault(url, null, Topic.class, new AsyncCallbackWrapper<ApiDataResult<List<Topic>>>(listener) {
            @Override
            public void onComplete(ApiDataResult<List<Topic>> result) {
                ApiDataResult<Topic> data = new ApiDataResult<>();
                data.resultCode = result.resultCode;
                data.resultMsg = result.resultMsg;
                if (result.resultCode == 0 && result.data != null && result.data.size() > 0) {
                    data.data = result.data.get(0);
                }

                callListenComplete(data, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
                super.onError(errorInfo);
            }
        }));
    }

    /**
     * tids is passed as-is into the topic query. On success each returned Topic gets groupId from
     * the argument, then the list goes to the caller before the wrapper's own onComplete runs.
     */
    public IAsyncResult getTopicsInfoListAsync(String tids, final long groupId, IAsyncCallback<ApiDataResult<List<Topic>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getTopicInfo?topic=" + tids;
        AsyncCallbackWrapper<ApiDataResult<List<Topic>>> callback = new AsyncCallbackWrapper<ApiDataResult<List<Topic>>>(listener) {
            @Override
            public void onComplete(ApiDataResult<List<Topic>> result) {
                if (result.resultCode == 0 && result.data != null) {
                    for (Topic topic : result.data) {
                        topic.groupId = groupId;
                    }
                }

                callListenComplete(result, listener);
                super.onComplete(result);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
                super.onError(errorInfo);
            }
        };

        return request(getListApiDataResultDefault(url, null, Topic.class, callback));
    }

    /**
     * uid and paging go out as form fields rather than query parameters.
     */
    public IAsyncResult getUserTopicListAsync(long uid, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<Topic>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getUserTopicList";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "" + uid);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        return request(getListApiDataResultDefault(url, params, Topic.class, listener));
    }

    /**
     * The topic id is a path segment, not a parameter.
     */
    public IAsyncResult deleteTopicAsync(long topicId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi/deleteTopic/" + topicId;
        return request(getApiResult(url,
                listener));
    }

    /**
     * Both flags become "1" or "0" for toHomePage and toUpGroup.
     */
    public IAsyncResult recommendTopicAsync(long topicId, boolean toHomePage, boolean toUpGroup, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi/recommend/";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("topicid", "" + topicId);
        params.put("toHomePage", toHomePage ? "1" : "0");
        params.put("toUpGroup", toUpGroup ? "1" : "0");
        return request(getApiResult(url, params, listener));
    }

    /**
     * Delegates to the two-argument overload with isPraise true.
     */
    public IAsyncResult praiseTopicAsync(long topicId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi/praise/" + topicId;
        return praiseTopicAsync(topicId, true, listener);
    }

    /**
     * isPraise becomes isPraise=1 or 0 on the query string after the topic id path segment.
     */
    public IAsyncResult praiseTopicAsync(long topicId, boolean isPraise, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi/praise/" + topicId + "?isPraise=" + (isPraise ? "1" : "0");
        return request(getApiResult(url, listener));
    }

    /**
     * Page index and size are path segments after the topic id.
     */
    public IAsyncResult getTopicPraiseUserListAsync(long topicId, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<User>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getTopicPraises/" + topicId + "/" + pageIndex + "/" + pageSize;
        return request(getListApiDataResultDefault(url, null, User.class, listener));
    }

    /**
     * The two flags choose an optional last path segment: icon only adds /avatar, sign only adds
     * /sign, both add /avatar,sign, and neither adds nothing, matching the shorter overload's URL.
     */
    public IAsyncResult getTopicPraiseUserListAsync(long topicId, int pageIndex, int pageSize, boolean isGetIcon, boolean isGetSign, IAsyncCallback<ApiDataResult<List<User>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getTopicPraises/" + topicId + "/" + pageIndex + "/" + pageSize;
        if (isGetIcon && !isGetSign) {
            url += "/avatar";
        } else if (!isGetIcon && isGetSign) {
            url += "/sign";
        } else if (isGetIcon && isGetSign) {
            url += "/avatar,sign";
        }

        return request(getListApiDataResultDefault(url, null, User.class, listener));
    }

    /**
     * replyTo goes out as replyto in decimal; content is sent under comment.
     */
    public IAsyncResult commentTopicAsync(long topicId, long replyTo, String content, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi/comment/" + topicId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("replyto", replyTo + "");
        params.put("comment", content);
        return request(getApiResult(url, params, listener));
    }

    /**
     * Uses page and size query keys, not the pageIndex and pageSize fields other list calls send.
     */
    public IAsyncResult getTopicCommentListAsync(long topicId, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<Comment>>> listener) {
        String url = String.format("%s/mapi/getTopicComments?topicid=%s&page=%s&size=%s", "https://www.classroom-app.example", topicId, pageIndex, pageSize);
        return request(getListApiDataResultDefault(url, null, Comment.class, listener));
    }

    public IAsyncResult getContactListAsync(IAsyncCallback<ApiDataResult<List<User>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getContacts";
        return request(getListApiDataResultDefault(url, null, User.class, listener));
    }

    public IAsyncResult getContactV2ListAsync(IAsyncCallback<ApiDataResult<List<User>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getContactsV2";
        return request(getListApiDataResultDefault(url, null, User.class, listener));
    }

    /**
     * Reads only the "version" field, as a Long.
     */
    public IAsyncResult getContactsVersionAsync(IAsyncCallback<ApiDataResult<Long>> listener) {
        String url = "https://www.classroom-app.example/mapi/getContactsVersion";
        return request(getSimpleApiDataResult(url, null, "version", Long.class, listener));
    }

    /**
     * With an empty or null mobile the request goes out with an empty parameter map.
     */
    public IAsyncResult getSmsVerifyCodeAsync(String mobile, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi/getSMSVerifyCode";
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(mobile))
            params.put("mobile", mobile);
        return request(getApiResult(url, params, listener));
    }

    /**
     * Every field is optional and added only when non-empty, so one method serves all the
     * single-field setters below. mobile carries verifycode with it, newPwd carries passwordOld
     * with it, and sex is checked for null rather than emptiness. E.g. setPasswordAsync("a", "b")
     * sends only passwordOld=a and passwordNew=b; all nulls send an empty map.
     */
    public IAsyncResult setUserInfoAsync(String iconUrl, String realName, String mobile, String oldPwd,
                                         String newPwd, Integer sex, String sign, String verifyCode, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi/setUserInfo";
        HashMap<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(realName))
            params.put("realname", realName);

        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
            params.put("verifycode", verifyCode);
        }

        if (!TextUtils.isEmpty(newPwd)) {
            params.put("passwordOld", oldPwd);
            params.put("passwordNew", newPwd);
        }

        if (sex != null) {
            params.put("sex", sex.toString());
        }

        if (!TextUtils.isEmpty(sign)) {
            params.put("sign", sign);
        }

        if (!TextUtils.isEmpty(iconUrl))
            params.put("avatar", iconUrl);

        return request(getApiResult(url, params, listener));
    }

    public IAsyncResult setRealNameAsync(String realName, IAsyncCallback<ApiResult> listener) {
        // Each setter below fills one slot of setUserInfoAsync and passes null for the rest, which
        // it then leaves out.
        return setUserInfoAsync(null, realName, null, null, null, null, null, null, listener);
    }

    public IAsyncResult setMobileAsync(String mobile, String verifyCode, IAsyncCallback<ApiResult> listener) {
        // mobile and verifyCode travel together; the code is sent only when mobile is non-empty.
        return setUserInfoAsync(null, null, mobile, null, null, null, null, verifyCode, listener);
    }

    public IAsyncResult setPasswordAsync(String oldPwd, String newPwd, IAsyncCallback<ApiResult> listener) {
        return setUserInfoAsync(null, null, null, oldPwd, newPwd, null, null, null, listener);
    }

    /**
     * The int sex is boxed to a non-null Integer, so sex is always sent, 0 included.
     */
    public IAsyncResult setGenderAsync(int sex, IAsyncCallback<ApiResult> listener) {
        return setUserInfoAsync(null, null, null, null, null, sex, null, null, listener);
    }

    public IAsyncResult setSignAsync(String sign, IAsyncCallback<ApiResult> listener) {
        return setUserInfoAsync(null, null, null, null, null, null, sign, null, listener);
    }

    public IAsyncResult setAvatarAsync(String iconUrl, IAsyncCallback<ApiResult> listener) {
        return setUserInfoAsync(iconUrl, null, null, null, null, null, null, null, listener);
    }

    /**
     * Posts the file and parses the reply by hand: on code 0 avatar fills the result, and
     * userTaskAward is attached only when the reply has that object.
     */
    public IAsyncResult setIconAsync(File file, final IAsyncCallback<ApiDataResult<SetAvatarResult>> listener) {
        String url = "https://www.classroom-app.example/mapi/setAvatar";

        return request(getJsonObjectAsync(url, file, new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject object) {
                ApiDataResult<SetAvatarResult> result = new ApiDataResult<SetAvatarResult>();
                fillModel(object, result);
                if (result.resultCode == 0) {
                    result.data = new SetAvatarResult();
                    result.data.avatar = object.optString("avatar");
                    JSONObject item = object.optJSONObject("userTaskAward");
                    if (item != null) {
                        result.data.userTaskAward = new UserTaskAward();
                        fillModel(item, result.data.userTaskAward);
                    }
                }

                callListenComplete(result, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
            }
        }));
    }

    /**
     * Maps the reply's content object onto a PopupAd and marks it type 1. Here closeButton is read
     * as a boolean and autoClose becomes the close-button time.
     */
    public IAsyncResult getLoginAfterAdAsync(long gid, IAsyncCallback<ApiDataResult<PopupAd>> listener) {
        String url = "https://www.classroom-app.example/mapi/adv/login?groupid=" + gid;
        return request(getJsonObjectAsync(url, (Object) null, new AsyncCallbackWrapper<JSONObject>(listener) {

            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<PopupAd> result = new ApiDataResult<>();
                AppService.this.fillModel(jsonObject, result);
                if (result.resultCode == 0) {
                    result.data = new PopupAd();
                    AppService.this.fillModel(jsonObject.optJSONObject("content"), result.data);
                    result.data.type = 1;
                    JSONObject item = jsonObject.optJSONObject("content");
                    result.data.showCloseButton = item.optBoolean("closeButton");
                    result.data.showCloseButtonTime = item.optInt("autoClose");
                }

                callListenComplete(result, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
                super.onError(errorInfo);
            }
        }));
    }

    /**
     * Ads come as an object keyed by ad id; each key becomes aid through Long.parseLong and each
     * ad is marked type 3. Unlike the login ad, closeButton here is a number: it becomes
     * showCloseButtonTime, and the button shows when it is 0 or more. E.g. -1 hides it, 0 or 5
     * shows it, and a missing field reads as 0 and shows it.
     */
    public IAsyncResult getGroupPopupAdAsync(long gid, IAsyncCallback<ApiDataResult<List<PopupAd>>> listener) {
        String url = "https://www.classroom-app.example/mapi/adv/class?groupid=" + gid;
        return request(getJsonObjectAsync(url, (Object) null, new AsyncCallbackWrapper<JSONObject>(listener) {

            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<List<PopupAd>> result = new ApiDataResult<>();
                AppService.this.fillModel(jsonObject, result);
                if (result.resultCode == 0) {
                    result.data = new LinkedList<>();
                    JSONObject list = jsonObject.optJSONObject("list");
                    Iterator<String> ids = list.keys();
                    while (ids.hasNext()) {
                        String id = ids.next();
                        PopupAd popupAd = new PopupAd();
                        JSONObject item = list.optJSONObject(id);
                        AppService.this.fillModel(item, popupAd);
                        popupAd.aid = Long.parseLong(id);
                        popupAd.type = 3;
                        popupAd.showCloseButtonTime = item.optInt("closeButton");
                        popupAd.showCloseButton = popupAd.showCloseButtonTime >= 0;
                        result.data.add(popupAd);
                    }
                }

                callListenComplete(result, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
                super.onError(errorInfo);
            }
        }));
    }

    /**
     * optFields=1 is fixed; only the reply's "startup" field is mapped into AdV2.
     */
    public IAsyncResult getAdsAsync(long gid, IAsyncCallback<ApiDataResult<AdV2>> listener) {
        String url = "https://www.classroom-app.example/mapi/getAds?groupid=" + gid + "&optFields=1";
        return request(getApiDataResult(url, null, "startup", AdV2.class, listener));
    }

    /**
     * Two id-keyed sections become two lists: bannerAds are marked type 2, services are mapped as
     * they are. A section missing from the reply leaves its list null rather than empty, and the
     * keys serve only to reach each entry.
     */
    public IAsyncResult getDiscoverInfoAsync(IAsyncCallback<ApiDataResult<DiscoverInfo>> listener) {
        String url = "https://www.classroom-app.example/mapi/discover";
        return request(getJsonObjectAsync(url, new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<DiscoverInfo> result = new ApiDataResult<>();
                AppService.this.fillModel(jsonObject, result);
                if (result.resultCode == 0) {
                    result.data = new DiscoverInfo();

                    JSONObject discover = jsonObject.optJSONObject("discover");
                    if (discover != null) {
                        result.data.bannerAds = new LinkedList<>();
                        Iterator<String> ids = discover.keys();
                        while (ids.hasNext()) {
                            JSONObject item = discover.optJSONObject(ids.next());
                            Ad ad = new Ad();
                            AppService.this.fillModel(item, ad);
                            ad.type = 2;
                            result.data.bannerAds.add(ad);
                        }
                    }

                    JSONObject service = jsonObject.optJSONObject("service");
                    if (service != null) {
                        result.data.services = new LinkedList<>();
                        Iterator<String> ids = service.keys();
                        while (ids.hasNext()) {
                            JSONObject item = service.optJSONObject(ids.next());
                            DiscoverService o = new DiscoverService();
                            AppService.this.fillModel(item, o);
                            result.data.services.add(o);
                        }
                    }
                }

                callListenComplete(result, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
            }
        }));
    }

    /**
     * Newer discover endpoint; the whole reply maps into DiscoverInfoNew with no hand parsing.
     */
    public IAsyncResult getDiscoverInfoNewAsync(IAsyncCallback<ApiDataResult<DiscoverInfoNew>> listener) {
        String url = "https://www.classroom-app.example/mapi_app/getDiscoverInfo";
        return request(getApiCustomDataResult(url, null, DiscoverInfoNew.class, listener));
    }

    /**
     * Reads the reply's "number" field as a String.
     */
    public IAsyncResult getServiceTelAsync(IAsyncCallback<ApiDataResult<String>> listener) {
        String url = "https://www.classroom-app.example/mapi/cs400";
        return request(getSimpleApiDataResult(url, null, "number", String.class, listener));
    }

    /**
     * Sends mobile on the query string and returns the reply's "id" field as a String;
     * resetPasswordAsync takes an id of the same type along with the code.
     */
    public IAsyncResult getResetPasswordSmsAsync(String mobile, IAsyncCallback<ApiDataResult<String>> listener) {
        String url = "https://www.classroom-app.example/mapi/resetPasswordSMS?mobile=" + mobile;
        return request(getSimpleApiDataResult(url, null, "id", String.class, listener));
    }

    /**
     * id, code and the new password are put as given; none is checked for empty.
     */
    public IAsyncResult resetPasswordAsync(String id, String code, String password, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi/resetPassword";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("code", code);
        params.put("newPassword", password);
        return request(getApiResult(url, params, listener));
    }

    /**
     * Activation: username (taken from realName) and email are optional, while mobile, password
     * and verifycode are put even when null.
     */
    public IAsyncResult activeAsync(String realName, String mobile, String email, String password,
                                    String verifyCode, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi/active";
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(realName))
            params.put("username", realName);

        params.put("mobile", mobile);
        if (!TextUtils.isEmpty(email))
            params.put("email", email);

        params.put("password", password);
        params.put("verifycode", verifyCode);
        return request(getApiResult(url, params, listener));
    }

    public IAsyncResult getCreditCountAsync(IAsyncCallback<ApiDataResult<Long>> listener) {
        String url = "https://www.classroom-app.example/mapi/credits";
        return request(getSimpleApiDataResult(url, null, "credits", Long.class, listener));
    }

    public IAsyncResult getNewMessageCountAsync(IAsyncCallback<ApiDataResult<NewMessageCount>> listener) {
        // Asks for the basic count only: all four extra sections are false.
        return getNewMessageCountAsync(false, false, false, false, listener);
    }

    /**
     * Booleans go through %s, so the query carries "true" and "false" rather than 1 and 0, e.g.
     * needAsks=true&needBbCourse=false.
     */
    public IAsyncResult getNewMessageCountAsync(boolean queryAsks, boolean queryDao, boolean querySsm, boolean queryHm, IAsyncCallback<ApiDataResult<NewMessageCount>> listener) {
        String url = String.format("%s/mapi/getNotifyCount?needAsks=%s&needBbCourse=%s&needSsm=%s&needHm=%s",
                "https://www.classroom-app.example", queryAsks, queryDao, querySsm, queryHm);
        return request(getApiCustomDataResult(url, null, NewMessageCount.class, listener));
    }

    /**
     * Same as the overload above plus groupId=queryClass, placed between needBbCourse and needSsm.
     */
    public IAsyncResult getNewMessageCountAsync(boolean queryAsks, boolean queryDao, long queryClass, boolean querySsm, boolean queryHm, IAsyncCallback<ApiDataResult<NewMessageCount>> listener) {
        String url = String.format("%s/mapi/getNotifyCount?needAsks=%s&needBbCourse=%s&groupId=%s&needSsm=%s&needHm=%s",
                "https://www.classroom-app.example", queryAsks, queryDao, queryClass, querySsm, queryHm);
        return request(getApiCustomDataResult(url, null, NewMessageCount.class, listener));
    }

    /**
     * offset is fixed at 0, so this fetches the first size notices; the listener comes before size
     * in the parameter list.
     */
    public IAsyncResult getNewMessageListAsync(final IAsyncCallback<ApiDataResult<List<NewMessage>>> listener, int size) {
        int offset = 0;
        String url = String.format("%s/mapi/getNotifyList?offset=%s&size=%s", "https://www.classroom-app.example", offset, size);
        return request(getListApiDataResultDefault(url, null, NewMessage.class, listener));
    }

    /**
     * mids is passed through unchanged; retver is fixed at 1.
     */
    public IAsyncResult getServiceMessagesByMidsAsync(String mids, IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> listener) {
        String url = "https://www.classroom-app.example/mapi/pubMessageBatch";
        HashMap<String, String> params = new HashMap<>();
        params.put("mids", mids);
        params.put("retver", "1");
        return request(getListApiDataResultDefault(url, params, ServiceChatMessage.class, listener));
    }

    /**
     * Messages come keyed by message id, each value a JSON array that ServiceChatMessage.fillModel
     * reads. mid and fromUserId are set after that call, so the key and the requested account uid
     * are what the caller sees. The request posts account, an empty mid and size.
     */
    public IAsyncResult getServiceMessageListAsync(final long uid, int size, final IAsyncCallback<ApiDataResult<List<ServiceChatMessage>>> listener) {
        IAsyncCallback<JSONObject> callback = new IAsyncCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                ApiDataResult<List<ServiceChatMessage>> result = new ApiDataResult<List<ServiceChatMessage>>();
                AppService.this.fillModel(jsonObject, result);
                if (result.resultCode == 0) {
                    result.data = new LinkedList<ServiceChatMessage>();
                    JSONObject list = jsonObject.optJSONObject("list");
                    Iterator<String> ids = list.keys();
                    while (ids.hasNext()) {
                        String mid = ids.next();
                        JSONArray array = list.optJSONArray(mid);
                        ServiceChatMessage msg = new ServiceChatMessage();
                        ServiceChatMessage.fillModel(msg, array);
                        msg.mid = mid;
                        msg.fromUserId = uid;
                        result.data.add(msg);
                    }
                }

                callListenComplete(result, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
            }
        };

        String url = "https://www.classroom-app.example/mapi/pubAccountMessages";
        HashMap<String, String> params = new HashMap<>();
        params.put("account", uid + "");
        params.put("mid", "");
        params.put("size", size + "");
        return request(getJsonObjectAsync(url, params, callback));
    }

    /**
     * Returns the reply's "topicid" as a Long; gid goes out as groupid.
     */
    public IAsyncResult forwardServiceMessageAsync(String mid, long gid, String message,
                                                   IAsyncCallback<ApiDataResult<Long>> listener) {
        String url = "https://www.classroom-app.example/mapi/pubMessageForward";
        HashMap<String, String> params = new HashMap<>();
        params.put("mid", mid);
        params.put("groupid", gid + "");
        params.put("message", message);
        return request(getSimpleApiDataResult(url, params, "topicid", Long.class, listener));
    }

    /**
     * uid is sent as a form field and the whole reply maps into UserHomeInfo; the activity and
     * visitor info calls below follow the same pattern.
     */
    public IAsyncResult getHomePageInfoAsync(long uid, IAsyncCallback<ApiDataResult<UserHomeInfo>> listener) {
        String url = "https://www.classroom-app.example/mapi/getUserHomeInfo";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        return request(getApiCustomDataResult(url, params, UserHomeInfo.class, listener));
    }

    public IAsyncResult getInvolvedInfoAsync(long uid, IAsyncCallback<ApiDataResult<UserActivityInfo>> listener) {
        String url = "https://www.classroom-app.example/mapi/getUserActivityInfo";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        return request(getApiCustomDataResult(url, params, UserActivityInfo.class, listener));
    }

    /**
     * Page index and size are longs here, sent as decimal strings.
     */
    public IAsyncResult getInvolvedListAsync(long uid, long pageIndex, long pageSize, IAsyncCallback<ApiDataResult<List<UserActivity>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getUserActivityList";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        return request(getListApiDataResultDefault(url, params, UserActivity.class, listener));
    }

    public IAsyncResult getVisitorInfoAsync(long uid, IAsyncCallback<ApiDataResult<UserVisitorInfo>> listener) {
        String url = "https://www.classroom-app.example/mapi/getUserVisitorInfo";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        return request(getApiCustomDataResult(url, params, UserVisitorInfo.class, listener));
    }

    public IAsyncResult getVisitorListAsync(long uid, long pageIndex, long pageSize, IAsyncCallback<ApiDataResult<List<Visitor>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getUserVisitorList";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        return request(getListApiDataResultDefault(url, params, Visitor.class, listener));
    }

    public IAsyncResult getMeMenuGroupListAsync(IAsyncCallback<ApiDataResult<List<MeMenuGroup>>> listener) {
        String url = "https://www.classroom-app.example/mapi/getMeMenuList";
        // The menu groups sit under the reply's "groupList" key, which getListApiDataResult is
        // told to read.
        return request(getListApiDataResult(url, null, "groupList", MeMenuGroup.class, listener));
    }

    /**
     * Tracking hit with its values on the query string; only m passes through getUrlEncoderString,
     * while d and id are inserted as they are.
     */
    public IAsyncResult behaviorTrackAsync(String d, long id, String m, IAsyncCallback<ApiResult> callback) {
        String url = String.format("%s/client/counter?d=%s&id=%s&m=%s", "https://www.classroom-app.example", d, id, getUrlEncoderString(m));
        return request(getApiResult(url, null, callback));
    }

    /**
     * First step on the shared classApply endpoint: action=mobile_code_send.
     */
    public IAsyncResult sendRegisterVerifyCodeAsync(String mobile, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/moregister/classApply";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "mobile_code_send");
        params.put("mobile", mobile);
        return request(getApiResult(url, params, callback));
    }

    /**
     * Second step on the same endpoint: action=mobile_code_vertify_new with the code for that
     * mobile.
     */
    public IAsyncResult verifyRegisterVerifyCodeAsync(String mobile, String code, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/moregister/classApply";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "mobile_code_vertify_new");
        params.put("mobile", mobile);
        params.put("code", code);
        return request(getApiResult(url, params, callback));
    }

    /**
     * Open-registration SMS request that also carries a captcha answer, a timestamp and a sign
     * string. ts is a boxed Long, and "" + null would send the text "null".
     */
    public IAsyncResult sendVerifyCodeAsync(String mobile, String captcha, Long ts, String sign, IAsyncCallback<ApiDataResult<VerifyInfo>> callback) {
        String url = "https://www.classroom-app.example/mapi_sms/sendForOpenReg";
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        params.put("ts", "" + ts);
        params.put("sign", sign);
        return request(getApiCustomDataResult(url, params, VerifyInfo.class, callback));
    }

    /**
     * Fetches a captcha image; the reply's "captchaImg" field comes back as a String for the
     * caller to render.
     */
    public IAsyncResult getVerifyCaptchaCodeAsync(IAsyncCallback<ApiDataResult<String>> callback) {
        String url = "https://www.classroom-app.example/vcode/b64";
        return request(getSimpleApiDataResult(url, null, "captchaImg", String.class, callback));
    }

    /**
     * Same fields as sendVerifyCodeAsync against the other SMS endpoint; ts is a primitive long
     * here, so it is always a number.
     */
    public IAsyncResult sendWechatReg(String mobile, String captcha, long ts, String sign,
                                      IAsyncCallback<ApiDataResult<VerifyInfo>> callback) {
        String url = "https://www.classroom-app.example/mapi_sms/sendForWechatReg";
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("captcha", captcha);
        params.put("ts", "" + ts);
        params.put("sign", sign);
        return request(getApiCustomDataResult(url, params, VerifyInfo.class, callback));
    }

    /**
     * Signup step on the classApply endpoint; city is added only when cityName is non-null, so an
     * empty string is still sent.
     */
    public IAsyncResult registerUserAsync(String realName, String password, String cityName, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/moregister/classApply";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "user_data_signup");
        params.put("realname", realName);
        params.put("password", password);

        if (cityName != null) {
            params.put("city", cityName);
        }

        return request(getApiResult(url, params, callback));
    }

    /**
     * Uses multipart WebFormData because the file goes as the Filedata field; the avatar URL is
     * read from the nested path data/avatar.
     */
    public IAsyncResult uploadIconForRegisterAsync(File file, IAsyncCallback<ApiDataResult<String>> callback) {
        String url = "https://www.classroom-app.example/moregister/classApply";
        WebFormData params = new WebFormData();
        params.setField("action", "user_avatar_set");
        params.setField("Filedata", file);
        return request(getSimpleApiDataResult(url, params, "data/avatar", String.class, callback));
    }

    /**
     * Values go out under other keys: classId as class_id, teacherMobile as mobile.
     */
    public IAsyncResult findClassAsync(String classId, String teacherMobile, IAsyncCallback<ApiDataResult<FindClassResult>> callback) {
        String url = "https://www.classroom-app.example/moregister_join/classApply";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "class_data_get");
        params.put("class_id", classId);
        params.put("mobile", teacherMobile);
        // Sends action class_data_get; the whole reply maps to FindClassResult through
        // getApiDataResultDefault.
        return request(getApiDataResultDefault(url, params, FindClassResult.class, callback));
    }

    /**
     * teacherMobile is sent under the mobile key.
     */
    public IAsyncResult findClassListAsync(String teacherMobile, IAsyncCallback<ApiDataResult<List<FindClassResultNew>>> callback) {
        String url = "https://www.classroom-app.example/mapi_openreg/findClassByCmMobile";
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", teacherMobile);
        return request(getListApiDataResultDefault(url, params, FindClassResultNew.class, callback));
    }

    /**
     * classId is sent as groupId, childName as studentName and relationType as relation.
     */
    public IAsyncResult joinClassAsync(long classId, String childName, int relationType, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/mapi_openreg/joinClass";
        HashMap<String, String> params = new HashMap<>();
        params.put("groupId", classId + "");
        params.put("studentName", childName);
        params.put("relation", relationType + "");
        return request(getApiResult(url, params, callback));
    }

    public IAsyncResult getAuditingUserListAsync(int pageIndex, int pageSize,
                                                 IAsyncCallback<ApiDataResult<List<AuditingRecord>>> callback) {
        String url = "https://www.classroom-app.example/moregister_approve";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "waiting_list_data");
        // Page index becomes an offset: start = pageIndex × pageSize, so pageIndex is zero-based;
        // e.g. page 2 of 20 sends start=40 and length=20. The product is computed in int.
        params.put("start", "" + pageIndex * pageSize);
        params.put("length", "" + pageSize);
        return request(getListApiDataResultDefault(url, params, AuditingRecord.class, callback));
    }

    public IAsyncResult getAuditedUserListAsync(int pageIndex, int pageSize,
                                                IAsyncCallback<ApiDataResult<List<AuditedRecord>>> callback) {
        String url = "https://www.classroom-app.example/moregister_approve";
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "approved_list_data");
        // Same offset rule as the waiting list.
        params.put("start", "" + pageIndex * pageSize);
        params.put("length", "" + pageSize);
        return request(getListApiDataResultDefault(url, params, AuditedRecord.class, callback));
    }

    public IAsyncResult setAuditResultAsync(long id, boolean isValid, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/moregister_approve";
        HashMap<String, String> params = new HashMap<>();
        // isValid picks the action: true sends the agree action, false the disagree action, both
        // with the record id.
        params.put("action", isValid ? "agree_approve_action" : "disagree_approve_action");
        params.put("id", "" + id);
        return request(getApiResult(url, params, callback));
    }

    /**
     * Multipart form because the teacher certificate file is attached. teacherType -1 leaves the
     * field out; any other value, including 0, is sent. referrerMobile is set as given.
     */
    public IAsyncResult applyClassAsync(File applyFile, long areaId, int schoolType, long schoolId, int grade, int clazz,
                                        int teacherType, String refferMobile, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/mapi_openreg/applyClass";
        WebFormData form = new WebFormData();
        form.setField("teacherCert", applyFile);
        form.setField("areaId", areaId + "");
        form.setField("schoolType", schoolType + "");
        form.setField("schoolId", schoolId + "");
        form.setField("gradeId", grade + "");
        form.setField("classId", clazz + "");
        if (teacherType != -1) form.setField("teacherType", teacherType + "");
        form.setField("referrerMobile", refferMobile);
        return request(getApiResult(url, form, callback));
    }

    /**
     * @param areaId     区县id
     * @param schoolType 学校类型
     */
    public IAsyncResult findSchoolAsync(long areaId, int schoolType, IAsyncCallback<ApiDataResult<FindSchoolResult>> callback) {
        String url = "https://www.classroom-app.example/mapi_openreg/findSchool";
        HashMap<String, String> params = new HashMap<>();
        params.put("areaId", areaId + "");
        params.put("schoolType", schoolType + "");
        return request(getApiCustomDataResult(url, params, FindSchoolResult.class, callback));
    }

    public IAsyncResult createSchoolAsync(int schoolType, String schoolName, long areaId,
                                          IAsyncCallback<ApiDataResult<Long>> callback) {
        String url = "https://www.classroom-app.example/mapi_openreg/createSchool";
        HashMap<String, String> params = new HashMap<>();
        params.put("schoolType", schoolType + "");
        params.put("schoolName", schoolName);
        params.put("areaId", areaId + "");
        // Returns the new school's id from the "schoolId" field.
        return request(getSimpleApiDataResult(url, params, "schoolId", Long.class, callback));
    }

    /**
     * toUid goes out as userId and infos as content.
     */
    public IAsyncResult reportUserAsync(long toUid, String infos, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/mapi_user/discloseUser";
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", toUid + "");
        params.put("content", infos);
        return request(getApiResult(url, params, callback));
    }

    public IAsyncResult getClassMemberListAsync(long gid, IAsyncCallback<ApiDataResult<ClassMemberListInfo>> callback) {
        String url = "https://www.classroom-app.example/mcmanage/getClassMemberList?groupId=" + gid;
        return request(getApiCustomDataResult(url, null, ClassMemberListInfo.class, callback));
    }

    public IAsyncResult sendJoinClassInviteAsync(long gid, long mid, IAsyncCallback<ApiResult> callback) {
        // gid and mid go into the query as groupId and memberId.
        String url = String.format("%s/mcmanage/sendJoinClassInvite?groupId=%s&memberId=%s", "https://www.classroom-app.example", gid, mid);
        return request(getApiResult(url, null, callback));
    }

    public IAsyncResult removeClassMemberAsync(long gid, long mid, IAsyncCallback<ApiResult> callback) {
        String url = String.format("%s/mcmanage/removeClassMember?groupId=%s&memberId=%s", "https://www.classroom-app.example", gid, mid);
        return request(getApiResult(url, null, callback));
    }

    public IAsyncResult setClassAvatar(long gid, File path, IAsyncCallback<ApiDataResult<String>> callback) {
        // Each class setter below passes one value to setClassInfoAsync and null for the rest.
        return setClassInfoAsync(gid, path, null, null, null, null, null, callback);
    }

    public IAsyncResult setClassName(long gid, String name, IAsyncCallback<ApiDataResult<String>> callback) {
        return setClassInfoAsync(gid, null, name, null, null, null, null, callback);
    }

    public IAsyncResult setClassSign(long gid, String sign, IAsyncCallback<ApiDataResult<String>> callback) {
        return setClassInfoAsync(gid, null, null, sign, null, null, null, callback);
    }

    public IAsyncResult setClassPoem(long gid, String name, String content, IAsyncCallback<ApiDataResult<String>> callback) {
        // The poem needs two fields, so name and content fill classPoemName and classPoemContent
        // together.
        return setClassInfoAsync(gid, null, null, null, name, content, null, callback);
    }

    public IAsyncResult setClassVow(long gid, String vow, IAsyncCallback<ApiDataResult<String>> callback) {
        return setClassInfoAsync(gid, null, null, null, null, null, vow, callback);
    }

    /**
     * groupId is always sent; each other field is added only when non-null, so an empty string is
     * still sent. The reply's "avatar" field is returned whichever fields were set.
     */
    public IAsyncResult setClassInfoAsync(long gid, File avatarPath, String name, String sign, String poemName,
                                          String poemContent, String vow, IAsyncCallback<ApiDataResult<String>> callback) {
        String url = "https://www.classroom-app.example/mapi_cmanage/setClassInfo";
        WebFormData params = new WebFormData();

        params.setField("groupId", gid + "");
        if (avatarPath != null)
            params.setField("avatar", avatarPath);
        if (name != null)
            params.setField("className", name);
        if (sign != null)
            params.setField("classSign", sign);
        if (poemName != null)
            params.setField("classPoemName", poemName);
        if (poemContent != null)
            params.setField("classPoemContent", poemContent);
        if (vow != null)
            params.setField("classVow", vow);

        return request(getSimpleApiDataResult(url, params, "avatar", String.class, callback));
    }

    public IAsyncResult getSigninInfoAsync(IAsyncCallback<ApiDataResult<SigninInfo>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/getSigninInfo";
        return request(getApiCustomDataResult(url, null, SigninInfo.class, callback));
    }

    public IAsyncResult getSigninHomeAdListAsync(IAsyncCallback<ApiDataResult<List<SigninHomeAd>>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/getSigninHomeAdList";
        return request(getListApiDataResultDefault(url, null, SigninHomeAd.class, callback));
    }

    public IAsyncResult getSigninTaskListAsync(IAsyncCallback<ApiDataResult<List<SigninTaskInfo>>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/getSigninTaskList";
        return request(getListApiDataResultDefault(url, null, SigninTaskInfo.class, callback));
    }

    /**
     * taskId goes on the query string.
     */
    public IAsyncResult receiveSigninTaskAsync(long taskId, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/mapi_user/receiveSigninTask?taskId=" + taskId;
        return request(getApiResult(url, null, callback));
    }

    public IAsyncResult getSigninMoodListAsync(IAsyncCallback<ApiDataResult<List<SigninMood>>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/getSigninMoodList";
        return request(getListApiDataResultDefault(url, null, SigninMood.class, callback));
    }

    /**
     * Four sign-in overloads use two endpoints: the int-mood ones call UserSignin and return a
     * plain result, while the string-mood ones call userSignin2 and map a UserSignin.
     */
    public IAsyncResult userSigninAsync(int moodId, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/mapi_user/UserSignin?moodId=" + moodId;
        return request(getApiResult(url, null, callback));
    }

    public IAsyncResult userSigninAsync(int day, int moodId, IAsyncCallback<ApiResult> callback) {
        // day and moodId are both query parameters; day is an int whose format the caller sets.
        String url = "https://www.classroom-app.example/mapi_user/UserSignin?day=" + day + "&moodId=" + moodId;
        return request(getApiResult(url, null, callback));
    }

    public IAsyncResult userSigninAsync(String mood, IAsyncCallback<ApiDataResult<UserSignin>> callback) {
        String url = null;
        try {
            // The mood text is URL-encoded as UTF-8 so spaces and non-ASCII characters survive the
            // query string; UTF-8 is always supported, so the catch path is not expected to run.
            url = "https://www.classroom-app.example/mapi_user/userSignin2?mood=" + URLEncoder.encode(mood, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request(getApiCustomDataResult(url, null, UserSignin.class, callback));
    }

    public IAsyncResult userSigninAsync(int date, String mood, IAsyncCallback<ApiDataResult<UserSignin>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/userSignin2?day=" + date + "&mood=" + mood;
        return request(getApiCustomDataResult(url, null, UserSignin.class, callback));
    }

    public IAsyncResult getSigninRecordListAsync(String date, IAsyncCallback<ApiDataResult<SigninRecord>> callback) {
        // date goes straight into the dates query parameter.
        String url = "https://www.classroom-app.example/mapi_user/getSigninRecordList?dates=" + date;
        return request(getApiCustomDataResult(url, null, SigninRecord.class, callback));
    }

    public IAsyncResult getSigninRankingAsync(long gid, int rType, IAsyncCallback<ApiDataResult<List<TopSignin>>> callback) {
        // Values are turned into strings before formatting; rType is sent as rType.
        String url = String.format("%s/mapi_user/getSigninRanking?groupId=%s&rType=%s", "https://www.classroom-app.example", gid + "", rType + "");
        return request(getListApiDataResultDefault(url, null, TopSignin.class, callback));
    }

    /**
     * groupIds takes the caller's id string as is, and attachments join with "***" as in
     * createTopicAsync. options must be non-null since the for-each reads it; each option becomes
     * one element of a JSON array string, e.g. options A and B send the text ["A","B"].
     */
    public IAsyncResult createVoteAsync(String gids, String content, Iterable<UploadAttachResult> attachments,
                                        Iterable<String> options, String answer, int categoryId, IAsyncCallback<ApiDataResult<CreateVoteResult>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/createVote";
        HashMap<String, String> params = new HashMap<>();
        params.put("groupIds", gids);
        params.put("content", content);
        if (attachments != null) {
            StringBuilder builder = new StringBuilder();
            for (UploadAttachResult result : attachments) {
                if (builder.length() > 0) {
                    builder.append("***" + result.rawInfo);
                } else {
                    builder.append(result.rawInfo);
                }
            }

            params.put("attach", builder.toString());
        }

        JSONArray array = new JSONArray();
        for (String option : options) {
            array.put(option);
        }

        params.put("options", array.toString());

        // answer is sent only when something other than spaces remains after removing them: " a "
        // is sent, "   " is not. Only the space character is removed, so a tab-only answer is
        // still sent.
        if (answer != null && !TextUtils.isEmpty(answer) && !TextUtils.isEmpty(answer.replace(" ", "")))
            params.put("answer", answer);

        params.put("categoryId", categoryId + "");

        return request(getApiCustomDataResult(url, params, CreateVoteResult.class, listener));
    }

    public IAsyncResult deleteVoteAsync(long voteId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/deleteVote";
        HashMap<String, String> params = new HashMap<>();
        params.put("voteId", "" + voteId);
        return request(getApiResult(url, params, listener));
    }

    /**
     * options holds a single option id, sent as optionId.
     */
    public IAsyncResult participateVoteAsync(long voteId, long options, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/participateVote";
        HashMap<String, String> params = new HashMap<>();
        params.put("voteId", "" + voteId);
        params.put("optionId", "" + options);
        return request(getApiResult(url, params, listener));
    }

    public IAsyncResult getAsksCategoryListAsync(int type, IAsyncCallback<ApiDataResult<List<AskCategory>>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getAsksCategoryList";
        HashMap<String, String> params = new HashMap<>();
        // type is sent as needOther.
        params.put("needOther", "" + type);
        return request(getListApiDataResultDefault(url, params, AskCategory.class, listener));
    }

    public IAsyncResult getAsksListAsync(int pageIndex, int pageSize, long userClassId, int recordType,
                                         IAsyncCallback<ApiDataResult<VoteList>> listener) {
        // -1 for categoryId, hotType and timeType; they are still sent, as "-1".
        return getAsksListAsync(pageIndex, pageSize, userClassId, recordType, -1, -1, -1, listener);
    }

    public IAsyncResult getAsksListAsync(int pageIndex, int pageSize, long userClassId, int recordType,
                                         int categoryId, int hotType, int timeType, IAsyncCallback<ApiDataResult<VoteList>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getWenwenList";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        // userClassId goes out under the userId key.
        params.put("userId", "" + userClassId);
        params.put("userRecordType", "" + recordType);
        params.put("categoryId", "" + categoryId);
        params.put("hotType", "" + hotType);
        params.put("timeType", "" + timeType);
        return request(getApiCustomDataResult(url, params, VoteList.class, listener));
    }

    public IAsyncResult followVoteAsync(long voteId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/follow2Vote";
        HashMap<String, String> params = new HashMap<>();
        params.put("voteId", "" + voteId);
        return request(getApiResult(url, params, listener));
    }

    public IAsyncResult followQuestionAsync(long questionId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/followQuestion";
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", "" + questionId);
        return request(getApiResult(url, params, listener));
    }

    public IAsyncResult followQuestionAnswerAsync(long answerId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/followQuestionAnswer";
        HashMap<String, String> params = new HashMap<>();
        params.put("answerId", "" + answerId);
        return request(getApiResult(url, params, listener));
    }

    /**
     * Uploads go to the attachment service; see AttService.
     */
    public IAsyncResult uploadAttachAsync(File file, IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
        return AttService.getInstance().uploadAttachAsync(file, complete);
    }

    /**
     * objName and objField are forwarded to AttService unchanged.
     */
    public IAsyncResult uploadAttachAsync(File file, String objName, String objField,
                                          IAsyncCallback<ApiDataResult<UploadAttachResult>> complete) {
        return AttService.getInstance().uploadAttachAsync(file, objName, objField, complete);
    }

    /**
     * Batch upload; the result carries the UploadAttachResult entries as an array.
     */
    public IAsyncResult uploadAttachAsync(Iterable<File> files, IAsyncCallback<ApiDataResult<UploadAttachResult[]>> complete) {
        return AttService.getInstance().uploadAttachAsync(files, complete);
    }

    /**
     * Forwards a vote into a group: gid becomes forwardGid and msg forwardMsg (a null msg becomes
     * the text "null"), and the new topic id comes back from "topicid".
     */
    public IAsyncResult forwareVoteAsync(long voteId, long gid, String msg, IAsyncCallback<ApiDataResult<Long>> callback) {
        String url = "https://www.classroom-app.example/mapi_asks/followVote";
        HashMap<String, String> params = new HashMap<>();
        params.put("voteId", "" + voteId);
        params.put("forwardGid", "" + gid);
        params.put("forwardMsg", "" + msg);
        return request(getSimpleApiDataResult(url, params, "topicid", Long.class, callback));
    }

    public IAsyncResult getVoteDetailsAsync(long voteId, IAsyncCallback<ApiDataResult<Vote>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getVoteInfo";
        HashMap<String, String> params = new HashMap<>();
        params.put("voteId", "" + voteId);
        return request(getApiCustomDataResult(url, params, Vote.class, listener));
    }

    public IAsyncResult getVoteCommentsAsync(long voteId, int pageIndex, int pageSize,
                                             IAsyncCallback<ApiDataResult<VoteCommentList>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getVoteCommentList";
        HashMap<String, String> params = new HashMap<>();
        params.put("voteId", "" + voteId);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        return request(getApiCustomDataResult(url, params, VoteCommentList.class, listener));
    }

    public IAsyncResult commentVoteAsync(long voteId, String content, long replyTo, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/commentVote";
        HashMap<String, String> params = new HashMap<>();
        params.put("voteId", "" + voteId);
        params.put("content", content);
        params.put("replyUid", "" + replyTo);
        return request(getApiResult(url, params, listener));
    }

    /**
     * Same group id and attachment handling as createVoteAsync, without options or answer; the
     * reply maps into CreateVoteResult.
     */
    public IAsyncResult createQuestionAsync(String gids, String content, Iterable<UploadAttachResult> attachments,
                                            int categoryId, IAsyncCallback<ApiDataResult<CreateVoteResult>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/createQuestion";
        HashMap<String, String> params = new HashMap<>();
        params.put("groupIds", gids);
        params.put("content", content);
        if (attachments != null) {
            StringBuilder builder = new StringBuilder();
            for (UploadAttachResult result : attachments) {
                if (builder.length() > 0) {
                    builder.append("***" + result.rawInfo);
                } else {
                    builder.append("" + result.rawInfo);
                }
            }

            params.put("attach", builder.toString());
        }

        params.put("categoryId", categoryId + "");

        return request(getApiCustomDataResult(url, params, CreateVoteResult.class, listener));
    }

    public IAsyncResult getDailyListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<AskDailyList>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getDailyList";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        return request(getApiCustomDataResult(url, params, AskDailyList.class, listener));
    }

    /**
     * Uses the /api/ask path rather than mapi_asks; sortType is sent as given.
     */
    public IAsyncResult getAskListAsync(int pageIndex, int pageSize, int sortType,
                                        IAsyncCallback<ApiDataResult<AskIndexList>> listener) {
        String url = "https://www.classroom-app.example/api/ask/question/lists";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        params.put("sortType", sortType + "");
        return request(getApiCustomDataResult(url, params, AskIndexList.class, listener));
    }

    /**
     * Served from api_asks rather than mapi_asks, with only paging fields.
     */
    public IAsyncResult getAskDaoListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<QuestionList>> listener) {
        String url = "https://www.classroom-app.example/api_asks/getAskDao";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        return request(getApiCustomDataResult(url, params, QuestionList.class, listener));
    }

    public IAsyncResult getQuestionListAsync(int pageIndex, int pageSize, int categoryId, int hotType, int timeType, IAsyncCallback<ApiDataResult<QuestionList>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getQuestionList";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("categoryId", "" + categoryId);
        params.put("hotType", "" + hotType);
        params.put("timeType", "" + timeType);
        return request(getApiCustomDataResult(url, params, QuestionList.class, listener));
    }

    public IAsyncResult getQuestionListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<QuestionList>> listener) {
        // -1 for all three filters, which are still sent.
        return getQuestionListAsync(pageIndex, pageSize, -1, -1, -1, listener);
    }

    public IAsyncResult getMyQuestionListAsync(int pageIndex, int pageSize, int type, IAsyncCallback<ApiDataResult<QuestionList>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getMyQuestionList";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        // type goes out as recordType.
        params.put("recordType", "" + type);
        return request(getApiCustomDataResult(url, params, QuestionList.class, listener));
    }

    public IAsyncResult getQuestionDetailsAsync(long id, IAsyncCallback<ApiDataResult<Question>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getQuestionInfo";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        return request(getApiCustomDataResult(url, params, Question.class, listener));
    }

    public IAsyncResult getRewardQustionConfigAsync(long id, IAsyncCallback<ApiDataResult<QuestionAnswerConfig>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getRewardQustionConfig";
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", "" + id);
        return request(getApiCustomDataResult(url, params, QuestionAnswerConfig.class, listener));
    }

    public IAsyncResult getQuestionAnswerListAsync(long id, int fromIdentity, int pageIndex, int pageSize,
                                                   IAsyncCallback<ApiDataResult<QuestionAnswerList>> listener) {
        String url = "https://www.classroom-app.example/api_asks/getQuestionAnswerList";
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", "" + id);
        // fromIdentity is sent as asksIdentity.
        params.put("asksIdentity", "" + fromIdentity);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        return request(getApiCustomDataResult(url, params, QuestionAnswerList.class, listener));
    }

    public IAsyncResult getQuestionAnswerDetails(long id, IAsyncCallback<ApiDataResult<QuestionAnswer>> listener) {
        String url = String.format("%s/mapi_asks/getQuestionAnswerInfo?id=%s", "https://www.classroom-app.example", "" + id);
        return request(getApiCustomDataResult(url, null, QuestionAnswer.class, listener));
    }

    /**
     * The answer reply maps into NoviceTaskBase; answerType and replyUid go as decimal strings,
     * content as given.
     */
    public IAsyncResult answerQuestionAsync(long questionId, int answerType, String content, long replyUid,
                                            IAsyncCallback<ApiDataResult<NoviceTaskBase>> listener) {
        String url = "https://www.classroom-app.example/api_asks/answerQuestion";
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", "" + questionId);
        params.put("answerType", "" + answerType);
        params.put("content", content);
        params.put("replyUid", "" + replyUid);
        return request(getApiCustomDataResult(url, params, NoviceTaskBase.class, listener));
    }

    /**
     * Same forward shape as the vote forward, keyed by questionId; the new topic id comes from
     * "topicid".
     */
    public IAsyncResult forwardQuestionAsync(long questionId, long gid, String msg, IAsyncCallback<ApiDataResult<Long>> callback) {
        String url = "https://www.classroom-app.example/mapi_asks/forwardQuestion";
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", "" + questionId);
        params.put("forwardGid", "" + gid);
        params.put("forwardMsg", "" + msg);
        return request(getSimpleApiDataResult(url, params, "topicid", Long.class, callback));
    }

    public IAsyncResult deleteQuestionAsync(long id, IAsyncCallback<ApiResult> listener) {
        String url = String.format("%s/mapi_asks/deleteQuestion?id=%s", "https://www.classroom-app.example", "" + id);
        return request(getApiResult(url, null, listener));
    }

    public IAsyncResult downQuestionAnswerAsync(long id, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/api_asks/downQuestionAnswer";
        HashMap<String, String> params = new HashMap<>();
        params.put("answerId", "" + id);
        return request(getApiResult(url, params, listener));
    }

    public IAsyncResult getAskNotifyListAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<AskNewMessageList>> listener) {
        String url = "https://www.classroom-app.example/mapi_asks/getNotifyList";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        return request(getApiCustomDataResult(url, params, AskNewMessageList.class, listener));
    }

    public IAsyncResult getTop10ChartsAsync(IAsyncCallback<ApiDataResult<TopCharts>> listener, int type) {
        // type goes on the query string as rankType.
        String url = String.format("%s/mapi_asks/getUserRankingInfo?rankType=%s", "https://www.classroom-app.example", type);
        return request(getApiCustomDataResult(url, null, TopCharts.class, listener));
    }

    public IAsyncResult getUserQuestionList(long uid, int pageIndex, int pageSize, int flag, IAsyncCallback<ApiDataResult<QuestionOtherList>> listener) {
        // flag is sent as totalRecordCount.
        String url = String.format("%s/mapi_asks/getUserQuestionList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s", "https://www.classroom-app.example", uid + "", pageIndex + "", pageSize + "", flag + "");
        return request(getApiCustomDataResult(url, null, QuestionOtherList.class, listener));
    }

    public IAsyncResult getUserVoteList(long uid, int pageIndex, int pageSize, int flag, IAsyncCallback<ApiDataResult<VoteOtherList>> listener) {
        String url = String.format("%s/mapi_asks/getUserVoteList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
                "https://www.classroom-app.example", uid + "", pageIndex + "", pageSize + "", flag + "");
        return request(getApiCustomDataResult(url, null, VoteOtherList.class, listener));
    }

    //家长相关
    public IAsyncResult getChildInfoListAsync(IAsyncCallback<ApiDataResult<List<ChildInfo>>> listener) {
        String url = "https://www.classroom-app.example/mapi_user/getChildInfoList";
        return request(getListApiDataResultDefault(url, null, ChildInfo.class, listener));
    }

    /**
     * Multipart form: uid always, realName only when non-empty, the avatar file only when given.
     */
    public IAsyncResult setChildInfoAsync(long uid, String name, File path, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_user/setChildInfo";
        WebFormData params = new WebFormData();
        params.setField("uid", "" + uid);
        if (!TextUtils.isEmpty(name)) params.setField("realName", name);
        if (path != null) params.setField("avatar", path);
        return request(getApiResult(url, params, listener));
    }

    //CM相关
    public IAsyncResult getInviteAdAsync(IAsyncCallback<ApiDataResult<List<Ad>>> listener) {
        // The reply is read as a list of Ad.
        String url = "https://www.classroom-app.example/" + "mapi/adv/cm-invite";
        return request(getListApiDataResultDefault(url, null, Ad.class, listener));
    }

    /**
     * groupId, userType and courseType are always sent; realName and mobile only when non-empty.
     */
    public IAsyncResult cmInviteJoinClassAsync(long gid, int type, String realName, String mobile, int courseType, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_cmanage/cmInviteJoinClass";
        WebFormData params = new WebFormData();
        params.setField("groupId", gid + "");
        params.setField("userType", type + "");
        if (!TextUtils.isEmpty(realName))
            params.setField("realName", realName);
        if (!TextUtils.isEmpty(mobile))
            params.setField("mobile", mobile);
        params.setField("courseType", courseType + "");
        return request(getApiResult(url, params, listener));
    }

    public IAsyncResult getCmGetMyInviteInfoAsync(IAsyncCallback<ApiDataResult<MyInviteInfo>> listener) {
        String url = "https://www.classroom-app.example/mapi_cmanage/cmGetMyInviteInfo";
        return request(getApiCustomDataResult(url, null, MyInviteInfo.class, listener));
    }

    public IAsyncResult cmReInviteJoinClassAsync(long recordId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_cmanage/cmReInviteJoinClass";
        WebFormData params = new WebFormData();
        params.setField("recordId", recordId + "");
        return request(getApiResult(url, params, listener));
    }

    public IAsyncResult cmReceiveRewardAsync(long inviteId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_cmanage/cmReceiveReward?inviteId=" + inviteId;
        return request(getApiResult(url, null, listener));
    }

    //退出班级
    public IAsyncResult exitClassAsync(long groupId, long uid, IAsyncCallback<ApiResult> listener) {
        // uid goes out as memberId alongside groupId.
        String url = "https://www.classroom-app.example/mapi_user/exitClass";
        WebFormData params = new WebFormData();
        params.setField("groupId", groupId + "");
        params.setField("memberId", uid + "");
        return request(getApiResult(url, params, listener));
    }

    //奖状相关
    //获取系统奖状列表
    public IAsyncResult getSystemHonorListAsync(IAsyncCallback<ApiDataResult<List<Honor>>> listener) {
        String url = "https://www.classroom-app.example/mapi_user/getSystemHonorList";
        return request(getListApiDataResultDefault(url, null, Honor.class, listener));
    }

    public IAsyncResult getUserSelHonorListAsync(int type, IAsyncCallback<ApiDataResult<UserSelHonor>> listener) {
        String url = "https://www.classroom-app.example/mapi_user/getUserSelHonorList";
        HashMap<String, String> params = new HashMap<>();
        params.put("targetUserType", "" + type);
        return request(getApiCustomDataResult(url, params, UserSelHonor.class, listener));
    }

    public IAsyncResult getClassHonorListAsync(long gid, int type, int otps, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<ClassHonorItem>>> listener) {
        // Empty strings for both dates; they still go out as empty actStart and actEnd fields.
        return getClassHonorListAsync(gid, type, otps, "", "", pageIndex, pageSize, listener);
    }

    /**
     * type goes as awardType, otps as awardTime, and the dates as actStart and actEnd; "" + date
     * turns a null date into the text "null".
     */
    public IAsyncResult getClassHonorListAsync(long gid, int type, int otps, String startDate, String endDate, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<ClassHonorItem>>> listener) {
        String url = "https://www.classroom-app.example/mapi_user/getClassHonorList";
        HashMap<String, String> params = new HashMap<>();
        params.put("awardType", "" + type);
        params.put("awardTime", "" + otps);
        params.put("actStart", "" + startDate);
        params.put("actEnd", "" + endDate);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("groupId", "" + gid);
        return request(getListApiDataResultDefault(url, params, ClassHonorItem.class, listener));
    }

    //获取学生奖状信息
    public IAsyncResult getStudentHonorInfoAsync(long uid, IAsyncCallback<ApiDataResult<StudentHonorInfo>> listener) {
        String url = "https://www.classroom-app.example/mapi_user/getStudentHonorInfo";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "" + uid);
        return request(getApiCustomDataResult(url, params, StudentHonorInfo.class, listener));
    }

    //获取奖状列表
    public IAsyncResult getStudentHonorListAsync(long uid, int type, int otps, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<StudentHonorListItem>>> listener) {
        String url = "https://www.classroom-app.example/mapi_user/getStudentHonorList";
        HashMap<String, String> params = new HashMap<>();
        params.put("awardType", "" + type);
        params.put("awardTime", "" + otps);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("uid", "" + uid);
        return request(getListApiDataResultDefault(url, params, StudentHonorListItem.class, listener));
    }

    //接收奖状
    public IAsyncResult receiveHonorAsync(long honorId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_user/receiveHonor";
        HashMap<String, String> params = new HashMap<>();
        // honorId is sent under topicId.
        params.put("topicId", "" + honorId);
        return request(getApiResult(url, params, listener));
    }

    //获取奖状主分类
    public IAsyncResult getHonorMainCategoryListAsync(IAsyncCallback<ApiDataResult<List<HonorCategory>>> listener) {
        // optFields 0 fetches the main categories; the sub-category call below passes 1.
        return getHonorCategoryListAsync(0, listener);
    }

    //获取奖状次分类
    public IAsyncResult getHonorSubCategoryListAsync(IAsyncCallback<ApiDataResult<List<HonorCategory>>> listener) {
        return getHonorCategoryListAsync(1, listener);
    }

    public IAsyncResult getHonorCategoryListAsync(int optFilds, IAsyncCallback<ApiDataResult<List<HonorCategory>>> listener) {
        String url = String.format("%s/mapi_user/getHonorCategoryList?optFields=%s", "https://www.classroom-app.example", optFilds);
        return request(getListApiDataResultDefault(url, null, HonorCategory.class, listener));
    }

    //获取个人私有奖状列表
    public IAsyncResult getMyHonorListAsync(int type, int categoryId, int addId, IAsyncCallback<ApiDataResult<List<Honor>>> listener) {
        // categoryId is sent as impressId and addId as ownerType.
        String url = String.format("%s/mapi_user/getMyHonorList?type=%s&impressId=%s&ownerType=%s", "https://www.classroom-app.example", "" + type, "" + categoryId, "" + addId);
        return request(getListApiDataResultDefault(url, null, Honor.class, listener));
    }

    //获取奖状模板列表
    public IAsyncResult getHonorTemplateListAsync(int categoryId, IAsyncCallback<ApiDataResult<List<HonorTemplate>>> listener) {
        // categoryId goes out as type.
        String url = String.format("%s/mapi_user/getHonorTempateList?type=%s", "https://www.classroom-app.example", "" + categoryId);
        return request(getListApiDataResultDefault(url, null, HonorTemplate.class, listener));
    }

    //删除私有奖状
    public IAsyncResult deleteHonorAsync(long honorId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_user/deleteHonor";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + honorId);
        return request(getApiResult(url, params, listener));
    }

    //创建私有奖状
    public IAsyncResult createHonorAsync(int categoryId, int templeId, int impressId, String content, int addId, IAsyncCallback<ApiDataResult<Long>> listener) {
        // Keys differ from argument names: categoryId goes as type, templeId as tmpletId,
        // impressId as categoryId, content as name, addId as value. The new honor id comes back
        // from "id".
        String url = "https://www.classroom-app.example/mapi_user/createHonor";
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "" + categoryId);
        params.put("tmpletId", "" + templeId);
        params.put("categoryId", "" + impressId);
        params.put("name", content);
        params.put("value", "" + addId);
        return request(getSimpleApiDataResult(url, params, "id", Long.class, listener));
    }

    /**
     * Activity list whose whole reply maps into ActivitysResultModel.
     */
    public IAsyncResult getActivitysSxAsync(int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<ActivitysResultModel>> listener) {
        String url = String.format("%s/mapi_user/getActiveSxActivityList?pageIndex=%s&pageSize=%s", "https://www.classroom-app.example", pageIndex, pageSize);
        return request(getApiCustomDataResult(url, null, ActivitysResultModel.class, listener));
    }

    public IAsyncResult getActivitysBbAsync(long gid, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<List<ActivitysModel>>> listener) {
        String url = "https://www.classroom-app.example/mapi_user/getActiveBbCourseList";
        HashMap<String, String> params = new HashMap<>();
        params.put("groupId", "" + gid);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        return request(getListApiDataResultDefault(url, params, ActivitysModel.class, listener));
    }

    /**
     * Multipart form because a poster file may be attached; poster is left out when path is null.
     * Times are longs sent as decimal strings, in whatever unit the caller uses.
     */
    public IAsyncResult createBbCourseAsync(long groupId, String name, File path, String intro,
                                            long startTime, long endTime, int categoryId, IAsyncCallback<ApiDataResult<ClassCourse>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/createBbCourse";
        WebFormData form = new WebFormData();
        form.setField("groupId", groupId + "");
        form.setField("name", name);
        if (path != null) form.setField("poster", path);
        form.setField("intro", intro);
        form.setField("startTime", "" + startTime);
        form.setField("endTime", "" + endTime);
        form.setField("categoryId", "" + categoryId);
        return request(getApiCustomDataResult(url, form, ClassCourse.class, callback));
    }

    /**
     * Same fields as createBbCourseAsync, but id replaces groupId.
     */
    public IAsyncResult updateBbCourseAsync(long bbId, String name, File path, String intro,
                                            long startTime, long endTime, int categoryId, IAsyncCallback<ApiDataResult<ClassCourse>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/updateBbCourse";
        WebFormData form = new WebFormData();
        form.setField("id", bbId + "");
        form.setField("name", name);
        if (path != null) form.setField("poster", path);
        form.setField("intro", intro);
        form.setField("startTime", "" + startTime);
        form.setField("endTime", "" + endTime);
        form.setField("categoryId", "" + categoryId);
        return request(getApiCustomDataResult(url, form, ClassCourse.class, callback));
    }

    public IAsyncResult stopBbCourseAsync(long bbId, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/mapi_user/stopBbCourse";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + bbId + "");
        return request(getApiResult(url, params, callback));
    }

    public IAsyncResult getBbCourseListAsync(long groupId, int pageIndex, int pageSize,
                                             IAsyncCallback<ApiDataResult<List<ClassCourse>>> callback) {
        // categoryId and sortType default to 0 and are sent as such.
        return getBbCourseListAsync(groupId, pageIndex, pageSize, 0, 0, callback);
    }

    public IAsyncResult getBbCourseListAsync(long groupId, int pageIndex, int pageSize, int categoryId, int sortType,
                                             IAsyncCallback<ApiDataResult<List<ClassCourse>>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/getBbCourseList";
        HashMap<String, String> params = new HashMap<>();
        params.put("groupId", "" + groupId);
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("categoryId", "" + categoryId);
        // sortType goes out as orderbyType.
        params.put("orderbyType", "" + sortType);
        return request(getListApiDataResultDefault(url, params, ClassCourse.class, callback));
    }

    public IAsyncResult getBbCourseInfoAsync(long bbId, IAsyncCallback<ApiDataResult<ClassCourse>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/getBbCourseInfo";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + bbId + "");
        return request(getApiCustomDataResult(url, params, ClassCourse.class, callback));
    }

    public IAsyncResult getBbCourseTopicListAsync(long bbId, int pageIndex, int pageSize,
                                                  IAsyncCallback<ApiDataResult<List<Topic>>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/getBbCourseTopicList";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + bbId + "");
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        return request(getListApiDataResultDefault(url, params, Topic.class, callback));
    }

    /**
     * Categories reuse the AskCategory model.
     */
    public IAsyncResult getBbCourseCategoryList(IAsyncCallback<ApiDataResult<List<AskCategory>>> callback) {
        String url = "https://www.classroom-app.example/mapi_user/getBbCourseCategoryList";
        return request(getListApiDataResultDefault(url, null, AskCategory.class, callback));
    }

    public IAsyncResult getSchoolListAsync(IAsyncCallback<ApiDataResult<List<School>>> callback) {
        String url = "https://www.classroom-app.example/mapi_school/getSchoolList";
        return request(getListApiDataResultDefault(url, null, School.class, callback));
    }

    //微课列表
    public IAsyncResult getMicroCourseListAsync(long groupId, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<MicroCourseList>> callback) {
        // groupId is sent as id.
        String url = String.format("%s/mapi_res/getMicroCourseList?id=%s&pageIndex=%s&pageSize=%s", "https://www.classroom-app.example", groupId, pageIndex, pageSize);
        return request(getApiCustomDataResult(url, null, MicroCourseList.class, callback));
    }

    public IAsyncResult getMicroCourseInfoAsync(long id, IAsyncCallback<ApiDataResult<MicroCourse>> callback) {
        String url = String.format("%s/mapi_res/getMicroCourseInfo?id=%s", "https://www.classroom-app.example", id);
        return request(getApiCustomDataResult(url, null, MicroCourse.class, callback));
    }

    public IAsyncResult getMicroCoursePraiseListAsync(long id, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<PraiseList>> callback) {
        String url = String.format("%s/mapi_res/getMicroCoursePraiseList?id=%s&pageIndex=%s&pageSize=%s", "https://www.classroom-app.example", id, pageIndex, pageSize);
        return request(getApiCustomDataResult(url, null, PraiseList.class, callback));
    }

    public IAsyncResult getMicroCourseCommentListAsync(long id, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<VoteCommentList>> callback) {
        String url = String.format("%s/mapi_res/getMicroCourseCommentList?id=%s&pageIndex=%s&pageSize=%s", "https://www.classroom-app.example", id, pageIndex, pageSize);
        return request(getApiCustomDataResult(url, null, VoteCommentList.class, callback));
    }

    public IAsyncResult praiseMicroCourseAsync(long id, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/mapi_res/praiseMicroCourse";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id + "");
        return request(getApiResult(url, params, callback));
    }

    public IAsyncResult commentMicroCourseAsync(long id, String content, long replyUid, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/mapi_res/commentMicroCourse";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id + "");
        params.put("content", content);
        // replyUid is sent only when positive; 0 or a negative value leaves it out.
        if (replyUid > 0)
            params.put("replyUid", "" + replyUid);
        return request(getApiResult(url, params, callback));
    }

    //班级报告集合列表
    public IAsyncResult getScoreReportCollectListAsync(long groupId, int pageIndex, int pageSize, String key, IAsyncCallback<ApiDataResult<List<ScoreGroup>>> callback) {
        String url;
        // key is URL-encoded and added only when non-empty; otherwise the URL has no key parameter
        // at all.
        if (TextUtils.isEmpty(key)) {
            url = String.format("%s/api_score/getReportCollectList?groupId=%s&pageIndex=%s&pageSize=%s", "https://www.classroom-app.example", groupId, pageIndex, pageSize);
        } else {
            url = String.format("%s/api_score/getReportCollectList?groupId=%s&pageIndex=%s&pageSize=%s&key=%s", "https://www.classroom-app.example", groupId, pageIndex, pageSize, getUrlEncoderString(key));
        }
        return request(getListApiDataResultDefault(url, null, ScoreGroup.class, callback));
    }

    //创建班级报告集合
    public IAsyncResult createReportCollectAsync(long groupId, long id, String name, int grade, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/api_score/ceReportCollect";
        HashMap<String, String> params = new HashMap<>();
        params.put("groupId", groupId + "");
        params.put("id", id + "");
        params.put("name", name);
        // grade is sent as testType.
        params.put("testType", grade + "");
        return request(getApiResult(url, params, callback));
    }

    //删除班级报告
    public IAsyncResult deleteReportCollectAsync(long id, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/api_score/deleteReportCollect";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id + "");
        return request(getApiResult(url, params, callback));
    }

    //编辑班级报告
    public IAsyncResult editCollectReportsAsync(long id, String addReports, String removeReports, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/api_score/editCollectReports";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        params.put("reportIds", addReports);
        params.put("version", removeReports);
        return request(getApiResult(url, params, callback));
    }

    //创建成绩表（初始化）
    public IAsyncResult createScoreReportAsync(long id, long gid, String name, int filedNum,
                                               long time, int level, int grade, List<ScoreBasicReport.ScoreLevel> defaultLevel,
                                               String tempInfo, IAsyncCallback<ApiDataResult<Long>> listener) {
        // Gson serializes defaultLevel into levelDef (a null list gives "null"). groupId is left
        // out when gid is 0, filedNum becomes maxScore, level courseType, grade testType, and
        // joinAnaly is added only when tempInfo is non-empty. The new report id comes back from
        // "id".
        Gson gson = new Gson();
        String url = "https://www.classroom-app.example/mapi_score/ceReport";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + id);
        if (gid != 0)
            params.put("groupId", "" + gid);
        params.put("name", name);
        params.put("maxScore", "" + filedNum);
        params.put("date", "" + time);
        params.put("courseType", level + "");
        params.put("testType", grade + "");
        params.put("levelDef", gson.toJson(defaultLevel));
        if (!TextUtils.isEmpty(tempInfo))
            params.put("joinAnaly", tempInfo);
        return request(getSimpleApiDataResult(url, params, "id", Long.class, listener));
    }

    //设置成绩报告
    public IAsyncResult setScoreOfReportAsync(long id, List<Score> scoreListStr, boolean isCommited, IAsyncCallback<ApiResult> listener) {
        Gson gson = new Gson();
        String url = "https://www.classroom-app.example/mapi_score/setScoreOfReport";
        HashMap<String, String> params = new HashMap<>();
        params.put("reportId", "" + id);
        // Scores go as one JSON array string; isCommited maps to isComplete 1 or 0.
        params.put("scores", gson.toJson(scoreListStr));
        if (isCommited) {
            params.put("isComplete", "1");
        } else {
            params.put("isComplete", "0");
        }
        return request(getApiResult(url, params, listener));
    }

    //设置未完成报告信息
    public IAsyncResult setUnfinishedReportInfoAsync(ScoreReport info, IAsyncCallback<ApiResult> listener) {
        Gson gson = new Gson();
        String url = "https://www.classroom-app.example/mapi_score/setUnfinishedReportInfo";
        HashMap<String, String> params = new HashMap<>();
        // With a report the info field carries its JSON; with null the map holds a null value
        // under info.
        if (info != null) {
            params.put("info", gson.toJson(info));
        } else {
            params.put("info", null);
        }
        return request(getApiResult(url, params, listener));
    }

    //获取未完成的成绩全部信息
    public IAsyncResult getUnifinishedReportInfoAsync(long groupId, IAsyncCallback<ApiDataResult<ScoreReport>> listener) {
        // groupId goes on the query string; the reply maps into ScoreReport.
        String url = String.format("%s/mapi_score/getUnfinishedReportInfo?groupId=%s", "https://www.classroom-app.example", groupId);
        return request(getApiCustomDataResult(url, null, ScoreReport.class, listener));
    }

    //删除未完成的成绩数据
    public IAsyncResult deleteUnifinishedReportAsync(long closeId, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_score/deleteReport";
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "" + closeId);
        return request(getApiResult(url, params, listener));
    }

    //获取成绩报告详情
    public IAsyncResult getScoreReportDetailAsync(long id, IAsyncCallback<ApiDataResult<ScoreReport>> listener) {
        String url = String.format("%s/mapi_score/getReportDetail?id=%s", "https://www.classroom-app.example", id);
        return request(getApiCustomDataResult(url, null, ScoreReport.class, listener));
    }

    //获取报告列表
    public IAsyncResult getScoreReportListAsync(long gid, int level, int grade, int weekType, int pageIndex, int pageSize, int cacheSize,
                                                IAsyncCallback<ApiDataResult<ScoreReportList>> listener) {
        // level is sent as courseType, grade as testType, weekType as filterSType and cacheSize as
        // totalRecordCount.
        String url = String.format("%s/mapi_score/getReportList?groupId=%s&courseType=%s&testType=%s&filterSType=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s",
                "https://www.classroom-app.example", gid + "", level + "", grade + "", weekType + "", pageIndex + "", pageSize + "", cacheSize + "");
        return request(getApiCustomDataResult(url, null, ScoreReportList.class, listener));
    }

    //获取成绩报表全部信息
    public IAsyncResult getScoreReportCollectDetailAsync(long id, long gid, IAsyncCallback<ApiDataResult<ScoreSet>> listener) {
        String url = String.format("%s/mapi_score/getReportCollectDetail?id=%s&groupId=%s", "https://www.classroom-app.example", id + "", gid);
        return request(getApiCustomDataResult(url, null, ScoreSet.class, listener));
    }

    //发送成绩报表
    public IAsyncResult sendStudentScoreAsync(long itemId, String sids, int senderType, String templeDatas, IAsyncCallback<ApiResult> listener) {
        String url = "https://www.classroom-app.example/mapi_score/sendScore";
        HashMap<String, String> params = new HashMap<>();
        params.put("reportId", "" + itemId);
        // sids is sent under uids, senderType as sendType and templeDatas as comment.
        params.put("uids", sids);
        params.put("sendType", "" + senderType);
        params.put("comment", templeDatas);
        return request(getApiResult(url, params, listener));
    }

    //获取发送成绩报告的模板
    public IAsyncResult getCommentTemplateListAsync(IAsyncCallback<ApiDataResult<List<ScoreCommentTemplate>>> listener) {
        String url = String.format("%s/mapi_score/getCommentTemplateList", "https://www.classroom-app.example");
        return request(getListApiDataResultDefault(url, null, ScoreCommentTemplate.class, listener));
    }

    //学生成绩汇总
    public IAsyncResult getStudentScoreSummaryAsync(long studentUid, IAsyncCallback<ApiDataResult<List<ScoreLevelSummary>>> listener) {
        String url = String.format("%s/mapi_score/getStudentScoreSummary?uid=%s", "https://www.classroom-app.example", studentUid + "");
        // The summary list sits under "levels".
        return request(getListApiDataResult(url, null, "levels", ScoreLevelSummary.class, listener));
    }

    //获取学生成绩消息列表
    public IAsyncResult getStudentScoreMsgListAsync(long groupUid, int pageIndex, int pageSize, int swapId, IAsyncCallback<ApiDataResult<StudentScoreMsgList>> listener) {
        // groupUid is sent as uid and swapId as totalRecordCount.
        String url = String.format("%s/mapi_score/getStudentScoreMsgList?uid=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s", "https://www.classroom-app.example", groupUid + "", pageIndex + "", pageSize + "", swapId + "");
        return request(getApiCustomDataResult(url, null, StudentScoreMsgList.class, listener));
    }


    //单一话题详情
    public IAsyncResult getTopicInfoAsync(long tId, IAsyncCallback<ApiDataResult<TopicV2>> listene) {
        String url = String.format("%s/mapi_topic/getTopicInfo?tid=%s", "https://www.classroom-app.example", tId + "");
        return request(getApiCustomDataResult(url, null, TopicV2.class, listene));
    }

    //话题列表
    public IAsyncResult getTopicListAsync(long groupId, int type, int pageIndex, int pageSize, int swapId, IAsyncCallback<ApiDataResult<TopicV2List>> listener) {
        // swapId is sent as totalRecordCount, as in the other V2 list calls.
        String url = String.format("%s/mapi_topic/getTopicInfoList?groupId=%s&type=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s", "https://www.classroom-app.example", groupId + "", type + "", pageIndex + "", pageSize + "", swapId + "");
        return request(getApiCustomDataResult(url, null, TopicV2List.class, listener));
    }

    //话题详情（评论）
    public IAsyncResult getTopicCommentListAsync(long tid, int pageIndex, int pageSize, int swapId, IAsyncCallback<ApiDataResult<CommentV2List>> listener) {
        String url = String.format("%s/mapi_topic/getTopicCommentList?topicId=%s&pageIndex=%s&pageSize=%s&totalRecordCount=%s", "https://www.classroom-app.example", tid + "", pageIndex + "", pageSize + "", swapId + "");
        return request(getApiCustomDataResult(url, null, CommentV2List.class, listener));
    }


    //圈子相关
    //转发圈子
    public IAsyncResult shareToCircleAsync(long groupId, String msg, int type, String id, IAsyncCallback<ApiDataResult<Long>> callback) {
        String url = "https://www.classroom-app.example/mapi_circle/shareToCircle";
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", "" + groupId);
        params.put("message", msg);
        params.put("type", "" + type);
        // id is already a String here; "" + id turns null into "null". The forwarded topic id
        // comes from "topicid".
        params.put("id", "" + id);
        return request(getSimpleApiDataResult(url, params, "topicid", Long.class, callback));
    }

    public IAsyncResult getAskShareInfoAsync(long questionId, IAsyncCallback<ApiDataResult<AskShareInfo>> callback) {
        // answerId 0 means question only; the two-argument overload then leaves answerId out.
        return getAskShareInfoAsync(questionId, 0, callback);
    }

    public IAsyncResult getAskShareInfoAsync(long questionId, long answlerId, IAsyncCallback<ApiDataResult<AskShareInfo>> callback) {
        String url = "https://www.classroom-app.example/api/ask/share/getShareMsg";
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", "" + questionId);
        if (answlerId > 0)
            params.put("answerId", "" + answlerId);

        return request(getApiCustomDataResult(url, params, AskShareInfo.class, callback));
    }

    //获取学期列表
    public IAsyncResult getSemesterListAsync(IAsyncCallback<ApiDataResult<List<ChildSemesterInfo>>> callback) {
        String url = String.format("%s/mapi_growup/getSemesterList", "https://www.classroom-app.example");
        // The list sits under "childs".
        return request(getListApiDataResult(url, null, "childs", ChildSemesterInfo.class, callback));
    }

    //获取能力信息
    public IAsyncResult getChildsImpressAsync(long cid, String time, IAsyncCallback<ApiDataResult<ChildRadar>> callback) {
        // time is inserted as endTs unchanged.
        String url = String.format("%s/mapi_growup/getChildsImpress?childId=%s&endTs=%s", "https://www.classroom-app.example", cid + "", time);
        return request(getApiCustomDataResult(url, null, ChildRadar.class, callback));
    }

    //获取评价项标签信息
    public IAsyncResult getChildTagsAsync(long cid, int impressId, IAsyncCallback<ApiDataResult<ChildTags>> callback) {
        String url = String.format("%s/mapi_growup/getChildTags?childId=%s&impressId=%s", "https://www.classroom-app.example", cid + "", impressId + "");
        return request(getApiCustomDataResult(url, null, ChildTags.class, callback));
    }

    //获取用户下所有孩子的标签列表
    public IAsyncResult getChildsTagsAsync(long uid, IAsyncCallback<ApiDataResult<List<ChildTags>>> callback) {
        String url = String.format("%s/mapi_growup/getChildsTags?parentId=%s", "https://www.classroom-app.example", uid + "");
        // parentId takes uid; the list is under "childs".
        return request(getListApiDataResult(url, null, "childs", ChildTags.class, callback));
    }

    //获取某个标签的基本信息
    public IAsyncResult getTagStatisticAsync(long cid, long tagId, String time, IAsyncCallback<ApiDataResult<List<TagScales>>> callback) {
        String url = String.format("%s/mapi_growup/getTagStatistic?id=%s&groupId=%s&endTs=%s", "https://www.classroom-app.example", cid + "", tagId + "", time);
        return request(getListApiDataResult(url, null, "scales", TagScales.class, callback));
    }

    //以下是IM相关
    //群信息
    public IAsyncResult getGroupChatInfoByIDAsync(List<Long> ids, IAsyncCallback<ApiDataResult<List<ChatGroup>>> callback) {
        String url = "https://www.classroom-app.example/sxim/getGroupChatInfoByID";
        HashMap<String, String> params = new HashMap<>();
        // ids are joined with commas, e.g. 3 and 8 give "3,8"; an empty list gives an empty
        // string.
        params.put("gids", TextUtils.join(",", ids));
        return request(getListApiDataResult(url, params, "data", ChatGroup.class, callback));
    }

    /**
     * An empty map is passed rather than null.
     */
    public IAsyncResult getGroupsAsync(IAsyncCallback<ApiDataResult<List<ChatGroup>>> callback) {
        String url = "https://www.classroom-app.example/sxim/getGroups";
        HashMap<String, String> params = new HashMap<>();
        return request(getListApiDataResult(url, params, "data", ChatGroup.class, callback));
    }

    public IAsyncResult getGroupChatVersionByID(List<Long> ids, IAsyncCallback<ApiDataResult<List<ChatGroup>>> callback) {
        String url = "https://www.classroom-app.example/sxim/getGroupChatVersionByID";
        HashMap<String, String> params = new HashMap<>();
        params.put("gids", TextUtils.join(",", ids));
        return request(getListApiDataResult(url, params, "data", ChatGroup.class, callback));
    }


    //公众号信息
    public IAsyncResult getPubAccountInfoByIDAsync(List<Long> ids, IAsyncCallback<ApiDataResult<List<PublishAccount>>> callback) {
        String url = "https://www.classroom-app.example/sxim/getPubAccountInfoByID";
        HashMap<String, String> params = new HashMap<>();
        params.put("pids", TextUtils.join(",", ids));
        return request(getListApiDataResult(url, params, "data", PublishAccount.class, callback));
    }

    //历史记录
    public IAsyncResult getMessageListAsync(long sid, long id, int size, IAsyncCallback<ApiDataResult<List<IMPack>>> callback) {
        // id -1 leaves the id field out; any other value, including 0, is sent.
        String url = "https://www.classroom-app.example/sxim/getMessageList";
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", "" + sid);
        if (id != -1)
            params.put("id", "" + id);
        params.put("size", "" + size);

        return request(getListApiDataResult(url, params, "data", IMPack.class, callback));
    }

    //拿会话列表
    public IAsyncResult getSessionsAsync(IAsyncCallback<ApiDataResult<List<IMPack>>> callback) {
        String url = "https://www.classroom-app.example/sxim/getSessions";
        HashMap<String, String> params = new HashMap<>();

        return request(getListApiDataResult(url, params, "data", IMPack.class, callback));
    }

    //群聊相关
    public IAsyncResult uploadGroupChatIconAsync(File file, final IAsyncCallback<ApiDataResult<UploadAttachResult>> listener) {
        // Wraps the single file in a list to use the batch upload with object name "im" and field
        // "glogo", then turns the array result into its first element, or null when the array is
        // null or empty. Code and message are copied across.
        List<File> files = new ArrayList<>();
        files.add(file);
        return AttService.getInstance().uploadAttachAsync(files, "im", "glogo", new AsyncCallbackWrapper<ApiDataResult<UploadAttachResult[]>>() {
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult[]> rs) {
                ApiDataResult<UploadAttachResult> result = new ApiDataResult<>();
                result.resultCode = rs.resultCode;
                result.resultMsg = rs.resultMsg;
                result.data = rs.data != null && rs.data.length > 0 ? rs.data[0] : null;
                callListenComplete(result, listener);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callListenError(errorInfo, listener);
            }
        });
    }

    /**
     * name and image are optional; members is a Gson JSON array, "null" when users is null.
     */
    public IAsyncResult createGroupChatAsync(String gName, String imageUrl, List<ChatGroup.ChatGroupMember> users, IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
        Gson gson = new Gson();
        String url = "https://www.classroom-app.example/sxim/createGroupChat";
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(gName))
            params.put("name", gName);
        if (!TextUtils.isEmpty(imageUrl))
            params.put("image", "" + imageUrl);

        params.put("members", gson.toJson(users));

        return request(getApiDataResultDefault(url, params, ChatGroup.class, callback));
    }

    public IAsyncResult dropGroupChatAsync(long gid, IAsyncCallback<ApiResult> callback) {
        String url = "https://www.classroom-app.example/sxim/dropGroupChat";
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", "" + gid);

        return request(getApiResult(url, params, callback));
    }

    //编辑群
    public IAsyncResult setGroupChatAsync(long gid, String gName, String imageUrl, IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
        String url = "https://www.classroom-app.example/sxim/setGroupChat";
        HashMap<String, String> params = new HashMap<>();
        // gid always; name and image only when non-empty.
        params.put("gid", "" + gid);

        if (!TextUtils.isEmpty(gName))
            params.put("name", gName);

        if (!TextUtils.isEmpty(imageUrl))
            params.put("image", imageUrl);

        return request(getApiDataResultDefault(url, params, ChatGroup.class, callback));
    }

    //追加群成员
    public IAsyncResult groupChatAddMemberAsync(long gid, List<ChatGroup.ChatGroupMember> users, IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
        Gson gson = new Gson();
        String url = "https://www.classroom-app.example/sxim/groupChatAddMember";
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", "" + gid);
        // Members to add go as a Gson JSON array.
        params.put("members", gson.toJson(users));

        return request(getApiDataResultDefault(url, params, ChatGroup.class, callback));
    }

    //移除群成员
    public IAsyncResult groupChatRemoveMemberAsync(long gid, List<ChatGroup.ChatGroupMember> users, IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
        Gson gson = new Gson();
        String url = "https://www.classroom-app.example/sxim/groupChatRemoveMember";
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", "" + gid);
        // Members to remove, serialized the same way.
        params.put("members", gson.toJson(users));

        return request(getApiDataResultDefault(url, params, ChatGroup.class, callback));
    }

    //设置群成员昵称
    public IAsyncResult groupChatSetMemberNameAsync(long gid, long uid, String name, IAsyncCallback<ApiDataResult<ChatGroup>> callback) {
        String url = "https://www.classroom-app.example/sxim/groupChatSetMember";
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", "" + gid);
        params.put("uid", "" + uid);
        // uid and nickname set one member's name in group gid.
        params.put("nickname", name);

        return request(getApiDataResultDefault(url, params, ChatGroup.class, callback));
    }

    //活动列表
    public IAsyncResult getSxActivityListAsync(int pageIndex, int pageSize, int swapId, IAsyncCallback<ApiDataResult<EventList>> callback) {
        // swapId is sent as totalRecordCount.
        String url = String.format("%s/mapi_user/getSxActivityList?pageIndex=%s&pageSize=%s&totalRecordCount=%s", "https://www.classroom-app.example", pageIndex + "", pageSize + "", swapId + "");
        return request(getApiCustomDataResult(url, null, EventList.class, callback));
    }

    //互动课程元数据
    public IAsyncResult getInteractiveMetadataAsync(String courseMetaUrl, IAsyncCallback<ApiDataResult<List<Metadata>>> callback) {
        // courseMetaUrl is inserted as the id query value.
        String url = String.format("%s/mapi_wecourse/getCourse?id=%s", "https://www.classroom-app.example", courseMetaUrl);
        return request(getListApiDataResultDefault(url, null, Metadata.class, callback));
    }

    //互动课程回放数据
    public IAsyncResult getReplayDataAsync(String recordUrl, IAsyncCallback<ApiDataResult<List<Message>>> callback) {
        // recordUrl is the whole request URL, not appended to the server base.
        return request(getListApiDataResultDefault(recordUrl, null, Message.class, callback));
    }

    /**
     * Posts to a caller-supplied URL: action goes as type, otps as sender, currTime as position
     * and dataInfo as msg.
     */
    public IAsyncResult uploadUserBehaviorAsync(String baseUrl, long action, long otps, long currTime, String dataInfo, IAsyncCallback<ApiResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "" + action);
        params.put("sender", "" + otps);
        params.put("position", "" + currTime);
        params.put("msg", dataInfo);

        return request(getApiResult(baseUrl, params, callback));
    }

    //上传用户互动聊天数据
    public IAsyncResult uploadChatAsync(String recordBaseUrl, long currTime, String chatInfo, IAsyncCallback<ApiResult> callback) {
        // Same caller-supplied URL style with only position and msg.
        HashMap<String, String> params = new HashMap<>();
        params.put("position", "" + currTime);
        params.put("msg", chatInfo);

        return request(getApiResult(recordBaseUrl, params, callback));
    }

    /**
     * uid is a String here, sent as id with chatInfo as data.
     */
    public IAsyncResult uploadInteractiveResult(String recordBaseUrl, String uid, String chatInfo, IAsyncCallback<ApiResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", uid);
        params.put("data", chatInfo);

        return request(getApiResult(recordBaseUrl, params, callback));
    }

    public IAsyncResult getRedpackAmountsAsync(int scene, String sceneInfo, IAsyncCallback<ApiDataResult<RedPackAmountList>> callback) {
        // sceneInfo is URL-encoded; scene is a plain number.
        String url = String.format("%s/api_account/getRedpackAmounts?scene=%s&sceneInfo=%s", "https://www.classroom-app.example", scene + "", getUrlEncoderString(sceneInfo));
        return request(getApiDataResultDefault(url, null, RedPackAmountList.class, callback));
    }

    public IAsyncResult getRedpackTransferAsync(String uid, double price, int payType, int scene, String sceneInfo, String sellInfo, IAsyncCallback<ApiDataResult<RedPackPay>> callback) {
        String url = "https://www.classroom-app.example/api_account/redpackTransfer";
        HashMap<String, String> params = new HashMap<>();
        params.put("toUid", uid);
        // price is a double, so "" + price prints like 1.5 or 2.0, never "2". clientType is fixed
        // at "1"; payType goes as payChannel and sellInfo as remark.
        params.put("amount", "" + price);
        params.put("payChannel", "" + payType);
        params.put("clientType", "1");
        params.put("scene", "" + scene);
        params.put("sceneInfo", sceneInfo);
        params.put("remark", sellInfo);

        return request(getApiDataResultDefault(url, params, RedPackPay.class, callback));
    }

    public IAsyncResult getAskHotWordsList(IAsyncCallback<ApiDataResult<List<String>>> callback) {
        String url = "https://www.classroom-app.example/api_asks/getHotWords";
        return request(getListApiDataResultDefault(url, null, String.class, callback));
    }

    public IAsyncResult getAskSearchList(String searchInfo, int pageIndex, int pageSize, IAsyncCallback<ApiDataResult<Search>> callback) {
        String url = "https://www.classroom-app.example/api_asks/search";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("word", searchInfo);

        // searchInfo is sent as word.
        return request(getApiCustomDataResult(url, params, Search.class, callback));
    }

    public IAsyncResult getAttchMetaData(String metaId, IAsyncCallback<ApiDataResult<AttachMeta>> callback) {
        // The URL comes from AttachHelper.getMetaDataUrl for the meta id.
        return request(getApiCustomDataResult(AttachHelper.getMetaDataUrl(metaId), null, AttachMeta.class, callback));
    }

    /**
     * Fixed platform string sent as app_platform at login and as platform in checkUpgradeAsync.
     */
    public static String getAppPlatform() {
        return "android_v2";
    }

    /**
     * 内部存储账户信息,以便应用重开后,可以直接使用
     */
    private static class SessionConfig extends ConfigFileBase {

        /**
         * Property keys under which the two serialized objects are kept in the config file.
         */
        private static final String CURRENT_USER = "current_user";
        private static final String INTERFACE_CONFIG = "interface_config";

        /**
         * Calls init() at construction; each instance names the same config path, so the fresh
         * instances made by login, logout and the AppService constructor all work on one store.
         */
        public SessionConfig() {
            init();
        }

        /**
         * Serializes user and config to strings with SerializableUtil, sets both properties, then
         * save() writes them. Nothing is checked for null; it stores whatever the fields hold at
         * that moment.
         */
        public void saveSession(AppService officePlus) {
            setProperty(CURRENT_USER, SerializableUtil.objectToString(officePlus.mCurrentUser));
            setProperty(INTERFACE_CONFIG, SerializableUtil.objectToString(officePlus.mInterfaceConfig));
            save();
        }

        /**
         * Restores both fields from their stored strings, reading a missing property with a null
         * default. The fields are assigned even when the result is false, so a stored user with no
         * config still sets mCurrentUser.
         */
        public boolean readSession(AppService officePlus) {
            officePlus.mCurrentUser = (LoginUser) SerializableUtil.stringToObject(getProperty(CURRENT_USER, (String) null));
            officePlus.mInterfaceConfig = (ConfigInfo) SerializableUtil.stringToObject(getProperty(INTERFACE_CONFIG, (String) null));

            // True only when both objects came back.
            boolean ok = officePlus.mCurrentUser != null && officePlus.mInterfaceConfig != null;
            return ok;
        }

        @Override
        protected String getConfigFilePath() {
            // Name of the session store, separate from the "app_service" cookie store.
            return "app_session";
        }
    }
}
