/*
 * Draws a four-node network diagram: tablet on the left, router at top centre, cloud at the bottom
 * and boiler on the right, with text labels and dashed links coloured by signal strength.
 * onSizeChanged decodes the four bitmaps at a size derived from the view size. onDraw lays out
 * their rectangles each frame, then draws labels, bitmaps at full or dimmed alpha, and the links
 * chosen from the NetworkConnectionState given through setNetworkConnectionState. Rectangles, path
 * and paints are fields reused across frames, and touch hit-testing reads the rectangles left by
 * the last draw. Touches go through a GestureDetector whose onDown reports cloud and router hits
 * to the registered callback.
 */
package com.peldavia.v7pelletburner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.peldavia.common.utils.Utils;
import com.peldavia.model.entities.ConnectionNodeState;
import com.peldavia.model.entities.NetworkConnectionState;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.utils.BitmapUtils;

import java.util.Objects;

public class NetworkDiagramView extends View implements View.OnTouchListener {

    private OnNetworkDiagramTouched callback;

    /**
     * Consecutive state codes, each one more than the last, so they run from 0 for
     * STATE_CONNECTION_NONE to 7 for STATE_CONNECTION_BOILER; setState accepts any int without
     * checking this range.
     */
    public static final int STATE_CONNECTION_NONE = 0;
    public static final int STATE_CONNECTION_ROUTER = STATE_CONNECTION_NONE+1;
    public static final int STATE_CONNECTION_ROUTER_CONNECTING = STATE_CONNECTION_ROUTER+1;
    public static final int STATE_CONNECTION_STOKER_CLOUD = STATE_CONNECTION_ROUTER_CONNECTING+1;
    public static final int STATE_CONNECTION_BOILER_VIA_CLOUD = STATE_CONNECTION_STOKER_CLOUD+1;
    public static final int STATE_CONNECTION_BOILER_VIA_ROUTER = STATE_CONNECTION_BOILER_VIA_CLOUD+1;
    public static final int STATE_CONNECTION_ALL_VIA_ROUTER = STATE_CONNECTION_BOILER_VIA_ROUTER+1;
    public static final int STATE_CONNECTION_BOILER = STATE_CONNECTION_ALL_VIA_ROUTER+1;

    private static final String TAG = "NetworkDiagramView";

    private GestureDetector mDetector;

    /**
     * Supplies every node state and link choice to onDraw; until it is set, drawing reaches a null
     * reference and the catch in onDraw ends the frame.
     */
    private NetworkConnectionState networkConnectionState;

    private int state;
    private Paint dottedPaint;
    private Paint textPaint;

    private Bitmap tabletBitmap;
    private Bitmap cloudBitmap;
    private Bitmap routerBitmap;
    private Bitmap boilerBitmap;

    /**
     * Base bitmap size; onSizeChanged multiplies it by scaleW and scaleH to get bitmapWidth and
     * bitmapHeight, which equal the base values until the first size change.
     */
    private int bitmapBaseWidth = 200;
    private int bitmapBaseHeight = 180;
    private double scaleW = 1.0f;
    private double scaleH = 1.0f;
    private int bitmapWidth = bitmapBaseWidth;
    private int bitmapHeight = bitmapBaseHeight;
    private Paint bitmapPaint;

    /**
     * ARGB colours for link strength levels 0 to 4, chosen by getStrengthColour; levels 2 and 3
     * hold the same value.
     */
    private int SIGNAL_STRENGTH_0 = 0xFFBA4026;
    private int SIGNAL_STRENGTH_1 = 0xFFC47F28;
    private int SIGNAL_STRENGTH_2 = 0xFF96C428;
    private int SIGNAL_STRENGTH_3 = 0xFF96C428;
    private int SIGNAL_STRENGTH_4 = 0xFF26BA3E;

    // strings
    private String ssidPrefix = "";
    private String ipPrefix = "";

    // sizes
    private int desiredCircleSize = 4;

    // paths
    private Path path = new Path();


    //rects
    private Rect tabletRect = new Rect();
    /**
     * Node rectangles are refilled in every onDraw and read by the link drawers and by onDown; the
     * text rectangles receive bounds measured by getTextBounds.
     */
    private Rect cloudRect = new Rect();
    private Rect routerRect = new Rect();
    private Rect boilerRect = new Rect();
    private Rect tabletNameRect = new Rect();
    private Rect tabletSsidRect = new Rect();
    private Rect tabletIpRect = new Rect();
    private Rect routerSsidRect = new Rect();
    private Rect routerIpRect = new Rect();
    private Rect cloudNameRect = new Rect();
    private Rect boilerNameRect = new Rect();
    private Rect boilerSsidRect = new Rect();
    private Rect boilerIpRect = new Rect();


    public void setOnNetworkDiagramTouched(OnNetworkDiagramTouched i)
    {
        callback = i;
    }

    /**
     * Stores the reference and calls invalidate so the next onDraw uses it; later changes made to
     * the same object show only on a later redraw.
     */
    public void setNetworkConnectionState(NetworkConnectionState nc){
        networkConnectionState = nc;
        invalidate();
    }

    public NetworkDiagramView(Context context) {
        super(context);
        init();
    }

    public NetworkDiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TimeSelectionView,
                0, 0);
        a.recycle();
        init();
    }

    /**
     * Shared setup for the constructors: registers this view as its own touch listener so onTouch
     * feeds the GestureDetector, and builds the paints reused on every draw.
     */
    private void init()
    {
        setOnTouchListener(this);
        mDetector = new GestureDetector(getContext(), new gestureListener());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        dottedPaint = new Paint();
        dottedPaint.setStyle(Paint.Style.STROKE);
        dottedPaint.setStrokeWidth(desiredCircleSize);
        dottedPaint.setColor(0xFF3BA810);
        // Round caps add half the 4 px stroke to each end of every 4 px dash, so links read as
        // rounded dots about 8 px long with about 8 px between them.
        dottedPaint.setPathEffect(new DashPathEffect(new float[] {4, 12}, 0));
        dottedPaint.setDither(true);
        dottedPaint.setAntiAlias(true);
        dottedPaint.setStrokeCap(Paint.Cap.ROUND);
        // FILTER_BITMAP_FLAG smooths scaled bitmap drawing; this paint's alpha is reset for each
        // node in onDraw.
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void setState(int i)
    {
        this.state = i;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // use the full allocated size
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xpad = (float)(getPaddingLeft() + getPaddingRight());
        float ypad = (float)(getPaddingTop() + getPaddingBottom());

        // Content size inside the padding; with zero padding ww and hh equal w and h.
        float ww = (float)w - xpad;
        float hh = (float)h - ypad;
        // The scale falls as the view grows: 800 px of content width gives 200/800*200/100 = 0.5
        // and a bitmapWidth of 100, while 400 px gives 1.0 and 200; height works the same way from
        // a base of 180.
        scaleW = bitmapBaseWidth/ww * bitmapBaseWidth/100.0f;
        scaleH = bitmapBaseHeight/hh * bitmapBaseHeight/100.0f;


        bitmapWidth = (int)(bitmapBaseWidth * scaleW);
        bitmapHeight = (int)(bitmapBaseHeight * scaleH);

        // All four drawables are decoded again on every size change, with the computed size
        // treated as dp and converted to pixels for the requested width and height.
        tabletBitmap =
                BitmapUtils.decodeSampledBitmapFromResource(this.getResources(), R.drawable.network_diagram_tablet,
                        (int) Utils.convertDpToPixel(bitmapWidth, this.getContext()), (int) Utils.convertDpToPixel(bitmapHeight,this.getContext()));
        cloudBitmap =
                BitmapUtils.decodeSampledBitmapFromResource(this.getResources(), R.drawable.network_diagram_cloud,
                        (int) Utils.convertDpToPixel(bitmapWidth, this.getContext()), (int) Utils.convertDpToPixel(bitmapHeight,this.getContext()));
        routerBitmap =
                BitmapUtils.decodeSampledBitmapFromResource(this.getResources(), R.drawable.network_diagram_router,
                        (int) Utils.convertDpToPixel(bitmapWidth, this.getContext()), (int) Utils.convertDpToPixel(bitmapHeight,this.getContext()));
        boilerBitmap =
                BitmapUtils.decodeSampledBitmapFromResource(this.getResources(), R.drawable.network_diagram_boiler,
                        (int) Utils.convertDpToPixel(bitmapWidth, this.getContext()), (int) Utils.convertDpToPixel(bitmapHeight,this.getContext()));


        // Posted to the calling thread's handler so the layout request runs after the current size
        // change has finished, not inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null here, from bitmaps not yet decoded or no state set, raises a NullPointerException
        // that is caught below, and the rest of the frame is not drawn.
        try{
            tabletRect.left = 0;
            // Tablet sits against the left edge, centred vertically with integer division: a 500
            // px view and a 181 px bitmap give top 250 - 90 = 160.
            tabletRect.top = getHeight()/2-tabletBitmap.getHeight()/2;
            tabletRect.right = tabletRect.left+tabletBitmap.getWidth();
            tabletRect.bottom = tabletRect.top +tabletBitmap.getHeight();

            routerRect.left = getWidth()/2-routerBitmap.getWidth()/2;
            routerRect.top = 0;
            routerRect.right = routerRect.left+routerBitmap.getWidth();
            routerRect.bottom = routerRect.top +routerBitmap.getHeight();

            // Cloud is centred horizontally, and its top is one router-bitmap height above the
            // bottom edge, so its bottom meets that edge only when both bitmaps share a height.
            cloudRect.left = getWidth()/2-cloudBitmap.getWidth()/2;
            cloudRect.top = (getHeight()-routerBitmap.getHeight());
            cloudRect.right = cloudRect.left+cloudBitmap.getWidth();
            cloudRect.bottom = cloudRect.top +cloudBitmap.getHeight();


            // Boiler sits against the right edge, centred vertically like the tablet.
            boilerRect.left = getWidth()-boilerBitmap.getWidth();
            boilerRect.top = getHeight()/2-boilerBitmap.getHeight()/2;
            boilerRect.right = boilerRect.left+boilerBitmap.getWidth();
            boilerRect.bottom = boilerRect.top +boilerBitmap.getHeight();

            // Labels are drawn before the bitmaps, so a bitmap covers any label pixels it
            // overlaps.
            drawTabletText(canvas, networkConnectionState.getTabletState());
            if(networkConnectionState.getRouterState().isConnected()){
                drawRouterText(canvas, networkConnectionState.getRouterState());
            }
            // The cloud label is gated on the router state here, and drawCloudText further
            // requires the cloud state to be connected.
            if(networkConnectionState.getRouterState().isConnected()){
                drawCloudText(canvas, networkConnectionState.getCloudState());
            }
            if(networkConnectionState.getBoilerState().isConnected()){
                drawBoilerText(canvas, networkConnectionState.getBoilerState());
            }

            // bitmapPaint is shared, so its alpha is set before each node: 255 when that node is
            // connected and 100 when not; the tablet is always drawn at full alpha.
            bitmapPaint.setAlpha(255);
            canvas.drawBitmap(tabletBitmap, tabletRect.left, tabletRect.top, bitmapPaint);

            if(networkConnectionState.getRouterState().isConnected()){
                bitmapPaint.setAlpha(255);
                if(networkConnectionState.getBoilerState().getIp() == null ||
                        networkConnectionState.getRouterState().getIp() == null)
                {
                }
                else{
                    String[] bIp = networkConnectionState.getBoilerState().getIp().split("\\.");
                    String[] rIp = networkConnectionState.getRouterState().getIp().split("\\.");
                    // The tablet's strength, not the router's, colours this link.
                    int signalStrength = networkConnectionState.getTabletState().getConnectionStrength();
                    // The link is drawn only when the first three octets differ; an address with
                    // fewer than three parts draws no link, as with a missing IP.
                    if(bIp.length >= 3 && rIp.length >= 3 && !compareIp(rIp, bIp))// compare the first three parts of the ip
                    {
                        drawTabletRouter(canvas, false, signalStrength);
                    }
                }
            }
            else{
                bitmapPaint.setAlpha(100);
            }
            canvas.drawBitmap(routerBitmap, routerRect.left, routerRect.top, bitmapPaint);

            if(networkConnectionState.getCloudState().isConnected()){
                bitmapPaint.setAlpha(255);
                // A connected cloud draws the tablet-router link whatever the IP check above
                // decided, followed by the router-cloud link.
                drawTabletRouter(canvas, false, networkConnectionState.getTabletState().getConnectionStrength());
                drawRouterCloud(canvas, false);
            }
            else{
                bitmapPaint.setAlpha(100);
            }
            canvas.drawBitmap(cloudBitmap, cloudRect.left, cloudRect.top, bitmapPaint);

            if(networkConnectionState.getBoilerState().isConnected()){
                bitmapPaint.setAlpha(255);
                // A direct connection links tablet to boiler using the tablet's strength;
                // otherwise the boiler's own strength colours a link from the cloud when
                // isAppRelay is true, or from the router when it is false.
                if(networkConnectionState.isDirectConnection()){
                    drawTabletBoiler(canvas, false, networkConnectionState.getTabletState().getConnectionStrength());
                }else{
                    int signalStrength = networkConnectionState.getBoilerState().getConnectionStrength();
                    if(networkConnectionState.getBoilerState().isAppRelay())
                    {
                        drawCloudBoiler(canvas, false, signalStrength);
                    }
                    else{
                        drawRouterBoiler(canvas, false, signalStrength);
                    }
                }

            }
            else{
                bitmapPaint.setAlpha(100);
            }
            canvas.drawBitmap(boilerBitmap, boilerRect.left, boilerRect.top, bitmapPaint);

            // Clears the shared path once the frame is done; each link drawer also resets it
            // before building its own line.
            path.reset();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    private boolean compareIp(int bIp0, int rIp0)
    {
        if(bIp0==rIp0){
            return true;
        }
        return false;
    }
    private boolean compareIp(String[] rIp, String[] bIp)
    {
        int sdkVersion = Build.VERSION.SDK_INT;
        // java.util.Objects exists only from API 19, so older devices use String.equals instead;
        // split never yields null parts, so both branches give the same answer.
        if(sdkVersion>=19) {
            if (Objects.equals(bIp[0], rIp[0]) && Objects.equals(bIp[1], rIp[1]) && Objects.equals(bIp[2], rIp[2])) {
                return true;
            }
        }
        else if(bIp[0].equals(rIp[0]) && bIp[1].equals(rIp[1]) && bIp[2].equals(rIp[2])) {
            return true;
        }
        return false;
    }
    /**
     * Dashed line from 16 px right of the tablet, a quarter of its height above centre, to 16 px
     * left of the router, a quarter of its height below centre; unlike the other drawers it leaves
     * dottedPaint in the strength colour.
     */
    private void drawTabletRouter(Canvas canvas, boolean isWireless, int connectionStrength)
    {
        int signal = getStrengthColour(connectionStrength);
        dottedPaint.setColor(signal);
        path.reset();
        path.moveTo(tabletRect.right+16, tabletRect.centerY()-(tabletRect.height()/4));
        path.lineTo(routerRect.left-16, routerRect.centerY()+(routerRect.height()/4));
        canvas.drawPath(path, dottedPaint);
    }
    private void drawTabletBoiler(Canvas canvas, boolean isWireless, int connectionStrength)
    {
        int signal = getStrengthColour(connectionStrength);
        dottedPaint.setColor(signal);
        path.reset();
        path.moveTo(tabletRect.right+16, tabletRect.centerY());
        path.lineTo(boilerRect.left-16, boilerRect.centerY());
        canvas.drawPath(path, dottedPaint);
        // Restores the level-4 colour as the paint's resting colour after drawing.
        dottedPaint.setColor(SIGNAL_STRENGTH_4);
    }
    /**
     * Always uses the level-4 colour; the line ends below the router at four times
     * routerSsidRect's height, a rect filled only by drawRouterText, so it holds the last router
     * name measured, or zero height if none was.
     */
    private void drawRouterCloud(Canvas canvas, boolean isWireless)
    {
        int signal = getStrengthColour(4);
        dottedPaint.setColor(signal);
        path.reset();
        path.moveTo(cloudRect.centerX(), cloudRect.top-16);
        path.lineTo(routerRect.centerX(), routerRect.bottom+(routerSsidRect.height()*4));
        canvas.drawPath(path, dottedPaint);
        dottedPaint.setColor(SIGNAL_STRENGTH_4);
    }
    /**
     * Runs from 16 px right of the cloud, a quarter of its height above its centre, to 16 px left
     * of the boiler, offset below the boiler's centre by a quarter of the router's height.
     */
    private void drawCloudBoiler(Canvas canvas, boolean isWireless, int connectionStrength)
    {
        int signal = getStrengthColour(connectionStrength);
        dottedPaint.setColor(signal);
        path.reset();
        path.moveTo(cloudRect.right+16, cloudRect.centerY()-(cloudRect.height()/4));
        path.lineTo(boilerRect.left-16, boilerRect.centerY()+(routerRect.height()/4));
        canvas.drawPath(path, dottedPaint);
        dottedPaint.setColor(SIGNAL_STRENGTH_4);
    }
    /**
     * Runs from below the router's centre to above the boiler's centre, each offset by a quarter
     * of that node's height and kept 16 px clear of its edge.
     */
    private void drawRouterBoiler(Canvas canvas, boolean isWireless, int connectionStrength)
    {
        int signal = getStrengthColour(connectionStrength);
        dottedPaint.setColor(signal);
        path.reset();
        path.moveTo(routerRect.right+16, routerRect.centerY()+(routerRect.height()/4));
        path.lineTo(boilerRect.left-16, boilerRect.centerY()-(boilerRect.height()/4));

        canvas.drawPath(path, dottedPaint);
        dottedPaint.setColor(SIGNAL_STRENGTH_4);
    }
    /**
     * Stacks the tablet's labels at x = half the tablet width, which is the tablet's centre
     * because it sits at left 0; each following baseline drops by its text's measured height plus
     * 4 px.
     */
    private void drawTabletText(Canvas canvas, ConnectionNodeState nodeState)
    {
        textPaint.getTextBounds(nodeState.getName(), 0, nodeState.getName().length(), tabletNameRect);
        float halfWidth = (float)tabletRect.width()/2.0f;
        // The name's baseline sits its own height minus 4 px above the tablet's bottom: with
        // bottom 340 and height 20, startY is 324.
        float startY = tabletRect.bottom+4-tabletNameRect.height();
        canvas.drawText(nodeState.getName(), halfWidth, startY, textPaint);
        if(nodeState.isConnected())
        {
            String ssidStr = ssidPrefix + nodeState.getSsid();
            // <unknown ssid> is the placeholder Android's Wi-Fi API reports when the SSID cannot
            // be read, so it is shown as Disconnected; a null SSID concatenates as the text null.
            if(ssidStr.contains("<unknown ssid>"))
            {
                ssidStr = "Disconnected";
            }
            textPaint.getTextBounds(ssidStr, 0, ssidStr.length(), tabletSsidRect);
            startY += tabletSsidRect.height()+4;
            canvas.drawText(ssidStr, halfWidth, startY, textPaint);

            ssidStr = ipPrefix + nodeState.getIp();
            textPaint.getTextBounds(ssidStr, 0, ssidStr.length(), tabletIpRect);
            startY += tabletIpRect.height()+4;
            canvas.drawText(ssidStr, halfWidth, startY, textPaint);

            // The MAC and rssi lines reuse the IP line's height, and each slot advances even when
            // its text is skipped, so the line positions stay fixed.
            startY += tabletIpRect.height()+4;
            if(nodeState.getMac()!=null) {
                canvas.drawText(nodeState.getMac(), halfWidth, startY, textPaint);
            }

            startY += tabletIpRect.height()+4;
            // Only a negative rssi is shown; zero or a positive value leaves its slot blank.
            if(nodeState.getRssi()<0)
            {
                ssidStr = "rssi: " + nodeState.getRssi();
                canvas.drawText(ssidStr, halfWidth, startY, textPaint);
            }
        }
    }
    /**
     * The name is measured into routerSsidRect but not drawn; that measurement sets the first
     * offset and, later, where the router-cloud link ends. The SSID and IP lines reuse the
     * tablet's text rects, which the tablet labels have already finished with this frame.
     */
    private void drawRouterText(Canvas canvas, ConnectionNodeState nodeState)
    {
        textPaint.getTextBounds(nodeState.getName(), 0, nodeState.getName().length(), routerSsidRect);
        // Starts at the name height minus 4 px below the router's bottom: with bottom 180 and
        // height 20, startY is 196, and the SSID baseline follows at 196 plus its height plus 4.
        float startY = routerRect.bottom+4+routerSsidRect.height()-8;

        float halfWidth = getWidth()/2;
        if(nodeState.isConnected())
        {
            String ssidStr = ssidPrefix + nodeState.getSsid();
            textPaint.getTextBounds(ssidStr, 0, ssidStr.length(), tabletSsidRect);
            startY += tabletSsidRect.height()+4;
            canvas.drawText(ssidStr, halfWidth, startY, textPaint);
            ssidStr = ipPrefix + nodeState.getIp();
            textPaint.getTextBounds(ssidStr, 0, ssidStr.length(), tabletIpRect);
            startY += tabletIpRect.height()+4;
            canvas.drawText(ssidStr, halfWidth, startY, textPaint);
        }
    }
    /**
     * Draws only the cloud's name, centred on the view, with its baseline at the name height minus
     * 4 px above the cloud's bottom; the name is measured into cloudNameRect even when not
     * connected.
     */
    private void drawCloudText(Canvas canvas, ConnectionNodeState nodeState)
    {
        textPaint.getTextBounds(nodeState.getName(), 0, nodeState.getName().length(), cloudNameRect);
        float startY = cloudRect.bottom+4-cloudNameRect.height();

        float halfWidth = getWidth()/2;
        if(nodeState.isConnected())
        {
            canvas.drawText(nodeState.getName(), halfWidth, startY, textPaint);
        }
    }
    /**
     * Stacks labels centred under the boiler, starting one name height below its bottom edge.
     */
    private void drawBoilerText(Canvas canvas, ConnectionNodeState nodeState)
    {
        textPaint.getTextBounds(nodeState.getName(), 0, nodeState.getName().length(), boilerNameRect);
        float halfWidth = boilerRect.centerX();
        float startY = boilerRect.bottom+boilerNameRect.height();

        if(nodeState.isConnected())
        {
            canvas.drawText(nodeState.getName(), halfWidth, startY, textPaint);
            startY+=boilerNameRect.height()+4;
            // The SSID line takes space only when present, but the IP, MAC and rssi slots always
            // advance by boilerSsidRect's height, which still holds the previous SSID measurement,
            // or zero when none was ever made.
            if(nodeState.getSsid() != null){
                textPaint.getTextBounds(nodeState.getSsid(), 0, nodeState.getSsid().length(), boilerSsidRect);
                canvas.drawText(nodeState.getSsid(), halfWidth, startY, textPaint);
                startY+=boilerSsidRect.height()+4;
            }
            if(nodeState.getIp() != null){
                canvas.drawText(nodeState.getIp(), halfWidth, startY, textPaint);
            }
            startY += boilerSsidRect.height()+4;
            if(nodeState.getMac() != null){
                canvas.drawText(nodeState.getMac(), halfWidth, startY, textPaint);
            }
            startY += boilerSsidRect.height()+4;
            // rssi is shown only when strictly between -100 and 0.
            if(nodeState.getRssi()<0 && nodeState.getRssi() > -100)
            {
                String rssiStr = "rssi: " + nodeState.getRssi();
                canvas.drawText(rssiStr, halfWidth, startY, textPaint);
            }
        }
    }

    /**
     * Hands every event to the GestureDetector and returns its result, so the view consumes the
     * events the detector handles.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return mDetector.onTouchEvent(motionEvent);
    }

    class gestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Hit-tests the point, truncated to int, against rects from the last draw; both
            // callbacks can fire for one touch, and the callback must be set first, since it is
            // called without a null check.
            float inputX = motionEvent.getX();
            float inputY = motionEvent.getY();
            if(cloudRect.contains((int)inputX, (int)inputY) || cloudNameRect.contains((int)inputX, (int)inputY))
            {
                callback.onCloudTouched(networkConnectionState.getCloudState().getName());
            }

            if(routerRect.contains((int)inputX, (int)inputY) || routerIpRect.contains((int)inputX, (int)inputY))
            {
                callback.onRouterTouched();
            }

            // Returning true claims the gesture, so the detector keeps receiving the rest of this
            // touch.
            return true;
        }
    }
    /**
     * Maps levels 0 to 4 to their colours; any other value, such as -1 or 5, keeps the initial
     * SIGNAL_STRENGTH_0.
     */
    private int getStrengthColour(int i)
    {
        int signal = SIGNAL_STRENGTH_0;
        switch(i){
            case 0:
                signal = SIGNAL_STRENGTH_0;
                break;
            case 1:
                signal = SIGNAL_STRENGTH_1;
                break;
            case 2:
                signal = SIGNAL_STRENGTH_2;
                break;
            case 3:
                signal = SIGNAL_STRENGTH_3;
                break;
            case 4:
                signal = SIGNAL_STRENGTH_4;
                break;
            default:
                break;
        }
        return signal;
    }
    /**
     * Listener set through setOnNetworkDiagramTouched; onCloudTouched receives the cloud state's
     * name.
     */
    public interface OnNetworkDiagramTouched
    {
        void onCloudTouched(String name);
        void onRouterTouched();
    }
}
