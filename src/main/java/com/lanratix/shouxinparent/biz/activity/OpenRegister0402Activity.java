/*
 * Second registration step, showing the school, class and teacher name passed in by
 * OpenRegister0401Activity so the parent can confirm the class. onCreate stores the three extras,
 * bindView finds the views, and initView fills them in. The next button starts
 * OpenRegister040402Activity for a result; an OK reply is forwarded with its data to this
 * activity's caller, and this activity finishes. Back or the back icon reports RESULT_CANCELED
 * instead.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.shouxinparent.ui.BaseActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorex.shouxiner.view.ImageButton;
import com.lanratix.shouxinparent.R;

public class OpenRegister0402Activity extends BaseActivity {

	public final String TAG = this.getClass().getSimpleName();
	/**
	 * Request code for OpenRegister040402Activity, checked in onActivityResult.
	 */
	public static final int RESULT_CODE_OPEN_REGISTER_0402 = 402;
	/**
	 * Extra keys under which OpenRegister0401Activity puts the server's school, class and user
	 * names.
	 */
	public static final String EXTRA_CODE_SCHOOL = "EXTRA_CODE_SCHOOL";
	public static final String EXTRA_CODE_CLASS = "EXTRA_CODE_CLASS";
	public static final String EXTRA_CODE_TEACHER = "EXTRA_CODE_TEACHER";
	
	private ImageView mIv_Back;
	private TextView mTv_Title;
	private TextView mTv_Join;
	private TextView mTv_SchoolName;
	private TextView mTv_ClassName;
	private TextView mTv_TeacherName;
	private ImageButton mBtn_Next;
	
	private String mStr_Extra_School;
	private String mStr_Extra_Class;
	private String mStr_Extra_Teacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_register_0402);
		setTitle(R.string.activity_open_register_0402_title);
		mStr_Extra_School = getIntent().getStringExtra(EXTRA_CODE_SCHOOL);
		mStr_Extra_Class = getIntent().getStringExtra(EXTRA_CODE_CLASS);
		mStr_Extra_Teacher = getIntent().getStringExtra(EXTRA_CODE_TEACHER);
		bindView();
		initView();
		setLinstener();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBack();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESULT_CODE_OPEN_REGISTER_0402:
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Reports cancellation with no data before closing.
	 */
	private void onBack() {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	protected void bindView() {
		mIv_Back = (ImageView)findViewById(R.id.mIv_Back);
		mTv_Title = (TextView)findViewById(R.id.mTv_Title);
		mTv_Join = (TextView)findViewById(R.id.mTv_Join);
		mTv_SchoolName = (TextView)findViewById(R.id.mTv_SchoolName);
		mTv_ClassName = (TextView)findViewById(R.id.mTv_ClassName);
		mTv_TeacherName = (TextView)findViewById(R.id.mTv_TeacherName);
		mBtn_Next = (ImageButton)findViewById(R.id.mBtn_Next);
	}

	protected void initView() {
		if (mTv_Title != null) {
			mTv_Title.setText(getString(R.string.activity_open_register_0402_title));
		}
		if (mTv_Join != null) {
			mTv_Join.setText(getResources().getText(R.string.activity_open_register_0402_join));
		}
		if (mTv_SchoolName != null) {
			mTv_SchoolName.setText(mStr_Extra_School);
		}
		if (mTv_ClassName != null) {
			mTv_ClassName.setText(mStr_Extra_Class);
		}
		if (mTv_TeacherName != null) {
			// The teacher name is passed as the argument of a format string resource, not shown on
			// its own.
			mTv_TeacherName.setText(getString(R.string.activity_open_register_0402_teacher,mStr_Extra_Teacher));
		}
	}

	protected void setLinstener() {
		if (mIv_Back != null) {
			mIv_Back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
		}
		if (mBtn_Next != null) {
			mBtn_Next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Drops repeat taps so the next screen is not started twice.
					if (isFastClick()) {
						return;
					}
					Intent intent = new Intent(OpenRegister0402Activity.this,OpenRegister040402Activity.class);
					startActivityForResult(intent,RESULT_CODE_OPEN_REGISTER_0402);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 
				}
			});
		}
	}


	
}
