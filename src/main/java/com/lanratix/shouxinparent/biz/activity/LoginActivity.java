/*
 * Runs the parent sign-in screen. It pre-fills the account and password from stored preferences,
 * checks the input, and starts a background task that posts the credentials and then fetches and
 * caches the user's profile. On success, the task's UI-thread callback stores the account in the
 * application object, opens the database, resets messages, broadcasts a login event and starts the
 * push service. It then routes to a what's-new, main or activation screen. When the
 * version-compatibility check returns true, the activity finishes without building any UI, so none
 * of the view fields are set.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.common.Utility;
import com.lanratix.common.activity.DialogActivity;
import com.lanratix.common.utils.ShouxinerVerCompatibleUtil;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.LoginAnimation;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.biz.view.KeyboardLayout;
import com.lanratix.shouxinparent.database.DatabaseContext;
import com.lanratix.shouxinparent.json.AccountInfo;
import com.lanratix.shouxinparent.json.ServiceBean;
import com.lanratix.shouxinparent.message.MessageCenter;
import com.lanratix.shouxinparent.service.PushCommand;
import com.lanratix.shouxinparent.updateapk.network.UpdateAPI;
import com.lanratix.util.IntentUtil;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.StrConstant;
import com.lanratix.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import com.ixrorex.common.StringHelper;

/**
 * 登录界面
 */
public class LoginActivity extends Activity{
	/**
	 * Action of the broadcast sent after a successful login, so other components can react to the
	 * new session.
	 */
	public static final String BROADCAST_LOGIN = "com.alravan.account.login"; // 註冊、登入廣播
	/**
	 * Keys read from the result extras in onActivityResult to fill the account and password
	 * fields.
	 */
	public static final String EXTRA_CODE_ACCOUNT = "EXTRA_CODE_ACCOUNT";
	public static final String EXTRA_CODE_PASSWORD = "EXTRA_CODE_PASSWORD";
	/**
	 * Request code for the registration screen; onActivityResult matches it to re-enable the
	 * join-class link and apply the returned credentials.
	 */
	public static final int	 RESULT_CODE_OPEN_REGISTER =1000;
	private EditText mUsernameET;
	private EditText mPasswordET;
	private Button mLoginBtn;
	private TextView mProblemView;
	private TextView mTv_Version;
	
	private TextView mTv_JoinClass;// 加入班级
	
	private ProgressDialog mLoading = null;
	
	private KeyboardLayout keyboardLayout;
	private LinearLayout page_layout;
	/**
	 * True while the keyboard is up, so repeated "shown" events move the page only once; a
	 * "hidden" event resets it.
	 */
	Boolean mKeyBoardFlag=false;
	public static final String USS = "uss";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 String newVerPackName = "com.ixrorex.shouxiner.parent";
		// All view setup sits in the else branch, so after finish() no listeners or fields exist
		// for this instance.
		if(ShouxinerVerCompatibleUtil.checkAndStartNewVersion(newVerPackName, this)){
			 finish();
		}else{
		setContentView(R.layout.activity_login);
		setTitle(R.string.title_activity_login);			//显示title
		// Find views
		mUsernameET = (EditText) findViewById(R.id.mEdt_Account);			//用户账号
		mPasswordET = (EditText) findViewById(R.id.mEdt_Password);			//用户密码

		mTv_JoinClass =(TextView) findViewById(R.id.mTv_Join_Class);		//加入班级
		mTv_JoinClass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled to block a second launch while registration is open; onActivityResult
				// re-enables it whatever the result code.
				mTv_JoinClass.setEnabled(false);
				startActivityForResult(new Intent(LoginActivity.this, OpenRegister0403Activity.class), RESULT_CODE_OPEN_REGISTER);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	
		// Login
		mLoginBtn =  (Button) findViewById(R.id.mBtn_Login);
		mLoginBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard first so the progress dialog and any alert are not covered.
				imm.hideSoftInputFromWindow(mPasswordET.getWindowToken(), 0);
				login();
			}
		});
       
		// Diplay version
		mTv_Version = (TextView) this.findViewById(R.id.mTv_Version);
		mTv_Version.setText("V" + Utility.getPackageVersionName(this)+ " 家长版");     //显示版本
		
		// cache processing
		String name = PrefUtil.getLoginUsername(getApplication());                    //获取已登录用户名
		// The crash reporter is tagged with the stored account only when one exists; an empty name
		// still clears the field below.
		if(!StringHelper.isNullOrEmpty(name)){
			CrashReport.setUserId(name);
		}
		mUsernameET.setText(name);

		String password = PrefUtil.getLoginPassword(getApplication());				//获取已登陆用户密码
		mPasswordET.setText(password);
		
		//软键盘结束键的配置
		TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
				switch(actionId){
				case EditorInfo.IME_ACTION_GO:
					login();
					break;
				}
				// Returning true consumes every editor action; only GO triggers login, and other
				// actions do nothing.
				return true;
			}};
		mPasswordET.setOnEditorActionListener(listener);
		
		// check auto login
		boolean auto = PrefUtil.isAutoLogin();
		// Auto-login needs the flag, both stored values, and login type 1, which onPostExecute
		// saves after a success. It sends the stored values directly and skips login()'s
		// validation and re-save.
		if(auto && PrefUtil.hasNameAndPassword(getApplication())){
			if(PrefUtil.getLoginType(getApplication()) == 1){
				login(name, password); 
			}
		}

		mProblemView = (TextView) findViewById(R.id.mTv_Login_Error);							//遇到问题
		mProblemView.setOnClickListener(problemListenter);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
			case RESULT_CODE_OPEN_REGISTER:
				mTv_JoinClass.setEnabled(true);
				// Credentials are applied only on RESULT_OK with data; a blank account or password
				// in the extras leaves the existing text unchanged.
				if(data != null && resultCode == RESULT_OK){
					Bundle bunde = data.getExtras();
					//设置帐号
					if(mUsernameET != null){
						String strAccount = bunde.getString(EXTRA_CODE_ACCOUNT);
						if(!TextUtils.isEmpty(strAccount)){
							mUsernameET.setText(strAccount);
						}
					}
					
					//设置输入状态
					if(mPasswordET != null){
						String strPassword = bunde.getString(EXTRA_CODE_PASSWORD);
						if(!TextUtils.isEmpty(strPassword)){
								mPasswordET.setText(strPassword);
								// Focus moves to the password field so the user can confirm or
								// submit the returned password right away.
								mPasswordET.setFocusable(true);
								mPasswordET.setFocusableInTouchMode(true);  
								mPasswordET.requestFocus();
						}
					}
				}
				break;
		}
	}
	
	private void observeKeyBoard() {
		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2: // 软键盘隐藏
					
					mKeyBoardFlag=false;
					Toast.makeText(getApplicationContext(), "软键盘隐藏", Toast.LENGTH_SHORT).show();
					keyboardHide();
				
					break;
				case -3: // 软键盘弹起
					// Keyboard-up events can repeat; the flag prevents the page from shifting up
					// more than once.
					if (!mKeyBoardFlag) {
						mKeyBoardFlag=true;
						Toast.makeText(getApplicationContext(), "软键盘弹起", Toast.LENGTH_SHORT).show();
						keyboardShow();
					}
					
					break;

				default:
					break;
				}
			}
		});
	}
	/**
	 * 软键盘弹起：隐藏版本号，页面上移80
	 */
	@SuppressLint("NewApi")
	private void keyboardShow() {
		mTv_Version.setVisibility( View.GONE);
		// The page is animated by 80, then the animation is cleared and the top margin is set so
		// the position holds afterwards: -80 when the keyboard shows and 80 when it hides.
		LoginAnimation.moveUp(page_layout,80, this);
		page_layout.clearAnimation(); 
		((RelativeLayout.LayoutParams) page_layout.getLayoutParams()).topMargin = -80;
		page_layout.requestLayout();
	}
	/**
	 * 软键盘隐藏：显示版本号，页面下移80
	 */
	private void keyboardHide() {
		mTv_Version.setVisibility( View.VISIBLE);
		LoginAnimation.movedown(page_layout, 80, this);
		page_layout.clearAnimation(); 
		((RelativeLayout.LayoutParams) page_layout.getLayoutParams()).topMargin = 80;
		page_layout.requestLayout();
	}
	
	//遇到问题
	View.OnClickListener problemListenter = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent	intent =new Intent(LoginActivity.this,DialogActivity.class);
			// Both callbacks are registered statically before the dialog activity starts.
			// Find-password opens the reset screen with the current account text as "para_Mobile";
			// the service option fetches and dials the support number.
			DialogActivity.setFindpwdinterface(new DialogActivity.DialogInterface(){

				@Override
				public void onclick() {
					Intent intent = new Intent();
					Bundle bundle =new Bundle();
					bundle.putString("para_Mobile", mUsernameET.getText().toString());
					intent.putExtras(bundle);
					intent.setClass(LoginActivity.this, ResetPasswordActivity.class);
					startActivityForResult(intent,0);
				}});
			DialogActivity.setServiceInterface(new DialogActivity.DialogInterface(){

				@Override
				public void onclick() {
				  new GetPhoneTask().execute();
					
				}});
			startActivity(intent);
		}
	};
	
	protected void startRegister(){
	}

	protected void logout(){
		PrefUtil.clearToken(getApplicationContext());
	}
	
	/**
	 * Both fields are trimmed first, so "  abc123  " is sent as "abc123". Either field empty shows
	 * one alert, a password rejected by Utils.isValidPwd shows the 6–30 character alert, and only
	 * a valid pair is saved and sent. Saving happens before the request, so the credentials stay
	 * stored even if login then fails.
	 */
	protected void login(){
		String username = mUsernameET.getText().toString().trim();
		String password = mPasswordET.getText().toString().trim();
		if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)){
			if(!Utils.isValidPwd(password)){
				Crouton.makeText(LoginActivity.this, "密码必须是6-30个字符", Style.ALERT).show();
			}else {
				CrashReport.setUserId(username);
				
				// store account & pwd
				saveToPref(username,password);				
				login(username, password);
			}
		} else{
			Crouton.makeText(LoginActivity.this, "喂喂，帐号密码没输完就想进去？", Style.ALERT).show();
		}

	}
 
	private void saveToPref(String username,String password){
		PrefUtil.saveNameAndPassword(getApplication(), username,password);
	}

	private void login(String username,String password){
	   LoginTask modifyLoginTask=new LoginTask(this); 
		// Arguments go in the order URL, username, password, matching how doInBackground unpacks
		// exactly three parameters.
		new LoginTask(this).execute("https://www.app.example/mapi/login",username, password);
	}

/**
 * Carries the credentials from doInBackground to onPostExecute in its fields; mUsername is read
 * again after success to record the first login.
 */
public class LoginTask extends AsyncTask<String, Void, AccountInfo> {
	
		private String mUrl;
		private String mUsername;
		private String mPassword;
		
		private LoginActivity mActivity;
		public LoginTask(LoginActivity activity) {
			mActivity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the blocking spinner before the network work starts; onPostExecute dismisses
			// it on every outcome.
			if(mActivity != null){
				mActivity.showProcessDialog("正在登录…");
			
			}   
		}

		private String getVersionName(){
			return Utility.getPackageVersionName(App.getInstance());
	    }
		@Override
		protected AccountInfo doInBackground(String... params) {
			AccountInfo account = null;
			try {
				// With any count other than three, the fields stay null and null values are
				// posted.
				if (params.length == 3) {
					mUrl = params[0];
					mUsername = params[1];
					mPassword = params[2];
				}

				Map<String, String> data = new HashMap<String, String>();
				data.put("username", mUsername);
				data.put("password", mPassword);
				data.put("device_type", "Android");
				data.put("app_platform", "android_v2");
				data.put("device_version", String.valueOf(android.os.Build.VERSION.RELEASE));//系统版本号
				data.put("app_version", UpdateAPI.getVersionName());//系统软件版本号
				// "first_login" is 0 when this account was recorded by an earlier successful
				// login, and 1 otherwise.
				if(PrefUtil.hasUserLogined(mUsername)){
					data.put("first_login", String.valueOf(0));
				}else{
					data.put("first_login", String.valueOf(1));//是否是第一次登录isFirstLogin

				}
				
				Log.e("ShouxinLoginTask", "url=" + mUrl + " uname=" + mUsername);
				account = HttpClient.postForm(mUrl, data,
						AccountInfo.class, DefaultHttpErrorHandler.INSTANCE);
				// A null result or non-zero errno returns at once without fetching the profile;
				// onPostExecute shows the failure.
				if(account == null || account.errno != 0){
					return account;
				}
				//begin get profile information 
				UserInfo info= HttpClient.get("http://www.app.example/mapi/getUserInfo"+"?uid="+account.uid,UserInfo.class, DefaultHttpErrorHandler.INSTANCE);
				// A missing profile does not fail the login; the cache and the App profile are
				// simply left as they were.
				if(null!=info){
					
					Profile p = new Profile(info);
					p.mobile = account.mobile;
					ManageSelfAPI.getInstance().saveProfileCache(String.valueOf(account.uid), p);
					App.getInstance().mProfile = p;
				}

			} catch (Exception e) {
				// An exception leaves account as last assigned: null if the post threw, but the
				// successful account if the profile step threw, so login can still proceed.
				Log.e("ShouxinLoginTask", "login request failed", e);
			}

			return account;
		}
		
		@Override
		protected void onPostExecute(AccountInfo login) {
			super.onPostExecute(login);
			
			if(mActivity != null){
				// Dismissed before the result is examined, so the dialog closes for null, error
				// and success alike.
				mActivity.dismissProcessDialog();
			}
			if(login == null){
				if(mActivity != null){
					Crouton.makeText(mActivity, StrConstant.LOGIN_FAILED, Style.ALERT).show();
				}
			}else{
				Log.e("ShouxinLoginTask", "login result=" + login.toString());
				if(login.errno != 0){
					if(mActivity != null){
						// The server's error text is placed before the generic failure message.
						Crouton.makeText(mActivity, login.error+StrConstant.LOGIN_FAILED, Style.ALERT).show();
					}
				}else{
					/** 登录完成后，把用户记录在登录列表中 **/
					PrefUtil.recordUserFirstLogin(mUsername);

					// Auto-login is enabled only after a successful response, so a failed attempt
					// never turns it on.
					PrefUtil.setAutoLogin(true);
					if(mActivity != null){
						// Derives the session fields the rest of the app uses. For example, uid 42
						// and domain d give uname "42" and jid "42@d".
						login.uss =login.suid;
						login.domain =login.im_server_domain;
						login.uname =String.valueOf(login.uid);
						login.jid =login.uid+"@"+login.domain;
						login.shouldShowAd =true;
						// The account must be on App before the database init and service start
						// below, which run after it.
						App.getInstance().setAccountInfo(login);
						
						// On Gingerbread the activity is finished here, but the remaining setup
						// and navigation still run.
						checkIsGingerbread();
						try {
							// A database failure is only printed; the login flow continues without
							// it.
							DatabaseContext.getInstance().initDatabase();
						} catch (SQLiteException e1) {
							e1.printStackTrace();
						}

						MessageCenter.reset();
						
						// Saving type 1 is what lets onCreate auto-login next time.
						PrefUtil.setLoginType(mActivity.getApplication(),1);
						Intent broadCast = new Intent();
						broadCast.setAction(BROADCAST_LOGIN);
						mActivity.sendBroadcast(broadCast);
						
						mActivity.startService(PushCommand.getStartConnectInent(mActivity.getApplication()));
						// Activated accounts go to the what's-new screen when the last introduced
						// version is below the current version code, otherwise to the main UI with
						// both prompts cleared. Inactive accounts go to activation with their
						// mobile number.
						if(login.activated) {
                       
						   if(PrefUtil.getLastIntroduceVersion()<UpdateAPI.getVersionCode()){
							 Intent intent =new Intent();
							 intent.setClass(mActivity, Whatsnew.class);
							 mActivity.startActivity(intent);
							 
						   }else{
					           IntentUtil.startMainUiActivity(mActivity);
					           PrefUtil.setPrompt(false);// 消除首页提示标识
					           PrefUtil.setCirclesPrompt(false);// 消除圈子提示标识
						   }
						} else {// 未激活跳转激活页
							 Intent intent =new Intent(LoginActivity.this,ActiveActivity.class);
							 intent.putExtra("para_Mobile",login.mobile);
							 startActivity(intent);
						}
						
						// Runs after whichever of the three screens was started.
						App.getInstance().initUserInfoManager();//初始化
					}
				}
			}
		}
		
		private void checkIsGingerbread(){
			if(App.isGingerbread() && mActivity != null){
				mActivity.finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends this screen so it does not stay in the back stack after the default back handling.
		finish();
	}

	public void showSaveProcessDialog() {
		showProcessDialog(R.string.saving);
	}

	public void showProcessDialog(int stringId) {
		String message = getString(stringId);
		showProcessDialog(message);
	}

	/**
	 * Any dialog still showing is dismissed before the field is replaced, so at most one spinner
	 * is tracked. It is not cancelable, so back cannot close it mid-request.
	 */
	public void showProcessDialog(String message) {
		if (mProgressDialog != null && mProgressDialog.isShowing()
				&& mProgressDialog.getWindow() != null) {
			mProgressDialog.dismiss();
		}

		mProgressDialog = new ProgressDialog(this);
		ProgressDialog dialog = mProgressDialog;
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);

		dialog.show();
	}

	/**
	 * The field is cleared even when nothing was showing, and an exception from dismiss is only
	 * printed.
	 */
	public void dismissProcessDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()
				&& mProgressDialog.getWindow() != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mProgressDialog = null;
	}
	private ProgressDialog mProgressDialog;
	protected void showAlertDialog(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(msg)
				.setCancelable(true)
				.setPositiveButton("确定", null).create();
		dialog.show();
	}

	public void showNoConnectionDialog(DialogInterface.OnDismissListener onDismissListener) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.d_no_network_msg).setCancelable(true)
				.setPositiveButton(R.string.d_no_network_btn, null).create();
		// The caller's listener runs however the dialog is closed, including by the button or
		// back.
		dialog.setOnDismissListener(onDismissListener);
		dialog.show();
	}
    //获取客服电话
	class GetPhoneTask extends AsyncTask<String, String, ServiceBean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
             // Uses its own field, separate from the login spinner; onPostExecute dismisses it
             // before dialing.
             mLoading= new ProgressDialog(LoginActivity.this);
             mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
     		 mLoading.setMessage("数据载入中,请稍候!");
     		 mLoading.setCanceledOnTouchOutside(false);
     		 mLoading.show();
		
		}
		
		@Override
		protected ServiceBean doInBackground(String... params) {

			ServiceBean serviceBean = null;

				serviceBean = HttpClient.get("http://www.app.example/mapi/cs400", ServiceBean.class,DefaultHttpErrorHandler.INSTANCE);

			return serviceBean;
		}

		@Override
		protected void onPostExecute(ServiceBean result) {
			super.onPostExecute(result);
			// Default number, used when the request fails or the response has no number.
			String phone ="4000000000";
			if(null!=result&&null!=result.getNumber()){
				phone =result.getNumber();
			}
			mLoading.dismiss();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			
			// The dialer is started from a new task, and ACTION_DIAL only pre-fills the number
			// without placing the call.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
