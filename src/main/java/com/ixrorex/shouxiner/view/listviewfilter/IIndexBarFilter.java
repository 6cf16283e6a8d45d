package com.ixrorex.shouxiner.view.listviewfilter;

/**
 * Index Bar Filter Item
 * @ClassName: IIndexBarFilter
 */
public interface IIndexBarFilter {
	
	/**
	 * Filter the list by the touched index bar section
	 * @param y
	 * @param id
	 * @param headerText
	 */
	void filterList(float y, int id, String headerText);
}
