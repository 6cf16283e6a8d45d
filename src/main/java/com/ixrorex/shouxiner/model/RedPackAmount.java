/*
 * Serializable JSON model of one red-pack amount, held as a double, with a remark text.
 */
package com.ixrorex.shouxiner.model;

import com.ixrorex.shouxiner.json.IJsonModel;

import java.io.Serializable;

public class RedPackAmount implements IJsonModel, Serializable {
    public double amount;
    public String remark;
}
