/*
 * Implements MessageDao over GroupMessageDB for group-chat messages. Most methods forward straight
 * to the DB, including insert, update, read status, attachment URL, status and transactions. The
 * query helpers build parameterized where clauses from a blank DatabaseOptionInfo and pass them
 * through query, which only uses the first info. These helpers count unread messages per uname,
 * look up rows by OR-joined unames or ids, and page history by createTime. The direct-message
 * methods return null or 0, or do nothing.
 */
package com.lanratix.shouxinparent.dao.impl;

import android.util.Log;

import com.lanratix.shouxinparent.dao.MessageDao;
import com.lanratix.shouxinparent.database.DatabaseOptionInfo;
import com.lanratix.shouxinparent.database.GroupMessageDB;
import com.lanratix.shouxinparent.httpmsg.data.AlravanMsg;
import com.lanratix.util.JidHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageDaoImpl implements MessageDao {

	private static final String TAG = "messageDB";
    private GroupMessageDB mDb;

    public GroupMessageDaoImpl() {
        this.mDb = new GroupMessageDB();
    }

    @Override
    public long[] insert(AlravanMsg... objects) {
        return this.mDb.insertMsg(objects);
    }

    @Override
    public void update(AlravanMsg... objects) {
        this.mDb.updateMessageById(objects);
    }

    @Override
    public List<AlravanMsg> query(DatabaseOptionInfo... infos) {
        // Only infos[0] is passed on; calling this with no argument throws
        // ArrayIndexOutOfBoundsException.
        return this.mDb.queryMessage(infos[0]);
    }
    @Override
    public void delete(DatabaseOptionInfo... object) {
        this.mDb.deleteMessage(object[0]);
    }
    
    @Override
    public void changeMessageReadStatus(long id, int isReaded) {
        this.mDb.updateMessageReadStatus(id, isReaded);
    }

    @Override
    public long getUnreadMessageCount() {
        return this.mDb.getUnreadMessageCount();
    }

    @Override
    public void beginTransaction() {
        this.mDb.beginTransaction();
    }

    @Override
    public void endTransaction() {
        this.mDb.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        this.mDb.setTransactionSuccessful();
    }

   
    @Override
    public int getUnreadByUname(String uName) {
        // The count comes from loading every matching row and taking the list size. Neither this
        // initial list nor the orderBy affects the result.
        List<AlravanMsg> timeline = new ArrayList<AlravanMsg>();
        StringBuilder wherebuilder = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<String>();
        String WHERE_ADD = " and ";
        // The three arguments bind in placeholder order: uname, then isReaded "0", then flag "1".
        whereArgs.add(uName);
        whereArgs.add("0");
        whereArgs.add("1");
        wherebuilder.append(" uname = ? ");
        wherebuilder.append(WHERE_ADD);
        wherebuilder.append(" isReaded = ? ");
        wherebuilder.append(WHERE_ADD);
        wherebuilder.append(" flag = ? ");
        String wherestr = wherebuilder.toString();
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        info.whereClause = wherestr;
        String createTimeOrder = "createTime DESC ";
        info.orderBy = createTimeOrder;
        info.selectionArgs = (String[]) whereArgs.toArray(new String[whereArgs.size()]);
        timeline = this.query(info);
        // A null result counts as 0 unread.
        if (timeline != null) {

            return timeline.size();
        } else {
            return 0;
        }
    }
    @Override
    public void deleteByUname(String uname) {
        Log.d(TAG,"uname ="+uname);
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        // This matches on uname alone, so every stored message for that name is removed.
        info.whereClause = " uname = ? ";
        info.selectionArgs = new String[] {uname};
        this.delete(info);
    }

    @Override
    public List<AlravanMsg> queryByUname(String... uname) {
        List<AlravanMsg> msgs = new ArrayList<AlravanMsg>();
        // A null or empty array returns an empty list without querying.
        if(uname == null || uname.length == 0) {
            return msgs;
        }
        
        StringBuilder wherebuilder = new StringBuilder();
        String WHERE_AND = " or ";
        // One placeholder is added per name, so the name array itself can serve as selectionArgs
        // with a matching count.
        for(int i = 0; i < uname.length; i++) {
            wherebuilder.append(" uname = ? ");
            wherebuilder.append(WHERE_AND);
        }
        // strip the trailing " or", keeping the final space
        int and = wherebuilder.lastIndexOf(WHERE_AND);
        // For one name the builder holds " uname = ? " + " or " (15 chars). lastIndexOf gives 11,
        // and delete(11, 14) leaves " uname = ? " plus one space.
        wherebuilder.delete(and, wherebuilder.length() - 1);
        String wherestr = wherebuilder.toString();
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        info.whereClause = wherestr;
        info.selectionArgs = uname;
        List<AlravanMsg> msg = this.query(info);
        return msg;
    }

    @Override
    public List<AlravanMsg> queryById(long... id) {
        List<AlravanMsg> msgs = new ArrayList<AlravanMsg>();
        // A null or empty array short-circuits to an empty list.
        if(id == null || id.length == 0) {
            return msgs;
        }
        
        StringBuilder wherebuilder = new StringBuilder();
        String WHERE_AND = " or ";
        String[] ids = new String[id.length];
        for(int i = 0; i < id.length; i++) {
            // Each id gets an OR-joined placeholder, and its string form goes in the same slot of
            // ids.
            wherebuilder.append(" id = ? ");
            wherebuilder.append(WHERE_AND);
            ids[i] = String.valueOf(id[i]);
        }
        // strip the trailing " or", keeping the final space
        int and = wherebuilder.lastIndexOf(WHERE_AND);
        // For one id the builder holds " id = ? " plus " or " (12 chars). lastIndexOf gives 8, and
        // delete(8, 11) leaves " id = ? " with one trailing space.
        wherebuilder.delete(and, wherebuilder.length() - 1);
        String wherestr = wherebuilder.toString();
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        info.whereClause = wherestr;
        info.selectionArgs = ids;
        List<AlravanMsg> msg = this.query(info);
        return msg;
    }

    @Override
    public List<AlravanMsg> queryByTime(String jid, long createTime, int count) {
        ArrayList<String> whereArgs = new ArrayList<String>();
        DatabaseOptionInfo info = this.mDb.getEmptyInfo();
        String selection = "uname = ? ";
        // The time placeholder is added only under the same condition as its argument, so
        // placeholders and arguments stay equal in number. For example, createTime 0 gives the
        // clause "uname = ? " with one argument.
        String andTime = createTime > 0 ? " AND createTime < ? " : ""; 
        whereArgs.add(JidHelper.GetPreJid(jid));
        if (createTime > 0) {
            whereArgs.add(String.valueOf(createTime));
        }
        StringBuffer whereClause = new StringBuffer(selection);       
        whereClause.append(andTime);
        info.whereClause = whereClause.toString();
        // The count is passed as a string limit. Together with createTime DESC, it keeps the
        // newest rows within the range.
        info.limit = String.valueOf(count);
        info.selectionArgs = (String[]) whereArgs.toArray(new String[whereArgs.size()]);
        String createTimeOrder = "createTime DESC ";
        info.orderBy = createTimeOrder; 
        List<AlravanMsg> msg = query(info);
        return msg;
    }

    @Override
    public void updateStatusById(long id, int status) {
        this.mDb.updateStatusById(id, status);
    }

   
    @Override
    public void updateAttachementUrl(long id, String url) {
        this.mDb.updateAttachmentUrl(id, url);
    }

    @Override
    public boolean hasMoreMessage(long id) {
        return this.mDb.hasMoreMessage(id);
    }

	@Override
	public List<AlravanMsg> queryDirectByTime(String uName, long timestamp, int count) {
		return null;
	}

	@Override
	public void changeMessageReadStatus(String  uname, int isReaded) {
		// Sets the read flag for messages by uname rather than by row id.
		this.mDb.updateMessageReadStatus(uname, isReaded);
	}

	@Override
	public long getUnreadDirectMessageCount() {
		return 0;
	}

	@Override
	public int getDirectUnreadByUname(String uName) {
		return 0;

	}

	@Override
	public void deleteDirectByUname(String msgSID) {
	    
	}

}
