/*
 * JSON model of unread counters: a total count, asks and course counts, an optional login notice,
 * and per-student score and honor message lists.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonAlias;
import com.ixrorex.shouxiner.json.JsonList;
import com.ixrorex.shouxiner.json.JsonNullable;

import java.util.List;

public class NewMessageCount implements IJsonModel {
    @JsonNullable
    public LoginNotify loginNotify;
    public int count;
    public int asksCount;
    public int bbCourseCount;

    @JsonAlias("studScoreMsgs")
    @JsonList(itemType = StudInfoMsg.class)
    public List<StudInfoMsg> scoreMsgs;

    @JsonAlias("honorMsgs")
    @JsonList(itemType = StudInfoMsg.class)
    public List<StudInfoMsg> honorMsgs;

    /**
     * One per-student entry: the student's uid and how many messages belong to it.
     */
    public static class StudInfoMsg implements IJsonModel {
        public long uid;
        public int count;
    }
}
