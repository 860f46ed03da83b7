package com.peldavia.model.entities;

/**
 * The min, max, interval and decimals of one setting, cached as JSON under "min_max_values_" + name.
 */
public class FieldMinMax {
    private String name;
    private double min;
    private double max;
    private double interval;
    private int decimals;

    public FieldMinMax() {
    }

    public FieldMinMax(String name, double min, double max, double interval, int decimals) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.interval = interval;
        this.decimals = decimals;
    }

    public String getName() {
        return name;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }
}
