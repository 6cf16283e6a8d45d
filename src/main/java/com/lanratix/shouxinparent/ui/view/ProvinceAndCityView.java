/*
 * Pairs a province spinner with a city spinner backed by GeoDBManager, refilling the city list
 * whenever a province is selected. The inflated layout must contain regProvinceView, regCityView
 * and regCityLabel, which onFinishInflate looks up before loading all provinces. Selecting a
 * province reloads its cities, with or without an all-cities entry as mHasAll decides. It then
 * picks a city either by the GPS city name, once after setProvinceAndCity, or by the code stored
 * by setCity. The getters read the spinners' current selections, falling back from the city code
 * to the province code when the city spinner is hidden.
 */
package com.lanratix.shouxinparent.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.lanratix.shouxinparent.R;
import com.lanratix.shouxinparent.data.CityInfo;
import com.lanratix.shouxinparent.data.ProvinceInfo;
import com.lanratix.util.GeoDBManager;

import java.util.List;

public class ProvinceAndCityView extends LinearLayout implements IcsAdapterView.OnItemSelectedListener{
    /**
     * Set by setProvinceAndCity and cleared after the next province selection, so the GPS city
     * name is applied at most once.
     */
    private boolean mAutoSetting;
    /**
     * Chooses which city query the next province selection uses; true includes the all-cities
     * entry.
     */
    private boolean mHasAll;
    /**
     * Target city code from setCity; it is reapplied on each later province selection while it is
     * nonzero.
     */
    private int mCityCode;
    
    private IcsSpinner mProvinceView;
    private IcsSpinner mCityView;
    private TextView mCityLabel;
    
    private GeoDBManager mGeoDBManager;
    private List<ProvinceInfo> mProvinceInfos;
    private List<CityInfo> mCityInfos;
    
    private ProvinceInfo mProvinceInfo;
    private CityInfo mCityInfo;
    private String mGpsProvince;
    private String mGpsCity;
    
    public ProvinceAndCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProvinceAndCityView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGeoDBManager = GeoDBManager.getInstance();
        mProvinceView = (IcsSpinner) findViewById(R.id.regProvinceView);
        mCityView = (IcsSpinner) findViewById(R.id.regCityView);
        mCityLabel = (TextView) findViewById(R.id.regCityLabel);
        //初始化省份
        mProvinceInfos = mGeoDBManager.getAllProvinces();
        setupSpinnerData(mProvinceView, mProvinceInfos);
    }

    /**
     * 将列表绑定到下拉框，列表为空时隐藏下拉框
     */
    private void setupSpinnerData(IcsSpinner spinner, List sList){
        if(sList == null || sList.size() == 0){
            // INVISIBLE keeps the spinner's space in the layout, and getCityInfo treats a hidden
            // city spinner as no city chosen.
            spinner.setVisibility(View.INVISIBLE);
        }else{
            spinner.setVisibility(View.VISIBLE);
        }
        // Both spinners report to this listener, but onItemSelected acts only on the province
        // spinner.
        spinner.setOnItemSelectedListener(this);
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_spinner_item, sList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
    
    @Override
    public void onItemSelected(IcsAdapterView<?> parent, View view, int position,
            long id) {
        // 选中省份后，加载该省份的城市
        switch (parent.getId()) {
            case R.id.regProvinceView:
                ProvinceInfo info = (ProvinceInfo) parent
                        .getItemAtPosition(position);
                mProvinceInfo = info;
                // Cities are queried by the selected province's code, with or without the
                // all-cities entry depending on mHasAll.
                mCityInfos = mHasAll ? mGeoDBManager.getAllCitiesByProvinceCode(info.getCode())
                        : mGeoDBManager.getAllCitiesByProvinceCodeNoAll(info.getCode());
                setupSpinnerData(mCityView, mCityInfos);
                if (mAutoSetting && !TextUtils.isEmpty(mGpsCity)) {
                    mCityView.setSelection(getCityIndex(mGpsCity));
                } else if (mCityCode != 0 && mCityView.getVisibility() == View.VISIBLE) {
                    mCityView.setSelection(getCityIndex(mCityCode));
                }
                // Cleared here so later province changes by the user no longer jump to the GPS
                // city.
                mAutoSetting = false;
            break;
        }
    }

    @Override
    public void onNothingSelected(IcsAdapterView<?> parent) {
        
    }
    
    public ProvinceInfo getProvinceInfo(){
        return (ProvinceInfo) mProvinceView.getSelectedItem();
    }
    
    public CityInfo getCityInfo(){
        // Null when the selected province has no cities.
        return (mCityView.getVisibility() != View.VISIBLE) ? null : (CityInfo) mCityView
                .getSelectedItem();
    }
    /**
     * Prefers the city code; with no city it returns the selected province's code, and 0 when no
     * province is selected either.
     */
    public int getCityCode(){
        CityInfo info = getCityInfo();
        int code;
        if(info != null){
            code = info.getCode();
        }else{
            ProvinceInfo pInfo = getProvinceInfo();
            code = (pInfo == null)? 0 : pInfo.getCode();
        }
        return code;
    }
    
    public void setProvinceAndCity(String pName, String cName){
        
    }
    
    public void setLabel(int color){
        mCityLabel.setTextColor(color);
        // getDimension yields pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        mCityLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.regInputTxtSize));
    }
    
    public void setProvinceAndCity(){
        // The next province selection prefers the GPS city name and lists cities without the
        // all-cities entry.
        mAutoSetting = true;
        mHasAll = false;
        initSelectionIndex();
    }
    
    public void setProvince(){
        mAutoSetting = false;
        // The next province selection lists cities with the all-cities entry and ignores the GPS
        // name.
        mHasAll = true;
        initSelectionIndex();
    }
    
    private void initSelectionIndex(){
        
    }

    /**
     * Linear search by exact name; an empty name, an empty list or no match all give index 0, the
     * first province.
     */
    private int getProvinceIndex(String name) {
        List<ProvinceInfo> infos = mProvinceInfos;
        if (infos == null || infos.size() == 0 || TextUtils.isEmpty(name)) {
            return 0;
        }
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            ProvinceInfo info = infos.get(i);
            if (info.getName().equals(name)) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Same search by code; a code of 0 or no match selects the first province.
     */
    private int getProvinceIndex(int code) {
        List<ProvinceInfo> infos = mProvinceInfos;
        if (infos == null || infos.size() == 0 || code == 0) {
            return 0;
        }
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            ProvinceInfo info = infos.get(i);
            if (info.getCode() == code) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Searches the currently loaded city list, so it is only meaningful after a province selection
     * has filled mCityInfos.
     */
    private int getCityIndex(String name) {
        List<CityInfo> infos = mCityInfos;
        if (infos == null || infos.size() == 0 || TextUtils.isEmpty(name)) {
            return 0;
        }
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            CityInfo info = infos.get(i);
            if (info.getName().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A code of 0 or no match gives index 0, the first city, which is the all-cities entry when
     * mHasAll is true.
     */
    private int getCityIndex(int code) {
        List<CityInfo> infos = mCityInfos;
        if (infos == null || infos.size() == 0 || code == 0) {
            return 0;
        }
        int size = infos.size();
        for (int i = 0; i < size; i++) {
            CityInfo info = infos.get(i);
            if (info.getCode() == code) {
                return i;
            }
        }
        return 0;
    }
    
    public void setCity(int code, boolean hasAll) {
        mHasAll = hasAll;
        // A code of 0 changes only mHasAll and leaves both spinners as they are.
        if (code != 0) {
            mAutoSetting = false;
            mCityCode = code;
            // Integer division drops the last four digits to get the province code, e.g. 110105 /
            // 10000 = 11, and 11 * 10000 = 110000.
            int province = code / 10000 * 10000;
            int index = getProvinceIndex(province);
            // When that province is already selected, onItemSelected is called directly so the
            // city list reloads and mCityCode is applied; otherwise the selection change runs it.
            if (index == mProvinceView.getSelectedItemPosition()) {
                onItemSelected(mProvinceView, mProvinceView.getSelectedView(), index,
                        mProvinceView.getSelectedItemId());
            } else {
                mProvinceView.setSelection(index);
            }
        }
    }
}
