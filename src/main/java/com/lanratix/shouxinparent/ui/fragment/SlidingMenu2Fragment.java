/*
 * Filter panel with age and height fields that pick from fixed numeric ranges, plus spinners for
 * the other criteria. onCreateView fills the fields and keeps references to all twelve editors,
 * and disableEditors and enableEditors switch them all together. Those two methods read the fields
 * set in onCreateView, so they need the view to exist first.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.lanratix.shouxinparent.R;

public class SlidingMenu2Fragment extends Fragment {
	private AutoCompleteTextView mSmallAge;
	private AutoCompleteTextView mBigAge;
	private AutoCompleteTextView mBigHeight;
	private AutoCompleteTextView mSmallHeight;
	private Spinner mCareerSpinner;
	private Spinner mIncomeSmallSpinner;
	private Spinner mIncomeBigSpinner;
	private Spinner mEducationSpinner;
	private Spinner mSexSpinner;
	private Spinner mMarriageSpinner;
	private Spinner mHouseSpinner;
	private Spinner mCarSpinner;

	/**
	 * Opens the full suggestion list on click, so values can be picked without typing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v instanceof AutoCompleteTextView) {
				AutoCompleteTextView actv = (AutoCompleteTextView) v;
				actv.showDropDown();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragment = inflater.inflate(R.layout.menu_2, null);
		AutoCompleteTextView smallAge = (AutoCompleteTextView) fragment.findViewById(R.id.smallAge);
		// Each field gets its own array from a fresh call.
		setupAutoCompleteTV(smallAge, getAgeEntries());
		mSmallAge = smallAge;
		AutoCompleteTextView bigAge = (AutoCompleteTextView) fragment.findViewById(R.id.bigAge);
		setupAutoCompleteTV(bigAge, getAgeEntries());
		mBigAge = bigAge;

		AutoCompleteTextView bigHeight = (AutoCompleteTextView) fragment.findViewById(R.id.bigHeight);
		setupAutoCompleteTV(bigHeight, getHeightEntries());
		mBigHeight = bigHeight;

		AutoCompleteTextView smallHeight = (AutoCompleteTextView) fragment.findViewById(R.id.smallHeight);
		setupAutoCompleteTV(smallHeight, getHeightEntries());
		mSmallHeight = smallHeight;

		mCareerSpinner = (Spinner) fragment.findViewById(R.id.submenuCareer);
		mIncomeSmallSpinner = (Spinner) fragment.findViewById(R.id.submenuIncomeSmall);
		mIncomeBigSpinner = (Spinner) fragment.findViewById(R.id.submenuIncomeBig);
		mEducationSpinner = (Spinner) fragment.findViewById(R.id.submenuEducation);
		mSexSpinner = (Spinner) fragment.findViewById(R.id.submenuSex);
		mMarriageSpinner = (Spinner) fragment.findViewById(R.id.submenuMarriage);
		mHouseSpinner = (Spinner) fragment.findViewById(R.id.submenuHouse);
		mCarSpinner = (Spinner) fragment.findViewById(R.id.submenuCar);
		return fragment;
	}

	public void disableEditors() {
		setEnable(false);
	}

	public void enableEditors() {
		setEnable(true);
	}

	/**
	 * Covers all four text fields and all eight spinners.
	 */
	private void setEnable(boolean enabled) {
		mBigAge.setEnabled(enabled);
		mBigHeight.setEnabled(enabled);
		mCareerSpinner.setEnabled(enabled);
		mEducationSpinner.setEnabled(enabled);
		mIncomeSmallSpinner.setEnabled(enabled);
		mIncomeBigSpinner.setEnabled(enabled);
		mSexSpinner.setEnabled(enabled);
		mSmallAge.setEnabled(enabled);
		mSmallHeight.setEnabled(enabled);
		mMarriageSpinner.setEnabled(enabled);
		mHouseSpinner.setEnabled(enabled);
		mCarSpinner.setEnabled(enabled);
	}

	private void setupAutoCompleteTV(AutoCompleteTextView view, String[] values) {
		// The adapter needs getActivity(), so setup must run while the fragment is attached, as it
		// does in onCreateView.
		ArrayAdapter<String> bigadapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, values);
		view.setAdapter(bigadapter);
		view.setOnClickListener(mOnClickListener);
	}

	private String[] getHeightEntries() {
		// 96 entries running from 130 to 225.
		String[] height = new String[96];
		for (int i = 0; i < height.length; i++) {
			height[i] = String.valueOf(i + 130);
		}
		return height;
	}

	private String[] getAgeEntries() {
		// 70 entries running from 18 to 87.
		String[] ages = new String[70];
		for (int i = 0; i < ages.length; i++) {
			ages[i] = String.valueOf(i + 18);
		}

		return ages;
	}
}
