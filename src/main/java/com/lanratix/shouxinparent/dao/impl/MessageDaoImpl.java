package com.lanratix.shouxinparent.dao.impl;

import android.util.Log;

import com.lanratix.shouxinparent.dao.MessageDao;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.database.MessageDB;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.util.JidHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for chat messages. Every query or delete is built as a DatabaseOptionInfo from
 * mDb.getEmptyInfo(), with '?' placeholders bound from selectionArgs in order.
 */
public class MessageDaoImpl implements MessageDao
{

    //=====================================================================================//
  //                                    DB Operation
  //=====================================================================================//

  private MessageDB mDb;

  private static final String TAG = "messageDB";

  public MessageDaoImpl(){
    mDb = new MessageDB();
  }
  
  @Override
  public long[] insert(AlravanMsg... t)
  {
    return mDb.insertMsg(t);
  }

  @Override
  public void update(AlravanMsg... t)
  {
    mDb.updateMessageById(t);
  }

  @Override
  public List<AlravanMsg> query(DatabaseOptionInfo... info)
  {
    // Only the first DatabaseOptionInfo is used; any extra arguments are ignored, and calling with
    // none throws.
    return mDb.queryMessage(info[0]);
  }

  @Override
  public void delete(DatabaseOptionInfo... info)
  {
    mDb.deleteMessage(info[0]);
  }
  
  public List<AlravanMsg> queryByUname(String... unames){

    List<AlravanMsg> list = new ArrayList<AlravanMsg>();
    // Null or empty input returns an empty list without touching the database.
    if(unames == null || unames.length == 0)
      return list;

    StringBuilder where = new StringBuilder();
    String and = " or ";

    // One placeholder per name, each followed by " or "; unames is passed directly as the
    // matching selectionArgs.
    for(int i = 0; i < unames.length; i++){
      where.append(" uname = ? ");
      where.append(and);
    }

    DatabaseOptionInfo info;
    // Cuts the trailing " or " but keeps its final space. Two names give " uname = ?  or  uname
    // = ? ".
    String whereStr = where.delete(where.lastIndexOf(and), where.length()-1).toString();

    info = mDb.getEmptyInfo();
    info.whereClause = whereStr;
    info.selectionArgs = unames;
    return query(info);
  }
  
  public List<AlravanMsg> queryById(long... ids){
    
    List<AlravanMsg> list = new ArrayList<AlravanMsg>();
    if(ids == null || ids.length == 0)
      return list;
    
    StringBuilder where = new StringBuilder();
    String and = " or ";
    String[] idStrs = new String[ids.length];
    
    for(int i = 0; i < ids.length; i++){
      where.append(" id = ? ");
      where.append(and);
      idStrs[i] = String.valueOf(ids[i]);
    }
    
    DatabaseOptionInfo info;
    // Same trimming as queryByUname. The ids are bound as decimal strings in idStrs, one per
    // placeholder.
    String whereStr = where.delete(where.lastIndexOf(and), where.length()-1).toString();

    info = mDb.getEmptyInfo();
    info.whereClause = whereStr;
    info.selectionArgs = idStrs;
    return query(info);
  }
  
  /**
   * Returns at most limit rows for one conversation, newest first, excluding contentType 10. A
   * timestamp of 0 or less means no upper bound, so the newest page is returned.
   */
  public List<AlravanMsg> queryByTime(String jid, long timestamp, int limit){

    List<AlravanMsg> c = null;
    ArrayList<String> args = new ArrayList<String>();
    DatabaseOptionInfo info = mDb.getEmptyInfo();
    String where = "";
    String timestamp_where = "";
    
    where = "uname = ? AND contentType <> ? ";
    timestamp_where = (timestamp > 0) ? " AND createTime < ? " : "";
    
    // Argument order must follow placeholder order: uname, contentType, then the optional
    // createTime.
    args.add(JidHelper.GetPreJid(jid));
    args.add(String.valueOf(AlravanMsg.CONTENT_TYPE_NEW_DIRECT));
    if(timestamp > 0){
      args.add(String.valueOf(timestamp));
    }
    
    info.whereClause = where + timestamp_where;
    info.limit = String.valueOf(limit);
    info.selectionArgs = args.toArray(new String[args.size()]);
    info.orderBy = "createTime DESC ";
    c = query(info);

    return c;
  }

  public void updateStatusById(long id, int status) {
    mDb.updateStatusById(id, status);

  }

  public void updateAttachementUrl(long id, String url){
    mDb.updateAttachmentUrl(id, url);
  }

	@Override
	public boolean hasMoreMessage(long timestamp)
	{
		return mDb.hasMoreMessage(timestamp);
	}

	@Override
	public void changeMessageReadStatus(long messageId, int messageReadStatus)
	{
		mDb.updateMessageReadStatus(messageId, messageReadStatus);
	}
 public void changeMessageReadStatus(String jid, int messageReadStatus)
  {
    mDb.updateMessageReadStatus(jid, messageReadStatus);
  }

	@Override
	public long getUnreadMessageCount()
	{
		return mDb.getUnreadMessageCount();
	}

  @Override
  public void beginTransaction()
  {
    mDb.beginTransaction();
  }

  @Override
  public void endTransaction()
  {
    mDb.endTransaction();
  }

  @Override
  public void setTransactionSuccessful()
  {
    mDb.setTransactionSuccessful();
  }
  
  /**
   * Counts by loading every matching row (isReaded 0, flag 1, contentType not 10) and taking the
   * list size. Returns 0 if the query gives null.
   */
  public int getUnreadByUname(String  uName)
  {
  	  List<AlravanMsg> c = null;
  	ArrayList<String> args = new ArrayList<String>();
  	DatabaseOptionInfo info = mDb.getEmptyInfo();
  	StringBuilder where = new StringBuilder();
  	String and = " and ";
      
      where.append(" uname = ? ");
      args.add(uName);
      where.append(and);
      
      where.append(" isReaded = ? ");
      args.add("0");
      where.append(and);
      
      where.append(" flag = ? ");
      args.add("1");
      where.append(and);
      
      where.append(" contentType <> ? ");
      args.add(String.valueOf(AlravanMsg.CONTENT_TYPE_NEW_DIRECT));
      
      info.whereClause = where.toString();
      info.selectionArgs = args.toArray(new String[args.size()]);
      info.orderBy = "createTime DESC ";
      c = query(info);
  	if(c != null)
  		return c.size();
  	else
  		return 0;
  }
  
  /**
   * Deletes every message for uName except contentType 10 rows, which deleteDirectByUname handles.
   */
  public void deleteByUname(String  uName)
  {
  	Log.d(TAG,"uname ="+ uName);
  	DatabaseOptionInfo info = mDb.getEmptyInfo();
  	info.whereClause = " uname = ? and contentType  <> ? ";
      info.selectionArgs = new String[]{uName, String.valueOf(AlravanMsg.CONTENT_TYPE_NEW_DIRECT)};
  	delete(info);
  }
  

  //**************************** direct message   *************************************///

  public List<AlravanMsg> queryDirectByTime(String jid, long timestamp, int limit){

    List<AlravanMsg> c = null;
    ArrayList<String> args = new ArrayList<String>();
    DatabaseOptionInfo info = mDb.getEmptyInfo();
    String where = "";
    String timestamp_where = "";
    
    where = "uname = ? AND contentType = ? ";
    timestamp_where = (timestamp > 0) ? " AND createTime < ? " : "";
    
    args.add(JidHelper.GetPreJid(jid));
    args.add(String.valueOf(AlravanMsg.CONTENT_TYPE_NEW_DIRECT));
    if(timestamp > 0){
      args.add(String.valueOf(timestamp));
    }
    
    info.whereClause = where + timestamp_where;
    info.limit = String.valueOf(limit);
    info.selectionArgs = args.toArray(new String[args.size()]);
    info.orderBy = "createTime DESC ";
    c = query(info);

    return c;
  }
  
  /**
   * Counts unread contentType 10 rows across all unames by loading them. The ordering has no
   * effect on the count.
   */
  public long getUnreadDirectMessageCount() {
    
    List<AlravanMsg> c = null;
    ArrayList<String> args = new ArrayList<String>();
    DatabaseOptionInfo info = mDb.getEmptyInfo();
    StringBuilder where = new StringBuilder();
    String and = " and ";
        
    where.append(" isReaded = ? ");
    args.add("0");
    where.append(and);
    
    where.append(" contentType = ? ");
    args.add(String.valueOf(AlravanMsg.CONTENT_TYPE_NEW_DIRECT));
    
    info.whereClause = where.toString();
    info.selectionArgs = args.toArray(new String[args.size()]);
    info.orderBy = "createTime DESC ";
    c = query(info);
    int count = 0;
    if(c != null)
        count = c.size();
    else
        count = 0;
    
    return count;
 }
  
  /**
   * Same as getUnreadDirectMessageCount, narrowed to one uName. Unlike the queryDirectByTime
   * lookup, the name is used as given, without JidHelper.GetPreJid.
   */
  public int getDirectUnreadByUname(String  uName){
    
    List<AlravanMsg> c = null;
    ArrayList<String> args = new ArrayList<String>();
    DatabaseOptionInfo info = mDb.getEmptyInfo();
    StringBuilder where = new StringBuilder();
    String and = " and ";
        
    where.append(" isReaded = ? ");
    args.add("0");
    where.append(and);
    
    where.append(" contentType = ? ");
    args.add(String.valueOf(AlravanMsg.CONTENT_TYPE_NEW_DIRECT));
    where.append(and);
    
    where.append("  uname = ?  ");
    args.add(uName);
    
    info.whereClause = where.toString();
    info.selectionArgs = args.toArray(new String[args.size()]);
    info.orderBy = "createTime DESC ";
    c = query(info);
    int count = 0;
    if(c != null)
        count = c.size();
    else
        count = 0;
    
    return count;
  }
  
  public void deleteDirectByUname(String  uName){
    
    Log.d(TAG,"uname ="+ uName);
    DatabaseOptionInfo info = mDb.getEmptyInfo();
    info.whereClause = " uname = ? and contentType = ? ";
    info.selectionArgs = new String[]{uName, String.valueOf(AlravanMsg.CONTENT_TYPE_NEW_DIRECT)};
    delete(info);
  }



}
