/*
 * Shows the details of a service account. It reads a User from the "ServiceData" extra, loads its
 * icon with the default avatar as fallback, and shows its name and signature, using empty text for
 * null or empty values.
 */
package com.ixrorex.shouxiner.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.model.User;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;

public class ServiceDetailsActivity extends ActivityBase {

	private TitleView mMTitleBar;// 标题条
	private RoundImageView mService_detail_image;
	private TextView mService_detail_name;
	private TextView mService_detail_introduce;
	public static final String EXTRA_DATA = "ServiceData";
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicenumber_details);
		// getExtras() returns null when the intent has no extras, so callers must always pass a
		// User under EXTRA_DATA.
		mUser = (User) getIntent().getExtras().get(EXTRA_DATA);
		bindViews();
		ImageManager.displayImage(mUser.icon, mService_detail_image, R.drawable.default_avatar,
				R.drawable.default_avatar);
		mService_detail_name.setText(TextUtils.isEmpty(mUser.userName) ? "" : mUser.userName);
		mService_detail_introduce.setText(TextUtils.isEmpty(mUser.signature) ? "" : mUser.signature);
	}

	private void bindViews() {
		mMTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mService_detail_image = (RoundImageView) findViewById(R.id.service_detail_image);
		mService_detail_name = (TextView) findViewById(R.id.service_detail_name);
		mService_detail_introduce = (TextView) findViewById(R.id.service_detail_introduce);
		// The left title button closes the screen, and the title comes from a fixed string
		// resource.
		mMTitleBar.setLeftButtonAsFinish(this);
		mMTitleBar.setTitle(R.string.service_detail_title);
	}

}
