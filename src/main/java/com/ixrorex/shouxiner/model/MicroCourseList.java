/*
 * JSON model for one page of courses with the total page count; the JSON key "list" fills courses,
 * each element built as a MicroCourse.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class MicroCourseList implements IJsonModel {
    public long totalPageCount;

    @JsonAlias("list")
    @JsonList(itemType = MicroCourse.class)
    public List<MicroCourse> courses;
}
