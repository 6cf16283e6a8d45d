/*
 * Holds the search filters that SearchAPI serializes as the JSON body of its list request;
 * SearchAPI.getList overwrites order before each request. equals and hashCode both use all
 * thirteen fields, treating lat, lon and order as null-safe, so two queries with the same filters
 * compare equal and hash alike. The copy constructor copies the same thirteen fields and leaves
 * the defaults when given null.
 */
package com.lanratix.shouxinparent.api;

import java.io.Serializable;

public class SearchQuery implements Serializable {
	public int cityid;
	public int gender;

	/**
	 * Boxed so that missing coordinates can be null; they then count as 0 in hashCode.
	 */
	public Double lat;
	public Double lon;

	public int lowestEdu;
	public int marriage;
	public int maxAge;
	public int maxHeight;
	public int minAge;
	public int minHeight;
	public int minIncoming;
	public String order;
	public int trade;

	public SearchQuery() {

	}

	/**
	 * Standard fold with multiplier 31, where a null reference field adds 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + cityid;
		result = prime * result + gender;
		result = prime * result
				+ ((lat == null) ? 0 : lat.hashCode());
		result = prime * result
				+ ((lon == null) ? 0 : lon.hashCode());
		result = prime * result + lowestEdu;
		result = prime * result + marriage;
		result = prime * result + maxAge;
		result = prime * result + maxHeight;
		result = prime * result + minAge;
		result = prime * result + minHeight;
		result = prime * result + minIncoming;
		result = prime * result
				+ ((order == null) ? 0 : order.hashCode());
		result = prime * result + trade;
		return result;
	}

	/**
	 * The getClass comparison means a subclass instance never equals a plain SearchQuery.
	 * Double.equals treats 0.0 and -0.0 as different.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SearchQuery other = (SearchQuery) obj;
		if (cityid != other.cityid)
			return false;
		if (gender != other.gender)
			return false;
		if (lat == null) {
			if (other.lat != null)
				return false;
		} else if (!lat.equals(other.lat))
			return false;
		if (lon == null) {
			if (other.lon != null)
				return false;
		} else if (!lon.equals(other.lon))
			return false;
		if (lowestEdu != other.lowestEdu)
			return false;
		if (marriage != other.marriage)
			return false;
		if (maxAge != other.maxAge)
			return false;
		if (maxHeight != other.maxHeight)
			return false;
		if (minAge != other.minAge)
			return false;
		if (minHeight != other.minHeight)
			return false;
		if (minIncoming != other.minIncoming)
			return false;
		if (order == null) {
			if (other.order != null)
				return false;
		} else if (!order.equals(other.order))
			return false;
		if (trade != other.trade)
			return false;
		return true;
	}

	/**
	 * lat, lon and order share the other query's instances, which are immutable types.
	 */
	public SearchQuery(SearchQuery other) {
		if (other != null) {
	        this.cityid = other.cityid;
	        this.gender = other.gender;
	        this.maxAge = other.maxAge;
	        this.minAge = other.minAge;
	        this.maxHeight = other.maxHeight;
	        this.minHeight = other.minHeight;
	        this.lowestEdu = other.lowestEdu;
	        this.trade = other.trade;
	        this.marriage = other.marriage;
	        this.minIncoming = other.minIncoming;
	        this.order = other.order;
	        this.lat = other.lat;
	        this.lon = other.lon;
		}
	}

}
