/*
 * Server result for group creation, adding only the new group's JID to the base Result fields.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

public class CreateGroupInfo extends Result{
	public String groupJID;
}
