/*
 * Builds a filter form of age and height fields with drop-down suggestions plus a set of spinners,
 * and lets the host lock or unlock every input at once. onCreateView inflates the layout, fills
 * the four text fields with generated number lists and keeps references to all twelve inputs.
 * disableEditors and enableEditors rely on those references, so they work only after the view
 * exists.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanratix.shouxinparent.R;

public class Filter14Fragment extends SherlockFragment {
    /**
     * Looked up from the layout here only so setEnable can toggle them.
     */
    private Spinner mCareerSpinner, mIncomeSmallSpinner, mIncomeBigSpinner ,
            mEducationSpinner, mSexSpinner, mMarriageSpinner,
            mHouseSpinner, mCarSpinner;
    private AutoCompleteTextView mSmallAge, mBigAge, mBigHeight,
            mSmallHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, null);

        AutoCompleteTextView smallAge = (AutoCompleteTextView) view
                .findViewById(R.id.smallAge);
        // Each field gets its own newly built array; ages run from 18 to 87.
        setupAutoCompleteTV(smallAge, getAgeEntries());
        mSmallAge = smallAge;
        
        AutoCompleteTextView bigAge = (AutoCompleteTextView) view
                .findViewById(R.id.bigAge);
        setupAutoCompleteTV(bigAge, getAgeEntries());
        mBigAge = bigAge;
        
        AutoCompleteTextView bigHeight = (AutoCompleteTextView) view
                .findViewById(R.id.bigHeight);
        // Heights run from 130 to 225.
        setupAutoCompleteTV(bigHeight, getHeightEntries());
        mBigHeight = bigHeight;

        AutoCompleteTextView smallHeight = (AutoCompleteTextView) view
                .findViewById(R.id.smallHeight);
        setupAutoCompleteTV(smallHeight, getHeightEntries());
        mSmallHeight = smallHeight;
        
        mCareerSpinner = (Spinner) view.findViewById(R.id.submenuCareer);
        mIncomeSmallSpinner = (Spinner) view.findViewById(R.id.submenuIncomeSmall);
        mIncomeBigSpinner = (Spinner) view.findViewById(R.id.submenuIncomeBig);
        mEducationSpinner = (Spinner) view.findViewById(R.id.submenuEducation);
        mSexSpinner = (Spinner) view.findViewById(R.id.submenuSex);
        mMarriageSpinner = (Spinner) view.findViewById(R.id.submenuMarriage);
        mHouseSpinner = (Spinner) view.findViewById(R.id.submenuHouse);
        mCarSpinner = (Spinner) view.findViewById(R.id.submenuCar);
        return view;
    }
    
    public void disableEditors() {
        setEnable(false);        
    }

    public void enableEditors() {
        setEnable(true);
    }
    
    /**
     * Touches each of the four text fields and eight spinners; calling it before onCreateView
     * throws because the fields are still null.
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
    
    /**
     * Binds the entries with a one-line drop-down layout and makes a tap open the full list, which
     * an AutoCompleteTextView otherwise shows only after typing.
     */
    private void setupAutoCompleteTV(AutoCompleteTextView view, String value[]) {
        ArrayAdapter<String> bigadapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_dropdown_item_1line,
                value);
        view.setAdapter(bigadapter);
        view.setOnClickListener(mOnClickListener);
    }
    

    /**
     * Created with the fragment, so it exists before onCreateView calls setupAutoCompleteTV;
     * clicks on views of other types are ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v instanceof AutoCompleteTextView) {
                AutoCompleteTextView actv = (AutoCompleteTextView) v;
                actv.showDropDown();
            }
        }
    };

    private String[] getHeightEntries() {
        // 96 entries mapping index i to i + 130, so index 0 is "130" and index 95 is "225".
        String[] height = new String[96];
        for (int i = 0; i < height.length; i++) {
            height[i] = (i + 130) + "";
        }
        return height;
    }

    private String[] getAgeEntries() {
        // 70 entries mapping index i to i + 18, so the last one, index 69, is "87".
        String[] ages = new String[70];
        for (int i = 0; i < ages.length; i++) {
            ages[i] = (i + 18) + "";
        }
        return ages;
    }
    
}
