package com.lanratix.shouxinparent.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.biz.api.UserInfo;
import com.lanratix.util.ImageLoaderFactory;

/**
 * 用户主页：按 EXTRA_CODE_UID 取用户资料，显示头像、名字、签名；看别人时可以发起单聊
 */
public class MyHomePage extends Activity {
	public static final String EXTRA_CODE_UID = "EXTRA_CODE_UID";

	private long mUid;
	private ImageView mIv_Head;
	private TextView mTv_Name;
	private TextView mTv_Sign;
	private Button mBtn_Chat;
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUid = getIntent().getLongExtra(EXTRA_CODE_UID, App.getUid());

		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		mIv_Head = new ImageView(this);
		root.addView(mIv_Head, new LinearLayout.LayoutParams(pad * 5, pad * 5));
		mTv_Name = new TextView(this);
		mTv_Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		root.addView(mTv_Name);
		mTv_Sign = new TextView(this);
		root.addView(mTv_Sign);
		mBtn_Chat = new Button(this);
		mBtn_Chat.setText("发消息");
		mBtn_Chat.setVisibility(View.GONE);
		mBtn_Chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUserInfo != null && mUserInfo.jid != null) {
					Intent intent = new Intent(MyHomePage.this, SingleChatMessageList.class);
					intent.putExtra(BaseChatMessageList.EXTRA_FROM, mUserInfo.jid);
					intent.putExtra(BaseChatMessageList.EXTRA_NAME, mUserInfo.username);
					startActivity(intent);
				}
			}
		});
		root.addView(mBtn_Chat);
		setContentView(root);

		new LoadUserInfoTask().execute();
	}

	private class LoadUserInfoTask extends AsyncTask<Void, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(Void... params) {
			return HttpClient.get("http://www.app.example/mapi/getUserInfo?uid=" + mUid, UserInfo.class,
					DefaultHttpErrorHandler.INSTANCE);
		}

		@Override
		protected void onPostExecute(UserInfo info) {
			if (info == null || info.errno != 0) {
				Toast.makeText(MyHomePage.this, "获取数据失败 请重试!", Toast.LENGTH_SHORT).show();
				return;
			}
			mUserInfo = info;
			mTv_Name.setText(info.username);
			mTv_Sign.setText(info.sign);
			if (info.avatar != null) {
				ImageLoaderFactory.getInstance().createImageLoader().displayImage(info.avatar, mIv_Head);
			}
			mBtn_Chat.setVisibility(mUid != App.getUid() ? View.VISIBLE : View.GONE);
		}
	}
}
