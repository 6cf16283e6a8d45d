/*
 * Plain record for one group the user belongs to, with ids, school and class labels, avatar and
 * type codes; toString lists every field in one bracketed line for logs.
 */
package com.lanratix.shouxinparent.biz.api;

public class CircleDesc {
	public long groupid;
	public long membertype;
	public String alias;
	public String cname;
	public String school;
	public String banji;
	public String nianji;
	public String avatar;
	public String applyid;
	public int grouptype;
	public String toString(){
		return "CircleDesc [groupid=" + groupid + ", membertype=" + membertype + ", alias=" + alias +
				", cname=" + cname + ", school=" + school + ", banji=" + banji + ", nianji=" + nianji +
				", avatar=" + avatar + ", applyid=" + applyid +", grouptype=" + grouptype +"]";
	}
}
