// Stand-in for MPAndroidChart 2.0.x ValueFormatter: turns a value into the text the chart shows.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
