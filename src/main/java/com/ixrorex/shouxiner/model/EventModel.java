/*
 * Describes a serializable event with its name, links, participation count and visibility flag, a
 * time span and an int state, with three STATE constants defined alongside.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class EventModel implements IJsonModel, Serializable {
	public static final int STATE_FULL = 0;
	public static final int STATE_IN_PROCESS = 1;
	public static final int STATE_FINISH = 2;
	public long id;
	public String name;
	public String summary;
	public String banner;
	public String targetUri;
	public int participateCount;
	public boolean showParticipateCount;
	public long startTime;
	public long endTime;
	public int state;
}
