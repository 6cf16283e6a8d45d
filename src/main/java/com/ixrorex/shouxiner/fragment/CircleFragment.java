/*
 * Fragment subclass of FragmentBase that adds no fields or methods of its own.
 */
package com.ixrorex.shouxiner.fragment;

public class CircleFragment extends FragmentBase {
}
