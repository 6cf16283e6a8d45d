/*
 * Holds sign-in figures: month, not-signed, total and monthContSigninCount counts, the
 * todaySignined flag and a rule URL.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

public class SigninInfo implements IJsonModel {

    public int monthSigninCount;

    public int notSigninCount;

    public int totalSigninCount;

    public boolean todaySignined;
    
    public int monthContSigninCount;
    
    public String ruleUrl;

    public SigninInfo() {

    }
}
