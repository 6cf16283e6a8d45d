/*
 * Runs the settings screen. Two toggles save their state as the booleans "Ring" and "Vibrate" in
 * the private preferences file LOCAL_SETTINGS. Rows start an update check, open the dialer, or
 * open help, feedback and about pages in WebViewActivity. The logout button asks for confirmation
 * before finishing. onCreate first loads the preferences, then binds views, attaches listeners and
 * restores the toggle states, and the steps must run in that order because each one uses fields
 * set by the one before. Confirmed logout returns RESULT_OK to the caller, and the back key
 * returns RESULT_CANCELED.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanratix.common.Utility;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.shouxinparent.ui.BaseFragmentActivity;
import com.lanratix.shouxinparent.updateapk.network.DownloadManager;
import com.lanratix.util.PrefUtil;

public class SettingsActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TitleView mTitleBar;
	private ToggleButton mTogBtn_Ring,mTogBtn_Vibrate;
	private LinearLayout mLL_Update,mLL_TEL,mLL_Help,mLL_FeedBack,mLL_About;
	private TextView mTv_Version;
	private Button mBtn_Logout;
	private SharedPreferences preferences;
	private DownloadManager downloadManager;
	private MainUiActivity mainUiActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Must be assigned before initView reads the saved toggle values and before any toggle
		// listener can fire.
		preferences= getSharedPreferences("LOCAL_SETTINGS",MODE_PRIVATE);
		// Calls the private no-argument helper below, not the framework lookup, and it must run
		// first because setListener and initView dereference every field it fills.
		findViewById();
		// Listeners are attached before initView, so a setChecked(true) there that changes the
		// state calls the listener, which writes back the same value it just read.
		setListener();
	    initView();
		initComponents();
		initData();
	}

	private void findViewById() {
		try {
			mTitleBar=(TitleView) findViewById(R.id.mTitleBar);
			mTogBtn_Ring=(ToggleButton)findViewById(R.id.mTogBtn_Ring);
			mTogBtn_Vibrate=(ToggleButton)findViewById(R.id.mTogBtn_Vibrate);
			mLL_Update=(LinearLayout)findViewById(R.id.mLL_Update);
			mLL_Help=(LinearLayout)findViewById(R.id.mLL_Help);
			mLL_FeedBack=(LinearLayout)findViewById(R.id.mLL_Feedback);
			mLL_About=(LinearLayout)findViewById(R.id.mLL_About);
			mTv_Version=(TextView)findViewById(R.id.mTv_Version);
			mLL_TEL=(LinearLayout)findViewById(R.id.mLL_Tel);
			mBtn_Logout=(Button)findViewById(R.id.mBtn_Logoff);
		} catch (Exception e) {
			
		}
	}


	private void setListener() {
	 
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,new TitleView.OnButtonClickListener(){
			@Override
			public void onClick(View button) {
				SettingsActivity.this.finish();
			}
		});
		// Each change is committed at once, so the stored value always matches the toggle.
		mTogBtn_Ring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					preferences.edit().putBoolean("Ring", true).commit();
				}else {
					preferences.edit().putBoolean("Ring", false).commit();
				}
				
			}
		});
		
		mTogBtn_Vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					preferences.edit().putBoolean("Vibrate", true).commit();	
				}else {
					preferences.edit().putBoolean("Vibrate", false).commit();
				}
			}
		});
		
		mLL_Update.setOnClickListener(this);
	    mLL_Help.setOnClickListener(this);
	    mLL_FeedBack.setOnClickListener(this);
	    mLL_About.setOnClickListener(this);
	    mLL_TEL.setOnClickListener(this);
	    mBtn_Logout.setOnClickListener(this);
	}
	
	private void initView() {//初始化控件
		mTitleBar.setTitle("设置");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.removeRightButton();
		// A missing key reads as false, so both toggles start off on a fresh install.
		mTogBtn_Vibrate.setChecked(preferences.getBoolean("Vibrate",false));
		mTogBtn_Ring.setChecked(preferences.getBoolean("Ring",false));
		mTv_Version.setText("当前版本:"+Utility.getPackageVersionName(this));

	}
	
	private void initComponents() {
		downloadManager = new DownloadManager(this,true);
	}
	
	private void initData() {
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		Intent intent;
		// Each id handled here belongs to a view registered with this listener in setListener.
		switch (v.getId()) {
		case R.id.mLL_Update:                                  //检测更新
			downloadManager.checkDownload();
			break;
			
		case R.id.mLL_Tel:                                     //客服电话
			String phone="4000000000";

				// ACTION_DIAL only opens the dialer with the number filled in and places no call,
				// so no call permission is needed.
				Intent intent2= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
			break;
			
		case R.id.mLL_Help:                                    //帮助中心
			// WebViewActivity reads the page title and address from the "webview_title" and
			// "webview_url" extras.
			intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("webview_title", "帮助中心");
			intent.putExtra("webview_url", "https://www.campus-app.example/res/mobilemall/helpl.html");
			startActivity(intent);
			break;
			
		case R.id.mLL_Feedback:                                //反馈和建议
			intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("webview_title", "反馈和建议");	
			intent.putExtra("webview_url", "https://www.campus-app.example/advicebox/mobile_web_advice");
			startActivity(intent);
			break;
			
		case R.id.mLL_About:                                   //关于手心
			intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("webview_title", "关于手心");			
			intent.putExtra("webview_url", "https://www.campus-app.example/res/mobilemall/habout.html");
			startActivity(intent);
			break;
			
		case R.id.mBtn_Logoff:
			new AlertDialog.Builder(this)
			.setMessage(R.string.alert_application_logout)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	// RESULT_OK tells the caller that logout was confirmed, and the two prompt
			    	// flags are cleared before the screen closes.
			    	SettingsActivity.this.setResult(RESULT_OK, null);
			    	PrefUtil.setPrompt(false);
					PrefUtil.setCirclesPrompt(false);
			    	SettingsActivity.this.finish();
			    }
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			    // Cancel does nothing else, because the dialog dismisses itself.
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
			})
			.create()
			.show();
			break;
		}	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets RESULT_CANCELED as the result for a back-key exit.
		onBack();
	}
	
	private void onBack() {
		setResult(RESULT_CANCELED, null);
		finish();
	}
}
