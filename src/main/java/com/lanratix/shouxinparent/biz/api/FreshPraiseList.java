/*
 * Result mapping each Long key to a list of praise entries, with a ts value returned beside it.
 */
package com.lanratix.shouxinparent.biz.api;

import com.lanratix.bean.Result;

import java.util.HashMap;
import java.util.List;

public class FreshPraiseList extends Result{
	public HashMap<Long, List<Praise>> list;
	public long ts;
}
