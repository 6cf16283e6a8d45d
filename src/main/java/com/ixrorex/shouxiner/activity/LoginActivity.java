/*
 * Runs the sign-in screen. It asks for runtime permissions, may show a guide or splash, and fills
 * the form from saved credentials to log in automatically; otherwise it logs in when the user taps
 * the button or presses Go. Each login goes through AppService.loginAsync into LoginCallback,
 * which may first show an update dialog. intentNextPage then either sends an unactivated user to
 * activation or loads the class list, merges it in saveGroupList and ends in succeed, which stores
 * the credentials before MainActivity opens. The fields username, password, autoLogin and
 * indexDiglog are written by login() and read by those later callbacks. Pages started for a result
 * refill the form through onActivityResult.
 */
package com.ixrorex.shouxiner.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncResult;
import com.ixrorex.common.view.toast.Crouton;
import com.ixrorex.common.view.toast.Style;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.ProjectVersion;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.StateManager;
import com.ixrorex.shouxiner.db.DataSyncService;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.helper.ContactsHelper;
import com.ixrorex.shouxiner.helper.QiYuCloudServerHelper;
import com.ixrorex.shouxiner.im.ImService;
import com.ixrorex.shouxiner.model.Group;
import com.ixrorex.shouxiner.model.LoginUser;
import com.ixrorex.shouxiner.model.UserProfile;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.util.DownloadFile;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.ShouxinerVerCompatibleUtil;
import com.ixrorex.shouxiner.util.ToastUtil;
import com.ixrorex.shouxiner.util.UpdateUtil;
import com.ixrorex.shouxiner.util.ViewUtil;
import com.ixrorex.shouxiner.view.IndexDiglog;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends ActivityBase implements View.OnClickListener, UnreadCountChangeListener,IWXAPIEventHandler {
    private static final String TAG = "com.ixrorex.shouxiner.activity.LoginActivity";
    /**
     * Handle of the request started by login(); onDestroy cancels it so the login callback is not
     * left pending after the screen is gone.
     */
    public IAsyncResult mAsyncResult;
    private EditText mUsername;  // 用户名
    private boolean mApkInstalBack; // 是否从Apk 是否安装相完成页面 返回

    private EditText mPassword; // 密码
    private TextView mRegister;
    private TextView mProblem; // 问题
    private TextView mProblem_view; // 忘记密码 问题
    private Button mBtn_login; // 登录 按钮

    private View mWeiXin; // 微信登录
    public static final int EXTRA_CODE_START_GUIDE_RESULT = 100;
    public static final String ISFIRSTSHOW_FLAG = "isfirst";
    /**
     * Read from the ISFIRSTSHOW_FLAG extra and defaults to true when the extra is absent. When
     * true, onCreate may show the guide or splash; when false it only tries the silent auto-login.
     */
    private boolean isFirstShow = true;

    /**
     * Request codes for pages started for a result. onActivityResult uses them to decide which
     * extras refill the username and password fields.
     */
    public static final int RESULT_CODE_OPEN_REGISTER = 1000;
    public static final int RESULT_CODE_RESET_PASSWORD = 1001;
    public static final int RESULT_CODE_ACTIVITE = 1002;

    /**
     * Extra keys that the registration page returns its account and password under. Activation and
     * reset-password results use the EXTRA_DATA_Mobile and EXTRA_DATA_Password keys instead.
     */
    public static final String EXTRA_CODE_ACCOUNT = "EXTRA_CODE_ACCOUNT";
    public static final String EXTRA_CODE_PASSWORD = "EXTRA_CODE_PASSWORD";


    /**
     * Copied from the last login() call so that saveGroupList can persist exactly the credentials
     * that succeeded, even if the text fields have changed since.
     */
    private String username= "";
    private String password = "";
    private String wxcode = "";

    /**
     * True when the current login was started from saved credentials. That path shows the splash
     * dialog instead of the loading indicator, and intentNextPage reads this field to pick which
     * one to close.
     */
    private boolean autoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        statusBarColor = Color.TRANSPARENT;
        StateManager.setLoginViewVisibled(true);
        super.onCreate(savedInstanceState);
        // Permissions are asked one at a time: storage first, then phone state, then location.
        // Each later one is requested here only when the earlier ones are already granted;
        // otherwise onRequestPermissionsResult continues the chain.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_STORAGE);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_REQUEST_PHONE_STATE);
            } else
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_FINE_LOCATION);
            }
        }


        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // When the helper reports that it started another installed build, this screen closes
        // before any layout is set. mProblem then stays null, which is why updateUnreadCount
        // checks it.
        if(ShouxinerVerCompatibleUtil.checkAndStartNewVersion("com.ixrorex.shouxiner.parent",this)){
            finish();
            return;
        }

        // 获取到传递过来的 参数
        Intent intent = getIntent();
        if (intent != null) {
            isFirstShow = intent.getBooleanExtra(ISFIRSTSHOW_FLAG, true);
        }

        try {
            // 设置视图

            setContentView(R.layout.activity_login);

            // 绑定视图
            bindViews();

            // One-time flag; once set it is never reset here, so later launches of this screen
            // leave it as is.
            if (!RuntimeConfig.getInstance().getBeforeLoginInited()) {
                RuntimeConfig.getInstance().setBeforeLoginInited(true);
            }

            setListenter();

            // On first show with an introduction version below 76 the guide opens, and auto-login
            // waits until the guide returns through onActivityResult. Otherwise a failed
            // auto-login (no saved password) shows a local splash dialog, passing 3000 to
            // delayDismiss. Ads are requested on every first show either way.
            if (isFirstShow) { // 如果是第一次进来
                if (AppConfig.getInstance().getLastIntroduceVersionCode() < 76) {
                    IntentUtil.newIntentForResult(this, GuideActivity.class, EXTRA_CODE_START_GUIDE_RESULT);
                } else{
                    if (!autoLogin()) {
                        IndexDiglog indexDiglog = new IndexDiglog(this);
                        indexDiglog.show();
                        indexDiglog.delayDismiss(3000);
                    }

                }
                IndexDiglog.getAdsAsync();
            } else {
                // Returning to this screen later skips the guide and splash and only tries the
                // silent login.
                autoLogin();
            }

        } catch (Resources.NotFoundException e) {
        }

        // Registered even when layout setup threw above; updateUnreadCount tolerates the unbound
        // label.
        addUnreadCountChangeListener(true);
    }

    @Override
    protected void onDestroy() {
        // Cleared before teardown so other code sees the login screen as gone. The unread listener
        // is removed last, matching the add done at the end of onCreate.
        StateManager.setLoginViewVisibled(false);
        super.onDestroy();
        if (mAsyncResult != null) {
            mAsyncResult.cancel();
        }
        addUnreadCountChangeListener(false);
    }

    @Override
    protected void onResume() {
        // Runs on every resume. stopLoading hides any indicator left showing, for example after
        // the update dialog interrupted a manual login.
        QiYuCloudServerHelper.setUserIcon(false);
        QiYuCloudServerHelper.setUserInfo(false);
        stopLoading();
        // Set by the update dialog's OK button; when the user comes back from the installer, the
        // login screen closes instead of staying open.
        if (mApkInstalBack) { // 点击更新后返回时直接关闭登录页
            finish();
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the storage request and code 2 the phone-state request. Each result starts the
        // next request in the chain whether or not the previous one was granted.
        if(requestCode == 1){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_REQUEST_PHONE_STATE);
            }
        }else if (requestCode == 2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_FINE_LOCATION);
            }
        }
    }

    /**
     * 自动登录方法
     */
    private boolean autoLogin() {
        // Both a stored username and a stored password are needed to log in. With only a username,
        // the field is filled and false is returned, so the caller shows the splash instead. The
        // stored password is passed untrimmed, unlike the manual login path.
        String t_username = AppConfig.getInstance().getLastLoginUserName();
        String t_password = AppConfig.getInstance().getLastLoginUserPwd();

        if (!TextUtils.isEmpty(t_username)) {
            mUsername.setText(t_username);
            ViewUtil.setCursorLocation(mUsername);
            if (!TextUtils.isEmpty(t_password)) {
                mPassword.setText(t_password);
                ViewUtil.setCursorLocation(mPassword);

                login(t_username, t_password, true);
                return true;

            }
        }
        return false;
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);
        mBtn_login = (Button) findViewById(R.id.btn_login);
        mProblem_view = (TextView) findViewById(R.id.problem_view);

        mRegister = (TextView) findViewById(R.id.register);
        mProblem = (TextView) findViewById(R.id.problem);


        // Teacher builds relabel the register link; other builds keep the label from the layout.
        if (ProjectVersion.isTeacher()) {
            mRegister.setText(getString(R.string.login_text4));
        } else {
            ProjectVersion.isParent();
        }
    }

    /**
     * 设置监听事件
     */
    private void setListenter() {
        mBtn_login.setOnClickListener(this);
        mProblem_view.setOnClickListener(this);
        mProblem.setOnClickListener(this);


        // Only IME_ACTION_GO starts a login. Returning true for every action marks it handled, so
        // no other keyboard action gets default handling on the password field.
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                }
                return true;
            }
        };


        mPassword.setOnEditorActionListener(editorActionListener);

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot open the registration page twice. The
                // RESULT_CODE_OPEN_REGISTER branch of onActivityResult enables it again.
                mRegister.setEnabled(false);
                Intent intent = new Intent(LoginActivity.this, OpenRegisterSetup1Activity.class);
                startActivityForResult(intent, RESULT_CODE_OPEN_REGISTER);
                LoginActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // True only when the page returned RESULT_OK with an Intent; the registration branch fills
        // the form only in that case.
        boolean result = data != null & resultCode == Activity.RESULT_OK;
        switch (requestCode) {

            // The guide has closed, so the auto-login skipped in onCreate runs now, whatever the
            // guide returned.
            case EXTRA_CODE_START_GUIDE_RESULT: { // 引导页返回
                autoLogin();
                break;
            }
            case RESULT_CODE_OPEN_REGISTER: { // 注册页面返回
                mRegister.setEnabled(true);
                if (result) {
                    Bundle extras = data.getExtras();

                    if (mUsername != null) {
                        String t_username = extras.getString(EXTRA_CODE_ACCOUNT);

                        if (!TextUtils.isEmpty(t_username)) {
                            mUsername.setText(t_username);
                        }
                    }

                    if (mPassword != null) {
                        String t_password = extras.getString(EXTRA_CODE_PASSWORD);
                        if (!TextUtils.isEmpty(t_password)) {
                            mPassword.setText(t_password);
                            // Focus moves to the password so the user can confirm it or press Go
                            // right away.
                            mPassword.setFocusable(true);
                            mPassword.setFocusableInTouchMode(true);
                            mPassword.requestFocus();
                        }
                    }


                }
                break;
            }
            // No break: after filling the form, control falls into the reset-password case. That
            // case reads the same keys, so the fields receive the same values a second time.
            case RESULT_CODE_ACTIVITE: {
                if (data != null & resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();

                    if (mUsername != null) {
                        String t_username = extras.getString("EXTRA_DATA_Mobile");

                        if (!TextUtils.isEmpty(t_username)) {
                            mUsername.setText(t_username);
                        }
                    }

                    if (mPassword != null) {
                        String t_password = extras.getString("EXTRA_DATA_Password");

                        if (!TextUtils.isEmpty(t_password)) {
                            mPassword.setText(t_password);
                            mPassword.setFocusable(true);
                            mPassword.setFocusableInTouchMode(true);
                            mPassword.requestFocus();
                        }
                    }

                }
                // 继续执行重新设置页面返回的处理
            }
            case RESULT_CODE_RESET_PASSWORD: { // 重新设置页面返回
                if (data != null & resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();

                    if (mUsername != null) {
                        String t_username = extras.getString("EXTRA_DATA_Mobile");

                        if (!TextUtils.isEmpty(t_username)) {
                            mUsername.setText(t_username);
                        }
                    }

                    if (mPassword != null) {
                        String t_password = extras.getString("EXTRA_DATA_Password");
                        if (!TextUtils.isEmpty(t_password)) {
                            mPassword.setText(t_password);
                            mPassword.setFocusable(true);
                            mPassword.setFocusableInTouchMode(true);
                            mPassword.requestFocus();
                        }
                    }

                }
                break;
            }


        }
    }

    @Override
    public void onClick(View v) { // 监听事件处理
        switch (v.getId()) {
            case R.id.btn_login:
                this.login();
                break;
            case R.id.problem_view: // 点击了忘记密码
                // A typed username is passed on as the mobile number and the reset page is opened
                // for a result, so its new credentials come back through
                // RESULT_CODE_RESET_PASSWORD. With an empty field the page opens with no extras.
                String t_mobile = mUsername.getText().toString();
                if (!TextUtils.isEmpty(t_mobile)) {

                    HashMap kvs = new HashMap();
                    kvs.put("EXTRA_DATA_Mobile", t_mobile);
                    IntentUtil.newIntent(LoginActivity.this, ResetPasswordActivity.class, kvs, RESULT_CODE_RESET_PASSWORD, true); // 进入 重置密码页
                } else {
                    IntentUtil.newIntent(LoginActivity.this, ResetPasswordActivity.class); // 进入 重置密码页
                }

                break;
            case R.id.problem:
                // Opens the customer-service page through SchemeParserManager, with the page title
                // passed in the kvs map.
                HashMap kvs = new HashMap();

                kvs.put("title", "手心客服");
                SchemeParserManager.showScheme(this, "http://203.0.113.10:8089", kvs);
                break;
        }
    }

    private void login() {
        // Both values are trimmed, so input made only of spaces counts as empty and shows the
        // alert without any request.
        String t_username = mUsername.getText().toString().trim();
        String t_password = mPassword.getText().toString().trim();

        // 验证 username 和 password
        if (TextUtils.isEmpty(t_username) || TextUtils.isEmpty(t_password)) {
            Crouton.makeText(LoginActivity.this, R.string.no_name_or_password, Style.ALERT).show();
            return;
        }

        login(t_username, t_password, false);
    }


    /**
     * Splash dialog for auto-login, created on first use and then reused. Every autoLogin branch
     * of intentNextPage and LoginCallback runs after login(...,true) has created it.
     */
    private IndexDiglog indexDiglog;
    /**
     * 发服务器请求 登录
     *
     * @param t_username
     * @param t_password
     */
    private void login(final String t_username, final String t_password, boolean autoLogin) {
        // These fields are shared with intentNextPage and saveGroupList, so they must be written
        // before the async request starts. LoginCallback keeps its own copy of autoLogin, set from
        // the same argument.
        username = t_username;
        password = t_password;
        this.autoLogin = autoLogin;
        if(!autoLogin){
            showLoading(this);
        }else
        {
            if(indexDiglog==null){
                indexDiglog = new IndexDiglog(this);
            }
            indexDiglog.show();
        }

        // Per-user first-login flag from AppConfig, sent with the login request.
        boolean t_suid =AppConfig.getInstance().getUserIsFirstLogin(username);

        mAsyncResult = AppService.getInstance().loginAsync(t_username, t_password,t_suid, new LoginCallback(autoLogin));
    }


    /**
     * 跳转到具体下一页
     */
    private void intentNextPage(final LoginUser loginUser) {

        // A null user after a successful login response is still reported as a failure. The splash
        // gets 2000 passed to delayDismiss, twice the value used on the paths that move on.
        if (null == loginUser) {
            if (!autoLogin) {
                LoginActivity.this.stopLoading();
            } else {
                indexDiglog.delayDismiss(2000);
            }
            ToastUtil.showMessageLong(this, "登录失败");
            return;
        }


        if (!loginUser.activated) {// 没有激活的话 跳转到激活页面
            if (!autoLogin) {
                LoginActivity.this.stopLoading();
                // Activation opens with RESULT_CODE_ACTIVITE when the mobile is known, so its
                // returned credentials refill this form.
                activited(loginUser);
            } else {
                indexDiglog.delayDismiss(1000);
                // In auto-login the activation page opens only once the splash is dismissed, so it
                // does not appear under the splash.
                indexDiglog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activited(loginUser);
                    }
                });
            }
        } else {// 已经激活的话 跳转到主页面
            StateManager.setIsLogin(true);
            // Fire-and-forget: the profile request is not awaited, and navigation below depends
            // only on the group list.
            getUserProfile();
            AppService.getInstance().getGroupListAsync(new IAsyncCallback<ApiDataResult<List<Group>>>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    if (!LoginActivity.this.autoLogin) {
                        LoginActivity.this.stopLoading();
                    } else {
                        indexDiglog.delayDismiss(2000);
                    }
                    Crouton.makeText(LoginActivity.this, "没有获取到班级数据", Style.ALERT).show();
                }

                @Override
                public void onComplete(final ApiDataResult<List<Group>> result) {
                    if (result != null && result.data != null) {
                        Log.e("Sahara--Login", String.valueOf(result.data.size()));
                    }
                    // Navigation needs resultCode 0 and a non-null list; anything else shows the
                    // class-data alert and stays on this screen.
                    if (result != null && result.data != null && result.resultCode == 0) {
                        saveGroupList(result.data, username, password, new LoginFinishListenter() {
                            @Override
                            public void finish() {
                                HashMap<String, Object> kvs = new HashMap<String, Object>();
                                // Converts the server's page number to the index MainActivity
                                // uses; for example firstPage 1 becomes 0.
                                kvs.put("firstPage", loginUser.firstPage - 1);

                                if (!LoginActivity.this.autoLogin) {
                                    IntentUtil.newIntent(LoginActivity.this, MainActivity.class, kvs);
                                    LoginActivity.this.stopLoading();
                                    LoginActivity.this.finish();
                                } else {
                                    // In auto-login MainActivity starts at once, but this screen
                                    // finishes only when the splash is dismissed.
                                    IntentUtil.newIntent(LoginActivity.this, MainActivity.class, kvs);
                                    indexDiglog.delayDismiss(1000);
                                    indexDiglog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            LoginActivity.this.finish();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        if (!LoginActivity.this.autoLogin) {
                            LoginActivity.this.stopLoading();
                        } else {
                            indexDiglog.delayDismiss(2000);
                        }
                        Crouton.makeText(LoginActivity.this, "没有获取到班级数据", Style.ALERT).show();
                    }
                }
            });
        }
    }

    /**
     * Callback that succeed runs as its last step, after credentials are saved; intentNextPage
     * uses it to open MainActivity.
     */
    public interface LoginFinishListenter {
        void finish();
    }

    /**
     * 激活账号
     */
    private void activited(LoginUser loginUser) {
        if (loginUser != null && !TextUtils.isEmpty(loginUser.mobile)) {
            HashMap kvs = new HashMap();
            kvs.put("EXTRA_DATA_Mobile", loginUser.mobile);
            IntentUtil.newIntent(LoginActivity.this, ActiveAccountActivity.class, kvs, RESULT_CODE_ACTIVITE, true);
        } else {
            IntentUtil.newIntent(LoginActivity.this, ActiveAccountActivity.class);
        }


    }

    /**
     * 置换列表
     */
    private void saveGroupList(final List<Group> data, final String userName, final String userPwd, final LoginFinishListenter finishListenter) {

        // The server list is merged against the groups already stored for the current user. When
        // there is no user database or the local read fails, an empty list stands in for local
        // data. All three paths end in succeed.
        UserDbService userDbService = UserDbService.getCurrentUserInstance();
        if (userDbService != null) {

            userDbService.getGroupListAsync(new IAsyncCallback<List<Group>>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    DataSyncService.syncForFull(new ArrayList<Group>(), data, true, UserDbService.getCurrentUserInstance(), -1);
                    succeed(userName, userPwd, finishListenter);
                }

                @Override
                public void onComplete(List<Group> result) {
                    DataSyncService.syncForFull(result, data, true, UserDbService.getCurrentUserInstance(), -1);
                    succeed(userName, userPwd, finishListenter);
                }
            });


        } else {
            DataSyncService.syncForFull(new ArrayList<Group>(), data, true, UserDbService.getCurrentUserInstance(), -1);
            succeed(userName, userPwd, finishListenter);
        }
    }

    /**
     * 取得用户详细信息
     */

    private void getUserProfile() {
        AppService.getInstance().getUserProfileAsync(new AsyncCallbackWrapper<ApiDataResult<UserProfile>>() {
            @Override
            public void onComplete(ApiDataResult<UserProfile> userProfileApiDataResult) {
                // Only a resultCode of 0 with a non-null raw profile is stored, and only when a
                // current UserConfig exists; save() persists it.
                if (userProfileApiDataResult.resultCode == 0) {
                    // 保存结果
                    UserProfile userProfile = userProfileApiDataResult.data;
                    if (userProfile != null && userProfile.raw != null) {
                        if (UserConfig.getCurrentUserInstance() != null) {
                            UserConfig.getCurrentUserInstance().setUserProfile(userProfile.raw);
                            UserConfig.getCurrentUserInstance().save();
                        }
                    }
                }
            }
        });
    }


    private void succeed(String userName, String userPwd, LoginFinishListenter listenter) {
        // Tags crash reports with the account name from this login.
        CrashReport.setUserId(userName);
        if (!RuntimeConfig.getInstance().getAfterLoginInited()) {
            RuntimeConfig.getInstance().setAfterLoginInited(true);
        }

        ContactsHelper.syncContacts(null);

        ImService.getInstance().setSUID(AppService.getInstance().getInterfaceConfig().suid);


        AppConfig appConfig = AppConfig.getInstance();
        // Saving the credentials is what lets autoLogin sign in on the next launch. It happens
        // only here, after the group sync, so a login that fails earlier does not replace the
        // stored pair.
        appConfig.setLastLoginUserName(userName);
        appConfig.setLastLoginUserPwd(userPwd);
        appConfig.save();

        listenter.finish();
    }


    private class LoginCallback implements IAsyncCallback<ApiResult> {
        private boolean autoLogin = false;

        LoginCallback(boolean autoLogin) {
            this.autoLogin = autoLogin;

        }

        @Override
        public void onComplete(ApiResult result) {
            // Ignored once the screen is finishing, so no dialog or navigation is started for a
            // closed activity.
            if (!LoginActivity.this.isFinishing()) {
                if (result.resultCode == 0) {
                    //处理更新
                    LoginUser loginUser = AppService.getInstance().getCurrentUser();
                    // An available upgrade shows the update dialog first. Cancel continues to
                    // intentNextPage; OK only sets mApkInstalBack, so onResume closes this screen
                    // when the user returns from the installer.
                    if (loginUser != null && loginUser.update != null && loginUser.update.hasUpgrade()) {


                        UpdateUtil.showUpDateDialog(loginUser.update, LoginActivity.this, false, new DownloadFile.CancelListenter() {
                            @Override
                            public void cancel() {
                                Log.e("TEST", "点击了取消按钮....");
                                LoginActivity.this.intentNextPage(loginUser);
                            }
                        }, new DownloadFile.OKListener() {
                            @Override
                            public void ok() {
                                Log.e("TEST", "点击了更新按钮....");
                                mApkInstalBack = true;
                            }
                        });
                    } else {
                        LoginActivity.this.intentNextPage(loginUser);
                    }

                } else {

                    if (!autoLogin) {
                        LoginActivity.this.stopLoading();
                    } else {
                        indexDiglog.delayDismiss(2000);
                    }

                    // The server's message is shown when present, otherwise a generic
                    // unknown-error text.
                    String message = "未知错误";
                    if (result.resultMsg != null) {
                        message = result.resultMsg;
                    }
                    Crouton.makeText(LoginActivity.this, message, Style.ALERT).show();
                }
            }
        }

        @Override
        public void onError(IAsyncCallback.ErrorInfo errorInfo) {
            // A transport error only hides the indicator or splash; unlike a non-zero resultCode,
            // no alert is shown.
            if (!LoginActivity.this.isFinishing()) {
                if (!autoLogin) {
                    LoginActivity.this.stopLoading();
                } else {
                    indexDiglog.delayDismiss(2000);
                }
            }
        }
    }

    // 微信登录回调
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK is acted on: the authorization code is kept in wxcode. Denied and cancelled
        // replies are ignored.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_OK:
                //传回code
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                wxcode = resp.code;

                // wxcode即为获取到的code，拿到此code就可进行微信登录的流程;
                break;
            default:
                break;
        }
    }

    @Override
    public void onUnreadCountChange(int count) {
        updateUnreadCount(count);
    }

    private void addUnreadCountChangeListener(boolean add) {
        // Registers or removes this activity as the listener, then refreshes the label once with
        // the current count, so the label is right without waiting for a change.
        Unicorn.addUnreadCountChangeListener(this, add);
        updateUnreadCount(Unicorn.getUnreadCount());
    }

    private void updateUnreadCount(int count) {
        // mProblem is null when onCreate returned before bindViews, for example after starting
        // another build.
        if (mProblem == null) {
            return;
        }
        // A positive count is appended in brackets, e.g. 3 gives the label followed by "(3)"; zero
        // or less shows the plain label.
        if (count > 0) {
            String str = getString(R.string.login_problem)+"(" + count + ")";
            mProblem.setText(str);
        } else {
            mProblem.setText(getString(R.string.login_problem));
        }
    }

    /*===============================================================获取权限信息==========================================================*/

    private static final int PERMISSION_REQUEST_STORAGE = 1; // 存储 权限 请求code
    /**
     * These codes are matched in onRequestPermissionsResult to chain the requests: storage, then
     * phone state, then location. The location result starts nothing further.
     */
    private static final int PERMISSION_REQUEST_PHONE_STATE = 2; // 电话状态 权限 请求code
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 3;

    /*===============================================================微信登录开始信息==========================================================*/

    public void sendWXAuthRequest() {

        // The reply to this SendAuth request reaches an IWXAPIEventHandler such as onResp above,
        // which keeps the returned code.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);

    }
}
