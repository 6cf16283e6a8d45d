/*
 * Shows a discussion group name, passed under "para_Name" and preselected for replacement, in an
 * editable field, and keeps the Profile passed under EXTRA_DATA. The back button finishes without
 * setting a result. onCreate looks up the views before wiring listeners and filling data.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.api.Profile;
import com.lanratix.shouxinparent.biz.view.TitleView;

public class ChangeDiscussionGroupActivity extends Activity {

	public static final String EXTRA_DATA = "extar_data_user";
	private TitleView mTitleBar;
	private EditText mEdt_Name;

	private Profile mProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_discussiongroup_name);
		findViewById();
		setListener();
		initView();
		initData();
	}

	private void findViewById() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mEdt_Name = (EditText) findViewById(R.id.mEdt_Name);

	}

	private void setListener() {
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left,
				new TitleView.OnButtonClickListener() {

					@Override
					public void onClick(View button) {
						// 返回之前页面
						finish();
					}
				});

		mTitleBar.setRightButton("保存", new TitleView.OnButtonClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	private void initView() {

		// TitleBar
		mTitleBar.setTitle("编辑讨论组名称");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(
				R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
	}

	private void initData() {
		Bundle p_bundle = new Bundle();

		Intent p_intent = getIntent();
		// Replaces the empty Bundle made above. getExtras returns null when the launching intent
		// has no extras, so callers must supply them.
		p_bundle = p_intent.getExtras();
		mEdt_Name.setText(p_bundle.getString("para_Name"));
		mEdt_Name.selectAll();
		mProfile = (Profile) getIntent().getSerializableExtra(EXTRA_DATA);

	}

}
