/*
 * Describes a single course, including its time span, state, counts, category and owning user, and
 * supports Java serialization.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class ClassCourse implements IJsonModel, Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 7125564049431271725L;
	public long id;
	public String name;
	public long startTime;
	public long endTime;
	public int state;
	public int articleCount;
	public String intro;
	public CourseCategory categoryInfo;
	public User ownerUser;
	public String posterUrl;
	public int participateCount;
}
