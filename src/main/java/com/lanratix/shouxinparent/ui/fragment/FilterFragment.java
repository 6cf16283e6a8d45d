/*
 * Edits one of three forms built from the same set of spinners: the user's own profile,
 * requirements for a partner, or a search query. Only the profile form is validated before saving.
 * The constructor sets mType and the data objects. onCreateView picks a layout by mType and fills
 * the spinners, and onActivityCreated then calls initData to add extra options and load values
 * from the passed object, saved preferences or gender-based defaults. The save menu item reads the
 * spinners back into a User, DemondAnother or SearchQuery and either uploads it in the background
 * or stores it and returns it to the activity. The two "using default" flags are shared: the
 * position helpers read them and may set them.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.api.ManageSelfAPI;
import com.lanratix.shouxinparent.api.SearchQuery;
import com.lanratix.shouxinparent.async.UploadUserInfoTask;
import com.lanratix.shouxinparent.json.BasicInfo;
import com.lanratix.shouxinparent.json.DemondAnother;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.BaseFragmentActivity;
import com.lanratix.shouxinparent.ui.view.ProvinceAndCityView;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.LogUtil;
import com.lanratix.util.PrefUtil;
import com.lanratix.util.StrConstant;
import com.lanratix.util.Utils;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FilterFragment extends SherlockFragment implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, IcsAdapterView.OnItemSelectedListener,
		BaseAsyncTask.AsyncTaskFlow<User> {
	/**
	 * Default ranges used when there is no data to start from; a male user gets the FEMALE_* range
	 * for the other side, and a female user gets the MALE_* range.
	 */
	public static final int FEMALE_MAX_HEIGHT = 170;
	public static final int FEMALE_MIN_HEIGHT = 150;
	public static final int FEMALE_MAX_AGE = 28;
	public static final int FEMALE_MIN_AGE = 18;
	public static final int MALE_MAX_HEIGHT = 185;
	public static final int MALE_MIN_HEIGHT = 170;
	public static final int MALE_MAX_AGE = 30;
	public static final int MALE_MIN_AGE = 20;
	/**
	 * Bounds of the age and height spinners: ages 18..70 give 53 entries and heights 120..220 give
	 * 101, so a value maps to the position value minus the minimum.
	 */
	public static final int MAX_AGE = 70;
	public static final int MIN_AGE = 18;
	public static final int MAX_HEIGHT = 220;
	public static final int MIN_HEIGHT = 120;
	public static final int MALE = 1;
	public static final int FEMALE = 2;
	/**
	 * Preferences file and key that record whether the last profile upload succeeded;
	 * restoreBasicInfo reads them.
	 */
	private static final String SP_NAME_RESULT = "basic_result";
	private static final String SP_KEY_RESULT = "result";
	private ProvinceAndCityView mProvinceAndCityView;
	private IcsSpinner mEducationSpinner;
	private IcsSpinner mIncomeSpinner;
	private IcsSpinner mTradeSpinner;
	private IcsSpinner mSexSpinner;
	/**
	 * Selects the form (see initData); it must be set before onCreateView, because the layout and
	 * the entry arrays depend on it.
	 */
	private int mType;
	private User mUser;
	private IcsSpinner mSmallAge;
	private IcsSpinner mBigAge;
	private IcsSpinner mSmallHeight;
	private IcsSpinner mBigHeight;
	private IcsSpinner mMarriageSpinner;
	private SearchQuery mSearchQuery;
	/**
	 * Set when the search or requirement data has no usable minimum age; the position helpers then
	 * compute values from defaults instead of the passed values. Nothing in this class clears them
	 * again.
	 */
	private boolean mSearchUsingDefaultData;
	private boolean mOtherUsingDefaultData;
	private boolean mIsMale;
	private DemondAnother mOther;
	private EditText mEditText;
	private View mFilterSearchResetBtn;
	private View mFilterOtherInputLayout;
	private TextView mFilterTilde1View;
	private TextView mFilterAgeText;
	/**
	 * Birthday as "yyyy-MM-dd", taken from the loaded user or the date picker, and copied into the
	 * User by getUserData.
	 */
	private String mBirthday;
	private View mFilterAgeLayout;
	private View mFilterSexLayout;
	private View mFilterTilde2View;
	/**
	 * At most one requirement upload is kept; save() cancels the previous one before starting a
	 * new task.
	 */
	private UploadTask mUploadTask;

	/**
	 * Leaves mType at 0, which matches no branch in initData and selects the default layout in
	 * onCreateView.
	 */
	public FilterFragment() {

	}

	/**
	 * Unlike initData, this reads mUser.gender directly, so user must be non-null here.
	 */
	public FilterFragment(int type, User user,
			SearchQuery search, DemondAnother other) {
		mType = type;
		mUser = user;
		mSearchQuery = search;
		mOther = other;
		mIsMale = mUser.gender == MALE;
	}

	// type: 1 = own info, 2 = requirements for the other side, 3 = search
	public void initData(int type, User user,
			SearchQuery search, DemondAnother other) {
		mType = type;
		mUser = user;
		mSearchQuery = search;

		mOther = other;
		// A null user is treated as not male, so the defaults for the other side fall back to the
		// MALE_* ranges.
		if (mUser == null) {
			mIsMale = false;
		} else {
			mIsMale = mUser.gender == MALE;
		}
		// The extra spinner options must be inserted before the setup* calls, because inserting
		// shifts the positions those calls select.
		if (mType == 3) {
			mFilterSearchResetBtn.setVisibility(View.GONE);
			insertSearchOption();
			mFilterOtherInputLayout.setVisibility(View.GONE);
			mFilterAgeText.setVisibility(View.GONE);
			setupSearchData(search);
		} else if (mType == 2) {
			insertSearchOption();
			setupOtherData(other);
			mFilterAgeText.setVisibility(View.GONE);
			mFilterSearchResetBtn.setVisibility(View.GONE);
		} else if (mType == 1) {

			insertEditOption();
			setupUserData(mUser);
			mFilterOtherInputLayout.setVisibility(View.GONE);
			// Only the profile form opens the date picker from the age row; it hides the range
			// widgets and keeps a single height spinner, mBigHeight.
			mFilterAgeLayout.setOnClickListener(this);
			mFilterSexLayout.setVisibility(View.GONE);
			mFilterSearchResetBtn.setVisibility(View.GONE);
			mFilterTilde2View.setVisibility(View.GONE);
			mFilterTilde1View.setVisibility(View.GONE);
			mSmallAge.setVisibility(View.GONE);
			mSmallHeight.setVisibility(View.GONE);
			mBigAge.setVisibility(View.GONE);
		}
	}

	/**
	 * Values cached after a failed upload take priority over the user that was passed in, so
	 * unsent edits reappear. Stored codes start at 1, so each code is selection plus one; for
	 * example edu 3 selects position 2.
	 */
	private void setupUserData(User newUser) {
		User user = restoreBasicInfo();
		if (user == null) {
			user = newUser;
		}
		if (user == null) {
			return;
		}
		if (!TextUtils.isEmpty(user.birthday)) {
			mBirthday = user.birthday;
			String age = Utils.getAge(user.birthday) + "";
			mFilterAgeText.setText(age);
		}
		if (user.height != null) {
			// getHeightSelection returns height - 119, and the decrement makes it height - 120;
			// for example 175 gives 56, then 55, which is the "175" entry.
			int selection = getHeightSelection(user.height);
			selection--;
			mBigHeight.setSelection(selection);
		}

		if (user.edu != null) {
			mEducationSpinner.setSelection(user.edu - 1);
		}

		if (user.trade != null) {
			mTradeSpinner.setSelection(user.trade - 1);
		}
		if (user.marriage != null) {
			mMarriageSpinner.setSelection(user.marriage - 1);
		}
		if (user.incoming != null) {
			mIncomeSpinner.setSelection(user.incoming - 1);
		}
		if (user.city != null) {
			mProvinceAndCityView.setCity(user.city, false);
		}
	}

	private int getHeightSelection(int height) {
		String[] entries = getHeightEntries();
		// With 101 entries this equals height - 119. Heights below 119 give a negative index and
		// are clamped to 0.
		int i = entries.length - (MAX_HEIGHT - height);
		if (i < 0) {
			i = 0;
		}
		return i;
	}

	/**
	 * Adds the placeholder at the end of each profile spinner and selects it, so save() can tell a
	 * field that has not been chosen.
	 */
	private void insertEditOption() {
		insertEditOption(mBigHeight);
		insertEditOption(mEducationSpinner);
		insertEditOption(mIncomeSpinner);
		insertEditOption(mMarriageSpinner);
		insertEditOption(mTradeSpinner);
	}

	/**
	 * Income and education are stored as position + 1. Trade and marriage are stored as the raw
	 * position, because position 0 holds the inserted no-limit entry. Gender is position + 1,
	 * which matches MALE = 1 and FEMALE = 2.
	 */
	public DemondAnother getOtherData() {
		DemondAnother other = mOther;
		if (other == null) {
			other = new DemondAnother();
		}
		other.errno = 0;
		other.gender = getSex();
		other.minIncoming = getIncome() + 1;
		other.lowestEdu = getEdu() + 1;
		other.marriage = getMarriage();
		other.maxAge = getAge(mBigAge);
		other.minAge = getAge(mSmallAge);
		other.maxHeight = getHeight(mBigHeight);
		other.minHeight = getHeight(mSmallHeight);
		other.trade = getTrade();
		other.more = mEditText.getText().toString();

		return other;
	}

	/**
	 * Fills the existing user in place, or a new one. Here marriage is position + 1 because the
	 * profile spinners have no leading inserted entry.
	 */
	public User getUserData() {
		User user = mUser;
		if (user == null) {
			user = new User();
		}
		user.city = mProvinceAndCityView.getCityCode();
		user.incoming = getIncome() + 1;
		user.birthday = mBirthday;
		user.edu = getEdu() + 1;
		user.marriage = getMarriage() + 1;
		// The -1 and +1 cancel, so the height is the spinner position + 120.
		user.height = getHeight(mBigHeight) - 1 + 1;
		user.trade = getTrade() + 1;
		return user;
	}

	private void setupOtherData(DemondAnother other) {
		// Without passed data it falls back to the requirements saved by save(). A missing or zero
		// minimum age switches every field to defaults derived from the user's own profile.
		if (other == null) {
			other = PrefUtil.getDemondAnother();
		}
		if (other == null || other.minAge == null || other.minAge == 0) {
			mOtherUsingDefaultData = true;
		}
		boolean useDefault = mOtherUsingDefaultData;
		mSmallAge.setSelection(getSmallAgePosition(useDefault ? 0
				: other.minAge.intValue()));
		mBigAge.setSelection(getBigAgePosition(useDefault ? 0
				: other.maxAge.intValue()));
		mSmallHeight.setSelection(getSmallHeightPosition(useDefault ? 0
				: other.minHeight.intValue()));
		mBigHeight.setSelection(getBigHeightPosition(useDefault ? 0
				: other.maxHeight.intValue()));
		// In default mode trade and marriage select position 0, the inserted no-limit entry. Saved
		// values are selected as stored, because getOtherData saved raw positions.
		mTradeSpinner.setSelection(useDefault ? 0 : other.trade.intValue());
		mEducationSpinner
				.setSelection(useDefault ? getDefaultOtherEdu()
						: other.lowestEdu.intValue() - 1);
		mIncomeSpinner.setSelection(useDefault ? getDefaultOtherIncom()
				: other.minIncoming.intValue() - 1);
		mMarriageSpinner.setSelection(useDefault ? getDefaultOtherMarriage()
				: other.marriage.intValue());
		// The default gender is the opposite of the user's: position 1 (FEMALE) for a male user
		// and position 0 for everyone else.
		mSexSpinner.setSelection(useDefault ? (mIsMale ? FEMALE - 1 : MALE - 1)
				: other.gender.intValue() - 1);
		mEditText.setText(mOtherUsingDefaultData ? "" : other.more);
	}

	/**
	 * Returns position 1 when the user's marriage code is missing or is 1, and otherwise position
	 * 0, the inserted no-limit entry.
	 */
	private int getDefaultOtherMarriage() {
		if (mUser.marriage == null) {
			return 1;
		} else {
			return mUser.marriage == 1 ? 1 : 0;
		}
	}

	/**
	 * The position starts from the user's income code. A male user gets code minus 1, and a female
	 * user gets code plus 1. The result is clamped to [0, count - 1], and 8 is used as the maximum
	 * if the spinner reports no entries. For example, a female user with code 3 gets 4; with five
	 * entries this is clamped to 4 as well.
	 */
	private int getDefaultOtherIncom() {
		int value = 1;
		if (mUser.incoming == null) {
			value = 1;
		} else {

			int income = mUser.incoming;
			if (mIsMale) {
				value = income - 1;
			} else {
				value = income + 1;
			}
			if (value < 0) {
				value = 0;
			}
			int max = mIncomeSpinner.getCount() - 1;
			if (max <= 0) {
				max = 8;
			}

			if (value > max) {
				value = max;
			}
		}
		return value;
	}

	/**
	 * Returns position 1 if the user's education code is missing or is 1, and otherwise position
	 * 2.
	 */
	private int getDefaultOtherEdu() {
		int value = 1;
		if (mUser.edu == null) {
			value = 1;
		} else {
			value = ((mUser.edu == 1) ? 1 : 2);
		}
		return value;

	}

	private void setupSearchData(SearchQuery search) {

		// A minimum age of 0 marks an empty query. A stored lowest education above 5 is capped at
		// 5, so the selected position is at most 4.
		if (search == null || search.minAge == 0) {
			mSearchUsingDefaultData = true;
		} else {
			if (search.lowestEdu > 5) {
				search.lowestEdu = 5;

			}
		}
		boolean useDefault = mSearchUsingDefaultData;
		mSmallAge.setSelection(getSmallAgePosition(useDefault ? 0
				: search.minAge));
		mBigAge.setSelection(getBigAgePosition(useDefault ? 0 : search.maxAge));

		mSmallHeight.setSelection(getSmallHeightPosition(useDefault ? 0
				: search.minHeight));
		mBigHeight.setSelection(getBigHeightPosition(useDefault ? 0
				: search.maxHeight));

		mTradeSpinner.setSelection(useDefault ? 0 : search.trade);
		mEducationSpinner.setSelection(useDefault ? 1 : search.lowestEdu - 1);

		mIncomeSpinner.setSelection(useDefault ? 0 : search.minIncoming - 1);
		mMarriageSpinner.setSelection(useDefault ? 0 : search.marriage);
		mSexSpinner.setSelection(useDefault ? (mIsMale ? FEMALE - 1 : MALE - 1)
				: search.gender - 1);

		// City 0 means no city chosen; the second argument differs from the profile call, which
		// passes false.
		mProvinceAndCityView.setCity(useDefault ? 0 : search.cityid,true);
	}

	public SearchQuery getSearchData() {
		SearchQuery query = mSearchQuery;
		if (query == null) {
			query = new SearchQuery();
		}
		query.cityid = mProvinceAndCityView.getCityCode();
		query.gender = getSex();
		query.minIncoming = getIncome() + 1;
		query.lowestEdu = getEdu() + 1;
		query.marriage = getMarriage();
		query.maxAge = getAge(mBigAge);
		query.minAge = getAge(mSmallAge);
		query.maxHeight = getHeight(mBigHeight);
		query.minHeight = getHeight(mSmallHeight);
		query.trade = getTrade();
		return query;
	}

	/**
	 * Converts the position back to centimetres as position + 120; no selection (-1) reads as the
	 * minimum, 120.
	 */
	private int getHeight(IcsSpinner spinner) {
		int height = 0;
		int selected = spinner.getSelectedItemPosition();
		if (selected == -1) {
			height = MIN_HEIGHT;
		} else {
			height = selected + MIN_HEIGHT;
		}
		return height;
	}

	/**
	 * Converts the position back to years as position + 18; no selection (-1) reads as 18.
	 */
	private int getAge(IcsSpinner spinner) {
		int age = 0;
		int selected = spinner.getSelectedItemPosition();
		if (selected == -1) {
			age = MIN_AGE;
		} else {
			age = selected + MIN_AGE;
		}
		return age;
	}

	/**
	 * In this method and the next three, no selection (-1) reads as position 1.
	 */
	private int getTrade() {
		int selected = mTradeSpinner.getSelectedItemPosition();
		if (selected == -1) {
			selected = 1;
		}
		return selected;
	}

	private int getMarriage() {
		int selected = mMarriageSpinner.getSelectedItemPosition();
		if (selected == -1) {
			selected = 1;
		}
		return selected;
	}

	private int getEdu() {
		int selected = mEducationSpinner.getSelectedItemPosition();
		if (selected == -1) {
			selected = 1;
		}
		return selected;
	}

	private int getIncome() {
		int selected = mIncomeSpinner.getSelectedItemPosition();
		if (selected == -1) {
			selected = 1;
		}
		return selected;
	}

	/**
	 * Returns position + 1 as the gender code. No selection gives 2, which is FEMALE.
	 */
	private int getSex() {
		int sex = mSexSpinner.getSelectedItemPosition();
		if (sex == -1) {
			sex = 2;
		} else {
			sex++;
		}
		return sex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int resId = R.layout.fragment_filter;
		// The partner-requirements form (type 2) uses the plain fragment_filter layout.
		boolean isSearch = mType == 3;
		boolean isSelf = mType == 1;
		if (isSearch) {
			resId = R.layout.fragment_filter_search;
		} else if (isSelf) {
			resId = R.layout.fragment_filter_info;
		}

		View view = inflater.inflate(resId, null);
		mProvinceAndCityView = (ProvinceAndCityView) view
				.findViewById(R.id.filterCityView);
		// For a search without a city, or a profile without a city, the city view is given its own
		// starting state before any values are loaded.
		if (isSearch) {
			if (mSearchQuery == null || mSearchQuery.cityid == 0) {
				mProvinceAndCityView.setProvince();
			}
		} else if (isSelf) {
			if (mUser == null || mUser.city == null) {
				mProvinceAndCityView.setProvinceAndCity();
			}
		}
		IcsSpinner smallAge = (IcsSpinner) view.findViewById(R.id.smallAge);
		setupAutoCompleteTV(smallAge, getAgeEntries());
		// Only the four range spinners get this listener, so onItemSelected sees only age and
		// height changes.
		smallAge.setOnItemSelectedListener(this);
		mSmallAge = smallAge;

		IcsSpinner bigAge = (IcsSpinner) view.findViewById(R.id.bigAge);
		setupAutoCompleteTV(bigAge, getAgeEntries());
		bigAge.setOnItemSelectedListener(this);
		mBigAge = bigAge;

		IcsSpinner bigHeight = (IcsSpinner) view.findViewById(R.id.bigHeight);
		setupAutoCompleteTV(bigHeight, getHeightEntries());
		bigHeight.setOnItemSelectedListener(this);
		mBigHeight = bigHeight;

		IcsSpinner smallHeight = (IcsSpinner) view
				.findViewById(R.id.smallHeight);
		setupAutoCompleteTV(smallHeight, getHeightEntries());
		smallHeight.setOnItemSelectedListener(this);
		mSmallHeight = smallHeight;

		mTradeSpinner = (IcsSpinner) view.findViewById(R.id.submenuCareer);
		setupSpinnerData(mTradeSpinner, R.array.trade_entries);

		mIncomeSpinner = (IcsSpinner) view.findViewById(R.id.submenuIncomeSmall);
		int resId2 = R.array.income_entries;
		// The profile form uses different income and education arrays from the other two forms, so
		// the stored codes index different lists.
		if (!isSelf) {
			resId2 = R.array.search_income_entries;
		}
		setupSpinnerData(mIncomeSpinner, resId2);

		mEducationSpinner = (IcsSpinner) view
				.findViewById(R.id.submenuEducation);
		resId2 = R.array.education_entries;
		if (!isSelf) {
			resId2 = R.array.search_education_entries;
		}
		setupSpinnerData(mEducationSpinner, resId2);

		mSexSpinner = (IcsSpinner) view.findViewById(R.id.submenuSex);
		setupSpinnerData(mSexSpinner, R.array.sex_entries);

		mMarriageSpinner = (IcsSpinner) view
				.findViewById(R.id.submenuMarriage);
		setupSpinnerData(mMarriageSpinner, R.array.marriage_entries);

		mEditText = (EditText) view.findViewById(R.id.filterOtherInput);
		mFilterOtherInputLayout = view.findViewById(R.id.filterOtherInputLayout);
		mFilterSearchResetBtn = view.findViewById(R.id.filterSearchResetBtn);
		mFilterSearchResetBtn.setOnClickListener(this);
		mFilterSexLayout = view.findViewById(R.id.filterSexLayout);
		mFilterTilde1View = (TextView) view.findViewById(R.id.filterTilde1View);
		mFilterAgeText = (TextView) view.findViewById(R.id.filterAgeText);
		// The age text is clickable in every form, but initData hides it in types 2 and 3.
		mFilterAgeText.setOnClickListener(this);
		mFilterTilde2View = view.findViewById(R.id.filterTilde2View);
		mFilterAgeLayout = view.findViewById(R.id.filterAgeLayout);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs only after onCreateView has created every spinner and view that initData touches.
		initData(mType, mUser, mSearchQuery, mOther);
	}

	private void insertSearchOption() {
		insertNoLimitOption(mTradeSpinner);
		insertNoLimitOption(mMarriageSpinner);
	}

	/**
	 * Puts the no-limit entry at index 0 and shifts every real entry up one position. This assumes
	 * the adapter set by setupSpinner.
	 */
	private void insertNoLimitOption(IcsSpinner spinner) {
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner
				.getAdapter();
		adapter.insert("不限", 0);
	}

	private void insertEditOption(IcsSpinner spinner) {
		SpinnerArrayAdapter<String> adapter = (SpinnerArrayAdapter<String>) spinner
				.getAdapter();
		// The adapter's add(String, boolean) is its own method. The spinner then selects position
		// getCount(), and save() rejects any position at or past getCount() - 1.
		adapter.add("请选择...", true);
		spinner.setSelection(adapter.getCount());
	}

	public void disableEditors() {
		setEnable(false);
	}

	public void enableEditors() {
		setEnable(true);
	}

	/**
	 * The city view and the free-text field are not affected.
	 */
	private void setEnable(boolean enabled) {
		mBigAge.setEnabled(enabled);
		mBigHeight.setEnabled(enabled);
		mTradeSpinner.setEnabled(enabled);
		mEducationSpinner.setEnabled(enabled);
		mIncomeSpinner.setEnabled(enabled);
		mSexSpinner.setEnabled(enabled);
		mSmallAge.setEnabled(enabled);
		mSmallHeight.setEnabled(enabled);
		mMarriageSpinner.setEnabled(enabled);
	}

	private void setupAutoCompleteTV(IcsSpinner view, String[] entries) {
		ArrayList<String> values = new ArrayList<String>();
		List<String> list = Arrays.asList(entries);
		values.addAll(list);
		setupSpinner(view, values);
	}

	private void setupSpinner(IcsSpinner view, ArrayList<String> values) {
		SpinnerArrayAdapter<String> adapter = new SpinnerArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		view.setAdapter(adapter);
	}

	private void setupSpinnerData(IcsSpinner spinner, int entries) {
		ArrayList<String> values = new ArrayList<String>();
		List<String> list = Arrays.asList(getResources().getStringArray(
				entries));
		values.addAll(list);
		setupSpinner(spinner, values);
	}

	/**
	 * Entries "120" to "220"; position i is height i + 120.
	 */
	private String[] getHeightEntries() {
		String[] height = new String[MAX_HEIGHT - MIN_HEIGHT + 1];
		for (int i = 0; i < height.length; i++) {
			height[i] = (i + MIN_HEIGHT) + "";
		}
		return height;
	}

	/**
	 * In requirements default mode the minimum comes from the user's height: a male user gets his
	 * height minus 25, and a female user gets her own height, floored at 120. For example, 180 for
	 * a male gives 155, which is position 35. If the user's height is missing, the search default
	 * flag is set and the fixed range minimum is used instead.
	 */
	private int getSmallHeightPosition(int value) {
		int height = value;
		if (mOtherUsingDefaultData) {
			if (mUser.height == null) {
				mSearchUsingDefaultData = true;
			} else {
				height = mIsMale ? mUser.height - 25 : mUser.height;
				if (height < MIN_HEIGHT) {
					height = MIN_HEIGHT;
				}
			}
		}
		if (mSearchUsingDefaultData) {
			height = mIsMale ? FEMALE_MIN_HEIGHT : MALE_MIN_HEIGHT;
		}
		return height - MIN_HEIGHT;
	}

	/**
	 * The maximum is the user's own height for a male user, or the height plus 25 for a female
	 * user, capped at 220. For example, 160 for a female gives 185, which is position 65. With
	 * defaults it is 170 for a male user and 185 for a female user.
	 */
	private int getBigHeightPosition(int value) {
		int height = value;
		if (mOtherUsingDefaultData) {
			if (mUser.height == null) {
				mSearchUsingDefaultData = true;
			} else {
				height = mIsMale ? mUser.height : mUser.height + 25;
				if (height > MAX_HEIGHT) {
					height = MAX_HEIGHT;
				}
			}
		}
		if (mSearchUsingDefaultData) {
			height = mIsMale ? FEMALE_MAX_HEIGHT : MALE_MAX_HEIGHT;
		}
		return height - MIN_HEIGHT;
	}

	/**
	 * The minimum is the user's age minus 7 for a male user or minus 3 for a female user, floored
	 * at 18; for example, age 30 for a male gives 23, which is position 5. With defaults it is 18
	 * for a male user and 20 for a female user.
	 */
	private int getSmallAgePosition(int value) {
		int age = value;
		if (mOtherUsingDefaultData) {
			if (TextUtils.isEmpty(mUser.birthday)) {
				mSearchUsingDefaultData = true;
			} else {
				age = Utils.getAge(mUser.birthday);
				age = mIsMale ? age - 7 : age - 3;
				if (age < MIN_AGE) {
					age = MIN_AGE;
				}
			}
		}

		if (mSearchUsingDefaultData) {
			age = mIsMale ? MIN_AGE : MALE_MIN_AGE;
		}
		return age - MIN_AGE;
	}

	/**
	 * The maximum is the user's age plus 3 for a male user or plus 7 for a female user, capped at
	 * 70; for example, age 25 for a female gives 32, which is position 14. If getAge returns -1,
	 * or with defaults, it is 28 for a male user and 30 for a female user.
	 */
	private int getBigAgePosition(int value) {
		int age = value;
		if (mOtherUsingDefaultData) {
			if (TextUtils.isEmpty(mUser.birthday)) {
				mSearchUsingDefaultData = true;
			} else {
				age = Utils.getAge(mUser.birthday);
				if (age == -1) {
					mSearchUsingDefaultData = true;
				} else {
					age = mIsMale ? age + 3 : age + 7;
					if (age > MAX_AGE) {
						age = MAX_AGE;
					}
				}
			}
		}
		if (mSearchUsingDefaultData) {
			age = mIsMale ? FEMALE_MAX_AGE : MALE_MAX_AGE;
		}
		return age - MIN_AGE;
	}

	/**
	 * Entries "18" to "70"; position i is age i + 18.
	 */
	private String[] getAgeEntries() {
		String[] age = new String[MAX_AGE - MIN_AGE + 1];
		for (int i = 0; i < age.length; i++) {
			age[i] = (i + MIN_AGE) + "";
		}
		return age;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filterSearchResetBtn:
			showNoScoreDialog();
			break;
		case R.id.filterAgeText:
		case R.id.filterAgeLayout:
			showDateDialog();

		default:
			break;
		}
	}

	/**
	 * Confirming reloads the search form with setupSearchData(null), which selects all the default
	 * positions and city 0; cancelling leaves the form unchanged.
	 */
	private void showNoScoreDialog() {
		DialogInterface.OnClickListener openScore = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setupSearchData(null);
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(StrConstant.RESET_FILTER).setCancelable(true)
				.setPositiveButton(StrConstant.BTN_OK, openScore)
				.setNegativeButton(StrConstant.BTN_CANCEL, null).create();
		dialog.show();
	}

	private void showDateDialog() {
		DialogFragment newFragment = new DatePickerFragment(this, mUser.birthday);
		newFragment.show(getFragmentManager(), "datePicker");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		month = month + 1;
		mBirthday = year + "-" + (month < 10 ? "0" : "") + month + "-"
				+ (day < 10 ? "0" : "") + day;
		mUser.birthday = mBirthday;
		mFilterAgeText.setText(getAge(year));
	}

	/**
	 * Counts calendar years only, so month and day are ignored when the age is shown.
	 */
	private CharSequence getAge(int year) {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		return (currentYear - year) + "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the save item from onCreateOptionsMenu appears and onOptionsItemSelected is
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.activity_filter, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (mType == 3) {
			MenuItem saveMenu = menu.findItem(R.id.menu_save);
			saveMenu.setIcon(R.drawable.icon_sea_search);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.menu_save) {
			save();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * The profile form checks fields in order and shows only the first problem. When it passes,
	 * the result is set on the activity before the upload starts, and doNextTask handles the
	 * outcome. The search form is saved locally and closes at once. The requirements form is saved
	 * locally and then uploaded, and UploadTask closes the screen on success.
	 */
	public void save() {
		if (mType == 1) {
			if (TextUtils.isEmpty(mUser.birthday)) {
				crouton("请设置年龄");
			} else if (mBigHeight.getSelectedItemPosition() >= mBigHeight
					.getCount() - 1) {
				crouton("请选择身高");
			} else if (mEducationSpinner.getSelectedItemPosition() >= mEducationSpinner
					.getCount() - 1) {
				crouton("请选择学历");
			} else if (mTradeSpinner.getSelectedItemPosition() >= mTradeSpinner
					.getCount() - 1) {
				crouton("请选择行业");
			} else if (mMarriageSpinner.getSelectedItemPosition() >= mMarriageSpinner
					.getCount() - 1) {
				crouton("请选择婚姻");
			} else if (mIncomeSpinner.getSelectedItemPosition() >= mIncomeSpinner
					.getCount() - 1) {
				crouton("请选择收入");
			} else {
				User user = this.getUserData();
				Intent intent = new Intent();
				intent.putExtra("user_self", user);
				getActivity().setResult(Activity.RESULT_OK, intent);
				UploadUserInfoTask task = new UploadUserInfoTask(this,
						getActivity());
				task.execute(user);
			}
		} else if (mType == 3) {
			SearchQuery data = this.getSearchData();
			PrefUtil.saveSearchQuery(data);

			Intent intent = new Intent();
			intent.putExtra("user_search", data);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else if (mType == 2) {
			DemondAnother data = getOtherData();
			PrefUtil.saveDemondAnother(data);
			if (mUploadTask != null) {
				mUploadTask.cancel(true);
				mUploadTask = null;
			}
			mUploadTask = new UploadTask(
					(BaseFragmentActivity) getActivity());
			mUploadTask.execute(data);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void crouton(String txt) {
		Crouton.makeText(getActivity(), txt, Style.ALERT).show();
	}

	/**
	 * Keeps each minimum at or below its maximum. Raising a minimum above the maximum moves the
	 * maximum up; for example, minimum age position 10 against maximum 5 sets the maximum to 10.
	 * Lowering a maximum below the minimum shows a warning and snaps back.
	 */
	@Override
	public void onItemSelected(IcsAdapterView<?> parent, View view,
			int position, long id) {
		int selected = -1;
		switch (parent.getId()) {
		case R.id.smallAge: {
			selected = mBigAge.getSelectedItemPosition();
			if (selected < position) {
				mBigAge.setSelection(position);
			}
			break;
		}
		case R.id.bigAge: {
			selected = mSmallAge.getSelectedItemPosition();
			if (position < selected) {
				Crouton.makeText(getActivity(), "年龄范围不合法", Style.ALERT)
						.show();

				parent.setSelection(selected);
			}
			break;
		}
		case R.id.smallHeight: {
			selected = mBigHeight.getSelectedItemPosition();
			if (selected < position) {
				mBigHeight.setSelection(position);
			}
			break;
		}
		case R.id.bigHeight: {
			selected = mSmallHeight.getSelectedItemPosition();
			if (position < selected) {
				Crouton.makeText(getActivity(), "身高范围不合法", Style.ALERT)
						.show();

				parent.setSelection(selected);
			}
			break;
		}
		}
	}

	@Override
	public void onNothingSelected(IcsAdapterView<?> parent) {
	}

	/**
	 * Sends the requirements with ManageSelfAPI.setQualified on a background thread; a return code
	 * of 0 counts as success, and a null parameter as failure. It shows the activity's progress
	 * dialog while running.
	 */
	class UploadTask extends AsyncTask<DemondAnother, Void, Boolean> {
		private BaseFragmentActivity mActivity;

		public UploadTask(BaseFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		protected Boolean doInBackground(DemondAnother... params) {
			Boolean b = false;
			DemondAnother data = params[0];
			if (data == null) {
				b = false;
			} else {

				int result = ManageSelfAPI.getInstance().setQualified(data);
				if (result == 0) {
					b = true;
				} else {
					b = false;
				}
			}
			return b;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mActivity.showSaveProcessDialog();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mActivity.dismissProcessDialog();
			if (result) {
				Toast.makeText(mActivity, StrConstant.SAVE_OTHER,
						Toast.LENGTH_LONG).show();
				mActivity.finish();

			} else {
				// crouton() belongs to the enclosing fragment, so the message is shown through the
				// fragment's activity.
				crouton("保存失败");
			}
			// Clearing the field lets the next save() start a fresh task without cancelling this
			// finished one.
			mUploadTask = null;

		}

	}

	@Override
	public void doNextTask(int currentTask, User result) {
		boolean b = true;
		if (result == null) {
			// 上传信息成功
			getActivity().finish();
			clearCacheUserData();
			Toast.makeText(getActivity(), "上传信息成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "上传信息失败", Toast.LENGTH_SHORT).show();
			saveUser(result);
		}
		LogUtil.d(getClass().getSimpleName(),
				"upload baseinfo falied ... result = " + (result == null));
		uploadBasicInfoResult(result == null ? true : false);
	}

	private void saveUser(User result) {
		PrefUtil.saveBaseInfo(result.toBasicInfo());

	}

	private void clearCacheUserData() {
		PrefUtil.clearBaseInfo();

	}

	/**
	 * The flag defaults to true when nothing is stored, so cached info is returned only after a
	 * recorded failure; otherwise this returns null.
	 */
	public User restoreBasicInfo() {
		User user = new User();
		BasicInfo info = PrefUtil.getBasicInfo();
		return uploadBasicInfoResult() ? null : user.fillDataFromBasicInfo(info);
	}
	private boolean uploadBasicInfoResult() {
		SharedPreferences sp = App.getInstance().getSharedPreferences(
				SP_NAME_RESULT, Context.MODE_PRIVATE);
		return sp.getBoolean(SP_KEY_RESULT, true);
	}

	private void uploadBasicInfoResult(boolean b) {
		SharedPreferences sp = App.getInstance().getSharedPreferences(
				SP_NAME_RESULT, Context.MODE_PRIVATE);
		// commit() writes to disk synchronously on the calling thread.
		sp.edit().putBoolean(SP_KEY_RESULT, b).commit();
	}
}
