/*
 * Shows the last 24 hours of consumption, ending at the controller clock's current hour, as
 * stacked bars of heating (total minus hot water) and hot water read from ConsumptionActivity's
 * hour arrays. Like the days chart, it joins ConsumptionActivity.consumptionListener in onResume
 * and leaves it in onPause. It also loads once from onActivityCreated unless
 * ConsumptionActivity.updating is set. loadCunsumptionData fills xVals and yVals1, builds set1 and
 * then calls loadLimitLines, which averages the full hour arrays rather than the bars to place
 * dashed lines. Touch is disabled, so bars cannot be selected.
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

public class Chart24Hour extends Fragment implements ConsumptionListener {

    private BarChart mChart;
    public Boolean Islive;
    DateTime dt;
    BarDataSet set1;
    /**
     * Bar entries, kept as a field and cleared at the start of every load.
     */
    ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
    /**
     * Hour labels 0..23, oldest hour first; each label is also the array slot its bar reads.
     */
    ArrayList<String> xVals = new ArrayList<String>();

    public static final int TEXT_SIZE_HDPI = 12;
    public static final int TEXT_SIZE_MDPI = 7;
    public static final int TEXT_SIZE_LDPI = 5;
    public static final int TEXT_SIZE_XHDPI = 12;

    public static Chart24Hour newInstance() {
        Chart24Hour fragment = new Chart24Hour();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mpcommonchart, container,false);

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
        App.getApp().trackScreenView("Consumption Hours");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!ConsumptionActivity.updating) {
            loadCunsumptionData();
        }
    }

    @Override
    public void loadCunsumptionData() {

        // Both lists survive between loads, so they are cleared first; otherwise a second load
        // would append 24 more bars and labels.
        yVals1.clear();
        xVals.clear();
        Islive = false;
        // Controller clock time; only its hour of day is used to place the bars.
        dt = UDPService.getInstance().getControllerClock().getTime();

        mChart = (BarChart) getView().findViewById(R.id.chart1);

        mChart.getLegend().setEnabled(true);

        // With touch off no value-selected listener is needed, unlike the days chart, which shows
        // a toast per bar.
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

        Legend l = mChart.getLegend();
        l.setTextColor(Color.WHITE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(2f);

        mChart.getAxisLeft().setTextColor(Color.WHITE);
        mChart.getAxisRight().setTextColor(Color.WHITE);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setTextColor(Color.WHITE);

        int mHours;
        // Example: at hour 5 the loop collects 5, 4, 3, 2, 1, 0, then 23 down to 6, for 24 labels.
        int h = dt.getHourOfDay();

        // collect the last 24 hours, newest first, wrapping past midnight
        ArrayList<String> mHoursStr = new ArrayList<String>();
        for (int i=0; i < 24; i++) {
            mHours = h;
            mHoursStr.add(String.valueOf(mHours));
            h = h - 1;
            // Wrapping from -1 to 23 lets the 24-hour range cross midnight.
            if(h <0) h=23;
        }
        mHoursStr.trimToSize();
        // Reversing that example gives 6, 7, … 23, 0, … 5: the oldest hour on the left and the
        // current hour last.
        for (int i = mHoursStr.size()-1; i >= 0; i--) {
            xVals.add(mHoursStr.get(i));
        }
        for (int i = 0; i < xVals.size(); i++) {
                // The hour label 0..23 is used directly as the array index. As in the days chart,
                // an hour past the end of a short array gets no bar and the error is logged.
                try {
                // Label "23" reads slot 23 of both arrays. The lower segment is total minus hot
                // water and the upper is hot water, so the full bar equals the hour's total.
                yVals1.add(
                        new BarEntry(new float[]{Float.valueOf(ConsumptionActivity.totalHourArray[Integer.valueOf(xVals.get(i))]) - Float.valueOf(ConsumptionActivity.dhwHourArray[Integer.valueOf(xVals.get(i))]),
                                Float.valueOf(ConsumptionActivity.dhwHourArray[Integer.valueOf(xVals.get(i))])},
                                Integer.valueOf(i)));
                } catch (ArrayIndexOutOfBoundsException e) {
                    Logs.getInstance().createLog("Graph Error: " + e.getMessage(), true, TimeUtils.getNow());
                }
        }

        set1 = new BarDataSet(yVals1, "");
        // Green heating and blue hot water, in the same order as each entry's two values and the
        // stack labels below.
        set1.setColors(new int[]{ getResources().getColor(R.color.green),getResources().getColor(R.color.blue) });
        set1.setValueTextColor(Color.WHITE);

        set1.setStackLabels(new String[]{ LanguageLoaderSingleton.getStringFromLanguage("lng_heat_production"), LanguageLoaderSingleton.getStringFromLanguage("lng_hot_water_production")});

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueFormatter(new MyValueFormatter());

        mChart.setData(data);

        // Runs after setData; it reads the hour arrays directly and only touches the chart's left
        // axis.
        loadLimitLines();

        XAxis xAxis = mChart.getXAxis();

        mChart.invalidate();

    }

    public void loadLimitLines(){

        float averageProduction;
        float averageTotal = 0;
        // Unlike the days chart, every element of the total array is summed, whatever its length,
        // and the sum is divided by 24. Example: slots totalling 36 put the yellow line at 1.5.
        String [] myArray = ConsumptionActivity.totalHourArray;
        for (String s : myArray)
        {
            averageTotal += Float.valueOf(s);
        }
        averageProduction = averageTotal / 24;

        Logs.getInstance().createLog("Average Heat Production 24Hour  : ",String.valueOf(averageProduction));

        LimitLine ll = new LimitLine(averageProduction, "");
        ll.setLineWidth(2f);
        ll.setLineColor(getResources().getColor(R.color.yellow));
        ll.enableDashedLine(10f, 10f, 0f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        // The line is added only when the average exceeds 0.1, after the reset above has cleared
        // earlier lines.
        if (averageProduction > 0.1) leftAxis.addLimitLine(ll);


        float averageHot;
        float averageTotal1 = 0;
        String [] myArray1 = ConsumptionActivity.dhwHourArray;
        // Same sum over the whole hot-water array, giving the white line's height.
        for (String s : myArray1)
        {
            averageTotal1 += Float.valueOf(s);
        }
        averageHot = averageTotal1 / 24;

        Logs.getInstance().createLog("Average Hot Water Production 24 hours  : ",String.valueOf(averageHot));

        LimitLine ll1 = new LimitLine(averageHot, "");
        ll1.setLineWidth(2f);
        ll1.setLineColor(Color.WHITE);
        ll1.enableDashedLine(10f, 10f, 0f);

        leftAxis = mChart.getAxisLeft();
        // Added without another reset, so the white line can show together with the yellow one.
        if (averageHot > 0.1) leftAxis.addLimitLine(ll1);

    }
}
