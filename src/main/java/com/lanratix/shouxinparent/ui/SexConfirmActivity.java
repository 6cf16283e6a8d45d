package com.lanratix.shouxinparent.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.JsonUtils;
import com.lanratix.bean.Result;
import com.lanratix.shouxinparent.http.HttpUtils;
import com.lanratix.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方帐号第一次登录后确认性别：选男（1）或女（2）后写入资料（profile/update），然后进入主界面。
 * intent 里带帐号类型（IntentUtil.KEY_ACCOUNT_TYPE），可能带昵称（IntentUtil.KEY_ACCOUNT_NAME）。
 */
public class SexConfirmActivity extends BaseActivity {
	private static final int MALE = 1;
	private static final int FEMALE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra(IntentUtil.KEY_ACCOUNT_NAME);

		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		TextView hint = new TextView(this);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		hint.setText(TextUtils.isEmpty(name) ? "请选择你的性别" : name + "，请选择你的性别");
		root.addView(hint);
		root.addView(createButton("男", MALE));
		root.addView(createButton("女", FEMALE));
		setContentView(root);
	}

	private Button createButton(String text, final int gender) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveSexTask().execute(gender);
			}
		});
		return button;
	}

	private class SaveSexTask extends AsyncTask<Integer, Void, Result> {
		@Override
		protected void onPreExecute() {
			showProcessDialog("正在保存…");
		}

		@Override
		protected Result doInBackground(Integer... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("gender", params[0]);
			try {
				String s = HttpUtils.post("http://api.example/profile/update", JsonUtils.toJson(data));
				return s == null ? null : JsonUtils.fromJson(s, Result.class);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			dismissProcessDialog();
			if (result != null && result.errno == 0) {
				IntentUtil.startMainUiActivity(SexConfirmActivity.this);
				finish();
			} else {
				Toast.makeText(SexConfirmActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
