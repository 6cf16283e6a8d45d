/*
 * Pairs a User with a username initial, and nests SelectListUser, a serializable holder for a list
 * of users.
 */
package com.ixrorex.shouxiner.model;

import java.io.Serializable;
import java.util.List;

public class ContactUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public User user;

    public String username_initial;

    public static class SelectListUser implements Serializable {

        private static final long serialVersionUID = 3482950341664385104L;

        public List<User> users;

    }

}
