/*
 * Contract for a view that fills itself from a position and items.
 */
package com.ixrorex.shouxiner.adapter;

public interface IAdapterView<T> {
    void bind(int position, T... item);
}
