/*
 * Adds an avatar string field to NoviceTaskBase.
 */
package com.ixrorex.shouxiner.model;

public class SetAvatarResult extends NoviceTaskBase {
    public String avatar;
}
