/*
 * Declares an empty public class with no members or behavior.
 */
package com.lanratix.common;

public class UserHelper {
}
