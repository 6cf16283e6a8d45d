/*
 * Runs a form where the user attaches a photo, picks a province, city and district from three
 * linked wheels in a dialog, then picks a school category, school, grade, class and type, and may
 * enter a recommender phone number. The form is submitted through AppService.applyClassAsync.
 * onCreate restores saved choices and then calls bindView, setTitle, initData, fillListData and
 * setListener in that order; initData loads the area data asynchronously. Category, grade, class
 * and type come from SelectStringItemActivity and the school from SelectSchoolActivity, and
 * onActivityResult routes each result by request code. Confirming a new area or category calls
 * clearItems, which resets the choices that depend on it.
 */
package com.ixrorex.shouxiner.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncCallback;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.wheelview.ArrayWheelAdapter;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.CountryAreaManager;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.view.LinearLayoutListItemView;
import com.ixrorex.shouxiner.view.OnLinearLayoutListItemClickListener;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.WheelView;
import com.ixrorex.shouxiner.view.wheelview.OnWheelChangedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the area dialog's OK button and as the change listener for
 * all three wheels.
 */
public class ApplyClassActivity extends ActivityBase implements
		View.OnClickListener, OnWheelChangedListener {
	/**
	 * Values for mChoosePosition, which records the string picker opened last so that the
	 * REQUEST_GET_INFO result lands in the matching field.
	 */
	private static final int SCHOOL_CATEGORY = 1;
	private static final int GRADE = 2;
	private static final int CLASS = 3;
	private static final int TYPE = 4;
	/**
	 * Number of entries fillClassData puts in the class list, labelled 1 to 50.
	 */
	private static final int CLASS_LIMIT = 50;

	/**
	 * Request code for the SelectSchoolActivity result handled in onActivityResult.
	 */
	public static final int REQUEST_GET_SCHOOL = 200;

	/**
	 * Request code used when asking for WRITE_EXTERNAL_STORAGE; once granted, the handler asks for
	 * CAMERA if that is still missing.
	 */
	private static final int PERMISSION_REQUEST_1 = 1;
	/**
	 * Request code used when asking for CAMERA; once granted, the photo choice dialog opens.
	 */
	private static final int PERMISSION_REQUEST_2 = 2;

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate. The area keys, from province through
	 * district position, are written only after an area has been confirmed.
	 */
	private static final String SAVE_STATE_URI = "uri";
	private static final String SAVE_STATE_CATEGORY_ID = "category_id";
	private static final String SAVE_STATE_SCHOOL_ID = "school_id";
	private static final String SAVE_STATE_GRADE_ID = "grade_id";
	private static final String SAVE_STATE_CLASS_ID = "class_id";
	private static final String SAVE_STATE_TYPE_ID = "type_id";
	private static final String SAVE_STATE_CATEGORY = "category";
	private static final String SAVE_STATE_SCHOOL = "school";
	private static final String SAVE_STATE_GRADE = "grade";
	private static final String SAVE_STATE_CLASS = "class";
	private static final String SAVE_STATE_TYPE = "type";
	private static final String SAVE_STATE_PROVICE = "provice";
	private static final String SAVE_STATE_CITY = "city";
	private static final String SAVE_STATE_DISTRICT = "district";
	private static final String SAVE_STATE_AREA_ID = "area_id";
	private static final String SAVE_STATE_PROVICE_POS = "provice_pos";
	private static final String SAVE_STATE_CITY_POS = "city_pos";
	private static final String SAVE_STATE_DISTRICT_POS = "district_pos";
	/**
	 * Request code for every SelectStringItemActivity launch; mChoosePosition tells the four
	 * pickers apart.
	 */
	private static final int REQUEST_GET_INFO = 100;
	private ImageView mIv_Icon;
	private TitleView mTitleView;

	private ImageView mIv_RealPhoto;
	private ImageView mIv_Remove;
	private LinearLayout mNoPhoto_Layout;
	private RelativeLayout mHasPhoto_Layout;

	private TextView mTv_ChooseArea;
	private LinearLayoutListItemView mLiv_ChooseSchoolCategory;
	private LinearLayoutListItemView mLiv_ChooseSchool;
	private LinearLayoutListItemView mLiv_ChooseGrade;
	private LinearLayoutListItemView mLiv_ChooseClass;
	private LinearLayoutListItemView mLiv_ChooseType;
	private View mAreaView;
	private Dialog mSelectDialog;
	private WheelView mWv_Province;
	private WheelView mWv_City;
	private WheelView mWv_District;
	private ImageButton mIb_ChooseOK;
	private EditText mEt_RecommendPhone;
	private TextView mTv_ChoosePrompt;

	/**
	 * Output Uri returned by PhotoUtil.camera. It is saved and restored so the REQUEST_CODE_CAMERA
	 * branch can still read it if the activity is recreated while the camera is open.
	 */
	private Uri mTempUri;
	private ScrollView scrollView;

	/**
	 * Area data currently shown in the wheels: the provinces of the first country, the cities of
	 * the chosen province and the districts of the chosen city. updateCities and updateDistricts
	 * replace the lower levels whenever a higher wheel moves.
	 */
	protected CountryAreaManager.City[] mCityDatas;
	protected CountryAreaManager.Area[] mDistrictDatas;
	protected CountryAreaManager.Province[] mProvinceDatas;

	/**
	 * Names of the chosen area parts, joined with single spaces into mTv_ChooseArea.
	 */
	protected String mCurrentProviceName = "";
	protected String mCurrentCityName = "";
	protected String mCurrentDistrictName = "";

	/**
	 * Id of the chosen district, as a string. It is parsed to a long before the school picker
	 * opens and before submitting, and it is empty when the current city has no districts.
	 */
	protected String mCurrentID = "";

	/**
	 * Path of the photo last shown by showImage; applyClass uploads this file.
	 */
	private String mStr_HeadImagePath = null;

	/**
	 * One of SCHOOL_CATEGORY, GRADE, CLASS or TYPE, set just before a string picker opens.
	 */
	private int mChoosePosition = 0;

	/**
	 * Category, grade and class hold the 1-based list index, with -1, 0 and 0 meaning nothing
	 * chosen. The school id is 0 until a school is picked. Type holds the 0-based index.
	 */
	private int mChooseSchoolCategory = -1;
	private int mChooseGrade = 0;
	private int mChooseClass = 0;
	private long mChooseSchoolId = 0;
	private int mChooseType = 0;

	/**
	 * Display text of each choice, written back onto the list items by bindView after recreation.
	 */
	private String mCategory = "";
	private String mSchool = "";
	private String mGrade = "";
	private String mClass = "";
	private String mType = "";

	/**
	 * Wheel positions restored from saved state; initData applies them once the area data has
	 * loaded.
	 */
	private int mProvicePos = 0;
	private int mCityPos = 0;
	private int mDistrictPos = 0;

	/**
	 * Option lists passed to SelectStringItemActivity. mGradeList is rebuilt each time the
	 * category may have changed.
	 */
	private ArrayList<String> mSchoolCategoryList;
	private ArrayList<String> mGradeList;
	private ArrayList<String> mClassList;
	private ArrayList<String> mTypeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_class);
		// The views do not exist yet, so only fields are restored here; bindView later reads them
		// to redraw the labels.
		if (savedInstanceState != null) {
			mTempUri = savedInstanceState.getParcelable(SAVE_STATE_URI);
			mChooseSchoolCategory = savedInstanceState
					.getInt(SAVE_STATE_CATEGORY_ID);
			mChooseSchoolId = savedInstanceState.getLong(SAVE_STATE_SCHOOL_ID);
			mChooseGrade = savedInstanceState.getInt(SAVE_STATE_GRADE_ID);
			mChooseClass = savedInstanceState.getInt(SAVE_STATE_CLASS_ID);
			mChooseType = savedInstanceState.getInt(SAVE_STATE_TYPE_ID);

			mCategory = savedInstanceState.getString(SAVE_STATE_CATEGORY);
			mSchool = savedInstanceState.getString(SAVE_STATE_SCHOOL);
			mGrade = savedInstanceState.getString(SAVE_STATE_GRADE);
			mClass = savedInstanceState.getString(SAVE_STATE_CLASS);
			mType = savedInstanceState.getString(SAVE_STATE_TYPE);

			mCurrentProviceName = savedInstanceState
					.getString(SAVE_STATE_PROVICE);
			mCurrentCityName = savedInstanceState.getString(SAVE_STATE_CITY);
			mCurrentDistrictName = savedInstanceState
					.getString(SAVE_STATE_DISTRICT);
			mCurrentID = savedInstanceState.getString(SAVE_STATE_AREA_ID);

			mProvicePos = savedInstanceState.getInt(SAVE_STATE_PROVICE_POS);
			mCityPos = savedInstanceState.getInt(SAVE_STATE_CITY_POS);
			mDistrictPos = savedInstanceState.getInt(SAVE_STATE_DISTRICT_POS);
		}
		// setListener needs the views bound here, and fillListData must build the lists before any
		// picker can open.
		bindView();
		setTitle();
		initData();
		fillListData();
		setListener();
	}

	/**
	 * Looks up the views and builds the area dialog from view_select_city_name and its three
	 * wheels. It then writes any restored choices into the labels in gray14, the colour used for
	 * filled-in values, while clearItems uses gray15 for placeholders.
	 */
	private void bindView() {
		mTitleView = (TitleView) findViewById(R.id.title);
		mIv_Icon = (ImageView) findViewById(R.id.upload_photo);
		mIv_RealPhoto = (ImageView) findViewById(R.id.real_photo);
		mIv_Remove = (ImageView) findViewById(R.id.remove_photo);
		mNoPhoto_Layout = (LinearLayout) findViewById(R.id.no_photo);
		mHasPhoto_Layout = (RelativeLayout) findViewById(R.id.have_photo);
		mTv_ChooseArea = (TextView) findViewById(R.id.choose_area);
		mLiv_ChooseSchoolCategory = (LinearLayoutListItemView) findViewById(R.id.choose_school_category);
		mLiv_ChooseSchool = (LinearLayoutListItemView) findViewById(R.id.choose_school);
		mLiv_ChooseGrade = (LinearLayoutListItemView) findViewById(R.id.choose_grade);
		mLiv_ChooseClass = (LinearLayoutListItemView) findViewById(R.id.choose_class);
		mLiv_ChooseType = (LinearLayoutListItemView) findViewById(R.id.choose_type);
		mEt_RecommendPhone = (EditText) findViewById(R.id.recommend_phone);

		// The area dialog is built once here and shown again each time the area label is tapped.
		mAreaView = LayoutInflater.from(this).inflate(
				R.layout.view_select_city_name, null);
		mSelectDialog = new Dialog(this, R.style.sharedialogFrameWindowStyle);
		mSelectDialog.setContentView(mAreaView);
		mWv_Province = (WheelView) mAreaView
				.findViewById(R.id.mWheelView_Province);
		mWv_City = (WheelView) mAreaView.findViewById(R.id.mWheelView_City);
		mWv_District = (WheelView) mAreaView
				.findViewById(R.id.mWheelView_District);
		mTv_ChoosePrompt = (TextView) mAreaView.findViewById(R.id.choose_prompt);
		mIb_ChooseOK = (ImageButton) mAreaView.findViewById(R.id.mIBtn_OK);
		mTv_ChoosePrompt.setText(R.string.activity_apply_class_choose_area_prompt);

		// Only the province wheel wraps around; the city and district wheels stop at their ends.
		mWv_Province.setCyclic(true);
		mWv_City.setCyclic(false);
		mWv_District.setCyclic(false);

		// The restored names are null when no area was confirmed before saving, because those keys
		// were never written, so the placeholder text stays.
		if (!TextUtils.isEmpty(mCurrentProviceName)
				&& !TextUtils.isEmpty(mCurrentCityName)
				&& !TextUtils.isEmpty(mCurrentDistrictName)) {
			mTv_ChooseArea.setText(mCurrentProviceName + " " + mCurrentCityName
					+ " " + mCurrentDistrictName);
			mTv_ChooseArea.setTextColor(getResources().getColor(R.color.gray14));
		}
		if (!TextUtils.isEmpty(mCategory)) {
			mLiv_ChooseSchoolCategory.setLeftText(mCategory);
			mLiv_ChooseSchoolCategory
					.setLeftTextFontColor(getResources().getColor(
							R.color.gray14));
		}
		if (!TextUtils.isEmpty(mSchool)) {
			mLiv_ChooseSchool.setLeftText(mSchool);
			mLiv_ChooseSchool.setLeftTextFontColor(getResources().getColor(
					R.color.gray14));
		}
		if (!TextUtils.isEmpty(mGrade)) {
			mLiv_ChooseGrade.setLeftText(mGrade);
			mLiv_ChooseGrade.setLeftTextFontColor(getResources().getColor(
					R.color.gray14));
		}
		if (!TextUtils.isEmpty(mClass)) {
			mLiv_ChooseClass.setLeftText(mClass);
			mLiv_ChooseClass.setLeftTextFontColor(getResources().getColor(
					R.color.gray14));
		}
		if (!TextUtils.isEmpty(mType)) {
			mLiv_ChooseType.setLeftText(mType);
			mLiv_ChooseType.setLeftTextFontColor(getResources().getColor(
					R.color.gray14));
		}
	}

	/**
	 * Only the first grant result is checked, and a denial leaves the screen unchanged. A storage
	 * grant leads to a camera request if the camera is still missing, and otherwise straight to
	 * selectPhoto. A camera grant opens selectPhoto.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
			case PERMISSION_REQUEST_1: {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.CAMERA },
							PERMISSION_REQUEST_2);
				} else {

					selectPhoto();
				}
				break;
			}
			case PERMISSION_REQUEST_2: {

				selectPhoto();
				break;
			}
			}

		}
	}

	/**
	 * Wires every tap target. The pickers started here report back through onActivityResult.
	 */
	private void setListener() {
		if (mIv_Icon != null) {
			mIv_Icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Storage is requested first and the camera second, one at a time, so each
					// answer arrives under its own request code; selectPhoto runs only once both
					// are held.
					if (ContextCompat.checkSelfPermission(
							ApplyClassActivity.this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


						ActivityCompat
								.requestPermissions(
										ApplyClassActivity.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										PERMISSION_REQUEST_1);
					} else if (ContextCompat.checkSelfPermission(
							ApplyClassActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

						ActivityCompat.requestPermissions(
								ApplyClassActivity.this,
								new String[] { Manifest.permission.CAMERA },
								PERMISSION_REQUEST_2);
					} else {

						selectPhoto();
					}


				}
			});
		}

		// Tapping the displayed photo reopens the take-or-choose dialog so it can be replaced.
		if (mIv_RealPhoto != null) {
			mIv_RealPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectPhoto();
				}
			});
		}

		if (mIv_Remove != null) {
			mIv_Remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the layouts are swapped and mStr_HeadImagePath keeps its value;
					// applyClass treats a hidden photo layout as no photo.
					mHasPhoto_Layout.setVisibility(View.GONE);
					mNoPhoto_Layout.setVisibility(View.VISIBLE);
				}
			});
		}
		if (mTv_ChooseArea != null) {
			mTv_ChooseArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mWv_District.setVisibility(View.VISIBLE);
					mSelectDialog.show();
				}
			});
		}

		if (mLiv_ChooseSchoolCategory != null) {
			mLiv_ChooseSchoolCategory
					.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

						@Override
						public void onLinearLayoutListItemClick(Object sender) {
							// Records which picker is open so onActivityResult knows where its
							// answer belongs; EXTRA_POSITION carries the stored value, here
							// 1-based or -1.
							mChoosePosition = SCHOOL_CATEGORY;
							Intent intent = new Intent(ApplyClassActivity.this,
									SelectStringItemActivity.class);
							intent.putStringArrayListExtra(
									"EXTRA_STRING_LIST",
									mSchoolCategoryList);
							intent.putExtra(
									"EXTRA_PAGE_TITLE",
									ApplyClassActivity.this
											.getString(R.string.activity_apply_class_choose_school_category));
							intent.putExtra(
									"EXTRA_POSITION",
									mChooseSchoolCategory);
							startActivityForResult(intent, REQUEST_GET_INFO);
						}
					});
		}

		if (mLiv_ChooseSchool != null) {
			mLiv_ChooseSchool
					.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

						@Override
						public void onLinearLayoutListItemClick(Object sender) {

							// The label still showing the placeholder string means no area has
							// been confirmed yet.
							if (getString(
									R.string.activity_apply_class_choose_area)
									.equals(mTv_ChooseArea.getText())) {
								Toast.makeText(
										ApplyClassActivity.this,
										getString(R.string.activity_apply_class_choose_area_type_first),
										Toast.LENGTH_SHORT).show();
							} else {
								// Stays -1 when mCurrentID is empty or not a number.
								long mAreaId = -1;
								try {
									mAreaId = Long.parseLong(mCurrentID);
								} catch (NumberFormatException e) {

								}

								if (mAreaId == -1) {

								} else {
									// The school list depends on both area and category, so both
									// must be set; the current school id is passed along as well.
									if (mChooseSchoolCategory != -1) {
										Intent intent = new Intent(
												ApplyClassActivity.this,
												SelectSchoolActivity.class);
										intent.putExtra(
												"EXTRA_AREA_ID",
												mAreaId);
										intent.putExtra(
												"EXTRA_SCHOOL_TYPE",
												mChooseSchoolCategory);
										intent.putExtra(
												"EXTRA_SCHOOL_ID",
												mChooseSchoolId);
										startActivityForResult(intent,
												REQUEST_GET_SCHOOL);
									} else {
										Toast.makeText(
												ApplyClassActivity.this,
												getString(R.string.activity_apply_class_choose_area_type_first),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});
		}

		if (mLiv_ChooseGrade != null) {
			mLiv_ChooseGrade
					.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

						@Override
						public void onLinearLayoutListItemClick(Object sender) {
							// The grade list is rebuilt first so it matches the category chosen
							// now.
							mChoosePosition = GRADE;
							fillGradeData();
							Intent intent = new Intent(ApplyClassActivity.this,
									SelectStringItemActivity.class);
							intent.putStringArrayListExtra(
									"EXTRA_STRING_LIST",
									mGradeList);
							intent.putExtra(
									"EXTRA_PAGE_TITLE",
									ApplyClassActivity.this
											.getString(R.string.activity_apply_class_choose_grade));
							intent.putExtra(
									"EXTRA_POSITION",
									mChooseGrade);
							startActivityForResult(intent, REQUEST_GET_INFO);
						}
					});
		}

		if (mLiv_ChooseClass != null) {
			mLiv_ChooseClass
					.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

						@Override
						public void onLinearLayoutListItemClick(Object sender) {
							mChoosePosition = CLASS;
							Intent intent = new Intent(ApplyClassActivity.this,
									SelectStringItemActivity.class);
							intent.putStringArrayListExtra(
									"EXTRA_STRING_LIST",
									mClassList);
							intent.putExtra(
									"EXTRA_PAGE_TITLE",
									ApplyClassActivity.this
											.getString(R.string.activity_apply_class_choose_class));
							intent.putExtra(
									"EXTRA_POSITION",
									mChooseClass);
							startActivityForResult(intent, REQUEST_GET_INFO);
						}
					});
		}

		if (mLiv_ChooseType != null) {
			mLiv_ChooseType.setOnLinearLayoutListItemClickListener(new OnLinearLayoutListItemClickListener() {

				@Override
				public void onLinearLayoutListItemClick(Object sender) {
					mChoosePosition = TYPE;
					Intent intent = new Intent(ApplyClassActivity.this,
							SelectStringItemActivity.class);
					intent.putStringArrayListExtra(
							"EXTRA_STRING_LIST",
							mTypeList);
					intent.putExtra(
							"EXTRA_PAGE_TITLE",
							ApplyClassActivity.this
									.getString(R.string.activity_apply_class_choose_type));
					intent.putExtra("EXTRA_POSITION",
							mChooseType + 1);
					startActivityForResult(intent, REQUEST_GET_INFO);
				}
			});
		}

		// Formats the recommender number into 3-4-4 groups while typing, so 13812345 shows as 138
		// 1234 5, and moves the cursor right by the number of spaces added.
		mEt_RecommendPhone.addTextChangedListener(new TextWatcher() {
			// State shared by the three callbacks of one edit. beforeTextChanged records the old
			// length and space count, onTextChanged copies the new text into buffer and decides
			// through isChanged whether to reformat, and afterTextChanged rewrites the field.
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// No reformatting when the length is unchanged or the text is at most 3
				// characters, since no space is due yet. It is also skipped when isChanged is
				// already true: that is the nested call caused by setText below, and clearing the
				// flag there stops endless recursion.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				// Spaces present before the edit; this is compared with the spaces after
				// formatting to shift the cursor.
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
					location = mEt_RecommendPhone.getSelectionEnd();
					int index = 0;
					// Strips every space. index advances only when nothing was deleted, so runs of
					// spaces are fully removed.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Positions 3 and 8 are counted after earlier insertions, so the space at
						// 3 pushes the next group start to 8. For example, 13812345 gives 138 1234
						// 5, while 1381234 gives only 138 1234 because index 8 is never reached.
						if (index == 3 || index == 8) {// 3-4-4 分组
							buffer.insert(index, ' ');// 插入空格
							konggeNumberC++;
						}
						index++;
					}

					// Typing a fourth digit after 138 turns zero spaces into one, so the cursor
					// moves from 4 to 5, past the new space.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();// 转换成字符串
					// Clamps the cursor into the new text, and again against the editable after
					// setText.
					if (location > str.length()) {// 设置新的光标所在位置
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					// setText re-enters this watcher; isChanged is still true at that point, so
					// that pass returns early in onTextChanged and str is already built.
					mEt_RecommendPhone.setText(str);// 设置新的内容
					Editable etble = mEt_RecommendPhone.getText();// 返回编辑框中的内容
					if (location > etble.length()) {
						location = etble.length();
					}
					Selection.setSelection(etble, location);// 重新设置光标位置
					isChanged = false;
				}
			}
		});

		TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					applyClass();
				}
				return true;
			}
		};
		// The activity itself handles wheel changes in onChanged and the dialog's OK button in
		// onClick.
		mWv_Province.addChangingListener(this);
		mWv_City.addChangingListener(this);
		mWv_District.addChangingListener(this);
		mIb_ChooseOK.setOnClickListener(this);
	}

	/**
	 * The left button finishes the screen; the right button submits through applyClass.
	 */
	private void setTitle() {
		mTitleView.setTitle(R.string.activity_apply_class_title_new);
		mTitleView.setLeftButtonAsFinish(this);
		mTitleView.setRightButtonText(getString(R.string.send_back_right));
		mTitleView.setRightButtonTextSize(25);
		mTitleView.setFixRightButtonPadingTop();
		mTitleView.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyClass();
			}
		});
	}

	private void initData() {

		// Loads the area data asynchronously; a null or empty result leaves the wheels without
		// data.
		CountryAreaManager.getInstance().getCountriesAsync(
				new IAsyncComplete<CountryAreaManager.Country[]>() {

					@Override
					public void onComplete(CountryAreaManager.Country[] result) {

						if (result == null || result.length == 0) {
							return;
						}

						// Only the first country's provinces are offered.
						mProvinceDatas = result[0].provinces;

						mWv_Province.setViewAdapter(new ArrayWheelAdapter<CountryAreaManager.Province>(
								ApplyClassActivity.this, mProvinceDatas));
						mWv_Province.setVisibleItems(17);
						mWv_City.setVisibleItems(7);
						mWv_District.setVisibleItems(7);

						// Restored positions are applied top-down. Each update call resets the
						// wheel below it to 0, so the saved city and district positions must be
						// set after updateCities and updateDistricts respectively.
						mWv_Province.setCurrentItem(mProvicePos);
						updateCities();
						mWv_City.setCurrentItem(mCityPos);
						updateDistricts();
						mWv_District.setCurrentItem(mDistrictPos);
						// updateDistricts selected item 0, so the name and id are read again at
						// the restored district position.
						if (mDistrictDatas.length > 0) {
							int pCurrent = mWv_District.getCurrentItem();
							mCurrentDistrictName = mDistrictDatas[pCurrent].name;
							mCurrentID = mDistrictDatas[pCurrent].id;
						}
					}
				});
	}

	/**
	 * 更新城市
	 */
	private void updateCities() {
		// Reads the province under the wheel and swaps in its cities, using an empty array when it
		// has none. It then puts the city wheel back to 0 and cascades into updateDistricts, so
		// the district and id follow the new province.
		int pCurrent = mWv_Province.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent].name;
		mCityDatas = mProvinceDatas[pCurrent].citys;
		if (mCityDatas == null) {
			mCityDatas = new CountryAreaManager.City[0];
		}
		mWv_City.setViewAdapter(new ArrayWheelAdapter<CountryAreaManager.City>(
				ApplyClassActivity.this, mCityDatas));
		mWv_City.setCurrentItem(0);
		updateDistricts();
	}

	/**
	 * 更新区
	 */
	private void updateDistricts() {
		// Same step one level down: districts of the current city, wheel back to 0, and the first
		// district becomes the selection. With no districts, the name and id become empty strings.
		int pCurrent = mWv_City.getCurrentItem();
		mCurrentCityName = mCityDatas[pCurrent].name;
		mDistrictDatas = mCityDatas[pCurrent].areas;
		if (mDistrictDatas == null) {
			mDistrictDatas = new CountryAreaManager.Area[0];
		}
		mWv_District.setViewAdapter(new ArrayWheelAdapter<CountryAreaManager.Area>(
				ApplyClassActivity.this, mDistrictDatas));
		mWv_District.setCurrentItem(0);
		if (mDistrictDatas.length > 0) {
			mCurrentDistrictName = mDistrictDatas[0].name;
			mCurrentID = mDistrictDatas[0].id;
		} else {
			mCurrentDistrictName = "";
			mCurrentID = "";
		}
	}

	/**
	 * Cascades a wheel change downward: a province change refreshes cities and districts, a city
	 * change refreshes districts, and a district change only updates the chosen name and id. The
	 * label changes only when OK is tapped.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mWv_Province) {
			updateCities();
		} else if (wheel == mWv_City) {
			updateDistricts();
		} else if (wheel == mWv_District) {

			int pCurrent = mWv_District.getCurrentItem();
			mCurrentDistrictName = mDistrictDatas[pCurrent].name;
			mCurrentID = mDistrictDatas[pCurrent].id;
		}
	}

	@Override
	public void onClick(View v) {
		// Confirming an area writes it to the label and calls clearItems, since school, grade,
		// class and type were picked for the old area; the category is kept.
		if (v.getId() == R.id.mIBtn_OK) {
			mSelectDialog.dismiss();
			mTv_ChooseArea.setText(mCurrentProviceName + " " + mCurrentCityName
					+ " " + mCurrentDistrictName);
			mTv_ChooseArea.setTextColor(getResources().getColor(R.color.gray14));
			clearItems();
		}
	}

	private void applyClass() {
		// Validates in order and stops at the first failure with a toast. The photo must be shown
		// and an area confirmed; then category, school, grade and class must all be set. The type
		// is not checked because 0 is a valid index.
		if (mHasPhoto_Layout.getVisibility() != View.VISIBLE
				|| getString(R.string.activity_apply_class_choose_area)
						.equals(mTv_ChooseArea.getText())) {
			Toast.makeText(this,
					getString(R.string.activity_apply_class_info_null),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (mChooseSchoolCategory == -1 || mChooseSchoolId == 0
				|| mChooseGrade == 0 || mChooseClass == 0) {
			Toast.makeText(this,
					getString(R.string.activity_apply_class_info_null),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Removes the grouping spaces added by the TextWatcher, so 138 1234 5678 becomes
		// 13812345678 before TextUtil.isMobile checks it; an empty field skips the check.
		String phone = mEt_RecommendPhone.getText().toString().replace(" ", "")
				.trim();
		if (!TextUtils.isEmpty(phone)) {
			if (!TextUtil.isMobile(phone)) {
				Toast.makeText(
						this,
						getString(R.string.activity_search_class_setup1_toast_teacher_mobile_invalid),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		long mAreaId = -1;
		try {
			mAreaId = Long.parseLong(mCurrentID);
		} catch (NumberFormatException e) {

		}

		final File file = new File(mStr_HeadImagePath);
		if (mAreaId == -1) {

		} else {

			// The loading indicator shown here is stopped in both the completion and the error
			// callback.
			showLoading(this);
			AppService
					.getInstance()
					.applyClassAsync(
							file,
							mAreaId,
							mChooseSchoolCategory,
							mChooseSchoolId,
							mChooseGrade,
							mChooseClass,
							mChooseType,
							phone,
							new AsyncCallbackWrapper<ApiResult>() {
								@Override
								public void onComplete(ApiResult result) {
									stopLoading();
									// A non-zero resultCode shows resultMsg and keeps the form
									// open; only 0 shows the success dialog.
									if (result.resultCode != 0) {
										Toast.makeText(ApplyClassActivity.this,
												result.resultMsg,
												Toast.LENGTH_SHORT).show();
										return;
									}
									showAlertDialog();
									super.onComplete(result);
								}

								@Override
								public void onError(IAsyncCallback.ErrorInfo errorInfo) {
									stopLoading();

								}
							});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 如果是直接从相册获取
		case PhotoUtil.REQUEST_CODE_PHOTO:
			if (data != null && data.getData() != null) {
				// 得到图片的全路径
				String iconUrl = PhotoUtil.getImageUrlFromActivityResult(this,
						data.getData());
				if (mIv_Icon != null) {
					showImage(iconUrl);
				}
			}
			break;
		// 如果是调用相机拍照时
		case PhotoUtil.REQUEST_CODE_CAMERA:
			// RESULT_CANCELED means the user backed out of the camera.
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			// The image path comes from mTempUri, set when the camera was launched, not from the
			// returned intent.
			String iconUrl = PhotoUtil.getImageUrlFromActivityResult(this,
					mTempUri);
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(iconUrl);
			} catch (IOException e) {
			}
			if (mIv_Icon != null) {
				showImage(iconUrl);
			}
			break;
		case PhotoUtil.REQUEST_CODE_ZOOM:
			if (data == null) {
				return;
			}

			// PhotoUtil.setPicToView turns the returned data into a file; null leaves the current
			// photo as it is.
			File iconFile = PhotoUtil.setPicToView(data);
			if (iconFile != null && mIv_Icon != null) {
				showImage(iconFile.getAbsolutePath());
			}
			break;
		default:
			break;
		case REQUEST_GET_INFO:
			if (data != null && resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				String resultString = bundle
						.getString("RESULT_STRING");
				int resultPosition = bundle
						.getInt("RESULT_POSITION");
				// A missing or empty string leaves every field as it was.
				if (resultString != null && !TextUtils.isEmpty(resultString)) {
					switch (mChoosePosition) {
					case SCHOOL_CATEGORY:
						// Stored 1-based, so picking the first category gives 1, which
						// fillGradeData maps to the sc_nur grades. clearItems then resets
						// everything below the category and rebuilds mGradeList.
						mChooseSchoolCategory = resultPosition + 1;
						mCategory = resultString;
						mLiv_ChooseSchoolCategory.setLeftText(resultString);

						mLiv_ChooseSchoolCategory
								.setLeftTextFontColor(getResources().getColor(
										R.color.gray14));
						clearItems();
						break;
					case GRADE:
						mChooseGrade = resultPosition + 1;
						mGrade = resultString;
						mLiv_ChooseGrade.setLeftText(resultString);
						mLiv_ChooseGrade.setLeftTextFontColor(getResources()
								.getColor(R.color.gray14));
						break;
					case CLASS:
						mChooseClass = resultPosition + 1;
						mClass = resultString;
						mLiv_ChooseClass.setLeftText(resultString);
						mLiv_ChooseClass.setLeftTextFontColor(getResources()
								.getColor(R.color.gray14));
						break;
					case TYPE:
						// Type is the only choice stored 0-based.
						mChooseType = resultPosition;
						mType = resultString;
						mLiv_ChooseType.setLeftText(resultString);
						mLiv_ChooseType.setLeftTextFontColor(getResources()
								.getColor(R.color.gray14));
						break;
					default:
						break;
					}
				}
			}
			break;
		case REQUEST_GET_SCHOOL:
			if (data != null && resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				// The school picker returns both the id sent with the application and the name
				// shown on the label.
				mChooseSchoolId = bundle
						.getLong("RESULT_SCHOOL_ID");
				mSchool = bundle
						.getString("RESULT_SCHOOL_NAME");
				mLiv_ChooseSchool.setLeftText(mSchool);
				mLiv_ChooseSchool.setLeftTextFontColor(getResources().getColor(
						R.color.gray14));
			}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putParcelable(SAVE_STATE_URI, mTempUri);
			outState.putInt(SAVE_STATE_CATEGORY_ID, mChooseSchoolCategory);
			outState.putLong(SAVE_STATE_SCHOOL_ID, mChooseSchoolId);
			outState.putInt(SAVE_STATE_GRADE_ID, mChooseGrade);
			outState.putInt(SAVE_STATE_CLASS_ID, mChooseClass);
			outState.putInt(SAVE_STATE_TYPE_ID, mChooseType);

			outState.putString(SAVE_STATE_CATEGORY, mCategory);
			outState.putString(SAVE_STATE_SCHOOL, mSchool);
			outState.putString(SAVE_STATE_GRADE, mGrade);
			outState.putString(SAVE_STATE_CLASS, mClass);
			outState.putString(SAVE_STATE_TYPE, mType);

			if (!getString(R.string.activity_apply_class_choose_area).equals(
					mTv_ChooseArea.getText())) {
				outState.putString(SAVE_STATE_PROVICE, mCurrentProviceName);
				outState.putString(SAVE_STATE_CITY, mCurrentCityName);
				outState.putString(SAVE_STATE_DISTRICT, mCurrentDistrictName);
				outState.putString(SAVE_STATE_AREA_ID, mCurrentID);
				outState.putInt(SAVE_STATE_PROVICE_POS,
						mWv_Province.getCurrentItem());
				outState.putInt(SAVE_STATE_CITY_POS, mWv_City.getCurrentItem());
				outState.putInt(SAVE_STATE_DISTRICT_POS,
						mWv_District.getCurrentItem());
			}
		}

	}

	private void showImage(String imagePath) {
		mNoPhoto_Layout.setVisibility(View.GONE);
		mHasPhoto_Layout.setVisibility(View.VISIBLE);
		ImageManager.displayImage("file://" + imagePath, mIv_RealPhoto,
				R.drawable.image_default, R.drawable.image_error);
		mStr_HeadImagePath = imagePath;
	}

	/**
	 * 功 能： 拍照或者选择照片
	 */
	private void selectPhoto() {
		// Entry order fixes the positions handled below: 0 is take_photos and 1 is choose_photos.
		List<String> selectList = new ArrayList<String>();
		selectList.add(Resource.getResourceString(R.string.take_photos));
		selectList.add(Resource.getResourceString(R.string.choose_photos));

		showDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {// 选择操作
				case 0:// 拍照按钮
					// The camera Uri is kept for the REQUEST_CODE_CAMERA branch of
					// onActivityResult.
					mTempUri = PhotoUtil.camera(ApplyClassActivity.this);
					break;
				case 1:// 相册按钮
					PhotoUtil.getIconFromPhoto(ApplyClassActivity.this);
					break;
				}
			}
		}, selectList);
	}

	/**
	 * 显示 Dialog
	 */
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener,
			List<String> selectList) {
		// The dialog is always built and returned, but it is shown only while canUpdateUI allows
		// it.
		SelectDialog selectDialog = new SelectDialog(this,
				R.style.transparentFrameWindowStyle, listener, selectList);
		if (this.canUpdateUI()) {
			selectDialog.show();
		}
		return selectDialog;
	}

	/**
	 * Builds the four option lists; the grade list follows the category restored in onCreate.
	 */
	private void fillListData() {
		fillSchoolCategoryData();
		fillGradeData();
		fillClassData();
		fillTypeData();
	}

	/**
	 * Entry order fixes the category codes as index + 1, from sc_nursery at 1 to sc_other at 6.
	 */
	private void fillSchoolCategoryData() {
		mSchoolCategoryList = new ArrayList<String>();
		mSchoolCategoryList
				.add(getString(R.string.activity_apply_class_sc_nursery));
		mSchoolCategoryList
				.add(getString(R.string.activity_apply_class_sc_primary));
		mSchoolCategoryList
				.add(getString(R.string.activity_apply_class_sc_junior));
		mSchoolCategoryList
				.add(getString(R.string.activity_apply_class_sc_high));
		mSchoolCategoryList
				.add(getString(R.string.activity_apply_class_sc_vocational));
		mSchoolCategoryList
				.add(getString(R.string.activity_apply_class_sc_other));
	}

	/**
	 * Picks the grade list from the 1-based category. 1 gives the three sc_nur grades, 3 the three
	 * sc_jun grades, and 4 or 5 the three sc_hi grades. Anything else, including 2, 6 and -1 for
	 * none, gives the six sc_pri grades. A new list is built on each call.
	 */
	private void fillGradeData() {
		if (mChooseSchoolCategory == 1) {
			mGradeList = new ArrayList<String>();
			mGradeList.add(getString(R.string.activity_apply_class_sc_nur_1));
			mGradeList.add(getString(R.string.activity_apply_class_sc_nur_2));
			mGradeList.add(getString(R.string.activity_apply_class_sc_nur_3));
		} else if (mChooseSchoolCategory == 3) {
			mGradeList = new ArrayList<String>();
			mGradeList.add(getString(R.string.activity_apply_class_sc_jun_1));
			mGradeList.add(getString(R.string.activity_apply_class_sc_jun_2));
			mGradeList.add(getString(R.string.activity_apply_class_sc_jun_3));
		} else if (mChooseSchoolCategory == 4 || mChooseSchoolCategory == 5) {
			mGradeList = new ArrayList<String>();
			mGradeList.add(getString(R.string.activity_apply_class_sc_hi_1));
			mGradeList.add(getString(R.string.activity_apply_class_sc_hi_2));
			mGradeList.add(getString(R.string.activity_apply_class_sc_hi_3));
		} else {
			mGradeList = new ArrayList<String>();
			mGradeList.add(getString(R.string.activity_apply_class_sc_pri_1));
			mGradeList.add(getString(R.string.activity_apply_class_sc_pri_2));
			mGradeList.add(getString(R.string.activity_apply_class_sc_pri_3));
			mGradeList.add(getString(R.string.activity_apply_class_sc_pri_4));
			mGradeList.add(getString(R.string.activity_apply_class_sc_pri_5));
			mGradeList.add(getString(R.string.activity_apply_class_sc_pri_6));
		}
	}

	private void fillClassData() {
		mClassList = new ArrayList<String>();
		// Each label is the activity_apply_class_num format filled with the number as text, from 1
		// to CLASS_LIMIT.
		for (int i = 0; i < CLASS_LIMIT; i++) {
			mClassList.add(getString(R.string.activity_apply_class_num, ""
					+ (i + 1)));
		}
	}

	private void fillTypeData() {
		mTypeList = new ArrayList<String>();
		mTypeList.add(getString(R.string.activity_apply_type_1));
		mTypeList.add(getString(R.string.activity_apply_type_2));
	}

	/**
	 * Puts the placeholders back in gray15 on school, grade, class and type and zeroes their
	 * values. It leaves the category and area as they are, then rebuilds the grade list for the
	 * current category.
	 */
	private void clearItems() {
		mLiv_ChooseSchool.setLeftText(getString(R.string.activity_apply_class_choose_school));
		mLiv_ChooseSchool.setLeftTextFontColor(getResources().getColor(
				R.color.gray15));
		mLiv_ChooseGrade.setLeftText(getString(R.string.activity_apply_class_choose_grade));
		mLiv_ChooseGrade.setLeftTextFontColor(getResources().getColor(
				R.color.gray15));
		mLiv_ChooseClass.setLeftText(getString(R.string.activity_apply_class_choose_class));
		mLiv_ChooseClass.setLeftTextFontColor(getResources().getColor(
				R.color.gray15));
		mLiv_ChooseType.setLeftText(getString(R.string.activity_apply_class_choose_type));
		mLiv_ChooseType.setLeftTextFontColor(getResources().getColor(
				R.color.gray15));
		mChooseGrade = 0;
		mChooseClass = 0;
		mChooseSchoolId = 0;
		mChooseType = 0;
		mSchool = "";
		mGrade = "";
		mClass = "";
		mType = "";
		fillGradeData();
	}

	/**
	 * Success dialog. Tapping OK, or releasing the back key, returns RESULT_OK to the caller and
	 * closes the screen; tapping outside does not dismiss it.
	 */
	private void showAlertDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(
						this.getResources().getString(
								R.string.activity_apply_class_success))
				.setPositiveButton(
						this.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(Activity.RESULT_OK, null);
								ApplyClassActivity.this.finish();
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Acting only on ACTION_UP runs the finish once per back press rather than
						// on both key down and key up.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_UP) {
							dialog.cancel();
							setResult(Activity.RESULT_OK, null);
							ApplyClassActivity.this.finish();
						}
						// Returning false leaves the event unconsumed, so the dialog's own key
						// handling runs as well.
						return false;
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		if (this.canUpdateUI()) {
			alertDialog.show();
		}
	}
}
