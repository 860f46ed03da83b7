package com.peldavia.v7pelletburner.chart;

import android.content.Context;
import android.content.Intent;

/**
 * Demo chart.
 */
public interface IDemoChart {

    /**
     * Key that identifies intent extra for the demo chart name.
     */
    String NAME = "name";
    /**
     * Key that identifies intent extra for the demo chart description.
     */
    String DESC = "desc";

    /**
     * Gets the chart name.
     *
     * @return the chart name
     */
    String getName();

    /**
     * Gets the chart description.
     *
     * @return the chart description
     */
    String getDesc();

    /**
     * Returns the chart view intent.
     *
     * @param context the context the intent uses to create the view
     * @return the chart view intent
     */
    Intent execute(Context context);
}
