// Stand-in for MPAndroidChart (not served): only the members the app calls.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Formats a value as a percentage with one decimal, e.g. 12.5 -> "12.5 %".
 */
public class PercentFormatter {
    private DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
