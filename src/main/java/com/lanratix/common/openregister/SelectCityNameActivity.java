/*
 * Lets the user pick a province, a city and a district from three linked wheels, using the lists
 * and maps inherited from BaseActivity_GetCity. onCreate binds the views, makes the province and
 * city wheels cyclic, registers the listeners and then loads the data. Turning the province wheel
 * rebuilds the city wheel, and that rebuilds the district wheel; turning the city wheel rebuilds
 * only the district wheel. The current choice lives in the inherited mCurrent* fields, which the
 * OK button shows in a toast, while Cancel closes the screen.
 */
package com.lanratix.common.openregister;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanratix.common.R;
import com.ixrorex.shouxiner.view.ImageButton;
import com.ixrorex.shouxiner.adapter.wheelview.ArrayWheelAdapter;
import com.ixrorex.shouxiner.view.wheelview.OnWheelChangedListener;
import com.ixrorex.shouxiner.view.WheelView;

public class SelectCityNameActivity extends BaseActivity_GetCity implements View.OnClickListener, OnWheelChangedListener{
	
	private WheelView mWheelView_Province,mWheelView_City,mWheelView_District;
	private ImageButton mIBtn_Cancel,mIBtn_OK;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_select_city);        
        bindView();
        initView();
        setListener();
        // initData must run after bindView because it fills the wheels that bindView looks up.
        initData();
    }
	
	private void bindView() {
		mWheelView_Province = (WheelView) findViewById(R.id.mWheelView_Province);
		mWheelView_City = (WheelView) findViewById(R.id.mWheelView_City);
		mWheelView_District = (WheelView) findViewById(R.id.mWheelView_District);
		mIBtn_Cancel = (ImageButton) findViewById(R.id.mIBtn_Cancel);
		mIBtn_OK = (ImageButton) findViewById(R.id.mIBtn_OK);
	}
	
	private void initView() {
		mWheelView_Province.setCyclic(true);
		mWheelView_City.setCyclic(true);
	}

	private void initData() {
		/**********************************************/  
		/**************省级 地区处理*****************/
		/**********************************************/
		//获得所有省的数据
		initProvinceDatas();
		
		//加载适配器
		mWheelView_Province.setViewAdapter(new ArrayWheelAdapter(this, mProvinceDatas));
		// The province wheel shows 17 rows at once, and the city and district wheels show 7.
		mWheelView_Province.setVisibleItems(17);
		
		/**********************************************/  
		/**************市级 地区处理*****************/
		/**********************************************/
		mWheelView_City.setVisibleItems(7);
		/**********************************************/  
		/**************区级 地区处理*****************/
		/**********************************************/
		mWheelView_District.setVisibleItems(7);
		
		// updateCities already ends by calling updateDistricts, so the next line builds the
		// district wheel a second time.
		updateCities();
		updateDistricts();
	}
	
	private void setListener() {
		mWheelView_Province.addChangingListener(this);
		mWheelView_City.addChangingListener(this);
		mWheelView_District.addChangingListener(this);
		mIBtn_Cancel.setOnClickListener(this);
		mIBtn_OK.setOnClickListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only province and city changes cascade, so turning the district wheel leaves
		// mCurrentDistrictName and mCurrentZipCode as they were.
		if (wheel == mWheelView_Province) {
			updateCities();
		} else if (wheel == mWheelView_City) {
			updateDistricts();
		}
	}
	
	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateDistricts() {
		int pCurrent = mWheelView_City.getCurrentItem();
		// The city wheel's index picks the name and the code from two arrays for the same
		// province, so those arrays must line up entry for entry.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		mCurrentCityCode = mCitisDatasCodeMap.get(mCurrentProviceName)[pCurrent];
		
		String[] districts = mDistrictDatasMap.get(mCurrentCityName);
		if (districts == null) {
			// When a city has no district list, a single empty entry keeps the wheel from being
			// empty.
			districts = new String[] { "" };
		}
		
		mWheelView_District.setViewAdapter(new ArrayWheelAdapter(this,districts));
		mWheelView_District.setCurrentItem(0);
		
		try{
			// When the city has no district list, get returns null and indexing throws; the empty
			// catch then leaves the district name and zip code unchanged.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}catch(Exception e){
			
		}		
	}
	

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mWheelView_Province.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		
		mWheelView_City.setViewAdapter(new ArrayWheelAdapter(this, cities));
		// The city wheel goes back to its first item before updateDistricts reads it.
		mWheelView_City.setCurrentItem(0);
		updateDistricts();
	}


	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.mIBtn_Cancel){
			finish();
		}
		if(v.getId()==R.id.mIBtn_OK){
			showSelectedResult();
		}
	}
	
	private void showSelectedResult() {
		// The toast shows the province, the city name and the city code, but not the district.
		Toast.makeText(this, "当前选中:"+mCurrentProviceName+","+mCurrentCityName
				+","+mCurrentCityCode, Toast.LENGTH_SHORT).show();
	}
	
}
