/*
 * JSON model of invitation totals: the number of invites, the number passed and the total rewards,
 * plus the list of single invites.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;
import com.ixrorex.shouxiner.json.JsonList;

import java.util.List;

public class MyInviteInfo implements IJsonModel {
    public long inviteCount;
    public long passCount;
    public long totalRewardCount;

    @JsonList(itemType = InviteInfo.class)
    public List<InviteInfo> inviteList;

    /**
     * One invitation: the invited user, an integer progress, the invite time and whether its
     * reward was received.
     */
    public static class InviteInfo implements IJsonModel {
        public int id;
        public UserBase inviteUser;
        public int progress;
        public long inviteTime;
        public boolean isReceived;
    }
}
