/*
 * Gives access to stored province records through ProvinceDB. Each lookup starts from a blank
 * option object from getEmptyInfo, fills in a where clause with bound arguments, and hands it to
 * queryInfos; inserts and deletes are passed straight through.
 */
package com.lanratix.shouxinparent.dao.impl;

import com.lanratix.shouxinparent.dao.DAO;
import com.lanratix.shouxinparent.data.ProvinceInfo;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.database.ProvinceDB;

import java.util.List;

public class ProvinceDaoImpl implements DAO<ProvinceInfo, DatabaseOptionInfo, DatabaseOptionInfo>
{

  private ProvinceDB mDb;

  public ProvinceDaoImpl()
  {
    mDb = new ProvinceDB();
  }

  @Override
  public long[] insert(ProvinceInfo... t)
  {
    return mDb.insertInfos(t);
  }
  
  public long[] insert(List<ProvinceInfo> pil)
  {
    return mDb.insertInfos(pil);
  }

  @Override
  public void update(ProvinceInfo... t)
  {

  }

  @Override
  public List<ProvinceInfo> query(DatabaseOptionInfo... info)
  {
    // Only the first option object is read, so callers must pass at least one.
    return mDb.queryInfos(info[0]);
  }

  @Override
  public void delete(DatabaseOptionInfo... info)
  {
    mDb.deleteProvince(info[0]);
  }
  
  public List<ProvinceInfo> getAllProvince(){
    DatabaseOptionInfo info = mDb.getEmptyInfo();
    return mDb.queryInfos(info);
  }
  
  /**
   * Looks up by exact name. If several rows match, the first one returned wins, and no match gives
   * null rather than an empty result.
   */
  public ProvinceInfo getProvinceInfoByName(String name){
    DatabaseOptionInfo info = mDb.getEmptyInfo();
    String where = " name = ? ";
    String[] args = {name};
    info.whereClause = where;
    info.selectionArgs = args;
    List<ProvinceInfo> l = mDb.queryInfos(info);
    if(l == null || l.size() == 0)
      return null;
    return l.get(0);
  }
  
  public ProvinceInfo getProvinceInfoByCode(int code){
    DatabaseOptionInfo info = mDb.getEmptyInfo();
    String where = " code = ? ";
    // The numeric code is bound as text, so 42 becomes the argument "42" for the placeholder.
    String[] args = {String.valueOf(code)};
    info.whereClause = where;
    info.selectionArgs = args;
    List<ProvinceInfo> l = mDb.queryInfos(info);
    if(l == null || l.size() == 0)
      return null;
    return l.get(0);
  }

}
