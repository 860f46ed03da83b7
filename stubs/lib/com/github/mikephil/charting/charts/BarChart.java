// Stand-in for MPAndroidChart 2.0.x BarChart: draws each entry as a bar, its stack parts in the data
// set's colours one above the other, with the entry's total above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No bar shadow is drawn, and the value shown is always the whole stack's, so these change nothing.
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValuesForWholeStack(boolean enabled) {
    }

    // Data sets share each slot side by side.
    @Override
    protected void drawData(Canvas canvas) {
        List<BarDataSet> sets = mData.getDataSets();
        float barWidth = slot() * 0.8f / Math.max(1, sets.size());
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            for (BarEntry e : set.getYVals()) {
                float left = x(e.getXIndex()) - slot() * 0.4f + s * barWidth;
                float base = 0;
                for (int i = 0; i < e.getVals().length; i++) {
                    float top = y(set.getAxisDependency(), base + e.getVals()[i]);
                    float bottom = y(set.getAxisDependency(), base);
                    fill(set.getColor(i));
                    canvas.drawRect(left, Math.min(top, bottom), left + barWidth, Math.max(top, bottom), paint);
                    base += e.getVals()[i];
                }
                if (set.isDrawValuesEnabled()) {
                    text(set.getValueTextColor(), 9f, null);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(mData.getValueFormatter(), e.getVal()), left + barWidth / 2,
                            y(set.getAxisDependency(), e.getVal()) - 3 * density, paint);
                }
            }
        }
    }
}
