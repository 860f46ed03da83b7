/*
 * Chart value formatter that prints each float with digit grouping and exactly one decimal place,
 * so 1234.56 becomes 1,234.6 with comma separators.
 */
package com.peldavia.v7pelletburner.chart;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Custom values formatter.
 */
public class MyValueFormatter implements ValueFormatter {
    private DecimalFormat mFormat;

    public MyValueFormatter() {
        // The pattern's leading # signs only set the grouping size of three, so larger values
        // still format in full, e.g. 12345678901.0 becomes 12,345,678,901.0.
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value) {
        return "" + mFormat.format(value);
    }
}
