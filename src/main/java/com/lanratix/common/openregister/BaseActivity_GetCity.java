package com.lanratix.common.openregister;

import android.app.Activity;

import com.ixrorex.shouxiner.util.AssetsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 省、市、区三级地区选择的基类：从 assets 的 country_area.json 读出省市区数据
 */
public class BaseActivity_GetCity extends Activity {
	/** 所有省 */
	protected String[] mProvinceDatas = new String[0];
	/** key - 省 value - 市 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 省 value - 市的编码 */
	protected Map<String, String[]> mCitisDatasCodeMap = new HashMap<String, String[]>();
	/** key - 市 values - 区 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/** key - 区 values - 邮编 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/** 当前省的名称 */
	protected String mCurrentProviceName;
	/** 当前市的名称 */
	protected String mCurrentCityName;
	/** 当前市的编码 */
	protected String mCurrentCityCode;
	/** 当前区的名称 */
	protected String mCurrentDistrictName = "";
	/** 当前区的邮政编码 */
	protected String mCurrentZipCode = "";

	/**
	 * 解析省市区数据（第一个国家的 provinces/citys/areas）
	 */
	protected void initProvinceDatas() {
		String str = AssetsUtil.getFileString("country_area.json");
		if (str == null) {
			return;
		}
		try {
			JSONArray countries = new JSONObject(str).optJSONArray("countrys");
			if (countries == null || countries.length() == 0) {
				return;
			}
			JSONArray provinces = countries.getJSONObject(0).optJSONArray("provinces");
			if (provinces == null) {
				return;
			}
			mProvinceDatas = new String[provinces.length()];
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				String provinceName = province.optString("name");
				mProvinceDatas[i] = provinceName;
				JSONArray cities = province.optJSONArray("citys");
				int cityCount = cities == null ? 0 : cities.length();
				String[] cityNames = new String[cityCount];
				String[] cityCodes = new String[cityCount];
				for (int j = 0; j < cityCount; j++) {
					JSONObject city = cities.getJSONObject(j);
					cityNames[j] = city.optString("name");
					cityCodes[j] = city.optString("code");
					JSONArray areas = city.optJSONArray("areas");
					int areaCount = areas == null ? 0 : areas.length();
					String[] areaNames = new String[areaCount];
					for (int k = 0; k < areaCount; k++) {
						JSONObject area = areas.getJSONObject(k);
						areaNames[k] = area.optString("name");
						mZipcodeDatasMap.put(areaNames[k], area.optString("zipCode"));
					}
					mDistrictDatasMap.put(cityNames[j], areaNames);
				}
				mCitisDatasMap.put(provinceName, cityNames);
				mCitisDatasCodeMap.put(provinceName, cityCodes);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
