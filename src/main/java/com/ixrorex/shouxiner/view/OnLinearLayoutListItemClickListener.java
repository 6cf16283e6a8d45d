/*
 * Callback handed the clicked item as an untyped Object, left for implementers to cast.
 */
package com.ixrorex.shouxiner.view;

public interface OnLinearLayoutListItemClickListener {
    void onLinearLayoutListItemClick(Object item);
}
