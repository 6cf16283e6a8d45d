/*
 * Contract for a wheel view's data source: the item count, a view per index, a view for empty
 * slots, and registration of DataSetObserver listeners.
 */
package com.ixrorex.shouxiner.adapter.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    int getItemsCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
