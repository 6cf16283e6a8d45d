/*
 * Result describing one chat group by its JID, owner JID, name and member JIDs, nested as group
 * beside the base Result fields.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

import java.util.List;

public class IMGroupInfoResult extends Result {

	public static class IMGroupMember {
		public String jid;
	}

	public static class IMGroup {
		public String groupJID;
		public String ownerJID;
		public String groupName;
		public List<IMGroupMember> members;
	}

	public IMGroup group;

}
