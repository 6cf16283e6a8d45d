/*
 * Shows another user's profile read-only and lets the viewer report that user. onCreate reads the
 * uid from the intent, binds the views, sets the title and wires the report button. Each onResume
 * requests the user info again and fills in the avatar, name, signature, area, grade, gender and
 * VIP badge. The uid in mLong_Ext_UID is shared by the info request and the report dialog.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.util.ImageResourceUtil;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.ReportUserDialog;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.UserInfoView;

public class PersonalOtherActivity extends ActivityBase{
	/** 女 */
	public static final int SEX_WOMAN = 0;
	/** 男 */
	public static final int SEX_MAN = 1;
	//数据：
	//个人信息编辑信息的UID信息。
	private long mLong_Ext_UID;
	
	//UI：
	//标题栏
	private TitleView mMTitleBar;
	//用户概要信息
	private UserInfoView mInfoView;
	//地区
	private LinearLayoutListItemView mAreaView;
	//年级
	private LinearLayoutListItemView mGradeView;
	//性别
	private LinearLayoutListItemView mSexView;
	//举报
	private ImageButton mReportButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		/**
		 * 获取传递过来的UID信息
		 */
		mLong_Ext_UID = getIntent().getLongExtra("EXTRA_DATA_UID", -1L);
		// A missing uid arrives as -1 and closes the screen. finish() does not return from
		// onCreate, so the binding below still runs.
		if(mLong_Ext_UID == -1){
			finish();
		}
		bindView();
		setTitle();
		setListener();
	}
	
	@Override
	protected void onResume() {
		// Reloads on every resume, so the profile is refreshed each time the screen comes back to
		// the front.
		getUserInfo();
		super.onResume();
	}
	
	
	/**
	 * function：绑定UI控件<p>
	 */
	private void bindView(){
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mInfoView = (UserInfoView) findViewById(R.id.mUIV_UserInfo);
		mAreaView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Area);
		mGradeView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Grade);
		mSexView = (LinearLayoutListItemView) findViewById(R.id.mLIV_Sex);
		mReportButton = (ImageButton) findViewById(R.id.mBtn_Report);
	}
	
	/**
	 * function：设置TITLEBAR<p>
	 */
	private void setTitle(){
		mMTitleBar.setTitle(R.string.fragment_my_personal_title);
        mMTitleBar.setLeftButtonAsFinish(this);
        
	}
	
	/**
	 * function：设置动态事件<p>
	 */
	private void setListener(){
		mReportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The report dialog gets the uid being viewed and the success and failure messages
				// to show.
				ReportUserDialog build = new ReportUserDialog(PersonalOtherActivity.this);
				build.setUid(mLong_Ext_UID);
				build.setPrompt(getString(R.string.personal_report_success), getString(R.string.personal_report_fail));
				build.setCanceledOnTouchOutside(true);
				build.show();
				build.setTitle(getString(R.string.personal_report_content));
				build.setCancelButtonText(getString(R.string.cancel));
				build.setOkButtonText(getString(R.string.activity_apply_class_commit));
				//弹出软键盘
				build.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				build.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		});
	}
	
	
	/**
	 * function：获取用户信息<p>
	 */
	private void getUserInfo(){
		AppService.getInstance().getUserInfoAsync(mLong_Ext_UID, new AsyncCallbackWrapper<ApiDataResult<User>>(){
    		@Override
            public void onComplete(ApiDataResult<User> result) {
    			// A null result or null data leaves the views as they were. The result code is not
    			// checked here.
    			if((result == null) || (result.data == null)){
    				return;
    			}
    			
    			User data = result.data;
	            //设置头像
	            ImageManager.displayImage(data.icon, mInfoView.getHeadImageView(), R.drawable.default_avatar, R.drawable.default_avatar);
	            //设置名字、签名
	            mInfoView.setUserName(data.userName != null ? data.userName : "");
	            mInfoView.setUserSignature(data.signature != null ? data.signature : "");
	            //设置：所在地区、年级、性别
	            mAreaView.setRightText(data.cityName != null ? data.cityName : "");
	            mGradeView.setRightText(data.maxClass != null ? data.maxClass : "");
	            // Gender 0 shows woman and 1 shows man. Any other value shows unknown.
	            if(data.gender == SEX_WOMAN){
	            	mSexView.setRightText(getResourceString(R.string.personal_sex_woman));
	            } else if (data.gender == SEX_MAN){
	            	mSexView.setRightText(getResourceString(R.string.personal_sex_man));
	            } else {
	            	mSexView.setRightText(getResourceString(R.string.personal_sex_unknown));
	            }
	            
	            String vipText = ImageResourceUtil.getVIPText(data.vipLevel,data.vippLevel);
	            int vipColorRes = ImageResourceUtil.getVIPTextColor(data.vipLevel,data.vippLevel);
	            // An empty VIP text for the two levels hides the badge. Otherwise the badge gets
	            // its text and colour before it is shown.
	            if(TextUtils.isEmpty(vipText)){
	            	mInfoView.hideVipIcon();
	            } else {
	            	mInfoView.setVipResource(vipText);
	            	mInfoView.setVipColor(getResources().getColor(vipColorRes));
	            	mInfoView.showVipIcon();
	            }
    			// The wrapper's onComplete runs only after the views are filled, and it is skipped
    			// by the early return above.
    			super.onComplete(result);
    		}
    	});
	}
}
