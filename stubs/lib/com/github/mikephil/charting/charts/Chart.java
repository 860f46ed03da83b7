// Stand-in for MPAndroidChart 2.0.x's chart base: holds what the code sets (data, legend, axes, limit
// lines, description, value listener) and draws it plainly; BarChart and LineChart draw the data itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<?>> extends View {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
        private final DecimalFormat format = new DecimalFormat("###,###,##0.#");

        @Override
        public String getFormattedValue(float value) {
            return format.format(value);
        }
    };

    protected T mData;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private String description = "";
    private int descriptionColor = Color.BLACK;
    private String noDataText = "No chart data";
    private boolean touchEnabled = true;
    private OnChartValueSelectedListener listener;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    // The area the data is drawn in, and the value range of each y axis; both worked out at each draw.
    protected final RectF content = new RectF();
    private final float[] leftRange = new float[2];
    private final float[] rightRange = new float[2];

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    // Nothing to recompute: the chart reads its data afresh at each draw.
    public void notifyDataSetChanged() {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionColor(int color) {
        descriptionColor = color;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    // A tap picks the first entry at the tapped x index and tells the listener.
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    // The chart is drawn at once, without animation.
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    // This stand-in neither zooms, highlights nor draws a grid background, so these settings change nothing.
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
    }

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            text(Color.GRAY, 12f, null);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        range(axisLeft, leftRange);
        range(axisRight, rightRange);
        float pad = 6 * density;
        content.set(pad + labelWidth(axisLeft, leftRange), pad + axisLeft.getTextSize() * density / 2,
                getWidth() - pad - labelWidth(axisRight, rightRange),
                getHeight() - pad - lineHeight(xAxis) - lineHeight(legend));
        drawYAxis(canvas, axisLeft, leftRange, content.left, Paint.Align.RIGHT, -4 * density);
        drawYAxis(canvas, axisRight, rightRange, content.right, Paint.Align.LEFT, 4 * density);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        drawLimitLines(canvas);
        canvas.restore();
        drawLegend(canvas, pad);
        if (!description.isEmpty()) {
            text(descriptionColor, 9f, null);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, getHeight() - pad, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            int xIndex = (int) ((event.getX() - content.left) / slot());
            for (int i = 0; i < mData.getDataSets().size(); i++) {
                for (Entry e : mData.getDataSets().get(i).getYVals()) {
                    if (e.getXIndex() == xIndex) {
                        listener.onValueSelected(e, i, new Highlight(xIndex, i));
                        return true;
                    }
                }
            }
            listener.onNothingSelected();
        }
        return true;
    }

    // Width of one x index slot; index i is drawn at the middle of slot i.
    protected float slot() {
        return content.width() / Math.max(1, mData.getXVals().size());
    }

    protected float x(float xIndex) {
        return content.left + (xIndex + 0.5f) * slot();
    }

    protected float y(YAxis.AxisDependency dependency, float value) {
        float[] range = dependency == YAxis.AxisDependency.LEFT ? leftRange : rightRange;
        return content.bottom - (value - range[0]) / (range[1] - range[0]) * content.height();
    }

    protected String format(ValueFormatter formatter, float value) {
        return (formatter != null ? formatter : DEFAULT_FORMATTER).getFormattedValue(value);
    }

    protected void fill(int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    protected void stroke(int color, float widthDp) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setColor(color);
        paint.setStrokeWidth(widthDp * density);
    }

    protected void text(int color, float sizeDp, Typeface typeface) {
        fill(color);
        paint.setTextSize(sizeDp * density);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void text(ComponentBase component) {
        text(component.getTextColor(), component.getTextSize(), component.getTypeface());
    }

    // The range of the data sets drawn against this axis (or, if none is, of the others), widened to
    // zero and by the space on top as the axis asks, unless the axis has a fixed min or max.
    private void range(YAxis axis, float[] out) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int pass = 0; pass < 2 && min > max; pass++) {
            for (DataSet<?> set : mData.getDataSets()) {
                if ((set.getAxisDependency() == axis.getAxisDependency()) == (pass == 0)) {
                    for (Entry e : set.getYVals()) {
                        min = Math.min(min, e.getVal());
                        max = Math.max(max, e.getVal());
                    }
                }
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (axis.isStartAtZeroEnabled()) {
            min = Math.min(min, 0);
            max = Math.max(max, 0);
        }
        max += (max - min) * axis.getSpaceTop() / 100f;
        if (!Float.isNaN(axis.getAxisMinValue())) min = axis.getAxisMinValue();
        if (!Float.isNaN(axis.getAxisMaxValue())) max = axis.getAxisMaxValue();
        if (max <= min) max = min + 1;
        out[0] = min;
        out[1] = max;
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float labelWidth(YAxis axis, float[] range) {
        if (!showsLabels(axis)) return 0;
        text(axis);
        float widest = 0;
        for (int i = 0; i <= 4; i++) {
            widest = Math.max(widest, paint.measureText(format(axis.getValueFormatter(), level(range, i))));
        }
        return widest + 6 * density;
    }

    // The value of the i-th of the five axis labels, from the bottom.
    private float level(float[] range, int i) {
        return range[0] + (range[1] - range[0]) * i / 4;
    }

    private float lineHeight(ComponentBase component) {
        boolean shown = component instanceof AxisBase ? showsLabels((AxisBase) component) : component.isEnabled();
        return shown ? component.getTextSize() * density * 1.6f : 0;
    }

    // The axis line, and five labels each with a grid line across the chart.
    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, float edge, Paint.Align align, float offset) {
        if (!axis.isEnabled()) return;
        if (axis.isDrawAxisLineEnabled()) {
            stroke(axis.getGridColor(), 1f);
            canvas.drawLine(edge, content.top, edge, content.bottom, paint);
        }
        if (!axis.isDrawLabelsEnabled()) return;
        for (int i = 0; i <= 4; i++) {
            float value = level(range, i);
            float py = y(axis.getAxisDependency(), value);
            stroke(axis.getGridColor(), 0.5f);
            canvas.drawLine(content.left, py, content.right, py, paint);
            text(axis);
            paint.setTextAlign(align);
            canvas.drawText(format(axis.getValueFormatter(), value), edge + offset, py + paint.getTextSize() / 3, paint);
        }
    }

    // The axis line, and the x labels (as many as fit side by side) each with a grid line.
    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        if (xAxis.isDrawAxisLineEnabled()) {
            stroke(xAxis.getGridColor(), 1f);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        if (!xAxis.isDrawLabelsEnabled()) return;
        text(xAxis);
        float widest = 0;
        for (String label : mData.getXVals()) {
            widest = Math.max(widest, paint.measureText(label));
        }
        int step = Math.max(1, (int) Math.ceil((widest + 6 * density) / slot()));
        for (int i = 0; i < mData.getXVals().size(); i += step) {
            stroke(xAxis.getGridColor(), 0.5f);
            canvas.drawLine(x(i), content.top, x(i), content.bottom, paint);
            text(xAxis);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mData.getXVals().get(i), x(i), content.bottom + paint.getTextSize() * 1.2f, paint);
        }
    }

    // x axis limit lines stand at an x index, y axis ones lie at a value of their axis.
    private void drawLimitLines(Canvas canvas) {
        for (LimitLine line : xAxis.getLimitLines()) {
            float px = x(line.getLimit());
            drawLimitLine(canvas, line, px, content.top, px, content.bottom);
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            for (LimitLine line : axis.getLimitLines()) {
                float py = y(axis.getAxisDependency(), line.getLimit());
                drawLimitLine(canvas, line, content.left, py, content.right, py);
            }
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine line, float x1, float y1, float x2, float y2) {
        stroke(line.getLineColor(), line.getLineWidth());
        paint.setPathEffect(line.getDashPathEffect());
        canvas.drawLine(x1, y1, x2, y2, paint);
        paint.setPathEffect(null);
        if (!line.getLabel().isEmpty()) {
            text(line.getTextColor(), 10f, null);
            canvas.drawText(line.getLabel(), x1 + 4 * density, Math.max(y1, content.top + paint.getTextSize()) - 4 * density, paint);
        }
    }

    // One colour square and label per data set, or per stack part of a bar data set with stack labels.
    private void drawLegend(Canvas canvas, float pad) {
        if (!legend.isEnabled()) return;
        float size = legend.getFormSize() * density;
        float px = pad;
        float baseline = getHeight() - pad;
        for (DataSet<?> set : mData.getDataSets()) {
            String[] labels = set instanceof BarDataSet && ((BarDataSet) set).getStackLabels().length > 0
                    ? ((BarDataSet) set).getStackLabels() : new String[]{set.getLabel()};
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] == null || labels[i].isEmpty()) continue;
                fill(set.getColor(i));
                canvas.drawRect(px, baseline - size, px + size, baseline, paint);
                px += size + legend.getFormToTextSpace() * density;
                text(legend);
                canvas.drawText(labels[i], px, baseline, paint);
                px += paint.measureText(labels[i]) + legend.getXEntrySpace() * density;
            }
        }
    }
}
