/*
 * Shows one service account's name, logo and introduction, taken from the extras
 * ServiceNumberActivity puts on the intent, and opens that account's message list from a detail
 * button. onCreate binds the views, wires the back and detail buttons, styles the title, then
 * fills the views in initData. The id and name read there are kept in fields and forwarded when
 * the button is tapped.
 */
package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.biz.view.TitleView;
import com.lanratix.util.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 服务号详情页面
 */
public class ServiceNumberInfoActivity extends Activity implements View.OnClickListener {
	private TitleView mTitleBar;
	private TextView mTv_Name;
	private TextView mTv_Introduction;
	private ImageView mIv_Logo;
	private Button mBtn_Detail;
	/**
	 * These are the same keys as in ServiceNumberActivity, so extras written there are read here.
	 */
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_ID = "account_id";
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_NAME = "account_name";
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_LOGO = "account_logo";
	public static final String EXTRA_SERVICENUMBER_ACCOUNT_INTRODUCTION = "account_introduction";
	private Long mLng_Account_ID;
	private String mStr_Account_Name;
	private String mStr_Account_Logo;
	private String mStr_Account_Introduction;
	private ImageLoader mImageLoader = ImageLoaderFactory.getInstance().createImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_number_info);
		// Views must be found before setListener, initView and initData use them.
		findViewById();
		setListener();
		initView();
		initData();
	}
	private void findViewById() {
		mTitleBar = (TitleView) findViewById(R.id.mTitleBar);
		mTv_Name = (TextView) findViewById(R.id.mTv_Name);
		mTv_Introduction = (TextView) findViewById(R.id.mTv_Introduction);
		mIv_Logo = (ImageView) findViewById(R.id.mRIV_Head);
		mBtn_Detail = (Button) findViewById(R.id.mBtn_Detail);
	}
	private void setListener() {
		mTitleBar.setLeftButtonResource(R.drawable.ic_arrow_left, new TitleView.OnButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		// Hides the title's right button, although initView still sets its text style.
		mTitleBar.removeRightButton();
		mBtn_Detail.setOnClickListener(this);
	}
	private void initView() {
		mTitleBar.setTitle("服务号详情");
		mTitleBar.setTitleColor(getResources().getColor(R.color.orange3));
		mTitleBar.setTitleSize(22);
		mTitleBar.setRightButtonTextColor(getResources().getColor(R.color.orange3));
		mTitleBar.setRightButtonTextSize(20);
	}
	private void initData() {
		Bundle mBundle = new Bundle();
		Intent mIntent = getIntent();
		mBundle = mIntent.getExtras();
		// Bundle.getLong yields 0 when the extra is missing or not stored as a long.
		mLng_Account_ID = mBundle.getLong(EXTRA_SERVICENUMBER_ACCOUNT_ID);
		mStr_Account_Name = mBundle.getString(EXTRA_SERVICENUMBER_ACCOUNT_NAME);
		mStr_Account_Logo = mBundle.getString(EXTRA_SERVICENUMBER_ACCOUNT_LOGO);
		mStr_Account_Introduction = mBundle.getString(EXTRA_SERVICENUMBER_ACCOUNT_INTRODUCTION);
		// Empty values leave the layout's default text in place.
		if (!TextUtils.isEmpty(mStr_Account_Name))
			mTv_Name.setText(mStr_Account_Name);
		
		// A missing logo shows the bundled default avatar instead.
		if (!TextUtils.isEmpty(mStr_Account_Logo))
			mImageLoader.displayImage(mStr_Account_Logo, mIv_Logo);
		else
			mIv_Logo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar));
		if (!TextUtils.isEmpty(mStr_Account_Introduction))
			mTv_Introduction.setText(mStr_Account_Introduction);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtn_Detail:
			// Forwards only the account id and name read in initData, under the same extra keys.
			Intent mServeListIntent = new Intent(this, ServeListActivity.class);
			mServeListIntent.putExtra(EXTRA_SERVICENUMBER_ACCOUNT_ID, mLng_Account_ID);
			mServeListIntent.putExtra(EXTRA_SERVICENUMBER_ACCOUNT_NAME, mStr_Account_Name);
			startActivity(mServeListIntent);
			break;
		default:
			break;
		}
	}
}
