package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A slider between two bounds with one thumb that drags the selected max value. It is used with
 * Integer and Double values; a set interval snaps the value to multiples of it.
 */
public class RangeSeekBar<T extends Number> extends View {

    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * Thumb position from 0 (min) to 1 (max).
     */
    private double normalizedMaxValue;
    private int numberOfDecimals;
    private Double interval;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        double min = absoluteMinValue.doubleValue();
        double max = absoluteMaxValue.doubleValue();
        normalizedMaxValue = (max == min) ? 0 : Math.max(0, Math.min(1, (value.doubleValue() - min) / (max - min)));
        invalidate();
    }

    private T getSelectedMaxValue() {
        double min = absoluteMinValue.doubleValue();
        double value = min + normalizedMaxValue * (absoluteMaxValue.doubleValue() - min);
        if (interval != null) {
            value = roundToInterval(value, interval);
        }
        return toValue(value);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setNumberOfDecimals(int numberOfDecimals) {
        this.numberOfDecimals = numberOfDecimals;
    }

    public void setInterval(Double interval) {
        this.interval = interval;
    }

    /**
     * Rounds to the nearest multiple of the interval, e.g. 2.3 with interval 0.5 gives 2.5.
     */
    public Double roundToInterval(Double value, Double interval) {
        return Math.round(value / interval) * interval;
    }

    /**
     * Formats with the set number of decimals and a '.' whatever the locale, e.g. "2.50".
     */
    public DecimalFormat getDecimalFormatter() {
        StringBuilder pattern = new StringBuilder("0");
        if (numberOfDecimals > 0) {
            pattern.append('.');
            for (int i = 0; i < numberOfDecimals; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (thumbRadius * 4));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without range values there is nothing to select.
        if (!isEnabled() || absoluteMinValue == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: a touch down moves the thumb like a drag
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                if (notifyWhileDragging && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, absoluteMinValue, getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackTouch(event.getX());
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, absoluteMinValue, getSelectedMaxValue());
                }
                return true;
            default:
                return true;
        }
    }

    private void trackTouch(float x) {
        float width = getWidth() - 2 * thumbRadius;
        normalizedMaxValue = Math.max(0, Math.min(1, (x - thumbRadius) / width));
        // The thumb is drawn where the snapped value lies.
        setSelectedMaxValue(getSelectedMaxValue());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        float thumbX = (float) (left + normalizedMaxValue * (right - left));

        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, centerY, right, centerY, paint);
        paint.setColor(Color.rgb(0, 120, 200));
        canvas.drawLine(left, centerY, thumbX, centerY, paint);
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
