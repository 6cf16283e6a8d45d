/*
 * Contract for a view that fills itself from an item and a date.
 */
package com.ixrorex.shouxiner.adapter;

public interface IAdapterView_Calendar<T> {
    public void bind(T item, int year, int month, int day);
}
