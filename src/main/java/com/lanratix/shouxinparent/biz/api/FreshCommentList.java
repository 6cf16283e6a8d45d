/*
 * Result mapping each Long key to a list of comments, with a ts value returned beside it.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

import java.util.HashMap;
import java.util.List;

public class FreshCommentList extends Result{
	public HashMap<Long, List<Comments>> list;
	public long ts;
}
