/*
 * Plain data holder with no behaviour; count and percentage are kept as strings, not numbers.
 */
package com.ixrorex.shouxiner.interactiveclass.model;

import java.util.List;

public class InteractiveOption {
    public String id;
    public String val;
    public String count;
    public String percentage;
    public boolean isRight;
    public List<Long> uids;
}
