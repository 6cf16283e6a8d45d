/*
 * Shows a user's detail profile and offers a button to start a one-to-one chat. initData reads the
 * JID and user name from the intent, immediately draws the Profile cached by ManageSelfAPI under
 * that name, then starts LoadUserProfileTask to fetch fresh data by JID. On success the task
 * replaces mProfile and mStr_UserName and redraws. isRefreshing is true from task launch until the
 * task finishes, so onResume redraws from the cache only when no load is pending. Tapping start
 * chat opens SingleChatMessageList with the profile's JID and name and closes this screen.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.atomic.AtomicBoolean;

public class PersonalInfoActivity extends Activity implements View.OnClickListener {
	/** 标题栏 */
	private TitleView mTitleBar;
	/** 按钮 */
	private Button mBtn_StartChat;
	/** 控件 */
	private TextView mTv_Name, mTv_Sex, mTv_Area, mTv_Signature;
	/** 头像View */
	private ImageView mIV_Head;
	/** 用户JID与用户名 */
	private String mStr_JID, mStr_UserName;
	/** Profile */
	private Profile mProfile;
	/** 用来标识数据是否更新结束 */
	private AtomicBoolean isRefreshing = new AtomicBoolean(false);
	/** intent传递的地区 常量 */
	public static final String EXTRA_PERSONAL_AREA = "personal_area";
	/** intent传递的用户名称 常量 */
	public static final String EXTRA_PERSONAL_NAME = "personal_name";
	/** intent传递的性 别 常量 */
	public static final String EXTRA_PERSONAL_SEX = "personal_sex";
	/** intent传递的签名 常量 */
	public static final String EXTRA_PERSONAL_SIGNATURE = "personal_signature";
	/** intent传递的头像路径 常量 */
	public static final String EXTRA_PERSONAL_AVATAR = "personal_avatar";
	
	/**
	 * Extra key for the user's JID, which is sent as the uid parameter of the profile request.
	 */
	public static final String EXTRA_PERSONAL_JID = "personal_jid";
	
	
	/**
	 * ImageLoader
	 */
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinfo);
		// setListener and initView use the views that findViewById assigns, and initWidgets writes
		// into them, so this order must be kept.
		findViewById();
		setListener();
		initView();
		initData();
	}

	private void findViewById() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mTv_Name = (TextView) findViewById(R.id.mTv_Name);
		mTv_Sex = (TextView) findViewById(R.id.mTv_Sex);
		mTv_Area = (TextView) findViewById(R.id.mTv_Area);
		mTv_Signature = (TextView) findViewById(R.id.mTv_Signature);
		mBtn_StartChat = (Button) findViewById(R.id.mBtn_StartChat);
		mIV_Head = (ImageView) findViewById(R.id.mRIV_Head);
		
	}

	private void setListener() {
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
				new TitleView.OnButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		mTitleBar.removeRightButton();
		mBtn_StartChat.setOnClickListener(this);
	}

	private void initView() {
		mTitleBar.setTitle("详细资料");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(
				R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
	}

	private void initData() {
		// 获取intent的值
		Bundle bundle = new Bundle();
		// The extras bundle is used without a null check, so the launching intent must carry
		// extras with the JID and name keys.
		bundle = getIntent().getExtras();
		mStr_JID = bundle.getString(EXTRA_PERSONAL_JID);
		 // The cache key is mStr_UserName, taken from the EXTRA_PERSONAL_NAME extra and updated
		 // after a successful load.
		 mStr_UserName = bundle.getString(EXTRA_PERSONAL_NAME);
		 // The cache lookup may return null, and initWidgets then leaves the widgets unchanged
		 // until the network load finishes.
		 mProfile = ManageSelfAPI.getInstance().getProfileCache(mStr_UserName);
		initWidgets(mProfile);
		// 加载个人信息数据
		new LoadUserProfileTask().execute();
		// Both this line and onPostExecute run on the UI thread, so the flag is set before the
		// task can clear it; the onResume that follows onCreate therefore skips the cache redraw.
		isRefreshing.set(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是刚刚开始加载数据  or  返回当前界面
		if (!isRefreshing.get()) {
			// 初始化界面
			mProfile = ManageSelfAPI.getInstance().getProfileCache(mStr_UserName);
			// When returning to the screen after a load, this redraws from the cache under the
			// possibly updated user name.
			initWidgets(mProfile);
		}
	}

	// 根据传递过来的参数初始化各个界面
	private synchronized void initWidgets(Profile profile) {
		if(profile != null){
			// 初始化各个页面
			// 设置名称
			if (TextUtils.isEmpty(profile.username)) {
				mTv_Name.setText("未知");
			} else {
				mTv_Name.setText(profile.username);
			}
			// 设置性别
			if (profile.sex == 0) {
				mTv_Sex.setText("女");
			} else if (profile.sex == 1) {
				mTv_Sex.setText("男");
			} else {
				mTv_Sex.setText("保密");
			}
			if (TextUtils.isEmpty(profile.cityname)) {
				mTv_Area.setText("未知");
			} else {
				mTv_Area.setText(profile.cityname);
			}
			
			// 设置签名
			// 要设置的时候，再进行设置
			if (!TextUtils.isEmpty(profile.sign)) {
				mTv_Signature.setText(profile.sign);
			}
			// 判断头像是否需要loading
			String headImg = TextUtils.isEmpty(profile.avatar) ? "" : profile.avatar;
			if (!"".equals(headImg)) {
				Log.e("MeFragment", "avatar=" + headImg);
				mImageLoader.displayImage(headImg, mIV_Head);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtn_StartChat:
			// 开始聊天
			if(mProfile != null && mProfile.jid != null && !TextUtils.isEmpty(mProfile.jid.toString())){
				Intent intent = new Intent(this,SingleChatMessageList.class);
				intent.putExtra("extra_from",mProfile.jid);
				intent.putExtra("extra_name",mProfile.username);
				Log.e("", "准备跳转到单人聊天界面USERJID" + mProfile.jid);
				startActivity(intent);
				// Closing this screen means back navigation from the chat skips the profile page.
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	
	public class LoadUserProfileTask extends AsyncTask<String, Void, Profile>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Profile doInBackground(String... params) {
			// The JID string is sent as the uid, e.g. getUserInfo?uid=<jid>. A null response or a
			// nonzero errno yields null, which onPostExecute treats as "keep what is shown".
			UserInfo info =HttpClient.get("http://www.app-server.example/mapi/getUserInfo?uid=" + mStr_JID, UserInfo.class, DefaultHttpErrorHandler.INSTANCE);
			if(info != null && info.errno == 0){
				return new Profile(info);
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Profile p) {
			super.onPostExecute(p);
			// On success the user name is updated as well, so later onResume cache lookups use the
			// server's name.
			if(p != null){
				mProfile = p;
				mStr_UserName = mProfile.username;
				initWidgets(mProfile);
			}
			
			// The flag is cleared whether or not the load succeeded, which re-enables the cache
			// redraw in onResume.
			isRefreshing.set(false);	
		}
	}
	
	
	
}
