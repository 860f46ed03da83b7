/*
 * Builds a stacked bar chart labelled with the 13 years from twelve years before the controller's
 * current year up to that year. Each bar is split into heat, which is the total minus hot water,
 * and hot water, from ConsumptionActivity.totalYearsArray and dhwYearsArray. Unlike the month
 * chart, these arrays are indexed from the first year after 2012, so earlier years keep their
 * labels but get no bar. The fragment is in ConsumptionActivity.consumptionListener between
 * onResume and onPause and draws once in onActivityCreated unless ConsumptionActivity.updating is
 * set. loadCunsumptionData then builds labels and entries, and loadLimitLines adds the dashed
 * average lines.
 */
package com.peldavia.v7pelletburner.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.ConsumptionActivity;
import com.peldavia.v7pelletburner.ConsumptionListener;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.chart.MyValueFormatter;

import java.util.ArrayList;

/**
 *  Draws a stacked bar graph with the yearly heat and hot water production
 *  from 12 years back up to the controller's current year.
 *
 *   Main (Methods and their working):
 *   1. newInstance         -                     Creates the fragment.
 *   2. onCreateView        -                     Inflates the chart layout.
 *   3. onPause             -                     Removes the consumption data listener.
 *   4. onResume            -                     Adds the consumption data listener and tracks the screen view.
 *   5. onActivityCreated   -                     Loads the chart unless data is being updated.
 *   6. loadCunsumptionData -                     Loads the chart.
 *   7. loadLimitLines      -                     Draws the average lines.
 */

public class Chart12Years extends Fragment implements ConsumptionListener {

    private BarChart mChart;
    /**
     * Year labels kept between loads, cleared and refilled on each load so they never grow past
     * 13.
     */
    ArrayList<String> xVals = new ArrayList<>();
    String[] monthNames = {"lng_januar", "lng_februar", "lng_marts", "lng_april", "lng_maj",
            "lng_juni", "lng_juli", "lng_august", "lng_september", "lng_oktober",
            "lng_november", "lng_december"};

    /**
     * Bar entries kept between loads and cleared before being refilled, so a reload replaces the
     * bars instead of adding to them.
     */
    ArrayList<BarEntry> yVals1 = new ArrayList<>();
    BarDataSet set1;

    public static Chart12Years newInstance() {
        Chart12Years fragment = new Chart12Years();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mpcommonchart, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        ConsumptionActivity.consumptionListener.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ConsumptionActivity.consumptionListener.add(this);
        App.getApp().trackScreenView("Consumption Years");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ConsumptionActivity.updating == false) {
            loadCunsumptionData();
        }
    }

    @Override
    public void loadCunsumptionData() {

        yVals1.clear();
        // getView() is only non-null after onCreateView has returned, so this method needs the
        // view to exist.
        mChart = (BarChart) getView().findViewById(R.id.chart1);
        mChart.setTouchEnabled(false);
        mChart.animateY(1200);

        mChart.setPinchZoom(false);
        mChart.setScaleEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);

        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setDescription("");

        mChart.setDescriptionColor(Color.WHITE);
        mChart.setDrawValuesForWholeStack(false);
        mChart.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bgchart));
        Legend legend = mChart.getLegend();
        legend.setTextColor(Color.WHITE);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setFormSize(8f);
        legend.setFormToTextSpace(4f);
        legend.setXEntrySpace(2f);

        YAxis Ldata = mChart.getAxisLeft();
        Ldata.setTextColor(Color.WHITE);

        XAxis Bdata = mChart.getXAxis();
        Bdata.setPosition(XAxis.XAxisPosition.BOTTOM);
        Bdata.setTextColor(Color.WHITE);

        YAxis data = mChart.getAxisRight();
        data.setTextColor(Color.WHITE);

        // The current year comes from the controller's clock rather than the phone's.
        int thisYear = UDPService.getInstance().getControllerClock().getTime().getYear();
        int prev12Years = thisYear - 12;

        xVals.clear();
        // For a controller year of 2020, prev12Years is 2008 and the labels run "2008" to "2020":
        // 13 labels at x index 0–12.
        for (int i = (prev12Years); i < (thisYear + 1); i++)
            xVals.add(String.valueOf(i));

        // Only years after 2012 have data; index walks the data arrays
        int index = 0;
        yVals1.clear();
        // Continuing that example, i 0–4 (2008–2012) are skipped, 2013 at i = 5 reads slot 0, and
        // 2020 at i = 12 reads slot 7. So each slot is the year minus 2013.
        for (int i = 0; i < 13; i++) {
            int years = (prev12Years + i);
            if (years > 2012) {
                // The heat part is the total minus hot water, so the stacked bar adds up to the
                // total. Each year after 2012 uses one slot of each array; as in the days chart, a
                // year past the end of a short array gets no bar and the error is logged.
                try {
                // Text that is not a number throws NumberFormatException here, which the catch
                // below does not handle.
                float val1 = Float.valueOf(ConsumptionActivity.totalYearsArray[index]) - Float.valueOf(ConsumptionActivity.dhwYearsArray[index]);
                float val2 = Float.valueOf(ConsumptionActivity.dhwYearsArray[index]);
                float[] vals = new float[]{val1, val2};


                // The entry keeps the label position i rather than the array slot, so each bar
                // stands under its own year even when earlier labels have no bar.
                BarEntry entry = new BarEntry(vals, i);
                yVals1.add(entry);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Logs.getInstance().createLog("Graph Error: " + e.getMessage(), true, TimeUtils.getNow());
                }
                // index advances even when the read failed, so later years still map to slot year
                // − 2013.
                index = index + 1;
            }
        }
        // Only releases spare capacity in the list; the entries themselves are unchanged.
        yVals1.trimToSize();

        set1 = new BarDataSet(yVals1, "");
        int[] colors = {getResources().getColor(R.color.green), getResources().getColor(R.color.blue)};
        set1.setColors(colors);
        set1.setValueTextColor(Color.WHITE);
        set1.setStackLabels(new String[]{
                LanguageLoaderSingleton.getStringFromLanguage("lng_heat_production"),
                LanguageLoaderSingleton.getStringFromLanguage("lng_hot_water_production")});


        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        BarData data1 = new BarData(xVals, dataSets);
        data1.setValueFormatter(new MyValueFormatter());

        mChart.setData(data1);
        mChart.invalidate();
        loadLimitLines();

        XAxis xAxis1 = mChart.getXAxis();

    }

    /**
     * Adds two dashed horizontal lines on the left axis, at the mean of the yearly totals and at
     * the mean of the yearly hot water values.
     */
    public void loadLimitLines() {

        float average = 0;
        String[] thisYearPelletArray = ConsumptionActivity.totalYearsArray;

        // Sums every slot of the totals array, heat plus hot water, whatever years those slots
        // stand for.
        for (String ss : thisYearPelletArray) {
            average = average + Float.valueOf(ss);
        }

        // The sum is divided by 12 regardless of how many slots the array holds. For example,
        // slots summing to 2400 give a line at 200.
        average = average / 12;

        Logs.getInstance().createLog("Average Heat Production 12 Years  : ", String.valueOf(average));
        LimitLine ll1 = new LimitLine(average, "");
        ll1.setLineWidth(2f);
        ll1.setLineColor(getResources().getColor(R.color.yellow));
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setTextColor(Color.WHITE);

        YAxis ax = mChart.getAxisLeft();
        // Clears the lines from an earlier load once, before both new lines are added, so reloads
        // do not stack copies.
        ax.removeAllLimitLines();
        // The 0.1 threshold leaves out a line whose average is zero or close to it, such as when
        // no yearly production is recorded.
        if (average > 0.1) {
            ax.addLimitLine(ll1);
        }

        float average1 = 0;
        String[] thisYearHotWater = ConsumptionActivity.dhwYearsArray;

        for (String ss : thisYearHotWater) {
            average1 = average1 + Float.valueOf(ss);
        }

        average1 = average1 / 12;

        Logs.getInstance().createLog("Average Hot Water Production 12 Years  : ", String.valueOf(average1));
        LimitLine ll2 = new LimitLine(average1, "");
        ll2.setLineWidth(2f);
        ll2.setLineColor(Color.WHITE);
        ll2.enableDashedLine(10f, 10f, 0f);

        // This is the same left axis as ax and it is not cleared again, so both average lines can
        // be shown together.
        YAxis ax1 = mChart.getAxisLeft();
        if (average1 > 0.1) {
            ax1.addLimitLine(ll2);
        }
    }
}
