package com.ixrorex.shouxiner.imnew.model;

import android.database.Cursor;

import com.ixrorex.shouxiner.db.DbCustomFill;
import com.ixrorex.shouxiner.db.DbDataPrimaryKey;
import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.db.DbRowId;
import com.ixrorex.shouxiner.db.IDbModel;
import com.ixrorex.shouxiner.db.UserDbService;
import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonCustomFill;
import com.ixrorex.shouxiner.json.JsonIgnore;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat group as /sxim returns it; the members are stored in their own table (ChatGroupMember) and
 * are read from it when a group is read from the database. version grows with every change.
 */
@DbDataPrimaryKey("gid")
@JsonCustomFill
@DbCustomFill
public class ChatGroup implements IJsonModel, IDbModel, Serializable {
    public long gid;
    public String name = "";
    public String image;
    public int max_members;
    public long setting;
    public int version;

    @DbIgnore
    public List<ChatGroupMember> members = new ArrayList<ChatGroupMember>();

    public static class ChatGroupMember implements IJsonModel, IDbModel, Serializable {
        @DbRowId
        @JsonIgnore
        public long id;
        public long gid;
        public long uid;
        public String nickname = "";
        public long permission;
    }

    @SuppressWarnings("unused")
    private void onAfterFillDbModel(Cursor cursor) {
        members = UserDbService.getCurrentUserInstance().getChatGroupMemberList(gid);
    }

    @SuppressWarnings("unused")
    private void onAfterFillJsonModel(JSONObject jsonObject) {
        // The members in the reply do not repeat the group id their rows are stored under.
        if (members == null) {
            members = new ArrayList<ChatGroupMember>();
        }
        for (ChatGroupMember member : members) {
            member.gid = gid;
            if (member.nickname == null) {
                member.nickname = "";
            }
        }
    }
}
