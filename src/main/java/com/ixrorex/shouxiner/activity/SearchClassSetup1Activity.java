/*
 * First step of joining a class: the user enters a 12-character class ID and a teacher's mobile
 * number, and both fields are regrouped with spaces while typing. onCreate can prefill both fields
 * from intent extras, and initView groups them. setListener then attaches the regrouping watchers
 * and the submit triggers. Submitting through the IME Go action or the Next button runs
 * getClassData, which strips spaces and validates the input, then findClass queries AppService.
 * Result code 0 opens SearchClassSetup2Activity with the returned school, class and teacher names,
 * and when that step returns RESULT_OK its intent is passed back as this activity's result.
 */
package com.ixrorex.shouxiner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.model.FindClassResult;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.view.TitleView;

/**
 * 
 * @说明 搜索班级活动
 */
public class SearchClassSetup1Activity extends ActivityBase {

	/**
	 * Request code for starting SearchClassSetup2Activity; onActivityResult checks it before
	 * forwarding the result.
	 */
	public static final int RESULT_CODE_SEARCH_CLASS_SETUP1 = 1000;
	
	/**
	 * Intent extra read in onCreate to prefill the class ID field.
	 */
	public static final String EXTRA_CODE_CLASS_ID = "EXTRA_CODE_CLASS_ID";

	/**
	 * Intent extra read in onCreate; its value prefills the teacher mobile field.
	 */
	public static final String EXTRA_CODE_TEACHER_NAME = "EXTRA_CODE_TEACHER_NAME";
	
	private TitleView mTitleView;
	private EditText mEdt_ClassId;	
	private EditText mEdt_TeacherMobile;
	private ImageButton mBtn_Next;
	private TextView mTv_LicenseLink;
	
	/**
	 * Prefill values from the intent; initView replaces them with their space-grouped forms.
	 */
	private String mClassId;
	private String mTeacherMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_class_setup1);
		// Either extra may be missing, and the matching field then stays empty because initView
		// skips empty values.
		mClassId = getIntent().getStringExtra(EXTRA_CODE_CLASS_ID);
		mTeacherMobile = getIntent().getStringExtra(EXTRA_CODE_TEACHER_NAME);
		// Views must be bound before anything touches them. setListener runs after initView, so
		// the prefill's setText happens before the regrouping watchers are attached.
		bindView();
		setTitleBar();
		initView();
		setListener();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the caller is sent RESULT_CANCELED and the activity
		// finishes.
		onBack();
	}
	
	private void bindView() {
		mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		mEdt_ClassId = (EditText) findViewById(R.id.mEdt_ClassID);
		mEdt_TeacherMobile = (EditText) findViewById(R.id.mEdt_TeacherMobile);
		mTv_LicenseLink = (TextView) findViewById(R.id.mTv_License_Link);
		mBtn_Next = (ImageButton) findViewById(R.id.mBtn_Next);
	}
	
	private void initView() {
		// A space goes in at indices 4, 9, 14 and 19 as the loop runs, and each insert lengthens
		// the buffer. For example, 123456789012 becomes 1234 5678 9012, and the loop ends at
		// length 14 before it reaches index 14.
		if (!TextUtils.isEmpty(mClassId)) {
			StringBuffer sb_classId = new StringBuffer();
			sb_classId.append(mClassId.toString());
			for (int i = 0; i < sb_classId.length(); i++) {
				if (i == 4 || i == 9 || i == 14 || i == 19) {
					sb_classId.insert(i, ' ');
				}
			}
			mClassId = sb_classId.toString();
			mEdt_ClassId.setText(mClassId);
			// Forces the soft keyboard up and selects the whole prefilled ID, so typing replaces
			// it.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdt_ClassId, InputMethodManager.SHOW_FORCED);
			mEdt_ClassId.selectAll();
		}
		if (!TextUtils.isEmpty(mTeacherMobile)) {
			StringBuffer sb_teacherMobile = new StringBuffer();
			sb_teacherMobile.append(mTeacherMobile.toString());
			for (int i = 0; i < sb_teacherMobile.length(); i++) {
				// The mobile number is grouped 3-4-4 in the same way, so 12345678901 becomes 123
				// 4567 8901.
				if (i == 3 || i == 8) {
					sb_teacherMobile.insert(i, ' ');
				}
			}
			mTeacherMobile = sb_teacherMobile.toString();
			mEdt_TeacherMobile.setText(mTeacherMobile);
		}
	}
	
	private void setListener() {
		// Keeps the class ID in blocks of four while typing. beforeTextChanged clears buffer and
		// counts the existing spaces. onTextChanged copies the new text into buffer and sets
		// isChanged. afterTextChanged rebuilds the grouping and writes it back. The setText there
		// re-enters this watcher, where onTextChanged finds isChanged already set, clears it and
		// returns, so the nested pass changes nothing.
		mEdt_ClassId.addTextChangedListener(new TextWatcher() {
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			// konggeNumberB holds the space count from before the edit, and location holds the
			// cursor position to restore afterwards.
			int konggeNumberB = 0, beforeTextLength = 0, onTextLength = 0;
			boolean isChanged = false;
			int location = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// No regrouping when the length did not change, when the text is 3 characters or
				// shorter, or on the nested pass caused by this watcher's own setText.
				if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					// Cursor position after the user's edit, read before the text is replaced.
					location = mEdt_ClassId.getSelectionEnd();
					int index = 0;
					// Every space is removed so the groups are rebuilt from the other characters
					// alone, which means a space the user deletes comes straight back.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					int indexB = 0;
					for (int i = 0; i < buffer.length(); i++) {
						if (i == 4 || i == 9 || i == 14 || i == 19) {
							buffer.insert(i, ' ');
							indexB++;
						}
					}
					// The cursor moves right by the number of spaces added beyond those present
					// before. Typing a fifth character turns 12345 into 1234 5: indexB is 1
					// against 0 earlier spaces, so a cursor at 5 moves to 6.
					if (indexB > konggeNumberB) {
						location += (indexB - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// The cursor is clamped into the new text before and after setText, because
					// Selection.setSelection throws for positions outside the text.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					mEdt_ClassId.setText(str);
					Editable etable = mEdt_ClassId.getText();
					if (location > etable.length()) {
						location = etable.length();
					}
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
		// Same regrouping watcher as the class ID one, but with spaces at indices 3 and 8 for the
		// mobile number.
		mEdt_TeacherMobile.addTextChangedListener(new TextWatcher() {
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0, beforeTextLength = 0, onTextLength = 0;
			boolean isChanged = false;
			int location = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = mEdt_TeacherMobile.getSelectionEnd();
					int index = 0;
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					int indexB = 0;
					for (int i = 0; i < buffer.length(); i++) {
						if (i == 3 || i == 8) {
							buffer.insert(i, ' ');
							indexB++;
						}
					}
					if (indexB > konggeNumberB) {
						location += (indexB - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					mEdt_TeacherMobile.setText(str);
					Editable etable = mEdt_TeacherMobile.getText();
					if (location > etable.length()) {
						location = etable.length();
					}
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
		TextView.OnEditorActionListener keyListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action submits, and returning true marks every editor action as
				// handled.
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
					getClassData();
					break;
				}
				return true;
			}
		};
		mEdt_TeacherMobile.setOnEditorActionListener(keyListener);
		// findViewById returns null for an ID missing from the layout, so both click listeners are
		// attached only when their views exist.
		if (mTv_LicenseLink != null) {
			mTv_LicenseLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link only shows a toast with the link text.
					Toast.makeText(SearchClassSetup1Activity.this,
							getString(R.string.activity_search_class_setup1_license_link),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		if (mBtn_Next != null) {
			mBtn_Next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request is skipped when isFastClick reports a fast click.
					if (!com.ixrorex.common.view.ActivityBase.isFastClick()) {
						getClassData();
					}
				}
			});
		}
	}
	
	// 设置导航条
	private void setTitleBar() {
		mTitleView.setTitle(R.string.activity_search_class_setup1_title);
		mTitleView.setLeftButtonAsFinish(this);
	}
	
	// 后退
	private void onBack() {
		// The caller receives RESULT_CANCELED with no data.
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}
	
	/** 获取班级信息 */
	private void getClassData() {
		EditText edt_ClassId = mEdt_ClassId;
	    EditText edt_TeacherMobile = mEdt_TeacherMobile;
        if (edt_ClassId == null |  edt_TeacherMobile == null) {
            return;
        }
		// Grouping spaces are stripped, so validation and the request see only the typed
		// characters.
		String classId = edt_ClassId.getText().toString().replace(" ", "").trim();
		String teacherMobile = edt_TeacherMobile.getText().toString().replace(" ", "").trim();
		if (TextUtils.isEmpty(classId)) {
			Toast.makeText(this, getString(R.string.activity_search_class_setup1_toast_class_id_invalid), Toast.LENGTH_SHORT).show();
			return;
		} else {
			classId = classId.replace(" ", "").trim();
			// After stripping, the class ID must be exactly 12 characters; for example, 1234 5678
			// 9012 passes as 123456789012.
			if (classId.length() != 12) {
				Toast.makeText(this, getString(R.string.activity_search_class_setup1_toast_class_id_invalid), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// An empty mobile shows the field's hint text as the toast, and a non-empty one must pass
		// TextUtil.isMobile.
		if (TextUtils.isEmpty(teacherMobile)) {
			Toast.makeText(this, getString(R.string.activity_search_class_setup1_hint_teacher_mobile), Toast.LENGTH_SHORT).show();
			return;
		} else if (!TextUtil.isMobile(teacherMobile)) {
			Toast.makeText(this, getString(R.string.activity_search_class_setup1_toast_teacher_mobile_invalid), Toast.LENGTH_SHORT).show();
			return;
		}
		
		findClass(
				classId,
				teacherMobile);
	}
	
	private void findClass(String classId, String teahcerMoblie) {
		AppService.getInstance().findClassAsync(
				classId,
				teahcerMoblie,
		new AsyncCallbackWrapper<ApiDataResult<FindClassResult>>() {

			@Override
			public void onComplete(ApiDataResult<FindClassResult> result) {
				// A null result shows nothing, but the wrapper's onComplete below still runs.
				if (result != null) {
				    // Codes 7, 8, 9 and 15 each show their own long toast and 0 moves on. Any
				    // other code shows the server's resultMsg inside a generic error string.
				    if (result.resultCode == 7) {
                        Toast.makeText(SearchClassSetup1Activity.this,
                                getResources()
                                        .getString(
                                                R.string.activity_search_class_setup1_toast_error_7),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (result.resultCode == 8) {
                        Toast.makeText(SearchClassSetup1Activity.this,
                                getResources()
                                        .getString(
                                                R.string.activity_search_class_setup1_toast_error_8),
                                Toast.LENGTH_LONG).show();
					}
                    else if (result.resultCode == 9) {
                        Toast.makeText(SearchClassSetup1Activity.this,
                                getResources()
                                        .getString(
                                                R.string.activity_search_class_setup1_toast_error_9),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (result.resultCode == 15) {
                        Toast.makeText(SearchClassSetup1Activity.this,
                                getResources()
                                        .getString(
                                                R.string.activity_search_class_setup1_toast_error_15),
                                Toast.LENGTH_LONG).show();
                    }
					else if (result.resultCode == 0) {
						Intent intent = new Intent(
								SearchClassSetup1Activity.this,
								SearchClassSetup2Activity.class);
						// If data is missing, the extras are null rather than the call failing.
						String schoolName = result.data != null ? result.data.schoolName : null;
						String className = result.data != null ? result.data.className : null;
						String teacherName = result.data != null ? result.data.teacherName : null;
						intent.putExtra("EXTRA_CODE_SCHOOL", schoolName);
						intent.putExtra("EXTRA_CODE_CLASS", className);
						intent.putExtra("EXTRA_CODE_TEACHER", teacherName);
						// Started for a result, so the outcome of the next step comes back through
						// onActivityResult.
						startActivityForResult(intent, RESULT_CODE_SEARCH_CLASS_SETUP1);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else {
                        String resultMsg = result != null ? result.resultMsg
                                : SearchClassSetup1Activity.this.getResources().getString(
                                        R.string.common_text_unknow);
                        Toast.makeText(
                                SearchClassSetup1Activity.this,
                                SearchClassSetup1Activity.this.getString(
                                        R.string.activity_search_class_setup1_toast_error, resultMsg),
                                Toast.LENGTH_LONG).show();
					}
				}
				// Runs for every result, including null results and error codes.
				super.onComplete(result);
			}
			
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful second step finishes this screen, passing its intent on unchanged; any
		// other outcome leaves the user here to try again.
		if (requestCode == RESULT_CODE_SEARCH_CLASS_SETUP1 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
