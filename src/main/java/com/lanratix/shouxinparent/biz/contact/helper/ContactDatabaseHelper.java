/*
 * Keeps one SQLite database per account uid with two tables: shouxin_contact_t for contacts, and
 * member_type_t for a uid's member type within each group. Rows are mapped to and from Contact,
 * MemberType and ContactDetail objects. Every public method gets the database from the helper
 * itself, runs a single query, insert, update or delete, and closes any cursor in a finally block,
 * so callers only construct the helper and then call methods in any order. onCreate builds the
 * schema, and onUpgrade handles version changes. closeDB closes the shared connection, and the
 * next call opens it again.
 */
package com.lanratix.shouxinparent.biz.contact.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanratix.shouxinparent.biz.contact.model.Contact;
import com.lanratix.shouxinparent.biz.contact.model.ContactDetail;
import com.lanratix.shouxinparent.biz.contact.model.MemberType;

import java.util.ArrayList;
import java.util.List;

public class ContactDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tag for the query text that getContactDetailByUId logs.
     */
    private static final String LOG = "DatabaseHelper";

    public ContactDatabaseHelper(Context appContext, long uid) {
        // Builds the file name by joining the prefix, uid and suffix: uid 42 gives a path ending
        // in shouxin_42_contact.db, so each uid gets its own database file. The null factory
        // selects the default cursor, and DB_VERSION decides when onUpgrade runs.
        super(appContext, ContactDBConfig.DB_NAME_PREFIX + uid + ContactDBConfig.DB_NAME_SURFFIX , null, ContactDBConfig.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each id column is INTEGER primary key, so SQLite fills it with the row id when an insert
        // leaves it out, as both ContentValues builders do. Neither table has a unique constraint
        // on uid or groupid, so duplicate rows can be inserted.
        String SQL_CREATECONTACT =
                "CREATE TABLE shouxin_contact_t (id INTEGER primary key, uid INTEGER, mobile TEXT, jid TEXT, username TEXT, avatar TEXT, activated INTEGER, isTeacher INTEGER, isParent INTEGER "
                        + ");";
        database.execSQL(SQL_CREATECONTACT);

        String SQL_CREATEGROUPMEMBERTYPE =
                "CREATE TABLE member_type_t (id INTEGER primary key, uid INTEGER, groupid INTEGER, memebertype INTEGER);";
        database.execSQL(SQL_CREATEGROUPMEMBERTYPE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        // Any upgrade discards all stored contacts and member types: both tables are dropped and
        // recreated empty, and no data is carried over.
        Log.d("ContactDatabaseHelper","oldVersion = " + oldVersion + " newVersion" + newVersion);
        database.execSQL("DROP TABLE IF EXISTS " + "shouxin_contact_t");
        database.execSQL("DROP TABLE IF EXISTS " + "member_type_t");
        onCreate(database);
    }

    /**
     *
     * @param uid
     * @return if contact is exist in db
     */
    public boolean checkContactExist(long uid){
        SQLiteDatabase db = this.getWritableDatabase();
        // count(id) always yields exactly one row, so the loop reads a single value; no matching
        // rows gives 0, and the method returns false.
        String sql = "select count(id) from shouxin_contact_t where uid = ? ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(uid)});
        int count = 0;
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    count = c.getInt(0);
                }
            }
        } finally {
            c.close();
        }
        return count > 0;
    }

    /**
     *
     * @param contact
     * @return if insert success return contact id
     */
    public long insertContact(Contact contact){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = ContactType2cv(contact);
        // id is left out of the values, so SQLite assigns it. The returned row id equals the new
        // id column, or is -1 when the insert fails.
        long row = db.insert("shouxin_contact_t", null, cv);
        return row;
    }

    /**
     * SQLite stores the booleans as 1 or 0 in the INTEGER columns, and getContactFromCursor turns
     * them back with a greater-than-zero test. id is never included, so it is not set on insert
     * and not changed on update.
     */
    private ContentValues ContactType2cv(Contact contact){
        ContentValues cv = new ContentValues();
        cv.put("uid", contact.getUid());
        cv.put("username", contact.getUsername());
        cv.put("mobile", contact.getMobile());
        cv.put("jid", contact.getJid());
        cv.put("avatar", contact.getAvatar());
        cv.put("activated", contact.activated);
        cv.put("isTeacher", contact.isTeacher);
        cv.put("isParent", contact.isParent);
        return cv;
    }

    /**
     *
     * @param uid
     * @return success return the numbers of delete
     */
    public int deleteContactByUId(long uid){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "uid = ? ";
        String[] whereValue = { String.valueOf(uid) };
        // Returns how many rows matched; 0 when no contact has this uid.
        return db.delete("shouxin_contact_t", where, whereValue);
    }

    public int deleteAllContact(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every contact row; member_type_t is left untouched.
        return db.delete("shouxin_contact_t",null,null);
    }


    /**
     *
     * @param contact
     * @return success return the numbers of update
     */
    public int updateContactByUid(Contact contact){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "uid = ? ";
        // Matches on the contact's uid, so every row sharing that uid is overwritten with the same
        // values, and the uid column is written back unchanged.
        String[] whereValue ={ String.valueOf(contact.getUid()) };
        ContentValues cv = ContactType2cv(contact);
        return db.update("shouxin_contact_t",cv,where,whereValue);

    }


    /**
     *
     * @param uid
     * @return contacts stored with the given uid
     */
    public List<Contact> getContactListByUId(long uid){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "uid = ? ";
        String[] whereValue ={ String.valueOf(uid) };
        // Null columns selects every column, which getContactFromCursor then reads by name.
        Cursor cursor = db.query("shouxin_contact_t",null,where,whereValue,null,null,null);
        List<Contact> contacts = new ArrayList<Contact>();
        try{
            // moveToFirst is false on an empty result, so a uid with no rows gives an empty list,
            // never null.
            if(cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact();
                    contact = getContactFromCursor(cursor);
                    contacts.add(contact);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     *
     * @return return all contact list of contacts
     */
    public List<Contact> getAllContactList(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Same loop as getContactListByUId but with no filter; no order is given, so rows come
        // back in whatever order SQLite returns.
        Cursor cursor = db.query("shouxin_contact_t",null,null,null,null,null,null);
        List<Contact> contacts = new ArrayList<Contact>();
        try{
            if(cursor.moveToFirst()) {
                do {
                    Contact contact = new Contact();
                    contact = getContactFromCursor(cursor);
                    contacts.add(contact);
                }while (cursor.moveToNext());
            }

        }finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * return Contact
     * @param uid
     */
    public Contact getContactByUId(long uid){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "uid = ? ";
        String[] whereValue ={ String.valueOf(uid) };
        Cursor cursor = db.query("shouxin_contact_t",null,where,whereValue,null,null,null);
        Contact contact = null;
        try{
            // Only the first matching row is read. If one uid has several rows the rest are
            // ignored, and if it has none the method returns null.
            if(cursor.moveToFirst()) {
                contact = getContactFromCursor(cursor);
            }
        }finally {
            cursor.close();
        }
        return contact;
    }

    private Contact getContactFromCursor(Cursor cursor) {
        Contact contact = null;
        // getCount covers the whole result, not the current row. Callers only reach here after a
        // successful moveToFirst, so the count is positive and a Contact is built.
        if (cursor.getCount() > 0) {
            contact = new Contact();
            contact.setId(cursor.getLong(cursor.getColumnIndex("id")));
            contact.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
            contact.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            contact.setJid(cursor.getString(cursor.getColumnIndex("jid")));
            contact.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            contact.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            // Turns the stored 1 or 0 back into a boolean.
            contact.activated = (cursor.getInt(cursor.getColumnIndex("activated")) > 0);
            contact.isTeacher = (cursor.getInt(cursor.getColumnIndex("isTeacher")) > 0);
            contact.isParent = (cursor.getInt(cursor.getColumnIndex("isParent")) > 0);
        }
        return contact;
    }



    /**
     *
     * @param uid
     * @return if memberType is exist in db
     */


    public boolean checkMemberTypeExist(long uid,long groupId,int membertype){
        SQLiteDatabase db = this.getWritableDatabase();
        // Group, uid and member type must all match; the arguments are bound in that order to the
        // three placeholders.
        String sql = "select count(id) from member_type_t where groupid = ? AND uid = ? AND memebertype= ? ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(groupId),String.valueOf(uid),String.valueOf(membertype)});
        int count = 0;
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    count = c.getInt(0);
                }
            }
        } finally {
            c.close();
        }
        return count > 0;
    }


    /**
     *
     * @param MemberType
     * @return if insert success return MemberType id
     */
    public long insertMemberType(MemberType MemberType){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = MemberType2cv(MemberType);
        // As with contacts, SQLite assigns the id and it is returned, or -1 on failure.
        long row = db.insert("member_type_t", null, cv);
        return row;
    }

    private ContentValues MemberType2cv(MemberType memberType){
        ContentValues cv = new ContentValues();
        cv.put("uid", memberType.getUid());
        cv.put("groupid", memberType.getGroupid());
        cv.put("memebertype", memberType.getMembertype());
        return cv;
    }

    /**
     *
     * @param uid
     * @param groupid
     * @return success return the numbers of delete
     */
    public int deleteMemberTypeByGroupId(long uid, long groupid){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "groupid = ? AND uid = ? ";
        String[] whereValue = { String.valueOf(groupid),String.valueOf(uid)};
        // Removes every member type this uid has in this group, whatever the type value.
        return db.delete("member_type_t", where, whereValue);
    }

    public int deleteAllMemberType(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears member_type_t only; contacts stay.
        return db.delete("member_type_t",null,null);
    }

    /**
     *
     * @param uid
     * @return success return the numbers of delete
     */
    public int deleteMemberTypeByUid(long uid){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "uid = ? ";
        String[] whereValue = { String.valueOf(uid)};
        // Removes this uid's member types across all groups.
        return db.delete("member_type_t", where, whereValue);
    }

    /**
     *
     * @param memberType
     * @return success return the numbers of update
     */
    public int updateMemberType(MemberType memberType){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "groupid = ? AND uid = ? ";
        // Matches by group and uid only, so every row for that pair, whatever its current type,
        // gets the new member type.
        String[] whereValue ={ String.valueOf(memberType.getGroupid()),String.valueOf(memberType.getUid()) };
        ContentValues cv = MemberType2cv(memberType);
        return db.update("member_type_t",cv,where,whereValue);

    }

    /**
     * @param uid
     * @param groupid
     */
    public MemberType getMemberTypeByGroupId(long uid, long groupid){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "groupid = ? AND uid = ? ";
        String[] whereValue ={ String.valueOf(groupid),String.valueOf(uid) };
        Cursor cursor = db.query("member_type_t",null,where,whereValue,null,null,null);
        MemberType memberType = null;
        try{
            // Reads only the first row for this uid and group, or returns null when there is none.
            if(cursor.moveToFirst()) {
                memberType = getMemberTypeFromCursor(cursor);
            }

        }finally {
            cursor.close();
        }
        return memberType;
    }


    /**
     * return member types stored with the given group id
     */
    public List<MemberType> getMemberTypeByGroupId(long uid){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "groupid = ? ";
        // The parameter named uid is bound to the groupid column, so this returns one MemberType
        // for every row in that group.
        String[] whereValue ={ String.valueOf(uid) };
        Cursor cursor = db.query("member_type_t",null,where,whereValue,null,null,null);
        List<MemberType> memberTypes = new ArrayList<MemberType>();
        try{
            if(cursor.moveToFirst()) {
                do {
                    MemberType memberType = new MemberType();
                    memberType = getMemberTypeFromCursor(cursor);
                    memberTypes.add(memberType);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return memberTypes;
    }

    public List<MemberType> getAllMemberType(){
        // Returns every member type row, or an empty list when the table is empty.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("member_type_t",null,null,null,null,null,null);
        List<MemberType> memberTypes = new ArrayList<MemberType>();
        try{
            if(cursor.moveToFirst()) {
                do {
                    MemberType memberType = new MemberType();
                    memberType = getMemberTypeFromCursor(cursor);
                    memberTypes.add(memberType);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return memberTypes;
    }



    private MemberType getMemberTypeFromCursor(Cursor cursor) {
        MemberType memberType = null;
        // As in getContactFromCursor, callers have already moved to a row, so the count is
        // positive.
        if (cursor.getCount() > 0) {
            memberType = new MemberType();
            memberType.setId(cursor.getLong(cursor.getColumnIndex("id")));
            memberType.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
            memberType.setGroupid(cursor.getLong(cursor.getColumnIndex("groupid")));
            memberType.setMembertype(cursor.getInt(cursor.getColumnIndex("memebertype")));
        }
        return memberType;
    }

    /**
     * Reads the column aliases set in the select of getContactDetailByUId. The contact table's
     * activated, isTeacher and isParent columns are not selected, so a ContactDetail gets none of
     * them.
     */
    private ContactDetail getContactDetailFromCursor(Cursor cursor) {
        ContactDetail contact = null;
        if (cursor.getCount() > 0) {
            contact = new ContactDetail();
            contact.setId(cursor.getLong(cursor.getColumnIndex("id")));
            contact.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
            contact.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            contact.setJid(cursor.getString(cursor.getColumnIndex("jid")));
            contact.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            contact.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            contact.setGroupid(cursor.getLong(cursor.getColumnIndex("groupid")));
            contact.setMembertype(cursor.getInt(cursor.getColumnIndex("memebertype")));
        }
        return contact;
    }

    /**
     *
     *
     * @param uid
     * @return List contactdetail
     */
    public List<ContactDetail> getContactDetailByUId(long uid) {
        // Uses the readable database because it only selects.
        SQLiteDatabase db = this.getReadableDatabase();

        // The comma join pairs each contact row for the uid with each member type row for the same
        // uid. One contact with member types in three groups yields three ContactDetail entries,
        // and a uid with no member type rows yields none.
        String selectQuery = "SELECT c.id id, c.uid uid, c.jid jid, c.mobile mobile,c.avatar avatar, c.username username, m.groupid groupid, m.memebertype memebertype "
                + "FROM "
                + "shouxin_contact_t c, member_type_t m "
                + "WHERE c.uid = m.uid AND c.uid = ?";
        // Logs the fixed query text at error level on every call; the uid is bound separately and
        // is not part of that text.
        Log.e(LOG, selectQuery);

        List<ContactDetail> contactsDetails = new ArrayList<ContactDetail>();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(uid)});
        try {
            if (c.moveToFirst()) {
                do {
                    ContactDetail contact = new ContactDetail();
                    contact = getContactDetailFromCursor(c);
                    contactsDetails.add(contact);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        return contactsDetails;
    }



    public void closeDB() {
        // getReadableDatabase returns the helper's one connection, opening it if needed, so this
        // closes the database the other methods use; the next getWritableDatabase call opens it
        // again.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
