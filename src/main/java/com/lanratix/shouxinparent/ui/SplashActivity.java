/*
 * Sends a freshly launched app either to the login screen or to the main UI, depending on whether
 * App.getUss() is empty, and then closes itself. onCreate does this at once. BackgroundTask is a
 * second route: it runs doBackgroundWork, which waits two seconds, off the UI thread and then
 * routes the same way.
 */
package com.lanratix.shouxinparent.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.biz.activity.LoginActivity;
import com.lanratix.util.IntentUtil;

public class SplashActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Calling finish() right after the routing call keeps the splash screen out of the back
		// stack.
		startActivity();
		finish();
	}

	/**
	 * 进行初始化动作
	 * 
	 * @return 初始化结果.如果为true,则转入登录界面或者主界面.
	 */
	public Boolean doBackgroundWork() {
		try {
			// This is a fixed two-second wait. An interruption is only logged and the method still
			// returns true, so the caller goes on.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	public void startActivity() {
		// TextUtils.isEmpty is true for both null and "", so a missing session value leads to
		// LoginActivity and any non-empty value leads to the main UI.
		if (TextUtils.isEmpty(App.getUss())) {
			IntentUtil.startActivity(this, LoginActivity.class);
		} else {
			IntentUtil.startMainUiActivity(this);
		}
	}

	class BackgroundTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... unuse) {
			Boolean result = SplashActivity.this.doBackgroundWork();
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the result is false, a toast asks the user to restart the app. In both cases the
			// activity finishes afterwards.
			if (result) {
				SplashActivity.this.startActivity();
			} else {
				Toast.makeText(SplashActivity.this.getApplicationContext(),
						"初始化失败 请重新启动应用", Toast.LENGTH_SHORT).show();
			}
			SplashActivity.this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
