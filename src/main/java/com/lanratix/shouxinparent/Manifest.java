/*
 * Holds the app's push-service permission name as a string constant.
 */
package com.lanratix.shouxinparent;

public final class Manifest { 
    public static final class permission { 
        public static final String shouxinparent="getui.permission.GetuiService.shouxinparent";
    }
}
