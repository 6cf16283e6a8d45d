/*
 * Callback that reports a value change through onMarkVchanged, giving the previous and the new
 * int.
 */
package com.lanratix.shouxinparent.ui.fragment;

public interface OnMarkStatusChange {
    public void onMarkVchanged(int lastV, int v);
}
