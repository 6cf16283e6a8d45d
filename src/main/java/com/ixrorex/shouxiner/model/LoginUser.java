/*
 * Extends User with the logged-in account's data: a password marked JsonIgnore, a first-page
 * value, and several flags and objects marked DbIgnore. The annotations choose which store each
 * field takes part in.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.db.DbIgnore;
import com.ixrorex.shouxiner.json.JsonIgnore;
import com.ixrorex.shouxiner.json.JsonNullable;

public class LoginUser extends User {
    private static final long serialVersionUID = 5729562816826302799L;

    @JsonIgnore
    public String password;
    
    public int firstPage;
    
    /**
     * 会员类型，2 表示老师
     */
    @DbIgnore
    @JsonNullable
    public int memberType;
    
    @DbIgnore
    public boolean isNewUser;
    
    @DbIgnore
    public UpgradeInfo update;
    
    @DbIgnore
    public int userTaskState;
    
    @DbIgnore
    public boolean needChangePassword;
    
    /**
     * 是否显示拼团
     */
    @DbIgnore
    public boolean isGrouponDisplay;
    
    @DbIgnore
    public String suid;

    /**
     * Returns true only when memberType is 2; any other value, including the default 0, gives
     * false.
     */
    public boolean isTeacher(){
        return memberType == 2;
    }
}
