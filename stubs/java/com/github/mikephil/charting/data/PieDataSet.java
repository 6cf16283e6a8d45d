// Stand-in for MPAndroidChart (not served): only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private List<Entry> mEntries;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();

    public PieDataSet(List<Entry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public List<Entry> getYVals() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Colors repeat when there are fewer colors than entries.
     */
    public int getColor(int index) {
        if (mColors == null || mColors.size() == 0)
            return Color.GRAY;
        return mColors.get(index % mColors.size());
    }

    public float getYValueSum() {
        float sum = 0;
        for (Entry e : mEntries)
            sum += Math.abs(e.getVal());
        return sum;
    }
}
