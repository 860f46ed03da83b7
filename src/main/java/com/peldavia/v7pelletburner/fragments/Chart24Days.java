/*
 * Shows the last 24 days of consumption, ending on the controller clock's date, as a stacked bar
 * chart. The lower part of each bar is heating (total minus hot water) and the upper part is hot
 * water, both read from ConsumptionActivity's day arrays. The fragment adds itself to
 * ConsumptionActivity.consumptionListener in onResume and removes itself in onPause.
 * loadCunsumptionData also runs once from onActivityCreated unless ConsumptionActivity.updating is
 * set. It builds the labels, the date lists and set1, then calls loadLimitLines, which reads set1
 * to draw dashed average lines; tapping a bar toasts its full date and weekday name.
 */
package com.peldavia.v7pelletburner.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.GsonHelper;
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
import org.joda.time.format.DateTimeFormat;

public class Chart24Days extends Fragment implements ConsumptionListener {

    private BarChart mChart;
    /**
     * Day-of-month labels for the x-axis, oldest day first, so label i sits under bar i.
     */
    ArrayList<String> xVals = new ArrayList<String>();
    /**
     * Full dates as dd-MM-yyyy, newest first, in the order the loop walks back from the
     * controller's date.
     */
    ArrayList<String> dateVals = new ArrayList<String>();
    /**
     * The same dates reversed to oldest first, so dateVals1.get(xIndex) is the date of the tapped
     * bar.
     */
    ArrayList<String> dateVals1 = new ArrayList<String>();
    /**
     * Built by loadCunsumptionData and read by loadLimitLines, so the limit lines can only be
     * computed after a data load has assigned it.
     */
    BarDataSet set1;

    public static Chart24Days newInstance() {
        Chart24Days fragment = new Chart24Days();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    public Chart24Days() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        App.getApp().trackScreenView("Consumption Days");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // While ConsumptionActivity.updating is true the first draw is skipped, and the chart
        // stays empty until loadCunsumptionData is called again.
        if (!ConsumptionActivity.updating) {
            loadCunsumptionData();
        }

    }

    @Override
    public void loadCunsumptionData() {

        // These lists are fields that survive between loads, so they are emptied first; otherwise
        // a second load would append another 24 dates and misalign labels with bars.
        xVals.clear();
        dateVals.clear();
        dateVals1.clear();


        // getView() is only non-null after onCreateView has returned the inflated layout, so this
        // method depends on the view already existing.
        mChart = (BarChart) getView().findViewById(R.id.chart1);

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
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // h.getXIndex() is the bar's position, which indexes dateVals1 because both run
                // oldest first. Joda's dayOfWeek gives 1 for Monday through 7 for Sunday, so a
                // Monday looks up the key lng_weekday_1.
                int WeekDayNameNumber =  DateTime.parse(dateVals1.get(h.getXIndex()), DateTimeFormat.forPattern("dd-MM-yyyy")).dayOfWeek().get();

                Toast.makeText(getActivity(), dateVals1.get(h.getXIndex()).toString()+"("+LanguageLoaderSingleton.getStringFromLanguage("lng_weekday_" + WeekDayNameNumber)+")", Toast.LENGTH_SHORT).show();
                Logs.getInstance().createLog(String.valueOf(h.getXIndex()));
            }

            @Override
            public void onNothingSelected() {

            }
        });

        Legend l = mChart.getLegend();
        l.setTextColor(Color.WHITE);
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(2f);

        mChart.getAxisLeft().setTextColor(Color.WHITE); // left y-axis
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setTextColor(Color.WHITE);
        mChart.getAxisRight().setTextColor(Color.WHITE);

        int mDays = 0;

        // The date comes from the controller's clock rather than the phone's, so the last bar is
        // the controller's current day.
        DateTime now = UDPService.getInstance().getControllerClock().getTime();
        DateTime TempDate = now;



        // collect the last 24 days, newest first
        ArrayList<String> mDaysStr = new ArrayList<String>();
        for (int i=0; i < 24; i++) {

            // Example: if the controller's date is the 3rd, labels run 3, 2, 1, then the last day
            // of the previous month, and onward back for 24 entries in all.
            mDays = TempDate.getDayOfMonth();
            mDaysStr.add(String.valueOf(mDays));
            dateVals.add(TempDate.toString(DateTimeFormat.forPattern("dd-MM-yyyy")));
            TempDate = TempDate.minusDays(1);
        }

        dateVals.trimToSize();
        mDaysStr.trimToSize();

        // reverse so the oldest day comes first on the x-axis
        for (int j = mDaysStr.size()-1; j >= 0; j--) {
            // Index 23, the oldest day, is added first, so xVals[0] is 23 days back and xVals[23]
            // is the controller's current day.
            xVals.add(mDaysStr.get(j));
            dateVals1.add(String.valueOf(dateVals.get(j)));
        }

        dateVals1.trimToSize();
        xVals.trimToSize();

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        for (int i = 0; i < xVals.size(); i++) {
            // consumption arrays are indexed by day of month, starting at 0
            int ConsumptionArraySize = (Integer.valueOf(xVals.get(i)) - 1);
            try {
              // The stack is [total − hot water, hot water], so the bar's full height equals the
              // day's total; Float.valueOf parses the arrays' string values. The x index i is used
              // even if an earlier day failed, so each bar stays under its own label.
              yVals1.add(
                      new BarEntry(new float[]{Float.valueOf(ConsumptionActivity.totalDaysArray[ConsumptionArraySize]) - Float.valueOf(ConsumptionActivity.dhwDaysArray[ConsumptionArraySize]),
                                               Float.valueOf(ConsumptionActivity.dhwDaysArray[ConsumptionArraySize])},
                               i));
            } catch (ArrayIndexOutOfBoundsException e) {
                // Only an out-of-range index is caught: that day gets no bar, and the message plus
                // the stack trace serialized as JSON are logged.
                Logs.getInstance().createLog("Graph Error: " + e.getMessage() + " | " + GsonHelper.getInstance().toJson(e.getStackTrace()), true, TimeUtils.getNow());
            }

        }
        yVals1.trimToSize();
        set1 = new BarDataSet(yVals1, "");
        // Colors are applied per stack segment in entry order: green for heating, blue for hot
        // water.
        set1.setColors(new int[]{ getResources().getColor(R.color.green),getResources().getColor(R.color.blue) });
        set1.setValueTextColor(Color.WHITE);

        // The two stack labels give the legend one entry per segment, in the same order as the
        // colors.
        set1.setStackLabels(new String[]{ LanguageLoaderSingleton.getStringFromLanguage("lng_heat_production"), LanguageLoaderSingleton.getStringFromLanguage("lng_hot_water_production")});

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        data.setValueFormatter(new MyValueFormatter());


        mChart.setData(data);

        // Must come after set1 is assigned, since loadLimitLines iterates its entries.
        loadLimitLines();

            XAxis xAxis = mChart.getXAxis();
        // Redraws the chart so the new data and limit lines show.
        mChart.invalidate();



    }


    public void loadLimitLines(){

        float averageProduction;
        float averageTotal = 0;
        // Only the 24 days shown are summed (the array holds a slot for every day of the month);
        // a bar's value is its whole stack, the total.
        for (BarEntry e : set1.getYVals())
        {
            averageTotal += e.getVal();
        }
        // The divisor stays 24 however many bars were built. Example: bar totals summing to 48 put
        // the yellow line at 2.
        averageProduction = averageTotal / 24;

        Logs.getInstance().createLog("Average Heat Production 24 Days  : ",String.valueOf(averageProduction));

        LimitLine ll = new LimitLine(averageProduction, "");
        ll.setLineWidth(2f);
        ll.setLineColor(getResources().getColor(R.color.yellow));
        ll.enableDashedLine(10f, 10f, 0f);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        // Averages of 0.1 or less add no line, so a period with no production draws no line at
        // zero.
        if (averageProduction > 0.1) leftAxis.addLimitLine(ll);


        float averageHot;
        float averageTotal1 = 0;
        for (BarEntry e : set1.getYVals())
        {
            // Index 1 of each stack is the hot-water segment, so this sums hot water alone.
            averageTotal1 += e.getVals()[1];
        }
        averageHot = averageTotal1 / 24;

        Logs.getInstance().createLog("Average Hot Water Production 24 Days  : ",String.valueOf(averageHot));

        LimitLine ll1 = new LimitLine(averageHot, "");
        ll1.setLineWidth(2f);
        ll1.setLineColor(Color.WHITE);
        ll1.enableDashedLine(10f, 10f, 0f);

        leftAxis = mChart.getAxisLeft();
        // There is no second reset, so the yellow line added above stays and the white hot-water
        // line is drawn alongside it.
        if (averageHot > 0.1) leftAxis.addLimitLine(ll1);

    }
}
