package com.lanratix.shouxinparent.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanratix.android.lib.JsonUtils;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.http.HttpUtils;
import com.lanratix.shouxinparent.json.AccountType;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册通行证帐号（帐号、密码），注册成功后保存帐号密码并用 LoginTask 登录
 */
public class RegActivity extends BaseFragmentActivity {
	private static final String REG_URL = "https://passport.sample-vendor.example/reg?t=cc";
	private static final String LOGIN_URL = "https://passport.sample-vendor.example/login?t=cc";

	private EditText mNameEdit;
	private EditText mPasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("注册");
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		mNameEdit = new EditText(this);
		mNameEdit.setHint("帐号");
		root.addView(mNameEdit);
		mPasswordEdit = new EditText(this);
		mPasswordEdit.setHint("密码（6-30个字符）");
		mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(mPasswordEdit);
		Button regButton = new Button(this);
		regButton.setText("注册");
		regButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		root.addView(regButton);
		setContentView(root);
	}

	private void register() {
		String name = mNameEdit.getText().toString().trim();
		String password = mPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入帐号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Utils.isValidPwd(password)) {
			Toast.makeText(this, "密码必须是6-30个字符", Toast.LENGTH_SHORT).show();
			return;
		}
		new RegTask(name, password).execute();
	}

	private class RegTask extends AsyncTask<Void, Void, Result> {
		private final String mName;
		private final String mPassword;

		RegTask(String name, String password) {
			mName = name;
			mPassword = password;
		}

		@Override
		protected void onPreExecute() {
			showProcessDialog("正在注册…");
		}

		@Override
		protected Result doInBackground(Void... params) {
			Map<String, String> body = new HashMap<String, String>();
			body.put("username", mName);
			body.put("password", mPassword);
			try {
				String json = HttpUtils.post(REG_URL, JsonUtils.toJson(body));
				return json == null ? null : JsonUtils.fromJson(json, Result.class);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			dismissProcessDialog();
			if (result == null || result.errno != 0) {
				Toast.makeText(RegActivity.this, "注册失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			PrefUtil.saveNameAndPassword(RegActivity.this, mName, mPassword);
			String text = getString(R.string.login_text, mPassword, mName);
			new com.lanratix.shouxinparent.LoginTask(RegActivity.this, AccountType.SS).execute(LOGIN_URL, text, mName);
		}
	}
}
