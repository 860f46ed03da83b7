/*
 * Builds a stacked bar chart of the twelve months ending with the current month on the
 * controller's clock. Each bar is split into heat, which is the total minus hot water, and hot
 * water. The values come from the static string arrays ConsumptionActivity.totalMonthsArray and
 * dhwMonthsArray, indexed by calendar month. Between onResume and onPause the fragment sits in
 * ConsumptionActivity.consumptionListener, through which loadCunsumptionData can be called again.
 * loadCunsumptionData sets up the chart, builds month labels and stacked entries, then has
 * loadLimitLines add dashed average lines on the left axis before the redraw.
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

import org.joda.time.DateTime;

/**
 *  Draws a stacked bar graph with the monthly heat and hot water production
 *  of the last 12 months, ending with the controller's current month.
 *
 *  Main (Methods and their working):
 * 1. newInstance         -                     Creates the fragment.
 * 2. onCreateView        -                     Inflates the chart layout.
 * 3. onPause             -                     Removes the consumption data listener.
 * 4. onResume            -                     Adds the consumption data listener and tracks the screen view.
 * 5. onActivityCreated   -                     Loads the chart unless data is being updated.
 * 6. loadCunsumptionData -                     Loads the chart.
 * 7. loadLimitLines      -                     Draws the average lines.
 *
 */
public class Chart12Months extends Fragment implements ConsumptionListener {

    /**
     * Looked up again from the current view on every load, so it always refers to the chart in the
     * live layout.
     */
    private BarChart mChart;
    /**
     * Language keys in calendar order; a month of year m is looked up at index m − 1.
     */
    String[] monthNames = {"lng_januar", "lng_februar", "lng_marts", "lng_april", "lng_maj",
            "lng_juni", "lng_juli", "lng_august", "lng_september", "lng_oktober",
            "lng_november", "lng_december"};
    /**
     * Replaced with a new data set on every load.
     */
    BarDataSet set1;

    public static Chart12Months newInstance() {
        Chart12Months fragment = new Chart12Months();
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
        // Paired with the add in onResume, so the fragment is in the listener collection only
        // while it is resumed.
        ConsumptionActivity.consumptionListener.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ConsumptionActivity.consumptionListener.add(this);
        App.getApp().trackScreenView("Consumption Months");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // While ConsumptionActivity.updating is true nothing is drawn here, and the chart stays
        // empty until loadCunsumptionData is called again.
        if (ConsumptionActivity.updating == false) {
            loadCunsumptionData();
        }
    }

    @Override
    public void loadCunsumptionData() {
        // getView() is only non-null after onCreateView has returned, so this method must not run
        // before the view exists.
        mChart = (BarChart) getView().findViewById(R.id.chart1);

        mChart.setTouchEnabled(false);
        // The bars grow upward over 1200 ms each time the data is loaded.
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

        ArrayList<Integer> xAxisValues = new ArrayList<>(0);
        ArrayList<String> monthList = new ArrayList<>();
        // The current month comes from the controller's clock, not the phone's, so the chart
        // follows the controller even if the two clocks differ.
        DateTime todaysDate = UDPService.getInstance().getControllerClock().getTime();
        ArrayList<String> ListNames = new ArrayList<>();
        ArrayList<Integer> ListNumber = new ArrayList<>();

        // Steps back one month at a time, and minusMonths crosses year boundaries. For a
        // controller in March, ListNumber becomes 3, 2, 1, 12, 11, …, 4, and ListNames follows the
        // same order.
        for (int i = 0; i < 12; i++) {
            ListNames.add(LanguageLoaderSingleton.getStringFromLanguage(monthNames[todaysDate.getMonthOfYear() - 1]));
            ListNumber.add(todaysDate.getMonthOfYear());
            todaysDate = todaysDate.minusMonths(1);
        }

        // Reverse so the oldest month comes first
        for (int i = ListNames.size() - 1; i >= 0; i--) {
            monthList.add(ListNames.get(i));
            xAxisValues.add(ListNumber.get(i));
        }
        // After the reversal, a controller in March gives xAxisValues 4, 5, …, 12, 1, 2, 3. So x
        // index 0 is last April and x index 11 is this March, matching the order of monthList.
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // The arrays are indexed by calendar month minus one, so the 12 entries always cover a
            // full year whatever the current month. The heat part is the total minus hot water, so
            // the two stacked parts add up to the total. As in the days chart, a month past the
            // end of a short array gets no bar and the error is logged.
            try {
            // Example: a total of "120.5" and a hot water value of "20.5" give val1 100 and val2
            // 20.5. Text that is not a number throws NumberFormatException, which the catch below
            // does not handle.
            float val1 = Float.valueOf(ConsumptionActivity.totalMonthsArray[xAxisValues.get(i) - 1]) - Float.valueOf(ConsumptionActivity.dhwMonthsArray[xAxisValues.get(i) - 1]);
            float val2 = Float.valueOf(ConsumptionActivity.dhwMonthsArray[xAxisValues.get(i) - 1]);
            float[] vals = new float[]{val1, val2};
            BarEntry entry = new BarEntry(
                    vals,
                    i    // Integer Value of x-axis (Value [0-?])
            );
            yVals1.add(entry);
            } catch (ArrayIndexOutOfBoundsException e) {
                Logs.getInstance().createLog("Graph Error: " + e.getMessage(), true, TimeUtils.getNow());
            }
        }
        // The data set label is empty because the stack labels set below name the two parts in the
        // legend.
        set1 = new BarDataSet(yVals1, "");
        // Colours are applied to the stack parts in order: green for heat, which is vals[0], and
        // blue for hot water, which is vals[1].
        int[] colors = {getResources().getColor(R.color.green), getResources().getColor(R.color.blue)};
        set1.setColors(colors);
        set1.setValueTextColor(Color.parseColor("#FFFFFFFF"));
        set1.setStackLabels(new String[]{
                LanguageLoaderSingleton.getStringFromLanguage("lng_heat_production"),
                LanguageLoaderSingleton.getStringFromLanguage("lng_hot_water_production")});

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        // monthList supplies the 12 x labels, and each entry's x index (0–11) picks its label.
        BarData data1 = new BarData(monthList, dataSets);
        data1.setValueFormatter(new MyValueFormatter());

        mChart.setData(data1);

        // The limit lines are added before invalidate, so the first redraw already shows them.
        loadLimitLines();

        XAxis xAxis1 = mChart.getXAxis();

        mChart.invalidate();

    }

    /**
     * Adds two dashed horizontal lines on the left axis, at the mean of the monthly totals and at
     * the mean of the monthly hot water values, reading the same arrays as the bars.
     */
    public void loadLimitLines() {

        float average = 0;
        String[] thisYearPelletArray = ConsumptionActivity.totalMonthsArray;

        // Sums the full totals, heat plus hot water, not just the heat part drawn in green.
        for (String ss : thisYearPelletArray) {
            average = average + Float.valueOf(ss);
        }

        // Divides by 12 whatever the array length. For example, twelve totals summing to 1200 give
        // a line at 100.
        average = average / 12;

        Logs.getInstance().createLog("Average Heat Production 12 Months  : ", String.valueOf(average));
        LimitLine ll1 = new LimitLine(average, "");
        ll1.setLineWidth(2f);
        ll1.setLineColor(getResources().getColor(R.color.yellow));
        ll1.enableDashedLine(10f, 10f, 0f);

        YAxis ax = mChart.getAxisLeft();
        // Clearing once here removes the lines from an earlier load, so reloading does not pile up
        // copies. Both new lines are added after this single clear.
        ax.removeAllLimitLines();
        // The 0.1 threshold leaves out a line whose average is zero or close to it, for example
        // when no production has been recorded.
        if (average > 0.1) {
            ax.addLimitLine(ll1);
        }

        float average1 = 0;
        String[] thisYearHotWater = ConsumptionActivity.dhwMonthsArray;

        for (String ss : thisYearHotWater) {
            average1 = average1 + Float.valueOf(ss);
        }

        average1 = average1 / 12;

        Logs.getInstance().createLog("Average Hot Water Production 12 Months  : ", String.valueOf(average1));
        LimitLine ll2 = new LimitLine(average1, "");
        ll2.setLineWidth(2f);
        ll2.setLineColor(Color.WHITE);
        ll2.enableDashedLine(10f, 10f, 0f);

        // This is the same left axis as ax and it is not cleared again, so the hot water line is
        // shown next to the total line.
        YAxis ax1 = mChart.getAxisLeft();
        if (average1 > 0.1) {
            ax1.addLimitLine(ll2);
        }
    }

}
