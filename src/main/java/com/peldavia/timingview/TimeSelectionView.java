/*
 * Draws a grid of time cells and lets the user toggle them by touch. There is one row of cells per
 * TimeData entry and one cell per value, and each value's state picks the on, off or zero colour.
 * setData stores the array, and generateCells turns it into Cell rectangles using the cell size
 * that onSizeChanged derives from the view size, margins and rows and cols. onDraw then paints the
 * axis labels and cells, either one row per entry in landscape or two half-rows of 12 per entry in
 * portrait. Touches toggle the cells under the finger and write each new state straight into the
 * TimeData value arrays. OnTimingChangedListener reports when a gesture that hit cells ends.
 */
package com.peldavia.timingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

@SuppressWarnings ( "Since15" )
public class TimeSelectionView
        extends View
{
    @SuppressWarnings ( "unused" )
    private static final String TAG = "TimeSelectionView";

    // Values for DRAW_TYPE, read from the drawType attribute: rectangles with optional text, or
    // rounded cells with a blurred shadow.
    public static final int DRAW_TYPE_RECT = 0;
    public static final int DRAW_TYPE_ROUND = 1;
    // Values for orientation; ORIENTATION_PORTRAIT is 0, so a field left unset means portrait.
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    // Minimum movement in pixels on either axis before an ACTION_MOVE is hit-tested against the
    // cells.
    private final int TOUCH_TOLERANCE = 8;
    // Set when any cell was hit during the current gesture, including hits that were refused;
    // ACTION_UP reports a change only when it is set.
    private boolean cellTouched;
    // Live data: touches and setAllOn/setAllOff write cell states directly into these value
    // arrays, and listeners receive this same array.
    private TimeData[] mData;
    private int cols = 24;
    private int rows = 7;
    // Derived in onSizeChanged; cells generated before the first layout are rebuilt there with
    // real sizes.
    private float cellHeight;
    private float cellWidth;
    private int gridMarginLeft = 100;
    private int gridMarginTop = 50;
    private ArrayList<Cell> cells;
    private Paint cellPaint;
    private Paint textBackgroundPaint;
    // Last cell toggled in the gesture, so a finger resting or sliding inside one cell does not
    // toggle it repeatedly; cleared on ACTION_UP.
    private Cell currentCell;
    // Subtracted from each rect's right and bottom, leaving that gap between neighbouring cells.
    private int cellPadding = 2; // Settings, user definable
    // When false, y labels are cut to their first character, which needs every label to be
    // non-empty.
    private boolean isTablet = true;
    private int DRAW_TYPE = DRAW_TYPE_RECT; // Settings, user definable
    private String[] xAxisLabels;
    private String[] yAxisLabels = new String[0];
    private Paint xAxisPaint;
    private Paint yAxisPaint;
    private Paint labelPaint;
    // Passed to every Cell unchanged.
    private int cellType;
    private OnTimingChangedListener mListener;
    private boolean canTouch = true;
    // Last touch position that was hit-tested; ACTION_MOVE measures TOUCH_TOLERANCE from it.
    float mX, mY;
    // Position of the event being handled, copied from the MotionEvent on each call.
    float x;
    float y;
    // Reported by isTouched(); true from ACTION_DOWN through moves until ACTION_UP.
    private boolean isTouched;
    private Rect[] xAxisLabelBounds;
    private Rect[] yAxisLabelBounds;
    private int onColour;
    private int offColour;
    private int zeroColour;
    // When set, rect mode writes On, Off or 0 over each cell.
    private boolean drawLabels;
    private Paint shadowPaint;
    private int orientation;
    // Scratch rect reused by every getTextBounds call, so each read reflects only the most recent
    // measurement.
    private Rect textBoundsRect = new Rect();
    private float xAxisLabelSize;
    private float yAxisLabelSize;
    // Pixels trimmed from each portrait half-row so the two halves of one entry sit close
    // together, with a wider space between entries.
    private int PORTRAIT_DAY_GAP = 6;
    // Text for the cell being drawn; reassigned for each cell before use.
    private String cellLabel = "";

    // Code-only constructor: init's defaults apply, and orientation is never assigned, so it stays
    // 0, which is ORIENTATION_PORTRAIT.
    public TimeSelectionView ( Context context )
    {
        super( context );
        init();
    }

    // Inflation constructor: init builds the paints with default sizes first, then styled
    // attributes override grid shape, margins, colours, label sizes and orientation.
    public TimeSelectionView ( Context context,
                               AttributeSet attrs )
    {
        super( context, attrs );

        init();

        TypedArray a = context.getTheme().obtainStyledAttributes( attrs,
                                                                  R.styleable.TimeSelectionView,
                                                                  0,
                                                                  0 );


        try
        {
            // Check if the view is overriding the default values
            cols = a.getInt( R.styleable.TimeSelectionView_col,
                             24 );
            rows = a.getInt( R.styleable.TimeSelectionView_row,
                             7 );
            DRAW_TYPE = a.getInt( R.styleable.TimeSelectionView_drawType,
                                  DRAW_TYPE_RECT );
            // getDimension returns pixels, truncated here to whole pixels; the fallback values are
            // already in pixels.
            cellPadding = (int) a.getDimension( R.styleable.TimeSelectionView_cellPadding,
                                                2f );
            // Both margins are later replaced by generateCells from label sizes, so these values
            // only feed the cell sizing in the first onSizeChanged.
            gridMarginTop = (int) a.getDimension( R.styleable.TimeSelectionView_gridMarginTop,
                                                  50f );
            gridMarginLeft = (int) a.getDimension( R.styleable.TimeSelectionView_gridMarginLeft,
                                                   100 );
            cellType = a.getInt( R.styleable.TimeSelectionView_type,
                                 0 );
            drawLabels = a.getBoolean( R.styleable.TimeSelectionView_drawLabels,
                                       false );
            // Fallback is 16 sp converted to pixels through spToPx.
            xAxisLabelSize = a.getDimension( R.styleable.TimeSelectionView_xAxisLabelSize,
                                             spToPx( 16 ) );
            yAxisLabelSize = a.getDimension( R.styleable.TimeSelectionView_yAxisLabelSize,
                                             spToPx( 16 ) );
            onColour = a.getColor( R.styleable.TimeSelectionView_onColor,
                                         Color.GREEN );
            offColour = a.getColor( R.styleable.TimeSelectionView_offColor,
                                          Color.RED );
            zeroColour = a.getColor( R.styleable.TimeSelectionView_zeroColor,
                                           Color.BLUE );
            // Inflated views default to landscape, unlike the code-only constructor.
            orientation = a.getInt( R.styleable.TimeSelectionView_orientation,
                                    ORIENTATION_LANDSCAPE );

            // The paints were created in init at the default size, so the attribute sizes have to
            // be applied to them here.
            yAxisPaint.setTextSize( yAxisLabelSize );
            xAxisPaint.setTextSize( xAxisLabelSize );
        }
        finally
        {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    // Accepts the array only when no element is null. Each null element calls onNoDataReceived
    // once. A rejected array leaves any earlier data and cells in place, and a null array throws
    // on length. Accepted data is turned into cells at once.
    public void setData ( TimeData[] data )
    {
        boolean data_ok = true;
        for ( int i = 0; i < data.length; i++ )
        {
            if ( data[ i ] == null )
            {
                data_ok = false;
                if ( mListener != null )
                {
                    mListener.onNoDataReceived();
                }
            }
        }

        if ( data_ok )
        {
            mData = data;
            generateCells();
        }
    }

    // Affects only label truncation, applied at the next generateCells or setyAxisLabels; no
    // redraw is requested here.
    public void setTablet ( boolean b )
    {
        isTablet = b;
    }

    // Resets cellType and label settings and builds every Paint once; draws reuse these paints,
    // changing cellPaint's colour per cell.
    private void init ()
    {
        cells = new ArrayList<Cell>();
        cellType = 0;
        drawLabels = false;
        yAxisLabelSize = spToPx( 16 );
        xAxisLabelSize = spToPx( 16 );

        // Default x labels, one per column; drawPortrait puts labels 12 onward on its second
        // header line.
        xAxisLabels = new String[]{
                "00",
                "01",
                "02",
                "03",
                "04",
                "05",
                "06",
                "07",
                "08",
                "09",
                "10",
                "11",
                "12",
                "13",
                "14",
                "15",
                "16",
                "17",
                "18",
                "19",
                "20",
                "21",
                "22",
                "23"
        };

        xAxisLabelBounds = new Rect[ xAxisLabels.length ];
        // Sized from the empty default y labels, so it has length zero until reassigned.
        yAxisLabelBounds = new Rect[ yAxisLabels.length ];
        cellPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        cellPaint.setColor( 0xFF00FF00 );
        cellPaint.setStyle( Paint.Style.FILL );
        textBackgroundPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        textBackgroundPaint.setColor( 0xFF00698C );
        textBackgroundPaint.setStyle( Paint.Style.FILL );
        shadowPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        shadowPaint.setStyle( Paint.Style.FILL );
        shadowPaint.setColor( Color.GRAY );
        // Blur radius 8 px softens the shadow drawn under rounded cells.
        shadowPaint.setMaskFilter( new BlurMaskFilter( 8,
                                                       BlurMaskFilter.Blur.NORMAL ) );
        xAxisPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG );
        // Centre alignment makes drawText's x the label's midpoint; y labels use left alignment
        // instead.
        xAxisPaint.setTextAlign( Paint.Align.CENTER );
        xAxisPaint.setColor( Color.WHITE );
        xAxisPaint.setTextSize( xAxisLabelSize );
        yAxisPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG );
        yAxisPaint.setTextAlign( Paint.Align.LEFT );
        yAxisPaint.setColor( Color.BLACK );
        yAxisPaint.setTextSize( yAxisLabelSize );
        labelPaint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG );
        labelPaint.setTypeface( Typeface.create( Typeface.DEFAULT,
                                                 Typeface.BOLD ) );
        labelPaint.setTextAlign( Paint.Align.CENTER );
        labelPaint.setColor( Color.WHITE );
        labelPaint.setTextSize( spToPx( 16 ) );
        onColour = Color.GREEN;
        offColour = Color.RED;
        zeroColour = Color.BLUE;
    }

    // Takes the size part of each spec whatever its mode, so under wrap_content the view fills the
    // size the parent offers; super.onMeasure's result is overwritten.
    @Override
    protected void onMeasure ( int widthMeasureSpec,
                               int heightMeasureSpec )
    {
        int desiredWidth = MeasureSpec.getSize( widthMeasureSpec );
        int desiredHeight = MeasureSpec.getSize( heightMeasureSpec );
        super.onMeasure( widthMeasureSpec,
                         heightMeasureSpec );
        setMeasuredDimension( desiredWidth,
                              desiredHeight );
    }

    // Derives cell size from the new view size and the current margins, then rebuilds the cells.
    // Landscape example: w=1080, no padding, gridMarginLeft=100 and cols=24 give cellWidth 980/24
    // ≈ 40.8.
    @Override
    protected void onSizeChanged ( int w,
                                   int h,
                                   int oldw,
                                   int oldh )
    {
        super.onSizeChanged( w,
                             h,
                             oldw,
                             oldh );
        float xPadding = (float) ( getPaddingLeft() + getPaddingRight() );
        float yPadding = (float) ( getPaddingTop() + getPaddingBottom() );

        // Portrait uses twice the rows and half the columns. Example: h=1400, no padding,
        // gridMarginTop=50 and rows=7 give cellHeight 1350/14 ≈ 96.4; cols/2 is integer division,
        // so 24 gives 12.
        if ( orientation == ORIENTATION_PORTRAIT )
        {
            this.cellHeight = ( h - yPadding - gridMarginTop ) / ( rows * 2 );
            this.cellWidth = ( w - xPadding - gridMarginLeft ) / ( cols / 2 );
        }
        else
        {
            this.cellHeight = ( h - yPadding - gridMarginTop ) / ( rows );
            this.cellWidth = ( w - xPadding - gridMarginLeft ) / ( cols );
        }
        // The margins used above are those in force before this call; generateCells then replaces
        // them, and the cell size only picks up the new margins at the next size change.
        generateCells();
    }

    // Rebuilds every cell from mData and returns false only when no data has been set. Each rect
    // is built from the current cellWidth and cellHeight. onSizeChanged calls this again, so
    // cells built before the first layout take the new cell size.
    private boolean generateCells ()
    {
        // No data yet: nothing to build, and cells keep their earlier contents.
        if ( mData == null )
        {
            return false;
        }

        cells.clear();

        // TODO Find a neat way to do this which gives more control over what is shown.
        if (!isTablet) {
            // If we only want to show single letters from the list of labels, chop off the end of the strings :)
            for (int i = 0; i < yAxisLabels.length; i++) {
                // Truncation is done in place on the stored labels and is repeated harmlessly once
                // each label is one character long.
                yAxisLabels[i] = yAxisLabels[i].substring(0, 1);
            }
        }

        // The left margin is sized from the third y label, so at least three labels must be set
        // before this runs. Example: a label 60 px wide gives gridMarginLeft 76.
        yAxisPaint.getTextBounds( yAxisLabels[ 2 ],
                                  0,
                                  yAxisLabels[ 2 ].length(),
                                  textBoundsRect );

        gridMarginLeft = textBoundsRect.width() + 16;

        // The top margin comes from the first x label's height: a 20 px tall label gives 2*20+20 =
        // 60.
        xAxisPaint.getTextBounds( xAxisLabels[ 0 ],
                                  0,
                                  xAxisLabels[ 0 ].length(),
                                  textBoundsRect );

        gridMarginTop = textBoundsRect.height() * 2 + 20;

        // Outer index x is the TimeData entry and sets the row; inner index y is the value index
        // and sets the column.
        for ( int x = 0; x < mData.length; x++ )
        {
            for ( int y = 0; y < mData[x].getValues().length; y++ )
            {
                RectF rect = new RectF();
                // In portrait each day takes two rows of 12 hours
                // TODO Think about how to improve this for future code
                if ( orientation == ORIENTATION_PORTRAIT )
                {
                    // Example with cellHeight 100, cellPadding 2, PORTRAIT_DAY_GAP 6,
                    // gridMarginTop 60 and entry x=1: value 3 gets top 260 and bottom 352, while
                    // value 15 goes to column 3 of the lower half-row with top 354 and bottom 446.
                    if ( y < 12 )
                    {
                        rect.top = gridMarginTop + ( ( this.cellHeight * 2 ) * x );
                        rect.bottom = rect.top + this.cellHeight - cellPadding - PORTRAIT_DAY_GAP;
                        rect.left = gridMarginLeft + ( this.cellWidth * y );
                        rect.right = rect.left + this.cellWidth - cellPadding;
                    }
                    else
                    {
                        rect.top = gridMarginTop + ( ( this.cellHeight * 2 ) * x ) + this.cellHeight - PORTRAIT_DAY_GAP;
                        rect.bottom = rect.top + this.cellHeight - cellPadding - PORTRAIT_DAY_GAP;
                        rect.left = gridMarginLeft + ( this.cellWidth * ( y - 12 ) );
                        rect.right = rect.left + this.cellWidth - cellPadding;
                    }
                }
                else
                {
                    // Landscape example with cellWidth 40, cellPadding 2, gridMarginLeft 76 and
                    // y=5: left 276, right 314.
                    rect.top = gridMarginTop + ( this.cellHeight * x );
                    rect.bottom = rect.top + this.cellHeight - cellPadding;
                    rect.left = gridMarginLeft + ( this.cellWidth * y );
                    rect.right = rect.left + this.cellWidth - cellPadding;
                }

                // The state is copied from the value; later touches update both the Cell and this
                // value.
                int cellState = mData[x].getValues()[y];
                Cell c = new Cell( rect,
                                   cellType,
                                   cellState,
                                   x,
                                   y );
                cells.add( c );
            }
        }

        // Requests a redraw because the cell list changed.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw ( Canvas canvas )
    {
        super.onDraw( canvas );

        // Any orientation other than landscape takes the portrait path.
        if ( orientation == ORIENTATION_LANDSCAPE )
        {
            drawLandscape( canvas );
        }
        else
        {
            drawPortrait( canvas );
        }
    }

    // Cell states: 0 = on, 1 = off, 2 = zero
    private void drawLandscape ( Canvas canvas )
    {
        // Landscape header: each x label is centred over its column on a filled band. Example with
        // gridMarginTop 60 and label height 20: baseline 30+10 = 40 and band 16 to 44, with both
        // halves computed by integer division.
        for ( int i = 0; i < xAxisLabels.length; i++ )
        {
            float cellX = gridMarginLeft + ( i * cellWidth );
            xAxisPaint.getTextBounds( xAxisLabels[ i ],
                                      0,
                                      xAxisLabels[ i ].length(),
                                      textBoundsRect );
            // Centre x allows for padding on both sides; with cellWidth 40 and padding 2 the label
            // sits 18 px into the column.
            float x = cellX + ( ( cellWidth - cellPadding * 2 ) / 2 );
            float y = ( gridMarginTop / 2 ) + ( textBoundsRect.height() / 2 );

            canvas.drawRect( cellX,
                             y - ( textBoundsRect.height() + 4 ),
                             cellX + ( cellWidth - cellPadding ),
                             y + 4,
                             textBackgroundPaint );
            canvas.drawText( xAxisLabels[ i ],
                             0,
                             xAxisLabels[ i ].length(),
                             x,
                             y,
                             xAxisPaint );
            xAxisLabelBounds[ i ] = textBoundsRect;
        }

        // Y labels are drawn at the label bounds' own left, near the view edge, with the baseline
        // half a cell below the row top plus the bounds' bottom offset.
        for ( int i = 0; i < yAxisLabels.length; i++ )
        {
            float y = gridMarginTop + ( i * cellHeight );
            yAxisPaint.getTextBounds( yAxisLabels[ i ],
                                      0,
                                      yAxisLabels[ i ].length(),
                                      textBoundsRect );

            canvas.drawText( yAxisLabels[ i ],
                             0,
                             yAxisLabels[ i ].length(),
                             textBoundsRect.left,
                             y + textBoundsRect.bottom + ( cellHeight / 2 ),
                             yAxisPaint );

        }
        if ( DRAW_TYPE == DRAW_TYPE_RECT )
        {
            for ( Cell c : cells )
            {
                // A state outside 0 to 2 keeps whatever colour the previous cell set.
                if ( c.getState() == 1 )
                {
                    cellPaint.setColor( offColour );
                }
                else if ( c.getState() == 0 )
                {
                    cellPaint.setColor( onColour );
                }
                else if ( c.getState() == 2 )
                {
                    cellPaint.setColor( zeroColour );
                }
                canvas.drawRect( c.getRect(), cellPaint );

                if ( drawLabels )
                {
                    if ( c.getState() == 1 )
                    {
                        cellPaint.setColor( offColour );
                        cellLabel = "Off";
                    }
                    else if ( c.getState() == 0 )
                    {
                        cellPaint.setColor( onColour );
                        cellLabel = "On";
                    }
                    else if ( c.getState() == 2 )
                    {
                        cellPaint.setColor( zeroColour );
                        cellLabel = "0";
                    }

                    labelPaint.getTextBounds( cellLabel,
                                              0,
                                              cellLabel.length(),
                                              textBoundsRect );
                    // The ascent is negative, so subtracting half of it lowers the baseline by
                    // half the text's ascent, which centres the text vertically in the cell.
                    canvas.drawText( cellLabel,
                                     0,
                                     cellLabel.length(),
                                     c.getRect().centerX(),
                                     ( c.getRect().centerY() - ( labelPaint.ascent() / 2 ) ),
                                     labelPaint );
                }
            }
        }
        // Round mode draws a shadow and then the cell with an 8 px corner radius; no cell text is
        // drawn in this mode.
        if ( DRAW_TYPE == DRAW_TYPE_ROUND )
        {
            for ( Cell c : cells )
            {
                if ( c.getState() == 1 )
                {
                    cellPaint.setColor( offColour );
                }
                else if ( c.getState() == 0 )
                {
                    cellPaint.setColor( onColour );
                }
                else if ( c.getState() == 2 )
                {
                    cellPaint.setColor( zeroColour );
                }
                // The float-coordinate drawRoundRect overload exists only from API 21, so older
                // devices get the cell without a shadow; the shadow extends 2 px right and down.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                {
                    canvas.drawRoundRect( c.getRect().left,
                                          c.getRect().top,
                                          c.getRect().right + 2,
                                          c.getRect().bottom + 2,
                                          8,
                                          8,
                                          shadowPaint );
                }
                canvas.drawRoundRect( c.getRect(), 8, 8, cellPaint );
            }
        }
    }

    // Position of the current cell within its entry during a portrait draw: 0 to 11 is the upper
    // half-row, 12 to 23 the lower.
    int count = 0;

    // Portrait layout: two lines of x headers, one y label per entry, then the cells, which are
    // painted only for DRAW_TYPE_RECT. Each entry is taken to hold 24 values in order, since count
    // wraps every 24 cells.
    private void drawPortrait ( Canvas canvas )
    {
        for ( int i = 0; i < xAxisLabels.length; i++ )
        {
            float cellX = gridMarginLeft + ( i * cellWidth );
            xAxisPaint.getTextBounds( xAxisLabels[ i ],
                                      0,
                                      xAxisLabels[ i ].length(),
                                      textBoundsRect );

            // The first header line's baseline sits the label height plus 4 below the top. Labels
            // 12 onward restart at column 0 on a second line, lower by the height plus 12. Example
            // with height 20: baselines 24 and 56.
            float y = textBoundsRect.height() + 4;

            if ( i >= 12 )
            {
                cellX = gridMarginLeft + ( ( i - 12 ) * cellWidth );
                y += textBoundsRect.height() + 12;
            }
            float x = cellX + ( ( cellWidth - cellPadding * 2 ) / 2 );

            canvas.drawRect( cellX,
                             y - ( textBoundsRect.height() + 4 ),
                             cellX + ( cellWidth - cellPadding ),
                             y + 4,
                             textBackgroundPaint );
            canvas.drawText( xAxisLabels[ i ],
                             0,
                             xAxisLabels[ i ].length(),
                             x,
                             y,
                             xAxisPaint );
            xAxisLabelBounds[ i ] = textBoundsRect;
        }

        // Recomputed from the bounds measured last, those of the final x label, before the y label
        // positions are taken from it; cell rects keep the margin set in generateCells.
        gridMarginTop = textBoundsRect.height() * 2 + 20;
        for ( int i = 0; i < yAxisLabels.length; i++ )
        {
            // Each entry spans two cell heights, and its label baseline sits one cell height into
            // that span.
            float y = gridMarginTop + ( i * ( this.cellHeight * 2 ) );
            yAxisPaint.getTextBounds( yAxisLabels[ i ],
                                      0,
                                      yAxisLabels[ i ].length(),
                                      textBoundsRect );

            canvas.drawText( yAxisLabels[ i ],
                             0,
                             yAxisLabels[ i ].length(),
                             textBoundsRect.left,
                             y + cellHeight,
                             yAxisPaint );
        }

        if ( DRAW_TYPE == DRAW_TYPE_RECT )
        {
            count = 0;

            for ( Cell c : cells )
            {
                if ( c.getState() == 1 )
                {
                    cellPaint.setColor( offColour );
                }
                else if ( c.getState() == 0 )
                {
                    cellPaint.setColor( onColour );
                }
                else if ( c.getState() == 2 )
                {
                    cellPaint.setColor( zeroColour );
                }
                // Upper half-row cells are drawn with the top lowered by the gap and lower ones
                // with the bottom raised. Example with cellHeight 100, padding 2, gap 6 and entry
                // 0 at top 0: the halves span 6 to 92 and 94 to 180, and entry 1 starts at 206.
                if ( count < 12 )
                {
                    canvas.drawRect( c.getRect().left,
                                     c.getRect().top + PORTRAIT_DAY_GAP,
                                     c.getRect().right,
                                     c.getRect().bottom,
                                     cellPaint );
                }
                else
                {
                    canvas.drawRect( c.getRect().left,
                                     c.getRect().top,
                                     c.getRect().right,
                                     c.getRect().bottom - PORTRAIT_DAY_GAP,
                                     cellPaint );
                }

                // TODO Abstract the label drawing out for easier future use
                if ( drawLabels )
                {
                    if ( c.getState() == 1 )
                    {
                        cellPaint.setColor( offColour );
                        cellLabel = "Off";
                    }
                    else if ( c.getState() == 0 )
                    {
                        cellPaint.setColor( onColour );
                        cellLabel = "On";
                    }
                    else if ( c.getState() == 2 )
                    {
                        cellPaint.setColor( zeroColour );
                        cellLabel = "0";
                    }

                    labelPaint.getTextBounds( cellLabel,
                                              0,
                                              cellLabel.length(),
                                              textBoundsRect );
                    // The baseline moves by the gap in the same direction as the trimmed edge of
                    // its half-row.
                    if ( count >= 12 )
                    {
                        canvas.drawText( cellLabel,
                                         0,
                                         cellLabel.length(),
                                         c.getRect().centerX(),
                                         ( c.getRect().centerY() - ( labelPaint.ascent() / 2 ) - PORTRAIT_DAY_GAP ),
                                         labelPaint );
                    }
                    else
                    {
                        canvas.drawText( cellLabel,
                                         0,
                                         cellLabel.length(),
                                         c.getRect().centerX(),
                                         ( c.getRect().centerY() - ( labelPaint.ascent() / 2 ) + PORTRAIT_DAY_GAP ),
                                         labelPaint );
                    }
                }
                count++;
                // Wraps at 24 so the next entry's cells start in the upper half-row again.
                if ( count == 24 )
                {
                    count = 0;
                }
            }
        }
    }

    // Returns the live array, so listeners see and can change the same values the view edits.
    private TimeData[] getmData ()
    {
        return mData;
    }

    // Hit-tests touches against the cell rects, toggles cells under the finger and writes their
    // new states into mData. It returns false while touch is disabled and for actions other than
    // down, up and move, so those events are not consumed.
    @Override
    public boolean onTouchEvent ( MotionEvent event )
    {
        if ( !canTouch )
        {
            return false;
        }

        x = event.getX();
        y = event.getY();
        if ( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            // A new gesture starts with no hits recorded and uses its first point as the movement
            // reference.
            cellTouched = false;
            isTouched = true;
            mX = x;
            mY = y;
            for ( Cell c : cells )
            {
                // Every cell containing the point is tested, skipping currentCell so a gesture
                // does not toggle the cell it just toggled.
                if ( c.getRect().contains( x,
                                           y )
                     && c != currentCell )
                {
                    currentCell = c;
                    // The entry's canToggleOff picks the rule. If true, states 0 and 1 toggle and
                    // any other state is refused. If false, only state 1 toggles and states 0 and
                    // 2 are refused. Each refusal calls onTimeBlockOffDisallowed.
                    if ( mData[ c.getxIndex() ].canToggleOff() )
                    {
                        // If the time data set can have cells toggled OFF, let's go!
                        if ( c.getState() == 0 )
                        {
                            c.toggleSelected();
                        }
                        else if ( c.getState() == 1 )
                        {
                            c.toggleSelected();
                        }
                        else
                        {
                            if ( mListener != null )
                            {
                                mListener.onTimeBlockOffDisallowed();
                            }
                        }
                    }
                    else
                    {
                        // Otherwise only OFF cells may be toggled
                        if ( c.getState() == 1 )
                        {
                            c.toggleSelected();
                        }
                        else
                        {
                            if ( mListener != null )
                            {
                                mListener.onTimeBlockOffDisallowed();
                            }
                        }
                    }
                    // The state after the rule is written back even when it is unchanged, and the
                    // gesture counts as a hit, so a refused touch still leads to onTimingChanged
                    // on release.
                    mData[ c.getxIndex() ].getValues()[ c.getyIndex() ] = c.getState();
                    this.cellTouched = true;
                }
            }
            invalidate();
            return true;
        }
        else if ( event.getAction() == MotionEvent.ACTION_UP )
        {
            // Clearing currentCell lets the next gesture begin on the same cell.
            currentCell = null;
            isTouched = false;
            if ( mListener != null )
            {
                // Notifies once per gesture, and only when at least one cell was hit.
                if (cellTouched)
                {
                    mListener.onTimingChanged( getmData() );
                }
            }
            return true;
        }
        else if ( event.getAction() == MotionEvent.ACTION_MOVE )
        {
            float dx = Math.abs( x - mX );
            float dy = Math.abs( y - mY );
            isTouched = true;
            // Example: from a reference of (100,100), a move to (105,106) tests no cells, while a
            // move to (109,100) is hit-tested and becomes the new reference.
            if ( dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE )
            {
                mX = x;
                mY = y;

                for ( Cell c : cells )
                {
                    if ( c.getRect().contains( x,
                                               y )
                         && c != currentCell )
                    {
                        currentCell = c;
                        // Same rule as ACTION_DOWN; only the most recent cell is remembered, so
                        // dragging back into an earlier cell toggles it again.
                        if ( mData[ c.getxIndex() ].canToggleOff() )
                        {
                            // If the time data set can have cells toggled OFF, let's go!
                            if ( c.getState() == 0 )
                            {
                                c.toggleSelected();
                            }
                            else if ( c.getState() == 1 )
                            {
                                c.toggleSelected();
                            }
                            else
                            {
                                if ( mListener != null )
                                {
                                    mListener.onTimeBlockOffDisallowed();
                                }
                            }
                        }
                        else
                        {
                            // Otherwise only OFF cells may be toggled
                            if ( c.getState() == 1 )
                            {
                                c.toggleSelected();
                            }
                            else
                            {
                                if ( mListener != null )
                                {
                                    mListener.onTimeBlockOffDisallowed();
                                }
                            }
                        }
                        mData[ c.getxIndex() ].getValues()[ c.getyIndex() ] = c.getState();
                        this.cellTouched = true;
                    }
                }
            }
            // Redraws on every move event, even when no cell was hit.
            invalidate();
            return true;
        }

        return false;
    }

    // Sets every value of every entry to 0, rebuilds the cells and notifies the listener, ignoring
    // canToggleOff; it needs data from setData, since mData.length is read directly.
    public void setAllOn ()
    {
        for ( int i = 0; i < mData.length; i++ )
        {
            for ( int j = 0; j < mData[ i ].getValues().length; j++ )
            {
                mData[ i ].getValues()[ j ] = 0;
            }
        }
        generateCells();
        if ( mListener != null )
        {
            mListener.onTimingChanged( getmData() );
        }
    }

    // Same as setAllOn but writes state 1, which is drawn in the off colour.
    public void setAllOff ()
    {
        for ( int i = 0; i < mData.length; i++ )
        {
            for ( int j = 0; j < mData[ i ].getValues().length; j++ )
            {
                mData[ i ].getValues()[ j ] = 1;
            }
        }
        generateCells();
        if ( mListener != null )
        {
            mListener.onTimingChanged( getmData() );
        }
    }

    // Stores the caller's own array and truncates its entries in place when isTablet is false, so
    // the caller sees the shortened labels. Cells are not rebuilt, so gridMarginLeft follows the
    // new labels only at the next generateCells.
    public void setyAxisLabels ( String[] labels )
    {
        this.yAxisLabels = labels;
        if (!isTablet) {
            // If we only want to show single letters from the list of labels, chop off the end of the strings :)
            for (int i = 0; i < labels.length; i++) {
                labels[i] = labels[i].substring(0, 1);
            }
        }
        invalidate();
    }

    // Replaces the header labels and resizes the bounds array to match; each label heads one
    // column, and portrait puts labels 12 onward on the second line.
    public void setxAxisLabels ( String[] labels )
    {
        this.xAxisLabels = labels;
        xAxisLabelBounds = new Rect[ labels.length ];
        invalidate();
    }

    // Converts sp to pixels with the font-scaled density and truncates: 16 sp at a scale of 1.33
    // gives 21.28, returned as 21.
    private int spToPx ( int sp )
    {
        float scale = getResources().getDisplayMetrics().scaledDensity;
        return (int) ( sp * scale );
    }

    // Only one listener is held; setting another replaces it, and null stops all callbacks.
    public void setOnTimingChangedListener ( OnTimingChangedListener listener )
    {
        mListener = listener;
    }

    public boolean isTouched ()
    {
        return isTouched;
    }

    // When false, onTouchEvent returns false at once, so touches neither toggle cells nor are
    // consumed.
    public void setCanTouch ( boolean b )
    {
        canTouch = b;
    }

    private boolean isLabelTouched ( float x,
                                     float y )
    {
        return false;
    }
}
