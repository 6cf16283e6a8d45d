package com.lanratix.shouxinparent.biz.activity;

import android.os.Bundle;

/**
 * 开通第 4 步（手机号验证后新用户填写学生姓名、头像）。页面与 OpenRegister040402Activity 相同，
 * 以“来源于 0403”的方式打开（标题等随之变化）。
 */
public class OpenRegister0404Activity extends OpenRegister040402Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra(EXTRA_CODE_TYPE) == null) {
			getIntent().putExtra(EXTRA_CODE_TYPE, OpenRegister0403Activity.class.getSimpleName());
		}
		super.onCreate(savedInstanceState);
	}
}
