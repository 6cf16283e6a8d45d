/*
 * Static payment credentials, shared as constants: merchant ID, merchant API key and application
 * ID.
 */
package com.ixrorex.shouxiner.pay.wx;

public class Constants {

    //商户id
    public static final String MCH_ID = "****";
    //商户key
    public static final String API_KEY = "*****";
    //应用ID（AppID）
    public static final String APP_ID = "*****";
}
