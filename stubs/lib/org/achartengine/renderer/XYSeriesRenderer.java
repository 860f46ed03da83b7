// Stand-in for achartengine XYSeriesRenderer: holds one series' colour, annotation size and gradient.
package org.achartengine.renderer;

public class XYSeriesRenderer {
    private int color;
    private float annotationsTextSize;
    private boolean gradientEnabled;
    private double gradientStartValue;
    private int gradientStartColor;
    private double gradientStopValue;
    private int gradientStopColor;

    public void setColor(int color) {
        this.color = color;
    }

    public void setAnnotationsTextSize(float size) {
        annotationsTextSize = size;
    }

    public void setGradientEnabled(boolean enabled) {
        gradientEnabled = enabled;
    }

    public void setGradientStart(double start, int color) {
        gradientStartValue = start;
        gradientStartColor = color;
    }

    public void setGradientStop(double stop, int color) {
        gradientStopValue = stop;
        gradientStopColor = color;
    }
}
