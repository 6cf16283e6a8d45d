/*
 * Serializable record of per-topic flags, keyed by groupid and topicid, with a boxed id that can
 * be null; it holds data only.
 */
package com.lanratix.shouxinparent.circlemanager;

import java.io.Serializable;

public class TopicExt implements Serializable{
	
	private static final long serialVersionUID = 6425906894875075952L;
	
	public Long id;
	public boolean editable;
	public boolean recommended;
	public long groupid;
	public long topicid;
	public boolean awards;
	public boolean recommendToHomepage;
	public boolean recommendToUpGroup;
	public boolean recommendToGroups;

}
