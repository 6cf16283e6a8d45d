/*
 * Holds a set of optional criteria on top of Entity's errno and cache key: gender, age and height
 * ranges, education, trade, marriage, minimum income and free text. getCount tallies how many of
 * eight groups are filled and treats an errno of 1001 as an empty record. equals and hashCode
 * compare only the ten criteria fields, so errno and cacheKey never affect equality. The copy
 * constructor carries over errno and the ten fields, so a copy gives the same count and compares
 * equal to its source.
 */
package com.lanratix.shouxinparent.json;

import android.text.TextUtils;

public class DemondAnother extends Entity {
	
	/**
	 * Upper bound for getCount: there are eight groups because each min/max pair counts once.
	 */
	public static final int TOTAL_COUNT = 8;
	
	public Integer gender;
	public Integer maxAge;
	public Integer minAge;
	public Integer maxHeight;
	public Integer minHeight;
	public Integer lowestEdu;
	public Integer trade;
	public Integer marriage;
	public Integer minIncoming;
	public String more;
	
	/**
	 * Only an errno of exactly 1001 marks the record empty; 0 or any other code does not, whatever
	 * the fields hold.
	 */
	public boolean isEmpty(){
		return errno == 1001;
	}
	
	/**
	 * Returns 0 when isEmpty, otherwise one per filled group. Example: gender=1, minAge=20,
	 * maxAge=null and more="" give 2, since a pair needs only one side set and TextUtils treats ""
	 * as unset.
	 */
	public int getCount(){
		int count = 0;
		if(!isEmpty()){
			if(gender!=null)
				count++;
			// One count for the whole age range, whether one bound or both are set.
			if(maxAge!=null||minAge!=null)
				count++;
			if(maxHeight!=null||minHeight!=null)
				count++;
			if(lowestEdu!=null)
				count++;
			if(trade!=null)
				count++;
			if(marriage!=null)
				count++;
			if(minIncoming!=null)
				count++;
			if(!TextUtils.isEmpty(more))
				count++;
		}
		return count;
	}

	/**
	 * Folds the ten criteria fields in with prime 31, counting null as 0; it leaves out errno and
	 * cacheKey, as equals does.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((gender == null) ? 0 : gender.hashCode());
		result = prime * result
				+ ((lowestEdu == null) ? 0 : lowestEdu.hashCode());
		result = prime * result
				+ ((marriage == null) ? 0 : marriage.hashCode());
		result = prime * result + ((maxAge == null) ? 0 : maxAge.hashCode());
		result = prime * result
				+ ((maxHeight == null) ? 0 : maxHeight.hashCode());
		result = prime * result + ((minAge == null) ? 0 : minAge.hashCode());
		result = prime * result
				+ ((minHeight == null) ? 0 : minHeight.hashCode());
		result = prime * result
				+ ((minIncoming == null) ? 0 : minIncoming.hashCode());
		result = prime * result + ((more == null) ? 0 : more.hashCode());
		result = prime * result + ((trade == null) ? 0 : trade.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals this one. It then
	 * compares each criteria field, where a null matches only a null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DemondAnother other = (DemondAnother) obj;
		if (gender == null) {
			if (other.gender != null)
				return false;
		} else if (!gender.equals(other.gender))
			return false;
		if (lowestEdu == null) {
			if (other.lowestEdu != null)
				return false;
		} else if (!lowestEdu.equals(other.lowestEdu))
			return false;
		if (marriage == null) {
			if (other.marriage != null)
				return false;
		} else if (!marriage.equals(other.marriage))
			return false;
		if (maxAge == null) {
			if (other.maxAge != null)
				return false;
		} else if (!maxAge.equals(other.maxAge))
			return false;
		if (maxHeight == null) {
			if (other.maxHeight != null)
				return false;
		} else if (!maxHeight.equals(other.maxHeight))
			return false;
		if (minAge == null) {
			if (other.minAge != null)
				return false;
		} else if (!minAge.equals(other.minAge))
			return false;
		if (minHeight == null) {
			if (other.minHeight != null)
				return false;
		} else if (!minHeight.equals(other.minHeight))
			return false;
		if (minIncoming == null) {
			if (other.minIncoming != null)
				return false;
		} else if (!minIncoming.equals(other.minIncoming))
			return false;
		if (more == null) {
			if (other.more != null)
				return false;
		} else if (!more.equals(other.more))
			return false;
		if (trade == null) {
			if (other.trade != null)
				return false;
		} else if (!trade.equals(other.trade))
			return false;
		return true;
	}
	
	public DemondAnother() {}
	
	/**
	 * A null source leaves every field unset. cacheKey is not copied, so the copy starts without
	 * one.
	 */
	public DemondAnother(DemondAnother demondAnother) {
		if (demondAnother != null) {
			this.errno = demondAnother.errno;
			this.gender = demondAnother.gender;
			this.maxAge = demondAnother.maxAge;
			this.minAge = demondAnother.minAge;
			this.maxHeight = demondAnother.maxHeight;
			this.minHeight = demondAnother.minHeight;
			this.lowestEdu = demondAnother.lowestEdu;
			this.trade = demondAnother.trade;
			this.marriage = demondAnother.marriage;
			this.minIncoming = demondAnother.minIncoming;
			this.more = demondAnother.more;
		}
	}
}
