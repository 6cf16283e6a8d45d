/*
 * Edits a user's profile: hometown as linked province and city spinners filled from a geographic
 * database, a housing choice, school, company and biography fields, and a voice-recording entry.
 * init stores the User and, once the views exist, pushes its values into the widgets.
 * generatorBasicInfo writes the widget state back into that same User object, which save then
 * uploads through an async task. mCityInfos must stay index-aligned with the city spinner's
 * entries, because a selected spinner position is used directly as an index into it.
 */
package com.lanratix.shouxinparent.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lanratix.shouxinparent.async.UploadUserInfoTask;
import com.lanratix.shouxinparent.data.CityInfo;
import com.lanratix.shouxinparent.data.ProvinceInfo;
import com.lanratix.shouxinparent.json.BasicInfo;
import com.lanratix.shouxinparent.json.User;
import com.lanratix.shouxinparent.ui.V1Activity;
import com.lanratix.shouxinparent.ui.VoiceRecordingActivity;
import com.lanratix.util.BaseAsyncTask;
import com.lanratix.util.GeoDBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class V1Fragment extends SherlockFragment implements View.OnClickListener,
	IcsAdapterView.OnItemSelectedListener{

	private static final String TAG = V1Fragment.class.getSimpleName();
	private User mUser;
	private EditText mDesET;
	private EditText mSchoolET;
	private EditText mCompanyET;
	private GeoDBManager mGeoDBManager = GeoDBManager.getInstance();
	/**
	 * Provinces are loaded once, when the fragment is constructed, and their list order is the
	 * province spinner's order.
	 */
	private List<ProvinceInfo> mProvinceInfos = mGeoDBManager.getAllProvinces();
	/**
	 * Starts empty so that generatorBasicInfo skips the hometown until some city list has been
	 * loaded.
	 */
	private List<CityInfo> mCityInfos = Collections.emptyList();
	private IcsSpinner mProvinceSpinner;
	private IcsSpinner mCitySpinner;
	private IcsSpinner mHouseSpinner;
	private View mDesLayout;
	private ImageView mPicView;
	private View mVoiceLayout;
	private TextView mVoiceTV;
	private V1Activity act;
	private boolean isChange = false;
	
	public void setV1Act(V1Activity act1){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root layout params are not taken from
		// the container.
		View view = inflater.inflate(R.layout.fragment_v1, null);
		
		mHouseSpinner = (IcsSpinner) view.findViewById(R.id.v1HouseView);
		mProvinceSpinner = (IcsSpinner)view.findViewById(R.id.v1HometownView);
	    mCitySpinner = (IcsSpinner)view.findViewById(R.id.v1Hometown_city);
		mCompanyET = (EditText)view.findViewById(R.id.v1CompanyView);
		mDesET = (EditText)view.findViewById(R.id.v1DesView);
		mDesLayout = view.findViewById(R.id.v1DesLayout);
		mSchoolET = (EditText)view.findViewById(R.id.v1SchoolView);
		mVoiceLayout = view.findViewById(R.id.v1VoiceLayout);
		mVoiceTV = (TextView) view.findViewById(R.id.v1VoiceTextView);
		
		mVoiceLayout.setOnClickListener(this);
		mProvinceSpinner.setOnItemSelectedListener(this);
		
		// Provinces must be set up before cities, because initCitys reads the selected province
		// position. initHouse runs last because it calls updateWidgets, which selects the user's
		// province and city in the spinners built above.
		initProvinces();
		initCitys();
		initHouse();
		
		// The initial basic info is reported to the activity only when both the activity and the
		// user are already present.
		if(act != null && mUser != null){
			generatorBasicInfo();
			act.onInitFinished(mUser.toBasicInfo());
		}
		
		return view;
	}
	/**
	 * Builds the house spinner from the string-array resource, then appends one extra entry
	 * through the adapter's two-argument add. It selects the adapter count before applying the
	 * user's own value through updateWidgets.
	 */
	private void initHouse(){
		ArrayList<String> values = new ArrayList<String>();
		List<String> entries = 
			Arrays.asList(getResources().getStringArray(R.array.house_entries));
		values.addAll(entries);
		setupSpinnerData(mHouseSpinner, values);
		@SuppressWarnings("unchecked")
		SpinnerArrayAdapter<String> adapter = 
			(SpinnerArrayAdapter<String>) mHouseSpinner.getAdapter();
		adapter.add("\u8bf7\u9009\u62e9...", true);
		mHouseSpinner.setSelection(adapter.getCount());
		updateWidgets(mUser);
	}
	/**
	 * Does nothing when there are no provinces. Otherwise it loads the cities of the currently
	 * selected province and keeps mCityInfos and the spinner contents in the same order.
	 */
	private void initCitys(){
		if(mProvinceInfos.size() > 0){
			int pos = mProvinceSpinner.getSelectedItemPosition();
			ProvinceInfo provinceInfo = mProvinceInfos.get(pos);
			mCityInfos = mGeoDBManager
					.getAllCitiesByProvinceCodeNoAll(provinceInfo.getCode());
			List<String> names = getCityNames(mCityInfos);
			setupSpinnerData(mCitySpinner, names);
		}
	}
	private void initProvinces(){
		ArrayList<String> infos = new ArrayList<String>();
		for(ProvinceInfo info : mProvinceInfos){
			infos.add(info.getName());
		}
		setupSpinnerData(mProvinceSpinner, infos);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.activity_filter, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_save){
			save();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void save(){
		generatorBasicInfo();
		updateUserInfo();
	}
	private void updateUserInfo(){
		UploadUserInfoTask task = new UploadUserInfoTask(
				new UploadUserTaskCallback(), getActivity());
		task.execute(mUser);
	}
	
	/**
	 * A null or empty list only hides the spinner and leaves its previous adapter in place.
	 * INVISIBLE still reserves the spinner's layout space.
	 */
	private void setupSpinnerData(IcsSpinner spinner, List<String> values){
		if(values == null || values.size() == 0){
			spinner.setVisibility(View.INVISIBLE);
		}else{
			spinner.setVisibility(View.VISIBLE);
			SpinnerArrayAdapter<String> adapter = new SpinnerArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					values);
			adapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Opens the recorder in mode 1 with the current audio path and length, so mUser must
		// already be set through init.
		if(v == mVoiceLayout){
			Intent intent = new Intent(getActivity(), VoiceRecordingActivity.class);
		    intent.putExtra("mode", 1);
		    intent.putExtra("path", mUser.audio2);
		    intent.putExtra("length", mUser.audio2_len);
		    startActivity(intent);
		}
	}
	
	public void init(User user){
		this.mUser = user;
		if(mHouseSpinner != null){
			updateWidgets(user);
		}
	}
	
	/**
	 * Only non-empty text values overwrite the edit fields, so an empty user value leaves what is
	 * already shown.
	 */
	private void updateWidgets(User user){
		if(user != null){
			if(!TextUtils.isEmpty(user.audio2)){
				mVoiceTV.setText("\u5df2\u5f55\u97f3"+user.audio2_len+"''");
			}
			if(user.hometown != null){
				updateProvince(user.hometown);
			}
			if(user.house != null){
				// Stored house values start at 1, while spinner positions start at 0. Out-of-range
				// values select the last entry. For example, with getCount() 5, house 3 selects
				// position 2, while house 0 or 6 selects position 4.
				int house = user.house - 1;
				if(house < 0 || house >= mHouseSpinner.getCount() - 1){
					house = mHouseSpinner.getCount() - 1;
				}
				mHouseSpinner.setSelection(house);
			}
			if(!TextUtils.isEmpty(user.university)){
				mSchoolET.setText(user.university);
			}
			if(!TextUtils.isEmpty(user.company)){
				mCompanyET.setText(user.company);
			}
			if(!TextUtils.isEmpty(user.biography)){
				mDesET.setText(user.biography);
			}
		}
	}
	private void updateProvince(int code){
		// the province code is the city code with its last four digits zeroed
		int pCode = (code / 10000) * 10000;
		for(int i = 0; i < mProvinceInfos.size(); i++){
			ProvinceInfo info = mProvinceInfos.get(i);
			if(info.getCode() == pCode){
				mProvinceSpinner.setSelection(i);
				break;
			}
		}
		initCitys();
		final int index = getCityIndex(code);
		// The city selection is posted with a delay so it lands after the province listener has
		// rebuilt the city adapter. Setting it immediately could be undone by that rebuild.
		mCitySpinner.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCitySpinner.setSelection(index);
			}
		}, 500);
	}
	
	/**
	 * Returns 0 for an empty list, a code of 0, or a code not in the list, so an unknown hometown
	 * falls back to the first city.
	 */
	private int getCityIndex(int city){
		List<CityInfo> infos = mCityInfos;
		if(infos == null || infos.size() == 0 || city == 0){
			return 0;
		}
		int size = infos.size();
		for(int i = 0; i < size; i++){
			CityInfo info = infos.get(i);
			if(info.getCode() == city){
				return i;
			}
		}
		return 0;
	}
	
	private boolean fileIsExist(String path){
		File file = new File(path);
		return true;
	}
	
	private List<String> getCityNames(List<CityInfo> infos){
		ArrayList<String> names = new ArrayList<String>();
		for(CityInfo info : infos){
			names.add(info.getName());
		}
		return names;
	}

	@Override
	public void onItemSelected(IcsAdapterView<?> parent, View view,
			int position, long id) {
		// Looks up the cities by the selected province's display name. mCityInfos and the city
		// adapter are replaced together so their positions stay aligned.
		String cityName = (String)mProvinceSpinner.getAdapter().getItem(position);
		mCityInfos = mGeoDBManager.getAllCitiesByProvinceNameNoAll(cityName);
		List<String> names = getCityNames(mCityInfos);
		setupSpinnerData(mCitySpinner, names);
	}

	@Override
	public void onNothingSelected(IcsAdapterView<?> parent) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the voice label from the API's current user, so a recording made in
		// VoiceRecordingActivity shows up on return.
		User user = ManageSelfAPI.getInstance().getMyUser(0);
		if(user != null){
			if(!TextUtils.isEmpty(user.audio2)){
				mVoiceTV.setText("\u5df2\u5f55\u97f3"+user.audio2_len+"''");
			}
		}
	}
	
	/**
	 * As a side effect, this writes the current widget values into mUser before comparing them.
	 */
	public boolean isChange(BasicInfo info){
		generatorBasicInfo();
		return !info.equals(mUser.toBasicInfo());
	}

	private void generatorBasicInfo(){
		if(mUser != null){
			// The hometown is updated only when a city list is loaded. The selected spinner
			// position indexes mCityInfos directly.
			if(mCityInfos.size() > 0){
				int cityPos = mCitySpinner.getSelectedItemPosition();
				CityInfo cityInfo = mCityInfos.get(cityPos);
				mUser.hometown = cityInfo.getCode();
			}
			
			// the last spinner entry is the "please choose" placeholder, stored as 0
			int house = mHouseSpinner.getSelectedItemPosition() + 1;
			if(house >= mHouseSpinner.getCount()){
				house = 0;
			}
			mUser.house = house;
			mUser.university = mSchoolET.getEditableText().toString();
			mUser.company = mCompanyET.getEditableText().toString();
			mUser.biography = mDesET.getEditableText().toString();
		}
	}
	
	/**
	 * A null result is treated as success. The toasts use the application instance, so they can be
	 * shown even when the fragment is detached, and the activity is finished only while the
	 * fragment is still attached.
	 */
	private class UploadUserTaskCallback implements BaseAsyncTask.AsyncTaskFlow<User>{

		@Override
		public void doNextTask(int currentTask, User result) {
			if(result == null){
				Toast.makeText(App.getInstance(), 
						"\u8d44\u6599\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
				if(getActivity() != null){
					getActivity().finish();
				}
			}else{
				Toast.makeText(App.getInstance(), 
						"\u8d44\u6599\u4e0a\u4f20\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
