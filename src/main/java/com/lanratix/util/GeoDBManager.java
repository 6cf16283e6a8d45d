/*
 * Lazily created singleton over the province and city DAOs obtained from DaoFactory. initGeoDB
 * seeds both tables once from the asset files province.txt, zhixia_city.txt and city.txt. A
 * PrefUtil flag guards the seeding, and the data is sorted with a Chinese-locale Collator before
 * insertion. The remaining methods forward lookups by code or name to the DAOs.
 * getAllCitiesByProvinceCode prepends a synthetic "全部" city unless the province code is in
 * oneLevelCityIDs.
 */
package com.lanratix.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixrorex.common.CoderHelper;
import com.lanratix.shouxinparent.App;
import com.lanratix.shouxinparent.dao.impl.CityDaoImpl;
import com.lanratix.shouxinparent.dao.impl.DaoFactory;
import com.lanratix.shouxinparent.dao.impl.ProvinceDaoImpl;
import com.lanratix.shouxinparent.data.CityInfo;
import com.lanratix.shouxinparent.data.ProvinceInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 
 * 基础数据库管理，主要是省份、城市的相关数据
 *
 *
 */
public class GeoDBManager {
	private static final String TAG = "GeoDBManager";

	/**
	 * Created on first call to the synchronized getInstance and shared for the life of the
	 * process.
	 */
	private static GeoDBManager _inst;
	private ProvinceDaoImpl mProvicenDBManager;
	private CityDaoImpl mCityDBManager;
	
	//一级城市的名称
	private static Set<String> oneLevelCityNames = new HashSet<String>(){
		private static final long serialVersionUID = 1L;
		{
			add("香港");
			add("澳门");
			add("三沙市");
			add("北京市");
			add("天津市");
			add("重庆市");
			add("上海市");
		}
	};
	/**
	 * Province codes checked by isOneLevelCity(int); getAllCitiesByProvinceCode adds no "全部" entry
	 * for these codes.
	 */
	private static Set<Integer> oneLevelCityIDs = new HashSet<Integer>(){
		private static final long serialVersionUID = 1L;
		{
			add(670000);
			add(680000);
			add(690000);
			add(110000);
			add(120000);
			add(500000);
			add(310000);
		}
	};
	
	public static synchronized GeoDBManager getInstance(){
		if(_inst == null){
			_inst = new GeoDBManager();
		}
		return _inst;
	}
	
	/**
	 * The DAO lookups are cast to concrete types, so a different implementation under either key
	 * throws ClassCastException here. cmp must be set here because the sorting comparators in the
	 * init methods read it.
	 */
	private GeoDBManager(){
		mProvicenDBManager = (ProvinceDaoImpl)DaoFactory.createDaoImpl("alravan_province_dao_impl");
		mCityDBManager = (CityDaoImpl)DaoFactory.createDaoImpl("alravan_city_dao_impl");
		cmp = Collator.getInstance(Locale.CHINA);  
	}
	
	/**
	 * 初始化地理数据库
	 */
	public void initGeoDB(){
		//检查是否初始化过了
		if(!PrefUtil.isGeoDBInitialized()){
			// Each init step catches its own exceptions, so the flag is set and seeding is not
			// repeated even when one asset fails to load.
			Log.d(TAG, "geo db has not been inited");
			//初始化
			initProvinceDB();
			initZhiXiaCityDB();
			initCityDB();
			PrefUtil.setGeoDBInitialized();
			return;
		}
		Log.d(TAG, "geo db has been inited");
	}
	
	
	public CityInfo getCityByCityCode(int code){
		return mCityDBManager.getCityByCode(code);
	}
	
	/**
	 * 根据名字，返回区域信息
	 * @param cityName
	 * @return
	 */
	public CityInfo getCityByCityName(String cityName){
		// Null or empty names return null without querying; DAO exceptions are logged and also
		// give null.
		if(TextUtils.isEmpty(cityName)){
			return null;
		}
		CityInfo city = null;
		try{
			city = mCityDBManager.getCityByName(cityName);
		}catch(Exception e){
			Log.d(TAG, "cityname", e);
		}
		return city;
	}
	
	/**
	 * 获得所有的省份
	 * @return
	 */
	public List<ProvinceInfo> getAllProvinces(){
		return mProvicenDBManager.getAllProvince();
	}
	
	/**
	 * 根据省份代码获得城市信息（包含一个"全部"选项）
	 * @param pCode
	 * @return
	 */
	public List<CityInfo> getAllCitiesByProvinceCode(int pCode){
		// The DAO's list is modified in place, so it must be mutable. The "全部" entry reuses the
		// province code as its own code, so selecting it maps to the whole province. For example,
		// 110000 is in the ID set and gets no extra entry.
		List<CityInfo> result = mCityDBManager.getCitiesByProvince(pCode);
		if(!isOneLevelCity(pCode)){
			CityInfo cInfo = new CityInfo();
			cInfo.setCode(pCode);
			cInfo.setProvinceCode(pCode);
			cInfo.setName("全部");
			result.add(0,  cInfo);
		}
		return result;
	}
	
	/**
	 * 根据省份代码获得城市信息，无“全部”选项
	 * @param pCode
	 * @return
	 */
	public List<CityInfo> getAllCitiesByProvinceCodeNoAll(int pCode){
		List<CityInfo> result = mCityDBManager.getCitiesByProvince(pCode);
		return result;
	}
	
	/**
	 * 根据省份名字获得省份数据
	 * @param pname
	 * @return
	 */
	public ProvinceInfo getProvinceByName(String pname){
		return mProvicenDBManager.getProvinceInfoByName(pname);
	}
	
	/**
	 * 根据城市id获得省的数据
	 * @param code
	 * @return
	 */
	public ProvinceInfo getProvinceByCityCode(int code) {
		return mProvicenDBManager.getProvinceInfoByCode(code);
	}
	
	/**
	 * 根据省份名字获得城市信息
	 * @param pname
	 * @return
	 */
	public List<CityInfo> getAllCitiesByProvinceName(String pname) {
		ProvinceInfo pinfo = getProvinceByName(pname);
		// Returns null rather than an empty list when no province matches the name.
		return pinfo==null ? null : getAllCitiesByProvinceCode(pinfo.getCode());
	}
	
	/**
	 * 根据省份名字获得城市信息,无"全部"选项
	 * @param pname
	 * @return
	 */
	public List<CityInfo> getAllCitiesByProvinceNameNoAll(String pname){
		ProvinceInfo pinfo = getProvinceByName(pname);
		return pinfo==null ? null : getAllCitiesByProvinceCodeNoAll(pinfo.getCode());
	}
	
	
	/**
	 * 初始化省信息
	 * code和名称
	 */
	private void initProvinceDB() {
		Context ctx = App.getInstance().getApplicationContext();
		InputStream input = null;
		try {
			// Each line is expected as "code name" separated by one space. A non-numeric code or a
			// missing name throws inside the loop, and the catch then skips the insert, so nothing
			// from this file is stored.
			input = ctx.getAssets().open("province.txt");
			InputStreamReader inputReader = new InputStreamReader(input,
					"UTF-8");
			BufferedReader reader = new BufferedReader(inputReader);
			String line = null;
			String[] elems;
			List<ProvinceInfo> list = new ArrayList<ProvinceInfo>();
			ProvinceInfo info;
			while ((line = reader.readLine()) != null) {
				elems = line.trim().split(" ");
				info = new ProvinceInfo();
				info.setCode(Integer.valueOf(elems[0]));
				info.setName(elems[1]);
				list.add(info);
				// The list is re-sorted after every line. Because the comparator passes ob before
				// oa, the final order is descending by Chinese collation.
				Collections.sort(list, new Comparator() {
					public int compare(Object a, Object b) {
						ProvinceInfo oa = (ProvinceInfo) a;
						ProvinceInfo ob = (ProvinceInfo) b;
						return cmp.compare(ob.getName(), oa.getName());
					}
				});
			}
			
			//插入省份数据
			mProvicenDBManager.insert(list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CoderHelper.close(input);
		}
	}

	/**
	 * 初始化直辖市信息
	 */
	private void initZhiXiaCityDB(){
		Context ctx = App.getInstance().getApplicationContext();
		InputStream input = null;
		try {
			input = ctx.getAssets().open("zhixia_city.txt");
			InputStreamReader inputReader = new InputStreamReader(input,
					"UTF-8");
			BufferedReader reader = new BufferedReader(inputReader);
			String line = null;
			String[] elems;
			// The slots are filled from index 3 downward, so file lines are stored in reverse
			// order. Three lines would fill slots 3, 2 and 1 and leave slot 0 null. A fifth line
			// throws and is caught, so nothing is inserted.
			ProvinceInfo[] list = new ProvinceInfo[4];
			ProvinceInfo info;
			int i = 3;
			while ((line = reader.readLine()) != null) {
				elems = line.trim().split(" ");
				info = new ProvinceInfo();
				info.setCode(Integer.valueOf(elems[0]));
				info.setName(elems[1]);
				list[i--] = info;
			}
			
			//插入省份数据（包括直辖市）
			mProvicenDBManager.insert(list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CoderHelper.close(input);
		}
	}
	
	
	/**
	 * Chinese-locale collator created in the constructor and shared by both sorting comparators.
	 */
	private Collator cmp ;
	/**
	 * 初始化城市信息
	 * code
	 * province_code
	 */
	private void initCityDB(){
		Context ctx = App.getInstance().getApplicationContext();
		InputStream input = null;
		try {
			// Each line is expected as "code name provinceCode", each field separated by one
			// space; the first and third fields must parse as integers.
			input = ctx.getAssets().open("city.txt");
			InputStreamReader inputReader = new InputStreamReader(input,
					"UTF-8");
			BufferedReader reader = new BufferedReader(inputReader);
			String line = null;
			String[] elems;
			List<CityInfo> list = new ArrayList<CityInfo>();
			CityInfo info;
			while ((line = reader.readLine()) != null) {
				elems = line.trim().split(" ");
				info = new CityInfo();
				info.setCode(Integer.valueOf(elems[0]));
				info.setName(elems[1]);
				info.setProvinceCode(Integer.valueOf(elems[2]));
				list.add(info);
			}
			
			//将城市信息按照拼音排序
			Collections.sort(list, new Comparator(){
		    	   public int compare(Object a, Object b){
		    	    	  CityInfo oa = (CityInfo) a;
		    	    	  CityInfo ob = (CityInfo) b;
						return cmp.compare(ob.getName(), oa.getName());
		    	   }
		     });
			
			//将数据插入数据库
			mCityDBManager.insert(list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CoderHelper.close(input);
		}
	}
	
	/**
	 * 判断一个城市是否只有一个区域选项("全部")
	 * @param name
	 * @return
	 */
	private boolean isOneLevelCity(String name){
		return oneLevelCityNames.contains(name);
	}
	/**
	 * Overload used by getAllCitiesByProvinceCode; the String overload checks the separate name
	 * set instead.
	 */
	private boolean isOneLevelCity(int id){
		return oneLevelCityIDs.contains(id);
	}
	
	/**
	 * Logs the province count and then each province's code and name at debug level.
	 */
	private void test(){
		List<ProvinceInfo> listP = mProvicenDBManager.getAllProvince();
		ProvinceInfo info;
		Log.d(TAG, "province number:" + listP.size());
		for(int i = 0 ; i < listP.size() ; i++){
			info = listP.get(i);
			Log.d(TAG, "pcode:" + info.getCode());
			Log.d(TAG, "pname:" + info.getName());
		}
	}
}
