/*
 * Shows another user's profile for a numeric uid passed in the EXTRA_CODE_UID intent extra.
 * onCreate reads the uid, looks up the views, wires the back button, styles the title bar and then
 * starts GetUserVisitorInfoTask through initData. The task shows a progress dialog, fetches the
 * user info over HTTP off the UI thread, and back on the UI thread either fills the area, grade,
 * sex and UserInfoView widgets or shows a failure toast and closes the screen. The view fields
 * must be set before the task starts, because its result handler writes into them.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.shouxinparent.ui.BaseActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.common.myspace.view.LinearLayoutListItemView;
import com.lanratix.common.myspace.view.UserInfoView;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.R;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.atomic.AtomicBoolean;

public class OtherPersonalInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 实时更新信息的URL
	 */
	public final static String URL_GET_USER_VISITOR_INFO = "http://www.app-server.example/mapi/getUserInfo";
	
	/**
	 * Intent extra key holding the target uid as a long; when it is absent, reads fall back to -1,
	 * which onCreate and initData treat as "no user".
	 */
	public static final String EXTRA_CODE_UID = "EXTRA_CODE_UID";
	
	/**
	 * 用来标识请求更新的 flag
	 */
	private AtomicBoolean isRefreshing = new AtomicBoolean(false);
	/** 标题栏 */
	private TitleView mTitleBar;
	/**
	 * 自定义UserInfoView对象
	 */
	private UserInfoView mUIV_UserInfo;
	/**
	 * 地区LinearLayoutListItemView
	 */
	private LinearLayoutListItemView mLIV_Area;
	/**
	 * 年级LinearLayoutListItemView
	 */
	private LinearLayoutListItemView mLIV_Grade;
	/**
	 * 性别LinearLayoutListItemView
	 */
	private LinearLayoutListItemView mLIV_Sex;
	/*
	 * Imageloader
	 */
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();
	
	/**
	 * 传递过来的UID
	 */
	private long mLong_Ext_UID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_personal_info);
		// -1 is the default returned when the extra is missing, so it doubles as the "no uid"
		// marker.
		mLong_Ext_UID = getIntent().getLongExtra(EXTRA_CODE_UID, -1);
		if (mLong_Ext_UID == -1) {
			finish();
		}
		// setListener and initView dereference mTitleBar, so view lookup has to run first.
		findViewById();
		setListener();
		initView();
		initData();
	}

	/**
	 * Any exception during lookup is swallowed, which leaves the remaining fields null;
	 * onPostExecute null-checks each list item view and the UserInfoView before writing to them.
	 */
	private void findViewById() {
		try {
			mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
			mUIV_UserInfo = (UserInfoView) findViewById(R.id.mUIV_UserInfo);
			mLIV_Area = (LinearLayoutListItemView) findViewById(R.id.mLIV_Area);
			mLIV_Grade = (LinearLayoutListItemView) findViewById(R.id.mLIV_Grade);
			mLIV_Sex = (LinearLayoutListItemView) findViewById(R.id.mLIV_Sex);
		} catch (Exception e) {
		}
	}

	private void setListener() {
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
				new TitleView.OnButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
	}

	private void initView() {
		mTitleBar.setTitle(getString(R.string.common_text_myspace_personal_info));
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		// Removes the right title button, leaving only the back arrow.
		mTitleBar.removeRightButton();
	}

	/**
	 * Starts the load only for a real uid; with -1 the screen closes instead.
	 */
	private void initData() {
		// 加载个人信息数据
		if (mLong_Ext_UID != -1) {
			new GetUserVisitorInfoTask().execute();
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * Response body that HttpClient.get maps onto these public fields; errno comes from the parent
	 * Result class, and 0 is the only value the task treats as success.
	 */
	private class UserInfoResult extends com.lanratix.bean.Result{
		/**
		 * 头像
		 */
		public String avatar;
		/**
		 * 地区
		 */
		public String cityname;
		/**
		 * 姓名
		 */
		public String username;
		/**
		 * 性别
		 */
		public String sex;
		/**
		 * 签名
		 */
		public String sign;
		/**
		 * 年级
		 */
		public String maxClass;
		/**
		 * error 报错
		 */
		public String error;
		
	}
	
	
	/**
	 * 
	 * 获取用户的个人信息
	 * 
	 */
	private class GetUserVisitorInfoTask extends AsyncTask<String, Void, UserInfoResult> {

		private boolean isCancel = false;

		@Override
		protected UserInfoResult doInBackground(String... params) {
				
				// Builds a query such as getUserInfo?uid=42 and parses the response into
				// UserInfoResult; a null return is handled as a failure in onPostExecute.
				return 	HttpClient.get(URL_GET_USER_VISITOR_INFO + "?uid=" + String.valueOf(mLong_Ext_UID)
							, UserInfoResult.class ,DefaultHttpErrorHandler.INSTANCE);
			
		}

		@Override
		protected void onPostExecute(UserInfoResult result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onPreExecute before either branch runs, so it is
			// dismissed on success and on failure alike.
			dismissProcessDialog();
			//不为空，表示请求成功
			if (result != null  && result.errno == 0) {
				//初始化控件的数据
				if(mLIV_Area != null && !TextUtils.isEmpty(result.cityname)){
					mLIV_Area.setRightText(result.cityname);
				}
				if(mLIV_Grade != null && !TextUtils.isEmpty(result.maxClass)){
					mLIV_Grade.setRightText(result.maxClass);
				}
				// An empty sex value leaves the row's existing text; "1" maps to man and any other
				// non-empty value, such as "0" or "2", maps to woman.
				if(mLIV_Sex != null && !TextUtils.isEmpty(result.sex)){
					// 设置性别
					// 1为男，否则为女
					if (result.sex.equals("1")) {
						mLIV_Sex.setRightText(getString(R.string.common_text_man));
					} else {
						mLIV_Sex.setRightText(getString(R.string.common_text_woman));
					}
				}

				// Name and signature are set whenever present, and the avatar only when its URL is
				// present.
				if(mUIV_UserInfo != null){
					// The image is requested only for a non-empty avatar URL, so a missing avatar
					// keeps whatever head image the view already shows.
					String headImg = TextUtils.isEmpty(result.avatar) ? "" : result.avatar;
					if (!TextUtils.isEmpty(headImg)) {
						mImageLoader.displayImage(headImg, mUIV_UserInfo.getHeadImageView());
					}
					if (!TextUtils.isEmpty(result.username)) {
						mUIV_UserInfo.setUserName(result.username);
					}
					if (!TextUtils.isEmpty(result.sign)) {
						mUIV_UserInfo.setUserSignature(result.sign);
					}
				}

			} else {
				// With a null result the toast uses the generic unknown text; otherwise it uses
				// the server's error field. The screen then closes in both cases.
				String str = result != null ? result.error : getResources().getString(R.string.common_text_unknow);
				Toast.makeText(OtherPersonalInfoActivity.this,
						getString(R.string.activity_other_personal_info_toast_get_data_fail, str),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			showProcessDialog(getResources().getString(R.string.common_text_get_date_please_wait));
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls onCancelled instead of onPostExecute after cancellation, so the
			// dialog must be dismissed here as well.
			dismissProcessDialog();
		}
	}

}
