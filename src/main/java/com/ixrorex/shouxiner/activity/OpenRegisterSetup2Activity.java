/*
 * Runs the second step of a phone-number registration. It collects a password, a student name in
 * Chinese characters, a city chosen from a province/city/district wheel picker, and an optional
 * head photo, then registers through AppService. The picker's wheels are filled from
 * CountryAreaManager data and kept in step by onChanged, which rebuilds the city and district
 * lists; only the picker's OK button copies the wheel choice into mCityCode, which the commit
 * check and the request use. After a successful register call the cropped photo, if any, is
 * uploaded, and a confirmation dialog then returns the account (and, via OK, the password) to the
 * caller. Camera, gallery and crop results arrive in onActivityResult, and the camera URI and
 * committed picker position survive recreation through the saved-state bundle.
 */
package com.ixrorex.shouxiner.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorex.common.AsyncCallbackWrapper;
import com.ixrorex.common.IAsyncComplete;
import com.ixrorex.common.Resource;
import com.ixrorex.common.view.SelectDialog;
import com.ixrorex.shouxiner.R;
import com.ixrorex.shouxiner.adapter.wheelview.ArrayWheelAdapter;
import com.ixrorex.shouxiner.api.ApiDataResult;
import com.ixrorex.shouxiner.api.ApiResult;
import com.ixrorex.shouxiner.api.AppService;
import com.ixrorex.shouxiner.biz.CountryAreaManager;
import com.ixrorex.shouxiner.image.ImageManager;
import com.ixrorex.shouxiner.util.PhotoUtil;
import com.ixrorex.shouxiner.util.TextUtil;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.view.RoundImageView;
import com.ixrorex.shouxiner.view.TitleView;
import com.ixrorex.shouxiner.view.WheelView;
import com.ixrorex.shouxiner.view.wheelview.OnWheelChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenRegisterSetup2Activity extends ActivityBase implements OnClickListener, OnWheelChangedListener {

	/**
	 * Intent extra holding the mobile number from the previous step; onCreate calls finish() when
	 * it is missing or empty, and the number is later returned, with spaces removed, as the
	 * account.
	 */
	public static final String EXTRA_CODE_MOBILE = "EXTRA_CODE_MOBILE";
	public static final int RESULT_CODE_OPEN_REGISTER_SETUP2 = 0x64;

	private TitleView mTitleView;
	private RoundImageView mHeadImageView;
	private EditText mPasswordEditText;

	private EditText mStudentNameEditText;

	private CheckBox mMothercCheckBox;
	private CheckBox mFatherCheckBox;
	private CheckBox mOtherCheckBox;

	private RelativeLayout mMotherLayout;
	private RelativeLayout mFatherLayout;
	private RelativeLayout mOtherLayout;

	private RelativeLayout mCityLayout;
	private RelativeLayout mAreaView;

	private TextView mCityTitleTextView;
	private TextView mCityTextView;
	private ImageView mArrowImageView;

	private View mCityView;
	private WheelView mProvinceWheelView;
	private WheelView mCityWheelView;
	private WheelView mDistrictWheelView;
	private ImageButton mCancelButton;
	private ImageButton mOKButton;

	/**
	 * Holds the province/city/district picker view; it is created once in bindView and shown when
	 * the city row is tapped.
	 */
	private Dialog mSelectDialog;

	private RotateAnimation mRotateAnimation;

	private ImageButton mCommitButton;

	/**
	 * Output URI of the camera shot. It is set when the user picks the first photo option and read
	 * back when request 50 returns. It is saved in the bundle so it is still known if the activity
	 * is recreated while the camera is open.
	 */
	private Uri mTempUri;
	/**
	 * URI returned by PhotoUtil.startPhotoZoom for the crop step; request 70 reads the cropped
	 * image from it and does nothing while it is null.
	 */
	private Uri zoomuri;

	private static final String SAVE_STATE_URI = "uri";
	private static final String SAVE_STATE_PROVICE = "provice";
	private static final String SAVE_STATE_CITY = "city";
	private static final String SAVE_STATE_CITY_ID = "city_id";
	private static final String SAVE_STATE_PROVICE_POS = "provice_pos";
	private static final String SAVE_STATE_CITY_POS = "city_pos";

	/**
	 * The mCurrent* fields follow the wheels live as they turn, even if the picker is then
	 * cancelled; they hold empty strings when the chosen province has no cities.
	 */
	protected String mCurrentProviceName = "";

	protected String mCurrentCityName = "";
	protected String mCurrentCityCode = "";

	protected String mCurrentDistrictName = "";

	protected String mCurrentZipCode = "";

	protected CountryAreaManager.Province[] mProvinceDatas;

	protected CountryAreaManager.City[] mCityDatas;
	protected CountryAreaManager.Area[] mDistrictDatas;

	private String mStr_Extra_Mobile = null;
	/**
	 * City code actually committed: set only by the picker's OK button or restored from the
	 * bundle, and it must be non-empty before registering.
	 */
	private String mCityCode;
	/**
	 * Local path of the cropped head photo; when it is non-empty after a successful register call,
	 * the photo is uploaded before the final dialog.
	 */
	private String mStr_HeadImagePath = null;

	/**
	 * Wheel positions restored from the bundle and applied once the area data has loaded; both
	 * default to 0.
	 */
	private int mProvicePos = 0;
	private int mCityPos = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_open_register_setup2);
		// Missing keys come back as null for strings and 0 for ints, which happens when the
		// previous instance had saved no committed city.
		if (null != savedInstanceState) {
			mTempUri = savedInstanceState.getParcelable(SAVE_STATE_URI);
			mCurrentProviceName = savedInstanceState.getString(SAVE_STATE_PROVICE);
			mCurrentCityName = savedInstanceState.getString(SAVE_STATE_CITY);
			mCityCode = savedInstanceState.getString(SAVE_STATE_CITY_ID);

			mProvicePos = savedInstanceState.getInt(SAVE_STATE_PROVICE_POS);
			mCityPos = savedInstanceState.getInt(SAVE_STATE_CITY_POS);
		}
		mStr_Extra_Mobile = getIntent().getStringExtra(EXTRA_CODE_MOBILE);
		if (TextUtils.isEmpty(mStr_Extra_Mobile)) {
			this.finish();
		}

		// Order matters: bindView creates the wheels that initData's callback fills and that
		// setListener attaches to.
		bindView();
		setTitle();
		initData();
		setListener();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onBack();
	}

	private void onBack() {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	private void bindView() {
		this.mTitleView = (TitleView) findViewById(R.id.mTitleBar);
		this.mHeadImageView = (RoundImageView) findViewById(R.id.mIv_Head);
		this.mPasswordEditText = (EditText) findViewById(R.id.mEdt_Password);
		this.mStudentNameEditText = (EditText) findViewById(R.id.mEdt_Student_Name);

		this.mMothercCheckBox = (CheckBox) findViewById(R.id.mChk_Mother);
		this.mFatherCheckBox = (CheckBox) findViewById(R.id.mChk_Father);
		this.mOtherCheckBox = (CheckBox) findViewById(R.id.mChk_Other);

		this.mMotherLayout = (RelativeLayout) findViewById(R.id.mRL_Mother);
		this.mFatherLayout = (RelativeLayout) findViewById(R.id.mRL_Father);
		this.mOtherLayout = (RelativeLayout) findViewById(R.id.mRL_Other);

		this.mCityLayout = (RelativeLayout) findViewById(R.id.mRL_City);
		this.mAreaView = (RelativeLayout) findViewById(R.id.areaview);

		this.mCityTitleTextView = (TextView) findViewById(R.id.mTv_City_Title);
		this.mCityTextView = (TextView) findViewById(R.id.mTv_City);
		this.mArrowImageView = (ImageView) findViewById(R.id.mIv_Arrow);

		// The picker content is inflated apart from the activity layout, so its wheels and buttons
		// are found through mCityView rather than through the activity's findViewById.
		this.mCityView = LayoutInflater.from(this).inflate(R.layout.view_select_city_name, null);
		this.mSelectDialog = new Dialog(this, R.style.sharedialogFrameWindowStyle);
		this.mSelectDialog.setContentView(this.mCityView);

		this.mProvinceWheelView = (WheelView) mCityView.findViewById(R.id.mWheelView_Province);
		this.mCityWheelView = (WheelView) mCityView.findViewById(R.id.mWheelView_City);
		this.mDistrictWheelView = (WheelView) mCityView.findViewById(R.id.mWheelView_District);
		this.mCancelButton = (ImageButton) mCityView.findViewById(R.id.mIBtn_Cancel);
		this.mOKButton = (ImageButton) mCityView.findViewById(R.id.mIBtn_OK);

		this.mCommitButton = (ImageButton) findViewById(R.id.mBtn_Commit);

		if (mHeadImageView != null) {
			mHeadImageView.setCircleWidth(20);
			mHeadImageView.setLevel(4);
		}

		// Only the province wheel wraps around; the city and district wheels stop at their ends.
		mProvinceWheelView.setCyclic(true);
		mCityWheelView.setCyclic(false);
		mDistrictWheelView.setCyclic(false);

		// Shows the city label restored from the bundle; on a fresh start the name is empty and
		// the layout's own text stays.
		if (!TextUtils.isEmpty(mCurrentCityName)) {
			mCityTextView.setText(mCurrentCityName);
		}
	}

	private void setTitle() {
		this.mTitleView.setTitle(R.string.activity_open_register_setup3_title);
		this.mTitleView.setLeftButtonAsFinish(this);
	}

	private void setListener() {
		if (mHeadImageView != null) {
			mHeadImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectPhoto();
				}
			});
		}

		if (mMotherLayout != null) {
			mMotherLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setCheckBoxChecked(mMothercCheckBox);
				}
			});
		}

		if (mFatherLayout != null) {
			mFatherLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setCheckBoxChecked(mFatherCheckBox);
				}
			});
		}

		if (mOtherLayout != null) {
			mOtherLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setCheckBoxChecked(mOtherCheckBox);
				}
			});
		}

		if (mCityLayout != null) {
			mCityLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectDialog.show();
				}
			});
		}

		if (mMothercCheckBox != null) {
			mMothercCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		}
		if (mFatherCheckBox != null) {
			mFatherCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		}
		if (mOtherCheckBox != null) {
			mOtherCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		}

		if (mCommitButton != null) {
			mCommitButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Returns early when isFastClick() reports true, so a tap it flags sends no
					// request.
					if (com.ixrorex.common.view.ActivityBase.isFastClick()) {
						return;
					}
					String password = mPasswordEditText.getText().toString();
					String studentName = mStudentNameEditText.getText().toString();
					String city = mCityTextView.getText().toString();

					if (TextUtils.isEmpty(password)) {
						Toast.makeText(OpenRegisterSetup2Activity.this,
								getString(R.string.activity_open_register_setup3_toast_password_is_null),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Length must lie in 6..18 inclusive: "abc12" (5 chars) and any 19-char string
					// are rejected, while "abc123" and an 18-char string pass.
					if (password.length() > 18 || password.length() < 6) {
						Toast.makeText(OpenRegisterSetup2Activity.this,
								getString(R.string.activity_open_register_setup3_toast_password_is_invalid),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(studentName)) {
						Toast.makeText(OpenRegisterSetup2Activity.this,
								getString(R.string.activity_open_register_setup3_toast_student_name_is_null),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (!TextUtil.isChinese(studentName)) {
						Toast.makeText(OpenRegisterSetup2Activity.this,
								getString(R.string.activity_open_register_setup3_toast_student_name_is_not_chinese),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Both the label and mCityCode must be set; the code stays empty until the
					// user confirms a picker choice with OK, even if the wheels were turned.
					if (TextUtils.isEmpty(city) || TextUtils.isEmpty(mCityCode)) {
						Toast.makeText(OpenRegisterSetup2Activity.this,
								getString(R.string.activity_open_register_setup3_toast_city_is_null),
								Toast.LENGTH_SHORT).show();
						return;
					}

					registerUser(studentName, password, mCityCode);
				}
			});
		}

		mProvinceWheelView.addChangingListener(this);
		mCityWheelView.addChangingListener(this);
		mDistrictWheelView.addChangingListener(this);

		this.mCancelButton.setOnClickListener(this);
		this.mOKButton.setOnClickListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Turning the province wheel rebuilds the city list, which in turn rebuilds the districts;
		// turning the city wheel rebuilds only the districts. Changes on the district wheel update
		// nothing.
		if (wheel == mProvinceWheelView) {
			updateCities();
		} else if (wheel == mCityWheelView) {
			updateDistricts();
		}
	}

	@Override
	public void onClick(View v) {
		int select = v.getId();

		switch (select) {
		case R.id.mIBtn_Cancel:
			mSelectDialog.dismiss();
			break;
		// Commits the wheel choice: the label and mCityCode take the city under the city wheel,
		// and the arrow turns from 180 to 360 degrees. Cancel leaves the previously committed city
		// untouched.
		case R.id.mIBtn_OK:
			mSelectDialog.dismiss();
			mCityTextView.setText(mCurrentCityName);
			mCityCode = mCurrentCityCode;
			startRotateAnimation(180, 360);
			break;
		}
	}

	private void initData() {
		// Loads the area tree asynchronously and uses only the first country's provinces; a null
		// or empty result leaves the wheels without adapters.
		CountryAreaManager.getInstance().getCountriesAsync(new IAsyncComplete<CountryAreaManager.Country[]>() {
			@Override
			public void onComplete(CountryAreaManager.Country[] data) {
				if (data == null || data.length == 0) {
					return;
				}
				mProvinceDatas = data[0].provinces;
				mProvinceWheelView.setViewAdapter(new ArrayWheelAdapter<CountryAreaManager.Province>(
						OpenRegisterSetup2Activity.this, mProvinceDatas));
				mProvinceWheelView.setVisibleItems(17);
				mCityWheelView.setVisibleItems(7);
				mDistrictWheelView.setVisibleItems(7);
				updateCities();
				updateDistricts();
				// updateCities resets the city wheel to item 0, so it runs again after the
				// province position is restored and before the city position is restored; in the
				// other order the saved city index would be wiped or would apply to the wrong
				// province's list.
				mProvinceWheelView.setCurrentItem(mProvicePos);
				updateCities();
				mCityWheelView.setCurrentItem(mCityPos);

			}

		});

	}

	/**
	 * Derives the current city from the city wheel index and fills the district wheel with its
	 * areas, selecting the first one. An index outside mCityDatas gives an empty name and code and
	 * an empty district list; for example, a province with no cities yields a zero-length array,
	 * so index 0 fails the bounds check.
	 */
	private void updateDistricts() {
		int pCurrent = mCityWheelView.getCurrentItem();
		CountryAreaManager.City city = pCurrent < mCityDatas.length ? mCityDatas[pCurrent] : null;
		mCurrentCityName = city != null ? city.name : "";
		mCurrentCityCode = city != null ? city.code : "";
		mDistrictDatas = city != null ? city.areas : null;
		// Replaces a null area list with an empty array, so the adapter and the length checks
		// below never see null.
		if (mDistrictDatas == null) {
			mDistrictDatas = new CountryAreaManager.Area[0];
		}
		mDistrictWheelView.setViewAdapter(new ArrayWheelAdapter<CountryAreaManager.Area>(this, mDistrictDatas));
		mDistrictWheelView.setCurrentItem(0);
		mCurrentDistrictName = mDistrictDatas.length > 0 ? mDistrictDatas[0].name : "";
		mCurrentZipCode = mDistrictDatas.length > 0 ? mDistrictDatas[0].zipCode : "";
	}

	/**
	 * Reads the province under the province wheel, shows its cities, resets the city wheel to the
	 * first city and cascades to updateDistricts. It indexes mProvinceDatas directly, so it can
	 * only run after initData's callback has set that array.
	 */
	private void updateCities() {
		int pCurrent = mProvinceWheelView.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent].name;
		mCityDatas = mProvinceDatas[pCurrent].citys;
		// A province with a null city list gets an empty array, which updateDistricts then turns
		// into an empty city name and code.
		if (mCityDatas == null) {
			mCityDatas = new CountryAreaManager.City[0];
		}
		mCityWheelView.setViewAdapter(new ArrayWheelAdapter<CountryAreaManager.City>(this, mCityDatas));
		mCityWheelView.setCurrentItem(0);
		updateDistricts();
	}

	/**
	 * Makes the three relationship boxes act as one choice: all are cleared first, then only the
	 * box whose id matches the given one is checked. For example, a tap on the father row leaves
	 * mother and other unchecked and father checked, and the shared listener animates just that
	 * box.
	 */
	private void setCheckBoxChecked(CheckBox checkbox) {
		if (mMothercCheckBox != null) {
			this.mMothercCheckBox.setChecked(false);
		}

		if (mFatherCheckBox != null) {
			this.mFatherCheckBox.setChecked(false);
		}

		if (mOtherCheckBox != null) {
			this.mOtherCheckBox.setChecked(false);
		}

		switch (checkbox.getId()) {
		case R.id.mChk_Father:
			if (mFatherCheckBox != null) {
				this.mFatherCheckBox.setChecked(true);
			}
			break;
		case R.id.mChk_Other:
			if (mOtherCheckBox != null) {
				this.mOtherCheckBox.setChecked(true);
			}
			break;
		case R.id.mChk_Mother:
			if (mMothercCheckBox != null) {
				this.mMothercCheckBox.setChecked(true);
			}
			break;
		}
	}

	/**
	 * Rotates the arrow about its centre from f to t degrees over 300 ms on an accelerating curve;
	 * setFillAfter keeps it at the end angle instead of snapping back.
	 */
	private void startRotateAnimation(int f, int t) {
		mRotateAnimation = new RotateAnimation(f, t, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(new AccelerateInterpolator());
		mRotateAnimation.setDuration(300);
		mRotateAnimation.setFillAfter(true);

		if (mArrowImageView != null) {
			mArrowImageView.startAnimation(mRotateAnimation);
		}
	}

	/**
	 * Sends the registration. On resultCode 0 it moves on to the photo upload when a cropped photo
	 * path exists, and otherwise straight to the final dialog. Any other result shows a failure
	 * toast and the user stays on this screen: code 6 gets its own message, other codes show the
	 * server's resultMsg, and a null result shows the generic unknown text.
	 */
	private void registerUser(String studentName, String password, String cityCode) {

		AppService.getInstance().registerUserAsync(studentName, password, cityCode,
				new AsyncCallbackWrapper<ApiResult>() {
					@Override
					public void onComplete(ApiResult result) {
						if (result == null || result.resultCode != 0) {
							String msg = result != null ? result.resultMsg : getString(R.string.common_text_unknow);
							if (result != null && result.resultCode == 6) {
								Toast.makeText(
										OpenRegisterSetup2Activity.this,
										getString(R.string.activity_open_register_setup3_toast_register_failure_errorno_6),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(OpenRegisterSetup2Activity.this,
										getString(R.string.activity_open_register_setup3_toast_register_failure, msg),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (result.resultCode == 0) {
								if (!TextUtils.isEmpty(mStr_HeadImagePath)) {
									uploadIconForRegister(mStr_HeadImagePath);
								} else {
									nextSetep();
								}
							}
						}

						super.onComplete(result);
					}
				});
	}

	/**
	 * Uploads the cropped photo once the account exists. A failed upload only shows a toast with
	 * the error; nextSetep runs either way, so a photo failure does not stop the flow.
	 */
	private void uploadIconForRegister(String imagePath) {
		File file = new File(imagePath);
		AppService.getInstance().uploadIconForRegisterAsync(file, new AsyncCallbackWrapper<ApiDataResult<String>>() {
			@Override
			public void onComplete(ApiDataResult<String> result) {
				if ((result == null || result.resultCode != 0)) {
					String error = result != null ? result.resultMsg : getString(R.string.common_text_unknow);
					Toast.makeText(
							OpenRegisterSetup2Activity.this,
							getString(R.string.activity_open_register_setup3_toast_update_image_failure, error),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OpenRegisterSetup2Activity.this,
							getString(R.string.activity_open_register_setup3_toast_register_successfully),
							Toast.LENGTH_SHORT).show();
				}

				nextSetep();

				super.onComplete(result);
			}

		});
	}

	/**
	 * Offers camera or gallery in a SelectDialog: item 0 stores the camera output URI in mTempUri,
	 * and item 1 starts the gallery pick. Results come back through onActivityResult.
	 */
	private void selectPhoto() {
		List<String> items = new ArrayList<String>();
		items.add(Resource.getResourceString(R.string.take_photos));
		items.add(Resource.getResourceString(R.string.choose_photos));

		SelectDialog.SelectDialogListener itemListener = new SelectDialog.SelectDialogListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					mTempUri = PhotoUtil.camera(OpenRegisterSetup2Activity.this);
					break;
				case 1:
					PhotoUtil.getIconFromPhoto(OpenRegisterSetup2Activity.this);
					break;
				default:
					break;
				}
			}
		};

		showDialog(itemListener, items);
	}

	/**
	 * Always builds the dialog but shows it only when canUpdateUI() allows; the dialog is returned
	 * either way.
	 */
	private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> items) {
		SelectDialog dlg = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, items);
		if (canUpdateUI()) {
			dlg.show();
		}
		return dlg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 50: camera shot, 60: picked from gallery, 70: cropped image
		switch (requestCode) {
		case 50:
			// 0 is RESULT_CANCELED, so a cancelled camera shot starts no crop.
			if (resultCode == 0) {
				return;
			}
			zoomuri = PhotoUtil.startPhotoZoom(OpenRegisterSetup2Activity.this, mTempUri);
			break;
		case 60:
			// Gallery results are not checked against resultCode; a result without data or without
			// a data URI is skipped.
			if (data != null) {
				if (data.getData() != null) {
					zoomuri = PhotoUtil.startPhotoZoom(OpenRegisterSetup2Activity.this, data.getData());
				}
			}
			break;
		case 70:
			// Only a successful crop with a known zoomuri changes the avatar. The path is stored
			// only when the head view exists, and registerUser relies on that stored path to
			// decide on the upload.
			if (resultCode == RESULT_OK && zoomuri != null) {
				String urlpath = PhotoUtil.getImageUrlFromActivityResult(OpenRegisterSetup2Activity.this, zoomuri);
				if (mHeadImageView != null) {
					ImageManager.displayImage(urlpath, mHeadImageView, R.drawable.default_avatar,
							R.drawable.default_avatar);
					mStr_HeadImagePath = urlpath;
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != outState) {
			outState.putParcelable(SAVE_STATE_URI, mTempUri);
			// Picker state is saved only after a city has been committed with OK; otherwise
			// onCreate reads nulls and zero positions.
			if (!TextUtils.isEmpty(mCityCode)) {
				outState.putString(SAVE_STATE_PROVICE, mCurrentProviceName);
				outState.putString(SAVE_STATE_CITY, mCityTextView.getText().toString());
				outState.putString(SAVE_STATE_CITY_ID, mCityCode);
				outState.putInt(SAVE_STATE_PROVICE_POS, mProvinceWheelView.getCurrentItem());
				outState.putInt(SAVE_STATE_CITY_POS, mCityWheelView.getCurrentItem());
			}
		}

	}

	private void nextSetep() {
		showAlertDialog();
	}

	/**
	 * Final step: the OK button returns RESULT_OK with the account and the typed password. The
	 * account is the mobile number with spaces removed, so "123 456" becomes "123456". The back
	 * key, on release, returns RESULT_OK with the account only.
	 */
	private void showAlertDialog() {

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(
						getString(R.string.activity_open_register_setup3_alert_title_commit_successfully))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = mPasswordEditText.getText().toString();
						Intent intent = new Intent();
						intent.putExtra("EXTRA_CODE_ACCOUNT", mStr_Extra_Mobile.replace(" ", "").trim());
						intent.putExtra("EXTRA_CODE_PASSWORD", password);
						setResult(RESULT_OK, intent);
						finish();
					}
				}).setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							dialog.cancel();
							Intent intent = new Intent();
							intent.putExtra("EXTRA_CODE_ACCOUNT", mStr_Extra_Mobile.replace(" ", "").trim());
							setResult(RESULT_OK, intent);
							finish();
							return false;
						}
						return false;
					}
				}).create();
		// A touch outside cannot close the dialog, so it is left only through OK or back, and each
		// of those sets a result and finishes.
		dialog.setCanceledOnTouchOutside(false);
		if (canUpdateUI()) {
			dialog.show();
		}

	}

	/**
	 * Shared by all three relationship boxes; it plays the check animation only when a box becomes
	 * checked, not when setCheckBoxChecked clears it.
	 */
	public OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				buttonView.startAnimation(AnimationUtils.loadAnimation(OpenRegisterSetup2Activity.this,
						R.anim.anim_checkbox));
			}
		}
	};

}
