/*
 * Holds one page of search results and the errno SearchAPI recorded.
 */
package com.lanratix.shouxinparent.api;

import com.lanratix.shouxinparent.json.SearchInfo;

import java.util.List;

public class SearchResult {

	public int code;
	public List<SearchInfo> list;

	public SearchResult() {

	}

}
