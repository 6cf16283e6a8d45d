package com.lanratix.shouxinparent.json;

/**
 * 发现页的一项
 */
public class DiscoverItemBean {
	public long id;
	public int order;
	public String title;
	public String image;
	public String url;
	public String isNew;

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
}
