package com.peldavia.model.entities;

import org.joda.time.DateTime;

/**
 * One cached chart value: the parameter index, its time and its value.
 */
public class TimeStamp {
    private Integer index;
    private DateTime time;
    private double value;

    public TimeStamp(Integer index, DateTime time, double value) {
        this.index = index;
        this.time = time;
        this.value = value;
    }

    public DateTime getTime() {
        return time;
    }

    public double getValue() {
        return value;
    }
}
