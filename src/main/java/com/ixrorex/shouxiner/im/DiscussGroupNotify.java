/*
 * Serializable payload naming a discussion group and a set of users.
 */
package com.ixrorex.shouxiner.im;

import com.ixrorex.shouxiner.model.User;

import java.io.Serializable;

public class DiscussGroupNotify implements Serializable {
    public long discussGroupId;
    public User[] users;
}
