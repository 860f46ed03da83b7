/*
 * Image view that draws a dashed, semi-transparent red line across its full width at 80% of its
 * height, with the minimum-level label centred just above it. The line appears only when drawing
 * is enabled and the latest sensor reading is below 990. The setters store the maximum, minimum,
 * unit, sensor value and enable flag. None of them requests a redraw, so a change appears at the
 * next invalidation. setMinDesiredCm builds the label and percentage from the current maximum and
 * unit, so those setters must run before it.
 */
package com.peldavia.v7pelletburner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;

public class HopperImageView extends AppCompatImageView {

    private boolean shouldDraw = false;
    private Path minPath;
    private Path maxPath;

    private int maxDesiredCm = 80;
    private int minDesiredCm = 20;
    private float minDesiredPercent;
    private String maxString;
    private String minString;
    private String unitString = "";

    /**
     * Starts at 999, above the 990 cut-off in onDraw, so nothing is drawn until a lower reading is
     * set.
     */
    private int distanceSensorValue = 999;

    private Paint minPaint;
    private Paint maxPaint;
    private float[] dashIntervals;
    private Paint minTextPaint;
    private Paint maxTextPaint;

    public HopperImageView(Context context) {
        super(context);
        init();
    }

    public HopperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HopperImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Dash pattern of 4 px drawn, then 2 px skipped, repeated along the line.
        dashIntervals = new float[] { 4, 2 };

        minPaint = new Paint();
        // Alpha 150 of 255 keeps the red line partly see-through over the image.
        minPaint.setARGB(150, 220, 0, 0);
        // only the line is drawn, not the fill
        minPaint.setStyle(Paint.Style.STROKE);
        minPaint.setDither(true);
        minPaint.setAntiAlias(true);
        minPaint.setStrokeWidth(2.0f);
        minPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));

        minPath = new Path();

        maxPaint = new Paint();

        minTextPaint = new TextPaint();
        minTextPaint.setARGB(255, 240, 240, 240);
        minTextPaint.setDither(true);
        minTextPaint.setTextAlign(Paint.Align.CENTER);
        minTextPaint.setAntiAlias(true);

        maxTextPaint = new Paint();


        // With the defaults 20 and 80 this gives 0.25, and the label starts as 20 followed by a
        // space, because unitString is still empty here.
        minDesiredPercent = minDesiredCm*100.0f/maxDesiredCm/100.0f;
        minString = minDesiredCm + " " + unitString;
    }

    public void setMaxDesiredCm(int desiredMaxCm)
    {
        maxDesiredCm = desiredMaxCm;
    }

    public void setMinDesiredCm(int desiredMinCm)
    {
        minDesiredCm = desiredMinCm;
        // Uses whatever maximum is set at this moment; the division is in float, so a zero maximum
        // yields infinity rather than an exception.
        minDesiredPercent = (minDesiredCm*100.0f/maxDesiredCm)/100.0f;
        minString = minDesiredCm + " " + unitString;
    }

    public void setDistanceSensorValue(int i)
    {
        distanceSensorValue = i;
    }

    public void setUnitString(String str)
    {
        unitString = str;
    }

    public void setShouldDraw(boolean b)
    {
        shouldDraw = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float absolutePositionFromTop = 0;
        if (shouldDraw && distanceSensorValue < 990) {
            // clear the previous line
            minPath.reset();

            // The line sits a fixed 20% up from the bottom whatever minimum is configured: a 500
            // px tall view puts it at y = 400.
            absolutePositionFromTop = getHeight() - getHeight()*0.2f;
            minPath.moveTo(0, absolutePositionFromTop);
            minPath.lineTo(getWidth(), absolutePositionFromTop);
            canvas.drawPath(minPath ,minPaint);
            // The label is centred horizontally, with its baseline 4 px above the line.
            canvas.drawText(minString, (getWidth()/2), (absolutePositionFromTop-4), minTextPaint);
        }
    }

}
