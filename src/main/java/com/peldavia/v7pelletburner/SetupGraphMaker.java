/*
 * Builds a line chart view from string data and styles it for either a tablet or a phone layout.
 * The constructor inflates the layout and loads the font once. Each updateGraphData call stores
 * the four lists and rebuilds all datasets and axis styling from them. setLimilineX adds a single
 * vertical marker on the x axis, and GetGraphView returns the inflated view for the caller to
 * place.
 */
package com.peldavia.v7pelletburner;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.peldavia.v7pelletburner.utils.RoundedRecangleWithColor;

import java.util.ArrayList;
import java.util.List;

public class SetupGraphMaker {

    LineChart chart;
    View v;
    Typeface tf;
    List<String> xValues;
    List<List<String>> yValues;
    List<Integer> colors;
    List<String> labels;
    Context context;
    boolean tabletLayout;

    public SetupGraphMaker(Context c, boolean istabletLayout) {
        tabletLayout = istabletLayout;
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The chart is looked up inside whichever layout was inflated, so both layouts need a
        // LineChart with the id graph.
        v = inflater.inflate(tabletLayout ? R.layout.tablet_setup_graph : R.layout.setup_graph, null);
        chart = (LineChart) v.findViewById(R.id.graph);
        // The typeface is loaded from the app's assets once and reused for the legend on every
        // rebuild; a missing asset file makes the constructor throw.
        tf = Typeface.createFromAsset(c.getAssets(), "OPENSANS-REGULAR.TTF");
        context = c;
    }

    public void updateGraphData(List<String> xData, List<List<String>> yData, List<Integer> chartColors, List<String> chartLabels) {
        xValues = xData;
        yValues = yData;
        colors = chartColors;
        labels = chartLabels;
        setChartData();
    }


    //This method set the data in the graph
    private void setChartData() {
        List<LineDataSet> dataSets = new ArrayList<>();

        // Series i comes from yValues.get(i) and is labelled labels.get(i) and coloured
        // colors.get(i), so labels and colors need at least as many entries as yValues.
        for (int i = 0; i < yValues.size(); i++) {
            List<Entry> yData = new ArrayList<Entry>();
            for (int k = 0; k < yValues.get(i).size(); k++) {
                // Each string is parsed as a float and placed at x index k, so the input
                // [["1.5","2"]] gives one line with 1.5 at index 0 and 2 at index 1; a non-numeric
                // string throws NumberFormatException.
                yData.add(new Entry(Float.parseFloat(yValues.get(i).get(k)), k));
            }
            LineDataSet dataSet = new LineDataSet(yData, labels.get(i));

            dataSet.setColor(colors.get(i));
            float size = tabletLayout ? 3f : 1f;
            dataSet.setLineWidth(size);
            dataSet.setDrawValues(false);
            dataSet.setCircleColor(colors.get(i));
            dataSets.add(dataSet);
        }
        int c = context.getResources().getColor(R.color.graph_views_text_color);
        // Each entry's x index picks its axis label from xValues by position.
        LineData data = new LineData(xValues, dataSets);
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setDrawLabels(false);
        float textSize = tabletLayout ? 14f : 10f;
        chart.getXAxis().setTextSize(textSize);

        chart.getXAxis().setGridColor(c);
        chart.getXAxis().setDrawAxisLine(false);


        float leftSize = tabletLayout ? 14f : 10f;

        chart.getAxisLeft().setTextSize(leftSize);
        chart.getAxisLeft().setTextColor(c);
        chart.getAxisLeft().setGridColor( c);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setDrawAxisLine(false);
        RoundedRecangleWithColor background = new RoundedRecangleWithColor(0x10101010);
        chart.setBackground(background);
        // Leaves 50 percent extra space above the highest value, and the next line lets the left
        // axis start at the data minimum instead of 0.
        chart.getAxisLeft().setSpaceTop(50);
        chart.getAxisLeft().setStartAtZero(false);
        float size = tabletLayout ? 12f : 8f;
        chart.getLegend().setTextSize(size);
        chart.getLegend().setTypeface(tf);
        chart.setHighlightEnabled(false);
        chart.setData(data);
    }


    public View GetGraphView() {
        return v;
    }

    public void setLimilineX(float currentX, int color) {

        XAxis mRightAxis = chart.getXAxis();
        // Old limit lines are removed first, so repeated calls move a single marker instead of
        // stacking lines.
        mRightAxis.removeAllLimitLines();
        LimitLine ll = new LimitLine(currentX);
        ll.setLineColor(color);
        ll.setLineWidth(4f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
        mRightAxis.addLimitLine(ll);
    }
}
