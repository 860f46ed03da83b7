// Stand-in for MPAndroidChart 2.0.x LineChart: draws each data set as a line through its entries, with
// a circle at each entry and the value above it when the data set asks.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float px = x(entries.get(i).getXIndex());
                float py = y(set.getAxisDependency(), entries.get(i).getVal());
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            stroke(set.getColor(0), set.getLineWidth());
            canvas.drawPath(path, paint);
            for (Entry e : entries) {
                float px = x(e.getXIndex());
                float py = y(set.getAxisDependency(), e.getVal());
                if (set.getCircleSize() > 0) {
                    fill(set.getCircleColor());
                    canvas.drawCircle(px, py, set.getCircleSize() * density, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    text(set.getValueTextColor(), 9f, null);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(mData.getValueFormatter(), e.getVal()), px, py - 5 * density, paint);
                }
            }
        }
    }
}
