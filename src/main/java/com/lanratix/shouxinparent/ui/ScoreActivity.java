package com.lanratix.shouxinparent.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.json.OauthAccessToken;
import com.lanratix.shouxinparent.ui.fragment.ScoreFragment;

/**
 * 积分页：显示 ScoreFragment；绑定人人、微博（授权成功后记为已绑定）可以得积分
 */
public class ScoreActivity extends OauthActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(container.getId(), new ScoreFragment()).commit();
		}
	}

	@Override
	public void onRenrenToken(OauthAccessToken token) {
		if (token != null) {
			ManageSelfAPI.getInstance().setRenrenBind();
		}
	}

	@Override
	public void onWeiboToken(OauthAccessToken token) {
		if (token != null) {
			ManageSelfAPI.getInstance().setWeiboBind();
		}
	}
}
