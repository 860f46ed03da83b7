/*
 * Collects integer indexes under one Joda-Time Interval. Callers find the right mapper with
 * isInterval, which uses Interval.equals, so start, end and chronology must all match. Indexes
 * keep insertion order, and duplicates are allowed.
 */
package com.peldavia.model.entities;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class IndexIntervalMapper {
    ArrayList<Integer> indexes = new ArrayList<Integer>();
    Interval interval;

    public IndexIntervalMapper(Interval interval) {
        this.interval = interval;
    }

    public void addIndex(Integer index) {
        indexes.add(index);
    }

    public ArrayList<Integer> getIndexes(){
        return indexes;
    }


    public boolean isInterval(Interval other) {
        return interval.equals(other);
    }

    public DateTime getFrom() {
        return interval.getStart();
    }

    public DateTime getTo() {
        return interval.getEnd();
    }
}
