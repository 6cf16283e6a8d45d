/*
 * A settings screen. Three toggles, for ring, vibrate and WiFi download, are saved as soon as they
 * change. List rows check for updates, clear the per-user cache, dial the service phone, and open
 * the help, feedback and about pages through SchemeParserManager. The exit button asks for
 * confirmation, then logs out and returns to LoginActivity. onCreate runs bindViews before
 * setListenter, so the toggles get their saved states before any change listener is attached, and
 * loading them writes nothing back.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixrorex.common.Environment;
import com.ixrorex.common.Resource;
import com.ixrorex.shouxiner.AppConfig;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.RuntimeConfig;
import com.ixrorex.shouxiner.UserConfig;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.StateManager;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.service.NettyPushService;
import com.ixrorex.shouxiner.util.BroadcastUtil;
import com.ixrorex.shouxiner.util.HRTools;
import com.ixrorex.shouxiner.util.IntentUtil;
import com.ixrorex.shouxiner.util.UpdateUtil;
import com.ixrorex.shouxiner.util.WiFiDownloadUtil;
import com.ixrorex.shouxiner.util.compresimage.FileUtil;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.webview.ShouxinerWebViewHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Sent as a local broadcast after a confirmed logout, so that receivers of this action can
	 * react.
	 */
	public static final String LOGOUT_ACTION = "com.ixrorex.shouxiner.logout.action";
	/** Title Bar */
	private TitleView mMTitleBar;
	/** LinearLayout Ring */
	private LinearLayout mMLL_Ring;
	/** Toggle Button Ring */
	private ToggleButton mMTogBtn_Ring;
	/** LinearLayout Vibrate */
	private LinearLayout mMLL_Vibrate;
	/** Toggle Button Vibrate */
	private ToggleButton mMTogBtn_Vibrate;
	/**
	 * List rows with a right-hand text; the update row shows the version and the clear row shows
	 * the cache size.
	 */
	private LinearLayoutListItemView mMLL_Update;
	private LinearLayoutListItemView mMLL_Clear;
	private LinearLayoutListItemView mMLL_Contact;
	private LinearLayoutListItemView mMLL_Help;
	private LinearLayoutListItemView mMLL_Feedback;
	private LinearLayoutListItemView mMLL_About;
    private Button mExit_btn;

	/**
	 * Row and toggle for the WiFi download preference, which is kept by WiFiDownloadUtil, not
	 * AppConfig.
	 */
	private LinearLayout mMLL_wifi_download;
	private ToggleButton mMTogBtn_WiFi_Download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		bindViews();
		setTitle();
		// Must run after bindViews, which assigns every view this method uses and sets the initial
		// toggle states.
		setListenter();
	}



	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Set Title
	 */
	private void setTitle() {
		this.mMTitleBar.setTitle(R.string.setting_title);
		this.mMTitleBar.setLeftButtonAsFinish(this);
	}

	/**
	 * Bind View
	 */
	private void bindViews() {
		this.mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		this.mMLL_Ring = (LinearLayout) findViewById(R.id.mLL_Ring);
		this.mMTogBtn_Ring = (ToggleButton) findViewById(R.id.mTogBtn_Ring);
		this.mMLL_Vibrate = (LinearLayout) findViewById(R.id.mLL_Vibrate);
		this.mMTogBtn_Vibrate = (ToggleButton) findViewById(R.id.mTogBtn_Vibrate);

		this.mMLL_wifi_download = (LinearLayout) findViewById(R.id.mLL_Allow_WiFi_Download);
		this.mMTogBtn_WiFi_Download = (ToggleButton) findViewById(R.id.mTogBtn_Allow_WiFi_Download);

		this.mMLL_Update = (LinearLayoutListItemView) findViewById(R.id.mLL_Update);
		this.mMLL_Clear = (LinearLayoutListItemView) findViewById(R.id.mLL_ClearAllCache);
		this.mMLL_Contact = (LinearLayoutListItemView) findViewById(R.id.mLL_Contact);
		this.mMLL_Help = (LinearLayoutListItemView) findViewById(R.id.mLL_Help);
		this.mMLL_Feedback = (LinearLayoutListItemView) findViewById(R.id.mLL_Feedback);
		this.mMLL_About = (LinearLayoutListItemView) findViewById(R.id.mLL_About);
		// Shows the localized version label followed by the package version name.
		this.mMLL_Update.setRightText(Resource.getResourceString(R.string.setting_version) + Environment.getPackageVersionName());
		this.updateCacheSizeUI();
		//Ring
		this.mMTogBtn_Ring.setChecked(AppConfig.getInstance().getAlerting());
		//Vibrate
		this.mMTogBtn_Vibrate.setChecked(AppConfig.getInstance().getVibrate());
		// setChecked here fires no save, because the listeners are attached later in setListenter.
		this.mMTogBtn_WiFi_Download.setChecked(WiFiDownloadUtil.getInstance(this).getAllowWifiDownload(this));
        this.mExit_btn = (Button) findViewById(R.id.exit_btn);
	}

	/**
	 * Set Listener
	 */
	private void setListenter() {
		// These rows go to onClick below, which has no branches; the settings change only through
		// the toggles' onCheckedChanged.
		this.mMLL_Ring.setOnClickListener(this);
		this.mMLL_Vibrate.setOnClickListener(this);
		this.mMLL_Update.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				UpdateUtil.update(SettingActivity.this, true);
			}
		});

		this.mMLL_Clear.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {
			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				// Deletes the per-user cache directory, then recomputes the size so the row shows
				// the new value right away.
				FileUtil.deleteDir(HRTools.getIndividualCacheDirectory(SettingActivity.this).getAbsolutePath());
				Toast.makeText(getApplicationContext(), "缓存已经清理完毕!", Toast.LENGTH_LONG).show();
				updateCacheSizeUI();
			}
		});
		this.mMLL_Contact.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				try {
					// ACTION_DIAL opens the dialer with the configured number filled in, without
					// placing the call; if starting it throws, for example when no dialer exists,
					// a toast is shown instead.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.getInstance().getServiceTel()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(SettingActivity.this, getString(R.string.setting_contact_not_phone), Toast.LENGTH_SHORT).show();
				}
			}
		});
		this.mMLL_Help.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				Map<String, Object> options = new HashMap<>();
				// Help, feedback and about each pass a localized title in the options map together
				// with a fixed web address.
				options.put("title", Resource.getResourceString(R.string.setting_help));
				SchemeParserManager.showScheme(SettingActivity.this, "https://www.app-site.example/res/mobilemall/helpl.html", options);
			}
		});
		this.mMLL_Feedback.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				Map<String, Object> options = new HashMap<>();
				options.put("title", Resource.getResourceString(R.string.setting_feedback));
				SchemeParserManager.showScheme(SettingActivity.this, "https://www.app-site.example/advicebox/mobile_web_advice", options);
			}
		});
		this.mMLL_About.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

			@Override
			public void onLinearLayoutListItemClick(Object sender) {
				Map<String, Object> options = new HashMap<>();
				options.put("title", Resource.getResourceString(R.string.setting_about));
				SchemeParserManager.showScheme(SettingActivity.this, "https://www.app-site.example/res/mobilemall/habout.html", options);
			}
		});

		// All three toggles share onCheckedChanged, which tells them apart by view id.
		this.mMTogBtn_Ring.setOnCheckedChangeListener(this);
		this.mMTogBtn_Vibrate.setOnCheckedChangeListener(this);
		this.mMTogBtn_WiFi_Download.setOnCheckedChangeListener(this);
        this.mExit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
	}

	private void updateCacheSizeUI() {
		File cacheDir = HRTools.getIndividualCacheDirectory(this);
		Log.e("Sahara", "缓存文件: "+cacheDir);
		// The size is divided by 1024 twice before being labeled Mb; for example 3,145,728 becomes
		// 3072 and then 3.0.
		double mb = FileUtil.getFolderSize(cacheDir)/1024;
		mb =  mb/1024 ;
		mb  = HRTools.getInstance().aDouble2(mb) ;
		this.mMLL_Clear.setRightText("缓存:" + mb + "Mb");
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ring and vibrate write into AppConfig and save at once; the WiFi toggle stores its flag
		// and then calls autoWiFiDownload.
		switch (buttonView.getId()) {
		case R.id.mTogBtn_Ring:
			AppConfig.getInstance().setAlerting(isChecked);
			AppConfig.getInstance().save();
			break;
		case R.id.mTogBtn_Vibrate:
			AppConfig.getInstance().setVibrate(isChecked);
			AppConfig.getInstance().save();
			break;
		case R.id.mTogBtn_Allow_WiFi_Download:
			WiFiDownloadUtil.getInstance(this).setAllowWfiDownload(isChecked);
			WiFiDownloadUtil.getInstance(this).autoWiFiDownload();
			break;
		}
	}

    /**
     * Shows a confirmation dialog; the cancel button only dismisses it, and the affirm button runs
     * the whole logout sequence.
     */
    private void exit() {
        new AlertDialog.Builder(this).setMessage(R.string.alert_application_logout)
                .setPositiveButton(R.string.affirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                            int which) {
                                // Session state is cleared before the login screen is opened and
                                // before this activity finishes.
                                SettingActivity.this.logout();
                                Map<String, Object> info = new HashMap<>();
                                // LoginActivity receives isfirst set to false through IntentUtil.
                                info.put("isfirst", false);
                                IntentUtil.newIntent(SettingActivity.this, LoginActivity.class, info);
                                finish();
                                // Broadcast after finish so that other local receivers of
                                // LOGOUT_ACTION learn of the logout.
                                BroadcastUtil.getLocalBroadcastInstance().sendBroadcast(new Intent(LOGOUT_ACTION));
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                            int which) {

                            }
                        }).create().show();
    }

    /**
     * Clears only the saved password in AppConfig and keeps the other settings, then resets the
     * user, runtime, API and database singletons, stops the push service, clears the WebView
     * cache, marks the app as logged out, and stops WiFi download listening.
     */
    private void logout() {
        AppConfig appConfig = AppConfig.getInstance();
        appConfig.setLastLoginUserPwd("");
        appConfig.save();
        UserConfig.resetInstance();
        RuntimeConfig.resetInstance();
        // logoutAsync is called on the current instance before resetInstance replaces it; with a
        // null callback its result is not handled here.
        AppService.getInstance().logoutAsync(null);
        AppService.resetInstance();
        UserDbService.resetInstance();
        NettyPushService.stop(this);
        ShouxinerWebViewHelper.clearWebViewCache(this);
        StateManager.setIsLogin(false);
        StateManager.setOpenAppUri(null);
		WiFiDownloadUtil.getInstance(this).stopListeningForDownloads();
    }


}
