/*
 * Holds a sign-in task: name, award text, image URL, conditionDay, the canReceive and isReceived
 * flags, and start and end dates stored as longs.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class SigninTaskInfo implements IJsonModel {

    public int id;

    public String name;

    public String awardText;

    public String imgUrl;

    public int conditionDay;

    public boolean canReceive;

    public boolean isReceived;
    
    public long startDate;
    
    public long endDate;

    public SigninTaskInfo() {

    }
}
