// Stand-in for MPAndroidChart 2.0.x ChartData: the x labels, the data sets and the value formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    private final List<T> dataSets;
    private ValueFormatter valueFormatter;

    // Every entry must sit on one of the x labels.
    public ChartData(List<String> xVals, List<T> dataSets) {
        for (T set : dataSets) {
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() >= xVals.size()) {
                    throw new IllegalArgumentException("Entry at x index " + e.getXIndex() + " beyond the " + xVals.size() + " x values");
                }
            }
        }
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByLabel(String label, boolean ignorecase) {
        for (T set : dataSets) {
            if (ignorecase ? label.equalsIgnoreCase(set.getLabel()) : label.equals(set.getLabel())) {
                return set;
            }
        }
        return null;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
