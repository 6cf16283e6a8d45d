/*
 * Holds sign-in history: a list of MonthInfo entries, each with a month string, rsigninCount and
 * the signed days as an Integer list, plus the rsigninExpendSxPoints Integer list.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class SigninRecord implements IJsonModel {

    public static class MonthInfo implements IJsonModel {
        public String month;

        public int rsigninCount;

        @JsonList(itemType = Integer.class)
        public List<Integer> signinDayList;
        
        public MonthInfo() {

        }
    }

    @JsonList(itemType = MonthInfo.class)
    public List<MonthInfo> monthList;

    @JsonList(itemType = Integer.class)
    public List<Integer> rsigninExpendSxPoints;

    public SigninRecord() {

    }
}
