package com.lanratix.shouxinparent.biz.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanratix.shouxinparent.updateapk.network.UpdateAPI;
import com.lanratix.util.IntentUtil;
import com.lanratix.util.PrefUtil;

/**
 * 新版本介绍页：显示 Whatsnew2，记下已看过的版本；返回时进入主界面
 */
public class Whatsnew extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(container.getId(), new Whatsnew2()).commit();
		}
		PrefUtil.setLastIntroduceVersion(UpdateAPI.getVersionCode());
	}

	@Override
	public void onBackPressed() {
		IntentUtil.startMainUiActivity(this);
		PrefUtil.setPrompt(false);
		PrefUtil.setCirclesPrompt(false);
		finish();
	}
}
