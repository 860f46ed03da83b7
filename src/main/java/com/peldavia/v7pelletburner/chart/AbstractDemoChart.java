package com.peldavia.v7pelletburner.chart;

import android.graphics.Color;

import java.util.List;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Abstract demo chart.
 */
public abstract class AbstractDemoChart implements IDemoChart {

    /**
     * Builds a multiple category dataset.
     *
     * @param title      the dataset title
     * @param categories the categories per series
     * @param multValues the values per series
     * @return the multiple category dataset
     */
    //Combine category with series and return it
    protected MultipleCategorySeries buildMultipleCategoryDataset(String title, List<String[]> categories, List<double[]> multValues) {
        // Each values array becomes one series keyed by year, starting at 2007: the third array is
        // added as "2009".
        MultipleCategorySeries series = new MultipleCategorySeries(title);
        // k indexes categories too, so categories must have at least as many entries as
        // multValues.
        int k = 0;
        for (double[] value : multValues) {
            // 2007 + k is computed as an int before "" is appended, so the key is "2007", not
            // "20070".
            series.add(2007 + k + "", categories.get(k), value);
            k++;
        }
        return series;
    }


    /**
     * Builds a bar dataset using the provided values.
     *
     * @param titles the series titles
     * @param values the values per series
     * @return the XY multiple series dataset
     */
    public static XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // One series per title; values must hold at least titles.length arrays, and extra arrays
        // are ignored.
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] yValues = values.get(i);
            // Each value is appended to the series in order, so x positions follow array order.
            for (double value : yValues) {
                series.add(value);
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    /**
     * Builds an XY multiple series renderer with one white renderer per entry.
     *
     * @param colors one series renderer is created per entry
     * @return the XY multiple series renderers
     */
    public static XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
        // Only the length of colors matters: every series renderer is drawn white, whatever the
        // array holds.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(Color.WHITE);
            // Annotation text size 20 is applied to every series renderer.
            r.setAnnotationsTextSize(20);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Sets a few of the series renderer settings.
     *
     * @param renderer    the renderer to set the properties to
     * @param title       the chart title
     * @param xTitle      the title for the X axis
     * @param yTitle      the title for the Y axis
     * @param xMin        the minimum value on the X axis
     * @param xMax        the maximum value on the X axis
     * @param yMin        the minimum value on the Y axis
     * @param yMax        the maximum value on the Y axis
     * @param axesColor   the axes color
     * @param labelsColor the labels color
     */
    public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
                                        String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
                                        int labelsColor) {
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);

        // Index 0 and 1 are read directly, so the renderer must already hold at least two series
        // renderers, for example from buildBarRenderer with two or more colors.
        renderer.getSeriesRendererAt(1).setGradientEnabled(true);
        // Series 1 fades from dark green at value 0 to orange-red at 180, and series 0 below uses
        // the reverse gradient.
        renderer.getSeriesRendererAt(1).setGradientStart(0, Color.rgb(0, 50, 0));
        renderer.getSeriesRendererAt(1).setGradientStop(180, Color.rgb(219, 48, 15));

        renderer.getSeriesRendererAt(0).setGradientEnabled(true);
        renderer.getSeriesRendererAt(0).setGradientStart(0, Color.rgb(219, 48, 15));
        renderer.getSeriesRendererAt(0).setGradientStop(180, Color.rgb(0, 50, 0));

        renderer.setShowGrid(true);
    }
}
