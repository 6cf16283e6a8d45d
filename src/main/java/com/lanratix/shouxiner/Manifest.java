/*
 * Declares one custom permission name as a string constant inside a nested permission class.
 */
package com.lanratix.shouxiner;

public final class Manifest {
  public static final class permission {
    public static final String shouxinparent = "getui.permission.GetuiService.shouxinparent";
  }
}
