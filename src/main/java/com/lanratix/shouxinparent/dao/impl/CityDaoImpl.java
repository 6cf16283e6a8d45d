/*
 * City lookup over CityDB. The generic DAO calls forward to mDb. The helper methods build a
 * DatabaseOptionInfo with a single equality filter on province code, city code or name. The
 * single-city lookups reduce the result list to its first element, or null.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.dao.DAO;
import com.lanratix.shouxinparent.data.CityInfo;
import com.lanratix.shouxinparent.database.CityDB;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;

import java.util.List;

public class CityDaoImpl implements DAO<CityInfo, DatabaseOptionInfo, DatabaseOptionInfo>{
    private CityDB mDb;
    
    public CityDaoImpl() {
        mDb = new CityDB();
    }
	@Override
	public void delete(DatabaseOptionInfo... param) {
	     mDb.deleteCity(param[0]);

	}

	@Override
	public long[] insert(CityInfo... t) {
		return mDb.insertCities(t);
	}
	
	/**
	 * Extra overload outside the DAO contract, for callers that already hold a List instead of an
	 * array.
	 */
	public long[] insert(List<CityInfo> list){
		return mDb.insertCities(list);
	}

	@Override
	public List<CityInfo> query(DatabaseOptionInfo... param) {
		// Only param[0] is read, and an empty call throws ArrayIndexOutOfBoundsException.
		return mDb.queryCities(param[0]);
	}

	@Override
	public void update(CityInfo... t) {

	}
	
	/**
	 * 根据省份pcode ，查找城市列表
	 * 
	 * @param pCode
	 * @return
	 */
	public List<CityInfo> getCitiesByProvince(int pCode){
		// The empty info from mDb is filled with only a where clause and its arguments.
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = " pcode = ? ";
		// The int code is passed as text to match the single placeholder.
		info.selectionArgs = new String[]{String.valueOf(pCode)};
		return mDb.queryCities(info);
	}
	
	/**
	 * 根据城市code ，查找城市
	 * 
	 * @param code
	 * @return
	 */
	public CityInfo getCityByCode(int code){
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = " code = ? ";
		info.selectionArgs = new String[]{String.valueOf(code)};
		List<CityInfo> result = mDb.queryCities(info);
		// Returns null for both a null list and an empty list. If several rows share a code, the
		// first row returned by queryCities wins.
		return (result ==null || result.size()==0)?null:result.get(0);
	}
	
	/**
	 * 根据城市name ，查找城市
	 * 
	 * @param name
	 * @return
	 */
	public CityInfo getCityByName(String name){
		DatabaseOptionInfo info = mDb.getEmptyInfo();
		info.whereClause = " name = ? ";
		info.selectionArgs = new String[]{name};
		List<CityInfo> result = mDb.queryCities(info);
		// A null name is passed as the selection argument unchanged. The result follows the same
		// first-or-null rule as getCityByCode.
		return (result ==null || result.size()==0)?null:result.get(0);
	}
}
