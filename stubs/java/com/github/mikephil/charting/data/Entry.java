// Stand-in for MPAndroidChart (not served): only the members the app calls.
package com.github.mikephil.charting.data;

/**
 * One value of a chart, at position xIndex of the x labels.
 */
public class Entry {
    private float mVal;
    private int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
