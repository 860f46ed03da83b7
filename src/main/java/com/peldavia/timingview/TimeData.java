/*
 * Holds a title and an int array, and checks how many entries equal 1.
 */
package com.peldavia.timingview;

public class TimeData {

    private String title;
    private int[] values;

    public TimeData() {
    }

    public TimeData(String title, int[] values) {
        this.title = title;
        this.values = values;
    }

    public String getTitle() {
        return title;
    }

    public int[] getValues() {
        return values;
    }

    /**
     * True while fewer than 23 entries equal 1: 22 ones give true, 23 give false. A null array, as
     * the empty constructor leaves, throws.
     */
    public boolean canToggleOff() {
        int count = 0;
        for (int i = 0; i < values.length; i++)
            if (values[i] == 1) count++;
        return count < 23;
    }
}
