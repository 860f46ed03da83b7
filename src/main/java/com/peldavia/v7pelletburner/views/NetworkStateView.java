package com.peldavia.v7pelletburner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.peldavia.common.utils.Utils;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.model.NetworkState;

/**
 * Draws a filled rounded card with the controller's Wi-Fi icon, its SSID, its RSSI and a row of
 * five strength bars.
 */
public class NetworkStateView extends View {

    private Context context;

    //icon
    private Drawable tabletDrawable;
    private Drawable controllerDrawable;

    /**
     * Inactive bar colour
     */
    private final int COLOUR_0 =  0xff888888;

    //relative vertical center of the drawable's content area. Used to position text elements at the same hight as the drawable
    private int tabletVerticalCenter;
    private int controllerVerticalCenter;

    //icon rects
    private Rect controllerIconRect;

    //strength text
    private Rect tabletStrengthTextRect;
    private Rect controllerStrengthRect;

    //strength bars
    private Rect tabletStrArea;
    private Rect tabletStr1;
    private Rect tabletStr2;
    private Rect tabletStr3;
    private Rect tabletStr4;
    private Rect tabletStr5;
    private Rect[] tabletStr;

    //ssid text
    private Rect tabletSsidTextRect;
    private Rect tabletStrText;

    //strength colour
    private final int COLOUR_1 =  0xffef4522;
    private final int COLOUR_2 =  0xfff58511;
    private final int COLOUR_3 = 0xfffcdd0f;
    private final int COLOUR_4 =  0xffcce10f;
    private final int COLOUR_5 = 0xff7eca27;

    private Rect controllerStrText;
    private Rect controllerSsidTextRect;

    //strength bars
    private Rect controllerStrArea;

    private String tabletRssiString = "";
    private String controllerRssiString = "";

    private Rect controllerStr1;
    private Rect controllerStr2;
    private Rect controllerStr3;
    private Rect controllerStr4;
    private Rect controllerStr5;
    private Rect[] controllerStr;


    //network state
    private NetworkState tabletState;
    private NetworkState controllerState;

    //network strength
    private int tabletStrenghtValue;
    private int controllerStrenghtValue;

    //style definitions
    private Paint strengthPaint;
    private Paint textPaint;
    private Paint borderPaint;

    private int bordercornerRadius = 16;

    private int ssidMargin = 14;
    private int rssiMargin = 16;

    private int segments = 5;

    private float textHeight = 16;

    /**
     * Marks "no reading yet". onDraw hides the RSSI text while the value equals it.
     */
    private int defaultRssi = -150;

	/* XML+Java inflate flow */

    public NetworkStateView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /** Auto called when inflating view from xml */
    public NetworkStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {

        //make the view clickable
        setClickable(true);

        //-------VALUES-------

        tabletState = NetworkState.build(0,"---", defaultRssi);

        // Placeholder states so calculateSizes and onDraw can read an SSID and RSSI before
        // setState is first called.
        controllerState = NetworkState.build(1,"---", defaultRssi);

        //signal levels

        tabletStrenghtValue = 0;
        controllerStrenghtValue = 0;


        //-------SHAPES VARS-------

        //icon and strength text
        controllerIconRect = new Rect();
        tabletStrengthTextRect = new Rect();
        controllerStrengthRect = new Rect();

        //strength bars
        tabletStrArea = new Rect();
        tabletStr1 = new Rect();
        tabletStr2 = new Rect();
        tabletStr3 = new Rect();
        tabletStr4 = new Rect();
        tabletStr5 = new Rect();

        tabletStr = new Rect[segments];

        //tablet ssid
        tabletSsidTextRect = new Rect();

        //ssid text
        tabletStrText = new Rect();

        //controller strength bars
        controllerStrArea = new Rect();
        controllerStr1 = new Rect();
        controllerStr2 = new Rect();
        controllerStr3 = new Rect();
        controllerStr4 = new Rect();
        controllerStr5 = new Rect();

        // Must hold exactly `segments` entries, because calculateSizes and onDraw both iterate
        // over it.
        controllerStr = new Rect[]{controllerStr1, controllerStr2, controllerStr3, controllerStr4, controllerStr5};

        controllerSsidTextRect = new Rect();

        //ssid text
        controllerStrText = new Rect();

        //-------PAINT VARS-------

        //--strength bars------
        strengthPaint = new Paint();
        strengthPaint.setColor(0xff7eca27);
        strengthPaint.setStyle(Paint.Style.FILL);
        strengthPaint.setAntiAlias(true);
        strengthPaint.setDither(true);

        //-------TEXT-------
        textPaint = new Paint();
        textPaint.setColor(0xff000000);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTextSize(textHeight);

        //------stroke round rect border------
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(0xffc5ddea);
        borderPaint.setAlpha(230);

        //icons
        controllerDrawable = getResources().getDrawable(R.drawable.network_wifi, context.getTheme());

    }

    // called externally to update state value
    public void setState(NetworkState tabletState, NetworkState controllerState) {

        // A null state keeps the previous state and strength level.
        if (tabletState != null) {
            this.tabletState = tabletState;
            tabletStrenghtValue = Utils.calculateSignalLevel(tabletState.getRssi(), segments);
        }

        if (controllerState != null) {
            this.controllerState = controllerState;
            controllerStrenghtValue = Utils.calculateSignalLevel(controllerState.getRssi(), segments);
        }

        // This only redraws. Bar positions and text bounds keep the values from the last size
        // change.
        invalidate();
    }

    /** Called back to find the size of the view within the layout. Normally super is good enough. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Called back if the size of the view has changed. Good place to do any initialization which requires the actual size such as bitmap scaling. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Passes the content size, but the positions built from it are still measured from the
        // view's top-left corner.
        calculateSizes(w -(getPaddingLeft() + getPaddingRight()), h -(getPaddingTop() + getPaddingBottom()));
    }

    //drawable padding margin
    int drawablePadding = 0;

    private void calculateSizes(float widthPixels, float heightPixels){

        // drawable size is 80% of height, centered vertically

        double iconSizeRatio = 0.8;


        // ------------------icons------------------
        // calculate icons rectangles relative to the view coordinate system
        // LHS
        final double drawableSizeRatio = iconSizeRatio;
        // The icon is a square whose side is 80% of the content height. For example, height 100
        // gives a side of 80 and padding of 10 above, below and to the left.
        double drawableSize = heightPixels * drawableSizeRatio;
        // equal top and bottom padding
        drawablePadding = (int) Math.round((heightPixels - drawableSize)/2);

        //l, t, r, b
        controllerIconRect.set(drawablePadding, drawablePadding,
                drawablePadding + (int)Math.round(drawableSize), drawablePadding + (int)Math.round(drawableSize));

        //--------------icons end--------------

        //-------------set shapes and sizes-----------------

        controllerDrawable.setBounds(controllerIconRect.left, controllerIconRect.top, controllerIconRect.right, controllerIconRect.bottom);

        //ssid's
        controllerRssiString = String.valueOf(controllerState.getRssi());

        // The full SSID is measured for height, but onDraw shows only the part before the first
        // comma.
        textPaint.getTextBounds(controllerState.getSsid(), 0, controllerState.getSsid().length(), controllerSsidTextRect);

        //rssi
        textPaint.getTextBounds(controllerRssiString, 0, controllerRssiString.length(), controllerStrengthRect);

        // This is the icon's vertical middle moved down by half the SSID text height. The bars
        // start here, and the RSSI baseline sits 12 px lower.
        controllerVerticalCenter = (controllerIconRect.top + (controllerIconRect.height()/2)) + controllerSsidTextRect.height()/2;

        int xStart = controllerIconRect.width() + 28;

        //allowed space for bars
        int barAreaWidth = (int) widthPixels - xStart - controllerStrengthRect.width() - rssiMargin;

        //position bars
        int barMargin = 6;
        // Each bar takes a step of barWidth + barMargin. For example, 300 px gives barWidth 52,
        // drawn bars 46 px wide on a 58 px step, and a total span of 284 px.
        int barWidth = barAreaWidth/segments - barMargin - 2;

        int barLefTx = xStart;
        int barRightX = 0;
        int barTopY = controllerVerticalCenter;
        int barBottomY = controllerVerticalCenter + 12;

        // Every element is replaced with a new Rect. Bars are 12 px tall.
        for (int r = 0; r<= controllerStr.length - 1; r++){

            Rect currRect = new Rect();

            barRightX = barLefTx + barWidth;

            currRect.set(barLefTx + barMargin, barTopY, barRightX, barBottomY);

            controllerStr[r] = currRect;

            barLefTx = barRightX + barMargin;
        }

    }

    // Called back to draw the view
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        // borderPaint keeps the default FILL style, so this covers the whole view in light blue at
        // alpha 230.
        canvas.drawRoundRect(0, 0, width, height, bordercornerRadius, bordercornerRadius, borderPaint);

        controllerDrawable.draw(canvas);

        textPaint.setTextAlign(Paint.Align.LEFT);

        // Only the text before the first comma is shown. An SSID without a comma is shown whole.
        String[] ssid = controllerState.getSsid().split(",");


        // The SSID lines up with the left edge of the first bar, with its baseline 16 px below the
        // icon top.
        canvas.drawText(ssid[0], controllerStr[0].left , controllerIconRect.top + 16, textPaint);

        textPaint.setTextAlign(Paint.Align.RIGHT);
        //RSSI
        if ((controllerState.getRssi() != defaultRssi) && (controllerState.getRssi() < 0)){
            // It is right-aligned at rssiMargin from the right edge, matching the space kept free
            // in calculateSizes.
            canvas.drawText(String.valueOf(controllerState.getRssi()), getWidth() - rssiMargin, controllerVerticalCenter + 12, textPaint);
        }

        for (int j = 0; j < controllerStr.length; j++){

            // Bars up to and including the level index are lit, so level 0 lights one bar and
            // level 4 lights all five. All lit bars share the level's colour.
            if (j > controllerStrenghtValue){
                strengthPaint.setColor(COLOUR_0);
                strengthPaint.setAlpha(100);
            } else {
                strengthPaint.setColor(getStrengthColour(controllerStrenghtValue));
                strengthPaint.setAlpha(255);
            }

            canvas.drawRect(controllerStr[j], strengthPaint);
        }


    }

    /**
     * Levels 1 to 4 map from orange to green. Level 0 and any other value get the inactive grey,
     * so at level 0 the single lit bar is grey at full opacity.
     */
    private int getStrengthColour(int controllerStrenghtValue) {

        switch (controllerStrenghtValue){
            case 1:
                return COLOUR_2;
            case 2:
                return COLOUR_3;
            case 3:
                return COLOUR_4;
            case 4:
                return COLOUR_5;
            default:
                return COLOUR_0;

        }
    }


}
