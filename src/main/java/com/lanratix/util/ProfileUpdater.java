/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanratix.util;

public class ProfileUpdater {
}
