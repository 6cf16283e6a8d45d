/*
 * Callback that asks the implementer to open the activity given by its class object.
 */
package com.lanratix.shouxinparent.ui.fragment;

public interface OnRequestOpenActivity {
    public void onOpenActivity(Class<?> clz);
}
