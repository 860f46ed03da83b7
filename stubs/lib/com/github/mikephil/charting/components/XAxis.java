// Stand-in for MPAndroidChart 2.0.x XAxis: the x labels, drawn below the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    // The labels are always drawn below the chart, the one position callers use.
    public void setPosition(XAxisPosition position) {
    }
}
