/*
 * Second-to-first step of a class registration flow, where a parent enters a class ID and a
 * teacher mobile number and the server looks up that class. onCreate reads prefill values from the
 * Intent, bindView finds the views, initView groups the prefills with spaces and attaches watchers
 * that keep the grouping while typing, and setLinstener wires the back, GO and next actions.
 * Submitting validates the unspaced input in getClassData, then GetClassInfoTask posts it and, on
 * success, opens OpenRegister0402Activity for a result. An OK result coming back is passed on to
 * this activity's caller, so the whole chain closes together.
 */
package com.lanratix.shouxinparent.biz.activity;

import com.lanratix.shouxinparent.ui.BaseActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratix.android.lib.net.http.DefaultHttpErrorHandler;
import com.lanratix.android.lib.net.http.HttpClient;
import com.lanratix.bean.Result;
import com.ixrorex.shouxiner.view.ImageButton;
import com.lanratix.shouxinparent.R;

import java.util.HashMap;
import java.util.Map;

public class OpenRegister0401Activity extends BaseActivity {

	public final String TAG = this.getClass().getSimpleName();
	/**
	 * Request code used when starting OpenRegister0402Activity; onActivityResult matches replies
	 * against it.
	 */
	public static final int RESULT_CODE_OPEN_REGISTER_0401 = 401;
	/**
	 * Intent extra keys for prefilled values; the value under EXTRA_CODE_TEACHER_NAME is read into
	 * mStr_TeacherMobile.
	 */
	public static final String EXTRA_CODE_CLASS_ID = "EXTRA_CODE_CLASS_ID";
	public static final String EXTRA_CODE_TEACHER_NAME = "EXTRA_CODE_TEACHER_NAME";
	
	/**
	 * Form endpoint that GetClassInfoTask posts to with action class_data_get.
	 */
	public static final String URL = "http://www.classportal.example/moregister_join/classApply";

	private ImageView mIv_Back;
	private TextView mTv_Title;
	private EditText mEdt_ClassId;
	private EditText mEdt_TeacherMobile;
	private TextView mTv_LicenseLink;
	private ImageButton mBtn_Next;
	
	/**
	 * Prefill values from the launching Intent, replaced in initView by their space-grouped form.
	 */
	private String mStr_ClassId;
	private String mStr_TeacherMobile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_register_0401);
		setTitle(R.string.activity_open_register_0401_title);
		
		mStr_ClassId = getIntent().getStringExtra(EXTRA_CODE_CLASS_ID);
		mStr_TeacherMobile = getIntent().getStringExtra(EXTRA_CODE_TEACHER_NAME);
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
			case RESULT_CODE_OPEN_REGISTER_0401:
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
	 * Reports cancellation to the caller, with no data, before closing.
	 */
	private void onBack() {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	protected void bindView() {
		mIv_Back = (ImageView)findViewById(R.id.mIv_Back);
		mTv_Title = (TextView)findViewById(R.id.mTv_Title);
		mEdt_ClassId = (EditText)findViewById(R.id.mEdt_ClassID);
		mEdt_TeacherMobile = (EditText)findViewById(R.id.mEdt_TeacherMobile);
		mTv_LicenseLink = (TextView)findViewById(R.id.mTv_License_Link);
		mBtn_Next = (ImageButton)findViewById(R.id.mBtn_Next);
	}

	protected void initView() {
		if (mTv_Title != null) {
			mTv_Title.setText(getString(R.string.activity_open_register_0401_title));
		}
		// Groups a prefilled class ID as 4-4-4: for "123456789012" a space goes in at index 4, the
		// buffer grows, then at index 9, giving "1234 5678 9012"; the loop stops at length 14
		// before checking 14.
		if(!TextUtils.isEmpty(mStr_ClassId)){
			StringBuffer buffer = null;
			buffer = new StringBuffer();
			buffer.append(mStr_ClassId.toString());
			for(int i=0;i<buffer.length();i++){
				if(i==4||i==9||i==14||i==19){
					buffer.insert(i, ' ');
				}
			}
			mStr_ClassId = buffer.toString();
			mEdt_ClassId.setText(mStr_ClassId);
			// Flag value 2 is passed to showSoftInput as is; selectAll lets the user overwrite the
			// prefill by typing.
			InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			mInputMethodManager.showSoftInput(mEdt_ClassId, 2);
			mEdt_ClassId.selectAll();
		}
		if(!TextUtils.isEmpty(mStr_TeacherMobile)){
			
			StringBuffer buffer = null;
			buffer = new StringBuffer();
			buffer.append(mStr_TeacherMobile.toString());
			// Groups the number 3-4-4: "13812345678" becomes "138 12345678", then "138 1234 5678".
			for(int i=0;i<buffer.length();i++){
				if(i==3||i==8){
					buffer.insert(i, ' ');
				}
			}
			mStr_TeacherMobile = buffer.toString();
			mEdt_TeacherMobile.setText(mStr_TeacherMobile);
		}
		// Reformats the class ID on every edit: beforeTextChanged snapshots the old length and
		// space count, onTextChanged copies the new text into buffer, and afterTextChanged
		// rebuilds the spacing and puts back the cursor.
		mEdt_ClassId.addTextChangedListener(new TextWatcher() {
			int beforeTextLength=0;
			int onTextLength=0;
			boolean isChanged=false;
			
			int location=0;//记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer=new StringBuffer();
			int konggeNumberB=0;
			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				
				if(onTextLength!=beforeTextLength){
					if (onTextLength > 3) {
						if(!isChanged){
							isChanged=true;
						} else {
							isChanged=false;
						}
					} else {
						isChanged = false;
					}
				}else {
					isChanged=false;
				}
			}

			
			@Override
			public void beforeTextChanged(final CharSequence s, int start, int count,int after) {
				// Clears the copy from the previous edit and counts spaces in the old text, for
				// the cursor shift later.
				beforeTextLength = s.length();
				if(buffer.length()>0){
					buffer.delete(0, buffer.length());
				}
				konggeNumberB=0;
				for(int i=0;i<s.length();i++){
					if(s.charAt(i)==' '){
						konggeNumberB++;
					}
				}
			}

			
			@Override
			public void afterTextChanged(final Editable s) {
				// Cursor is read before the text is replaced, since setText moves it.
				if(isChanged){
					location = mEdt_ClassId.getSelectionEnd();
					int index=0;
					// Deletes all spaces without advancing index, so adjacent spaces are all
					// removed.
					while(index < buffer.length()){
						if(buffer.charAt(index)==' '){
							buffer.deleteCharAt(index);
						}else{
							index++;
						}
					}
					
					index=0;
					int konggeNumberC=0;
					// Reinserts a space at indexes 4, 9, 14 and 19; after an insert, index moves
					// past the new space.
					while(index < buffer.length()){
						if(index==4||index==9||index==14||index==19){
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}
					
					// Moves the cursor right by the number of added spaces. Typing a fifth digit
					// into "1234" gives "1234 5": old spaces 0, new 1, so a cursor at 5 goes to 6.
					if(konggeNumberC>konggeNumberB){
						location+=(konggeNumberC-konggeNumberB);
					}
					
					tempChar=new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Clamps the cursor into 0..length so setSelection gets a valid offset.
					if(location>str.length()){
						location=str.length();
					}else if(location<0){
						location=0;
					}
					
					mEdt_ClassId.setText(str);
					Editable etable = mEdt_ClassId.getText();
					Selection.setSelection(etable, location);
					isChanged=false;
				}
				
			}
		});
		// Same watcher as for the class ID, but with spaces at indexes 3 and 8 for a 3-4-4 mobile
		// layout.
		mEdt_TeacherMobile.addTextChangedListener(new TextWatcher() {
			int beforeTextLength=0;
			int onTextLength=0;
			boolean isChanged=false;
			
			int location=0;//记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer=new StringBuffer();
			int konggeNumberB=0;
			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				
				if(onTextLength!=beforeTextLength){
					if (onTextLength > 3) {
						if(!isChanged){
							isChanged=true;
						} else {
							isChanged=false;
						}
					} else {
						isChanged = false;
					}
				}else {
					isChanged=false;
				}
			}

			
			@Override
			public void beforeTextChanged(final CharSequence s, int start, int count,int after) {
				beforeTextLength = s.length();
				if(buffer.length()>0){
					buffer.delete(0, buffer.length());
				}
				konggeNumberB=0;
				for(int i=0;i<s.length();i++){
					if(s.charAt(i)==' '){
						konggeNumberB++;
					}
				}
			}

			
			@Override
			public void afterTextChanged(final Editable s) {
				if(isChanged){
					location = mEdt_TeacherMobile.getSelectionEnd();
					int index=0;
					while(index < buffer.length()){
						if(buffer.charAt(index)==' '){
							buffer.deleteCharAt(index);
						}else{
							index++;
						}
					}
					
					index=0;
					int konggeNumberC=0;
					while(index < buffer.length()){
						if(index==3||index==8){
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}
					
					if(konggeNumberC>konggeNumberB){
						location+=(konggeNumberC-konggeNumberB);
					}
					
					tempChar=new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if(location>str.length()){
						location=str.length();
					}else if(location<0){
						location=0;
					}
					
					mEdt_TeacherMobile.setText(str);
					Editable etable = mEdt_TeacherMobile.getText();
					Selection.setSelection(etable, location);
					isChanged=false;
				}
				
			}
		});
		
	}

	/**
	 * Every submit path (keyboard GO on the mobile field and the next button) goes through
	 * getClassData.
	 */
	protected void setLinstener() {
		if (mIv_Back != null) {
			mIv_Back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
		}
		TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO)//判断是否是“ＧＯ”键
				{
					getClassData();
				}
				return true;
			}
		};
		mEdt_TeacherMobile.setOnEditorActionListener(listener);
		if (mTv_LicenseLink != null) {
			mTv_LicenseLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(OpenRegister0401Activity.this,"示例平台用户协议",Toast.LENGTH_LONG).show();
				}
			});
		}
		
		if (mBtn_Next != null) {
			mBtn_Next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getClassData();
				}
			});
		}
	}

	/**
	 * Fast repeat taps are dropped before validation. Both fields are checked with spaces removed,
	 * in order: class ID present, exactly 12 characters, mobile present, mobile pattern valid;
	 * only the first failure is toasted.
	 */
	private void getClassData(){
		if (isFastClick()) {
			return;
		}
		if (mEdt_ClassId == null || mEdt_TeacherMobile == null) {
			return;
		}
		String strClassId = mEdt_ClassId.getText().toString().replace(" ", "").trim();
		String strTeacherMobile = mEdt_TeacherMobile.getText().toString().replace(" ", "").trim();
		if(TextUtils.isEmpty(strClassId)){
			Toast.makeText(OpenRegister0401Activity.this,getString(R.string.activity_open_register_0401_toast_class_id_invalid),Toast.LENGTH_SHORT).show();
		} else if (strClassId.replace(" ", "").trim().length() != 12) {
			Toast.makeText(OpenRegister0401Activity.this,getString(R.string.activity_open_register_0401_toast_class_id_invalid),Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(strTeacherMobile)){
			Toast.makeText(OpenRegister0401Activity.this,getString(R.string.activity_open_register_0401_hint_teacher_mobile),Toast.LENGTH_SHORT).show();
		} else if(!verifyMobile(strTeacherMobile)){
			Toast.makeText(OpenRegister0401Activity.this,getString(R.string.activity_open_register_0401_toast_teacher_mobile_invalid),Toast.LENGTH_SHORT).show();
		} else {
			GetClassInfoTask task = new GetClassInfoTask();
			task.execute();
		}
	}
	
	/**
	 * Accepts exactly 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8;
	 * "13812345678" matches, "12812345678" does not. Empty or null returns false before matching.
	 */
	public static boolean verifyMobile(String mobile) {
		String telRegex = "[1][34578]\\d{9}";
		return TextUtils.isEmpty(mobile) ? false : mobile.matches(telRegex);
	}

	/**
	 * Response type handed to HttpClient.postForm; errno is inherited from Result and drives
	 * onPostExecute.
	 */
	private class ClassInfoResult extends Result {
		public ClassInfoData data;
		public String error;
		public HashMap<String, String> list;
	}
	
	/**
	 * Class details read in onPostExecute; its private fields are reachable there because both
	 * classes are nested in this activity.
	 */
	public class ClassInfoData{
		private String sessid;
		private String school_name;
		private String class_name;
		private String user_name;
	}

	private class GetClassInfoTask extends
			AsyncTask<String, Void, ClassInfoResult> {
		
		private boolean isCancel=false;
		
		@Override
		protected ClassInfoResult doInBackground(String... params) {
			Map<String, String> data = new HashMap<String, String>();
			String strClassId = mEdt_ClassId.getText().toString().replace(" ", "").trim();
			String strTeacherMobile = mEdt_TeacherMobile.getText().toString().replace(" ", "").trim();
			data.put("action", "class_data_get");
			data.put("class_id", strClassId);
			data.put("mobile", strTeacherMobile);
			return HttpClient.postForm(URL, data, ClassInfoResult.class,
					DefaultHttpErrorHandler.INSTANCE);
		}

		@Override
		protected void onPostExecute(ClassInfoResult result) {
			super.onPostExecute(result);
			dismissProcessDialog();
			if (result != null && result.errno == 0) {
				Intent intent = new Intent(OpenRegister0401Activity.this,OpenRegister0402Activity.class);
				intent.putExtra(OpenRegister0402Activity.EXTRA_CODE_SCHOOL, result.data.school_name);
				intent.putExtra(OpenRegister0402Activity.EXTRA_CODE_CLASS, result.data.class_name);
				intent.putExtra(OpenRegister0402Activity.EXTRA_CODE_TEACHER, result.data.user_name);
				startActivityForResult(intent,RESULT_CODE_OPEN_REGISTER_0401);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); 
			} else if (result != null && result.errno == 7) {
				Toast.makeText(OpenRegister0401Activity.this, getResources().getString(R.string.activity_open_register_0401_toast_error_7), Toast.LENGTH_LONG).show();
			} else if (result != null && result.errno == 8) {
				Toast.makeText(OpenRegister0401Activity.this, getResources().getString(R.string.activity_open_register_0401_toast_error_8), Toast.LENGTH_LONG).show();
			} else if (result != null && result.errno == 9) {
				Toast.makeText(OpenRegister0401Activity.this, getResources().getString(R.string.activity_open_register_0401_toast_error_9), Toast.LENGTH_LONG).show();
			} else if (result != null && result.errno == 15) {
				Toast.makeText(OpenRegister0401Activity.this, getResources().getString(R.string.activity_open_register_0401_toast_error_15), Toast.LENGTH_LONG).show();
			} else {
				String s = result != null ? result.error : getResources().getString(R.string.common_text_unknow);
				Toast.makeText(OpenRegister0401Activity.this, getString(R.string.activity_open_register_0401_toast_error,s), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			showProcessDialog(getResources().getString(R.string.common_text_commit_data_please_wait));
		}

		@Override
		protected void onCancelled() {
			dismissProcessDialog();
		}
	}
	
}
