package com.ixrorex.shouxiner.activity;

/**
 * Base of the screens that host support fragments (tabs and pagers); shares ActivityBase's
 * loading dialog and canUpdateUI.
 */
public class FragmentActivityBase extends ActivityBase {
}
