/*
 * Serializable JSON model of a login notice: its timestamp, the device's ID and name, and a
 * message text.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class LoginNotify implements IJsonModel, Serializable {
    public long loginTs;
    public String deviceId;
    public String deviceName;
    public String message;
}
