/*
 * Honor selection data: ad entries plus categories, each category an id with its Honor list.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

/**
 * 选择荣誉的领域分类
 */
public class UserSelHonor implements IJsonModel {
	/**
	 * One category: an id and its Honor items.
	 */
	public static class HonorList implements IJsonModel {
		public int id;
		@JsonList(itemType = Honor.class)
		public List<Honor> honurList;
	}

	@JsonList(itemType = SignHomeAd.class)
	public List<SignHomeAd> adList;

	@JsonList(itemType = HonorList.class)
	public List<HonorList> categoryList;

	public static class SignHomeAd implements IJsonModel {
		public long id;
		public String imgUrl;
		public String targetUri;
	}
}
