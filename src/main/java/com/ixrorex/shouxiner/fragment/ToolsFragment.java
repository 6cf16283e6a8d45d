/*
 * Fragment subclass of FragmentBase holding two TextView fields and no methods.
 */
package com.ixrorex.shouxiner.fragment;

import android.widget.TextView;

public class ToolsFragment extends FragmentBase {

    private TextView tools_homework;
    private TextView tools_notice;
}
