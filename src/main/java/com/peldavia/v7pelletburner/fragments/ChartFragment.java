/*
 * Plots live boiler parameter histories as lines on one chart, with a checkbox and colour picker
 * per parameter, an hour-interval spinner and, on tablets, an event list whose events appear as
 * vertical limit lines. A refresh reads the controller clock, builds one x slot per minute, then
 * runs UpdateChartDataTask. Each task fetches one chunk; when data stops short of the oldest slot,
 * the task records where it stopped, narrows `to`, and starts another task. A 60-second timer
 * repeats the refresh unless one is running or the chart is locked. Checked boxes, colours and the
 * chosen interval are stored in SecurePreferences.
 */
package com.peldavia.v7pelletburner.fragments;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.peldavia.adaptors.EventListAdapter;
import com.peldavia.common.Constants;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.model.entities.Events;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.core.callback.ConnectionListener;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.BaseActivity;
import com.peldavia.v7pelletburner.CustomAlertDialogBuilder;
import com.peldavia.v7pelletburner.GraphActivity;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.helper.GraphCache;
import com.peldavia.v7pelletburner.helper.UDGraphPHelper;
import com.peldavia.v7pelletburner.task.PopulateChartEventsTask;
import com.peldavia.v7pelletburner.utils.RoundedRecangleWithColor;
import com.peldavia.v7pelletburner.utils.graphValueFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Registered as a connection listener so a disconnect cancels running work and closes the
 * activity; as a chart listener so tapping a point opens a dialog of nearby events.
 */
public class ChartFragment extends Fragment implements ConnectionListener, OnChartValueSelectedListener {
    /**
     * Bundle key for the parameter indexes this page plots; read in onCreateView.
     */
    public static final String ARG_INDEX = "ARG_INDEX";
    /**
     * Bundle key for the page number; it is added to the preference key of the saved interval, so
     * each page keeps its own interval.
     */
    public static final String ARG_VIEW_NUM = "ARG_VIEW_NUMBER";
    private static final String TAG = ChartFragment.class.getSimpleName();

    /**
     * Default line colour for each parameter, indexed directly by parameter index; getIndexColor
     * uses it when no custom colour has been stored.
     */
    static int[] standardColors;
    /**
     * Maps a parameter index to the language key of its label; makeCheckBoxes needs an entry for
     * every index it is given.
     */
    static HashMap<Integer, String> indexTextMapper;
    /**
     * Maps a parameter index to the language key of its unit, shown in brackets after the label.
     */
    static HashMap<Integer, String> indexUnitMapper;

    /**
     * Number of x slots searched on each side of a tap when looking for events.
     */
    int eventTouchRange;

    static{
        // Sized 70 so every index used in the maps below (the highest is 62) is a valid array
        // position.
        standardColors = new int[70];
        standardColors[0] = 0x00FF0000;
        standardColors[1] = 0xFFFF0000;
        standardColors[2] = 0xFF000000;
        standardColors[3] = 0xBADA5500;
        standardColors[4] = 0xFF0000FF;
        standardColors[5] = 0xFF0000FF;
        standardColors[6] = 0xFFFF0000;
        standardColors[7] = 0xBADA5500;
        standardColors[8] = 0xFFFFFF00;
        standardColors[9] = 0xFFFFFF00;
        standardColors[10] = 0xB00B0000;
        standardColors[11] = 0xDE1E7E00;
        standardColors[12] = 0xE1E10000;
        standardColors[13] = 0xBADA5500;
        standardColors[14] = 0xF0FEAF00;
        standardColors[15] = 0xAC1D1C00;
        standardColors[16] = 0xFACADE00;
        standardColors[17] = 0xFF00FF00;
        standardColors[18] = 0xDE1E7E00;
        standardColors[19] = 0xE1E10000;
        standardColors[20] = 0xBADA5500;
        standardColors[21] = 0xFF2004D5;
        standardColors[22] = 0xAC1D1C00;
        standardColors[23] = 0xFF000000;
        standardColors[24] = 0xDE1E7E00;
        standardColors[25] = 0xE1E10000;
        standardColors[26] = 0xFACADE00;
        standardColors[27] = 0xFACADE00;
        standardColors[28] = 0xAC1D1C00;
        standardColors[29] = 0xB00B0000;
        standardColors[30] = 0xDE1E7E00;
        standardColors[31] = 0xFFFFFF00;
        standardColors[32] = 0xBADA5500;
        standardColors[33] = 0xFFFFFF00;
        standardColors[34] = 0xAC1D1C00;
        standardColors[35] = 0xFACADE00;
        standardColors[36] = 0xBADA5500;
        standardColors[37] = 0xAC1D1C00;
        standardColors[38] = 0xAC1D1C00;
        standardColors[39] = 0xB00B0000;
        standardColors[40] = 0xDE1E7E00;
        standardColors[41] = 0xE1E10000;
        standardColors[42] = 0xBADA5500;
        standardColors[43] = 0xF0FEAF00;
        standardColors[44] = 0xAC1D1C00;
        standardColors[45] = 0xFACADE00;
        standardColors[46] = 0xB00B0000;
        standardColors[47] = 0xDE1E7E00;
        standardColors[48] = 0xE1E10000;
        standardColors[49] = 0xBADA5500;
        standardColors[50] = 0xF0FEAF00;
        standardColors[51] = 0xAC1D1C00;
        standardColors[52] = 0xFACADE00;
        standardColors[53] = 0xDE1E7E00;
        standardColors[54] = 0xE1E10000;
        standardColors[55] = 0xFACADE00;
        standardColors[56] = 0xFACADE00;
        standardColors[57] = 0xAC1D1C00;
        standardColors[58] = 0xAC1D1C00;
        standardColors[59] = 0xB00B0000;
        standardColors[60] = 0xDE1E7E00;
        standardColors[61] = 0xE1E10000;
        standardColors[62] = 0xBADA5500;
        standardColors[63] = 0xF0FEAF00;
        standardColors[64] = 0xB00B0000;
        standardColors[65] = 0xDE1E7E00;
        standardColors[66] = 0xE1E10000;
        standardColors[67] = 0xBADA5500;
        standardColors[68] = 0xF0FEAF00;
        standardColors[69] = 0xBADA5500;

        indexTextMapper = new HashMap<Integer, String>();
        indexTextMapper.put(1, "drift_kedel_temp");
        indexTextMapper.put(2, "drift_smoke_temp");
        indexTextMapper.put(3, "drift_return_temp");
        indexTextMapper.put(4, "drift_water_temp");
        // Index 47 uses the same label key as index 4.
        indexTextMapper.put(47, "drift_water_temp");

        indexTextMapper.put(42, "drift_out_temp_v10");
        indexTextMapper.put(43, "drift_flowtemp");

        indexTextMapper.put(9, "drift_light");
        indexTextMapper.put(10, "drift_skakt_temp");
        indexTextMapper.put(12, "drift_oxygen");
        indexTextMapper.put(13, "drift_literperhour");
        indexTextMapper.put(14, "drift_sunflow");
        indexTextMapper.put(15, "drift_flow3");
        indexTextMapper.put(17, "drift_effekt");

        indexTextMapper.put(18, "drift_effektkw");
        indexTextMapper.put(19, "drift_oxygen_ref");
        indexTextMapper.put(21, "drift_avgout");
        indexTextMapper.put(23, "drift_flowsetpoint");
        indexTextMapper.put(24, "drift_sunpanel2");
        indexTextMapper.put(25, "drift_sundhw");
        indexTextMapper.put(27, "windspeed_chart");
        indexTextMapper.put(28, "drift_pressure");
        indexTextMapper.put(30, "drift_sunpanel1");
        indexTextMapper.put(31, "drift_weathervalvepos");
        indexTextMapper.put(32, "drift_chill");
        indexTextMapper.put(33, "drift_sunpumppct");
        indexTextMapper.put(34, "drift_sunpowerkw");
        indexTextMapper.put(35, "clouds_chart");
        indexTextMapper.put(38, "drift_weathervalvepos2");
        indexTextMapper.put(36, "drift_avgout2");
        indexTextMapper.put(39, "drift_chill2");
        indexTextMapper.put(37, "drift_flowsetpoint2");
        indexTextMapper.put(40, "drift_forward_temp");
        indexTextMapper.put(41, "drift_forward2_temp");
        indexTextMapper.put(55, "drift_o2_corr_low");
        indexTextMapper.put(56, "drift_o2_corr_medium");
        indexTextMapper.put(57, "drift_o2_corr_high");
        indexTextMapper.put(58, "drift_hopper");
        indexTextMapper.put(8, "drift_distance");
        indexTextMapper.put(44, "drift_back_pressure");
        indexTextMapper.put(61, "drift_boiler_vacuum");
        indexTextMapper.put(62, "drift_boiler_ext_input");


        // Several keys are lower case and others upper case; they are passed to
        // LanguageLoaderSingleton exactly as written.
        indexUnitMapper = new HashMap<Integer, String>();

        indexUnitMapper.put(17, "LNG_PERCENT");
        indexUnitMapper.put(18, "LNG_KW");
        indexUnitMapper.put(1, "LNG_DEGREE");
        indexUnitMapper.put(10, "LNG_DEGREE");
        indexUnitMapper.put(2, "LNG_DEGREE");
        indexUnitMapper.put(12, "LNG_PERCENT");

        indexUnitMapper.put(19, "LNG_PERCENT");
        indexUnitMapper.put(9, "LNG_LUX");
        indexUnitMapper.put(3, "LNG_DEGREE");
        indexUnitMapper.put(47, "LNG_DEGREE");
        indexUnitMapper.put(4, "LNG_DEGREE");
        indexUnitMapper.put(13, "lng_literhour");
        indexUnitMapper.put(42, "LNG_DEGREE");
        indexUnitMapper.put(43, "LNG_DEGREE");
        indexUnitMapper.put(21, "LNG_DEGREE");
        indexUnitMapper.put(28, "LNG_BAR");
        indexUnitMapper.put(32, "LNG_DEGREE");
        indexUnitMapper.put(23, "LNG_DEGREE");
        indexUnitMapper.put(31, "LNG_PERCENT");
        indexUnitMapper.put(30, "LNG_DEGREE");
        indexUnitMapper.put(24, "LNG_DEGREE");

        indexUnitMapper.put(14, "lng_literhour");
        indexUnitMapper.put(33, "LNG_PERCENT");
        indexUnitMapper.put(34, "LNG_KW");
        indexUnitMapper.put(25, "LNG_DEGREE");

        indexUnitMapper.put(27, "LNG_METERSECOND");
        indexUnitMapper.put(35, "LNG_PERCENT");

        indexUnitMapper.put(38, "LNG_PERCENT");
        indexUnitMapper.put(36, "LNG_DEGREE");
        indexUnitMapper.put(39, "LNG_DEGREE");
        indexUnitMapper.put(37, "LNG_DEGREE");
        indexUnitMapper.put(40, "LNG_DEGREE");
        indexUnitMapper.put(41, "LNG_DEGREE");
        indexUnitMapper.put(55, "LNG_PERCENT");
        indexUnitMapper.put(56, "LNG_PERCENT");
        indexUnitMapper.put(57, "LNG_PERCENT");
        indexUnitMapper.put(58, "LNG_KG");
        indexUnitMapper.put(44, "lng_bp");
        indexUnitMapper.put(8, "LNG_CM");
        indexUnitMapper.put(61, "LNG_PA");
        indexUnitMapper.put(62, "LNG_DEGREE");
    }




    GraphCache cache;
    /**
     * Series from the latest full insert, keyed by parameter index; each TreeMap holds time to
     * value.
     */
    HashMap<Integer, TreeMap<DateTime, Float>> allCharts;


    /**
     * Parameter indexes from the arguments; stays an empty array when none were given, which then
     * creates no checkboxes.
     */
    int[] indexes;
    Integer viewNumber;
    boolean tabletLayout;

    /**
     * Guards `updating`, which the timer thread reads and the UI thread writes.
     */
    private final Object lock;

    /**
     * x-axis labels in "HH:mm", one per minute; xvalsDates holds the matching DateTime at the same
     * position, and every lookup of a slot relies on the two lists staying the same length.
     */
    ArrayList<String> xvals;
    ArrayList<DateTime> xvalsDates;
    HashMap<Integer, CheckBox> checkBoxes;
    HashMap<Integer, View> colorPickers;
    LineChart chart;
    Spinner intervals;
    LinearLayout checkboxLayout;

    TextView colorLabel;
    TextView parameterLabel;
    /**
     * True from the start of a refresh until its last chained task ends; the timer skips a tick
     * while it is set.
     */
    boolean updating;
    public UpdateChartDataTask asyncTask;
    Queue<UpdateChartDataTask> updateRequests;
    UDGraphPHelper udGraphPHelper;
    ProgressBar progressBar;
    TextView percentDone;
    /**
     * End of the range still to fetch; chained tasks move it back as data arrives.
     */
    DateTime to;
    /**
     * Start of the displayed range, `to` minus `hours` when a refresh starts.
     */
    DateTime from;
    /**
     * Selected interval in hours, parsed from the spinner text.
     */
    int hours;

    Timer myTimer;

    /**
     * Current axis bounds; checkForUpdate resets them and setMaxAndMins widens them as values are
     * plotted.
     */
    float axisLeftMax;
    float axisLeftMin;
    float axisRightMin;
    float axisRightMax;
    /**
     * Set by checkForMissingData when the data did not reach slot 0; it makes the next result be
     * appended rather than replace the chart.
     */
    boolean statusFetchingMissingData;
    /**
     * Slot where the last pass stopped; appendMissingChartValues continues placing values from
     * here downward.
     */
    int currentXIndex;
    /**
     * When true, the timer does not refresh the chart; toggled by tapping the lock icon.
     */
    boolean graphLocked;
    ImageView lockImage;

    /**
     * Parameters drawn against the right axis, which starts at a larger range; filled in
     * onCreateView.
     */
    List<Integer> highValueIndexes;

    /**
     * Normal and highlighted colours of event limit lines; the item click handler switches a line
     * between them.
     */
    private final int EVENT_LINE_COLOUR = 0x66FFD900;
    private final int EVENT_LINE_COLOUR_SELECTED = -4352;



    /**
     * Maps an x slot to the events that fall on it; used to find and describe events near a tapped
     * point.
     */
    HashMap<Integer, List<Events>> indexEventMapper;

    ArrayList<Events> eventList;
    private ListView eventsList;
    private EventListAdapter eventListAdapter;
    private CheckBox showEventsCheckBox;
    private AdapterView.OnItemClickListener eventItemClickedListener;
    private int selectedEventItem;
    private boolean showEvents;
    PopulateChartEventsTask updateEventData;
    AlertDialog eventAlert;

    /**
     * Maps each interval in hours to the resolution sent to the controller and subtracted as
     * minutes in checkForMissingData.
     */
    private Map<Integer, Integer> hourResolutions;


    /**
     * Fetches one chunk of series for the checked indexes off the UI thread, then either draws a
     * new chart or appends to the current one and may start the next chunk.
     */
    public class UpdateChartDataTask extends AsyncTask<ArrayList<Integer>, Integer, HashMap<Integer, TreeMap<DateTime, Float>>> {

        LineData data;
        ArrayList<LineDataSet> datasets;

        /**
         * Chosen in onPreExecute from the controller version; decides between the helper request
         * with a resolution and the cache fetch, and whether every point is plotted.
         */
        boolean hasResolutionSupport;

        /**
         * Copies of the range at the moment this task starts, before a later step narrows `to`;
         * used to fetch events for the drawn range.
         */
        DateTime totalFrom;
        DateTime totalTo;

        /**
         * Taken from hourResolutions for the current interval, e.g. 24 hours gives 24.
         */
        int resolution;

        public UpdateChartDataTask(){
            hasResolutionSupport = false;
        }

        /**
         * Returns time-to-value maps per index for from..to; any exception is logged and null is
         * returned, which onPostExecute treats as no data.
         */
        @Override
        protected HashMap<Integer, TreeMap<DateTime, Float>> doInBackground(ArrayList<Integer>... arrayLists) {
            HashMap<Integer, TreeMap<DateTime, Float>> result = null;
            // Only the cache path needs the indexes registered before fetchData; the helper
            // receives them directly.
            if(!hasResolutionSupport) {
                cache.addIndexesToFetch(getActivity(), arrayLists[0]);
            }
            try{
                if(!hasResolutionSupport){
                    result = cache.fetchData(from, from, to);
                }else{
                    result = udGraphPHelper.getChartsWithMidnight(arrayLists[0], from, from, to, resolution);
                }

            }
            catch (Exception e){
                Logs.getInstance().createLog("An error happened fetching graph data - " + e.toString());
            }
            long finishedTime = System.currentTimeMillis();

            return result;
        }

        /**
         * Runs on the UI thread before doInBackground, so the range snapshot and resolution
         * reflect the fields as they are when the task is executed.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ControllerVersionManager versionManager = new ControllerVersionManager(getActivity());
            totalFrom = from;
            totalTo = to;

            // hourResolutions is filled in onCreateView before any task can run; `hours` comes
            // from getInterval, whose values 1, 3, 6, 12, 24 and 48 are all keys, so the lookup
            // finds a value.
            if(hourResolutions != null){
                Log.d("yyy",resolution + ", " + hours + ", " + String.valueOf(hourResolutions));
                resolution = hourResolutions.get(hours);

                // Resolution requests are used when the controller version is known and higher
                // than 44, or the controller type is V13 or V13v.
                hasResolutionSupport = ControllerVersionManager.getVer() != null && (versionManager.versionHigherThan(ControllerVersionManager.getVer(), 44)
                                        || versionManager.getControllerType() == ControllerVersionManager.controllerV13
                                        || versionManager.getControllerType() == ControllerVersionManager.controllerV13v);

            }
        }

        /**
         * Runs on the UI thread. A null result either ends the refresh or retries with a shorter
         * range; otherwise it inserts or appends and decides whether another chunk is needed.
         */
        @Override
        protected void onPostExecute(HashMap<Integer, TreeMap<DateTime, Float>> allCharts) {
            super.onPostExecute(allCharts);

            if(allCharts==null){
                // Stops when the range is down to under a minute or the controller supports
                // resolution requests; otherwise the cache path retries with the last 6 hours
                // dropped, e.g. from 00:00 to 12:00 becomes 00:00 to 06:00, then 00:00 to 00:00,
                // which ends the retries.
                if(!from.isBefore(to.minusMinutes(1)) || hasResolutionSupport){
                    setUpdateStatus(false);
                    enableControls();
                    statusFetchingMissingData = false;
                }else{
                    to = to.minusHours(6);
                    if(!UDPService.getInstance().isDisconnected()){
                        asyncTask = new UpdateChartDataTask();
                        asyncTask.execute(getCheckedBoxes());
                    }
                }
                return;
            }
            try{


                // The flag is cleared before appending so checkForMissingData can set it again if
                // this chunk also stops short of slot 0.
                if(statusFetchingMissingData){
                    statusFetchingMissingData = false;
                    appendMissingChartValues(allCharts);
                }else{
                    InsertValuesInChart(allCharts);
                }
                // Read after the insert or append because checkForMissingData inside them decides
                // whether more data is needed; the chain stops while disconnected.
                if(statusFetchingMissingData){


                    ArrayList <Integer> checkboxes = getCheckedBoxes();
                    if(!UDPService.getInstance().isDisconnected()){
                        asyncTask = new UpdateChartDataTask();
                        asyncTask.execute(checkboxes);
                    }
                }else{
                    setUpdateStatus(false);
                    enableControls();

                }
            }catch (Exception e){
                setUpdateStatus(false);
                enableControls();
                statusFetchingMissingData = false;
            }
        }

        /**
         * Adds this chunk to the existing data sets, found by their label (the index as text),
         * placing values from currentXIndex downward; only the x of the last non-empty series and
         * its last key decide the next chunk.
         */
        public void appendMissingChartValues(HashMap<Integer, TreeMap<DateTime, Float>> allCharts){
            Logs.getInstance().createLog("appending graph values");


            int tempX = 0;
            DateTime lastKey = null;
            for(Map.Entry<Integer, TreeMap<DateTime, Float>> entry : allCharts.entrySet()){

                LineDataSet dataSet = chart.getData().getDataSetByLabel(entry.getKey().toString(), true);
                // Each series restarts from the same slot where the previous chunk stopped.
                int x = currentXIndex;
                if(entry.getValue().size() == 0)
                    continue;
                for(Map.Entry<DateTime, Float> dateEntry : entry.getValue().entrySet()){
                    boolean isRightAxis = highValueIndexes.contains(entry.getKey());

                    // Moves x down until the slot time, floored to the minute, is not later than
                    // the data time; x only ever moves downward, so values are matched to slots in
                    // the map's iteration order.
                    while(x > 0 && dateEntry.getKey().minuteOfHour().roundFloorCopy().isBefore(xvalsDates.get(x).minuteOfHour().roundFloorCopy())){

                        x--;
                        if(x == 0){
                            break;
                        }

                    }
                    float value = dateEntry.getValue();

                    // Without resolution support only every nth slot gets a point, n from
                    // getGraphDivedFactor; e.g. for 12 hours only slots 0, 6, 12 and so on are
                    // kept.
                    if(x % getGraphDivedFactor(hours) == 0 || hasResolutionSupport) {
                        dataSet.addEntry(new Entry(value, x));
                        setMaxAndMins(value, isRightAxis);
                    }
                     // Each value uses up its slot; running past slot 0 ends this series.
                     if(--x < 0){
                         Logs.getInstance().createLog("GraphViewPageAdaptor : an index went out of range creating graph in 'InsertValuesInChart' ");
                         break;
                    }
                }
              tempX = x;

                try{
                    lastKey  = entry.getValue().lastKey();
                }catch (NoSuchElementException e){
                    Logs.getInstance().createLog("GraphViewPageAdaptor -- could not retrieve last key of treemap -- entry: " + " -- " + entry.toString());
                }
            }

                // Called once after the loop, so the narrowed `to` and progress come from the last
                // series processed.
                checkForMissingData(lastKey, tempX);


            updtaeMinMaxOnAxis();
            chart.notifyDataSetChanged();
            chart.invalidate();

        }

        /**
         * Applies the bounds gathered by setMaxAndMins to both y axes.
         */
        public void updtaeMinMaxOnAxis(){
            chart.getAxisLeft().setAxisMaxValue(axisLeftMax);
            chart.getAxisLeft().setAxisMinValue(axisLeftMin);
            chart.getAxisRight().setAxisMaxValue(axisRightMax);
            chart.getAxisRight().setAxisMinValue(axisRightMin);
        }
        /**
         * Widens a bound with padding, 30 on the right axis and 10 on the left. Example: left max
         * 20 and a value of 35 give a max of 45; a value of 15 leaves it at 20.
         */
        public void setMaxAndMins(float value, boolean isRightAxis){
            if(isRightAxis){
                axisRightMax =  value > axisRightMax ? value + 30 : axisRightMax;
                axisRightMin =  value < axisRightMin ? value - 30 : axisRightMin;
            }else{
                axisLeftMax = value > axisLeftMax ? value + 10 : axisLeftMax;
                axisLeftMin = value < axisLeftMin ? value - 10 : axisLeftMin;
            }
        }
        /**
         * Replaces the chart data with one data set per index, labelled with the index as text,
         * then styles the chart and, when enabled, fetches events for the drawn range.
         */
        public void InsertValuesInChart(HashMap<Integer, TreeMap<DateTime, Float>> allCharts){

            long startTime = System.currentTimeMillis();
            Logs.getInstance().createLog("Started inserting graph values");
            // Stored on the fragment so allCharts holds the last full result.
            ChartFragment.this.allCharts = allCharts;
            datasets = new ArrayList<>();
            // Clears previous data so series of boxes now unchecked are not left behind.
            chart.clear();


            for(Map.Entry<Integer, TreeMap<DateTime, Float>> entry : allCharts.entrySet()){
                List<Entry> entries = new ArrayList<>();
                // Placement starts at the newest slot, the last position in xvals.
                int x = xvals.size()-1;
                for(Map.Entry<DateTime, Float> dateEntry : entry.getValue().entrySet()){
                    boolean isRightAxis = highValueIndexes.contains(entry.getKey());
                    while(x > 0 && dateEntry.getKey().minuteOfHour().roundFloorCopy().isBefore(xvalsDates.get(x).minuteOfHour().roundFloorCopy())){
                        x--;
                        if(x == 0){
                            break;
                        }
                    }
                    float value = dateEntry.getValue();

                    // Same thinning as in appendMissingChartValues, so inserted and appended
                    // values use the same slots.
                    if(x % getGraphDivedFactor(hours) == 0 || hasResolutionSupport) {
                        entries.add(new Entry(value, x));
                        setMaxAndMins(value, isRightAxis);
                    }

                    // Uses up the slot; below 0 all slots are filled for this series.
                    if(--x < 0){
                        Logs.getInstance().createLog("GraphViewPageAdaptor : an index went out of range creating graph in 'InsertValuesInChart' ");
                        break;
                    }
                }

                try{
                    // Called per series, so the range and progress for the next chunk come from
                    // the last series iterated; an empty series has no last key and is only
                    // logged.
                    checkForMissingData(entry.getValue().lastKey(), x);
                }catch (NoSuchElementException e){
                    Logs.getInstance().createLog("GraphViewPageAdaptor -- could not retrieve last key of treemap -- entry: " + " -- " + entry.toString());
                }

                // The label is the parameter index as text; the colour picker and
                // appendMissingChartValues look data sets up by this label.
                LineDataSet dataSet = new LineDataSet(entries, entry.getKey().toString());
                dataSet.setCircleSize(0f);
                dataSet.setColor(getIndexColor(entry.getKey()));
                // Thicker lines on tablets, as set in the boolean resource.
                dataSet.setLineWidth(getResources().getBoolean(R.bool.isTablet) ? 3f : 1f);
                dataSet.setDrawValues(false);

                if(highValueIndexes.contains(entry.getKey())){
                    dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                }else{
                    dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                }

                datasets.add(dataSet);
            }

            // LineData rejects inconsistent x values and data sets with IllegalArgumentException;
            // that is logged and the chart keeps no data.
            try {
                data = new LineData(xvals, datasets);
                chart.setData(data);
            }catch (IllegalArgumentException e){
                Logs.getInstance().createLog("An exception happened when making the data for the chart" + e.toString());
            }

            Logs.getInstance().createLog("Started customizing the graphs");
            int gridcolor = getActivity().getResources().getColor(R.color.graph_views_text_color);
            chart.getAxisLeft().setValueFormatter(new graphValueFormatter());
            chart.getAxisRight().setValueFormatter(new graphValueFormatter());

            chart.getLegend().setEnabled(false);
            chart.setDescription("");

            chart.setDrawGridBackground(false);
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.setNoDataText("");

            chart.getXAxis().setTextSize(tabletLayout ? 14f : 10f);
            chart.getXAxis().setGridColor(gridcolor);
            chart.getXAxis().setTextColor(gridcolor);
            chart.getXAxis().setDrawAxisLine(false);


            chart.getAxisLeft().setTextSize(tabletLayout ? 14f : 10f);
            chart.getAxisLeft().setTextColor(gridcolor);
            chart.getAxisLeft().setGridColor(gridcolor);
            chart.getAxisLeft().setDrawAxisLine(false);

            // Leaves 50 percent headroom above the highest value and lets the axis start below
            // zero.
            chart.getAxisLeft().setSpaceTop(50f);
            chart.getAxisLeft().setStartAtZero(false);

            chart.getAxisRight().setTextSize(tabletLayout ? 14f : 10f);
            chart.getAxisRight().setTextColor(gridcolor);
            chart.getAxisRight().setGridColor(gridcolor);
            chart.getAxisRight().setDrawAxisLine(false);

            // The right axis is shown only when a checked index belongs to highValueIndexes.
            if(!containsHighValues()) {
                chart.getAxisRight().setEnabled(false);
            }else{
                chart.getAxisRight().setEnabled(true);
            }

            chart.getAxisRight().setSpaceTop(50f);
            chart.getAxisRight().setStartAtZero(false);




            chart.setBackground(new RoundedRecangleWithColor(0x10101010));
            chart.setHighlightIndicatorEnabled(false);


            // Animation length grows with series count and interval, using integer division: 4
            // series over 24 hours give (1 + 2) * 200 = 600 ms.
            chart.animateX(((allCharts.size()/3) + (hours/10)) * 200, Easing.EasingOption.Linear );

            chart.notifyDataSetChanged();
            chart.invalidate();
            long endTime = System.currentTimeMillis();


            // totalFrom is converted to a Date because the event task takes a Date start.
            if(showEvents) {
                fetchEvents(new Date(totalFrom.getMillis()), totalTo);
            }else{
                chart.getXAxis().removeAllLimitLines();
            }
            Log.d(TAG,"DEBUG: Logic graph took " + (endTime - startTime) + " MilliSeconds");

            System.out.println();
        }

        /**
         * True when any checked index is plotted on the right axis; logs the first one found.
         */
        public boolean containsHighValues(){
            ArrayList<Integer> checked = getCheckedBoxes();
            for(Integer ind : checked){
                if(highValueIndexes.contains(ind)){
                    Logs.getInstance().createLog("Found high value index " + ind);
                    return true;
                }
            }
            return false;
        }

        /**
         * If x is above 0 the slots below x still have no data: it marks a follow-up fetch,
         * records x and sets `to` to the given key minus `resolution` minutes, never before
         * `from`. Otherwise progress is set to 100.
         */
        public void checkForMissingData(DateTime key, int x){

            if(x > 0){
                statusFetchingMissingData = true;
                currentXIndex = x;
                // Example: key 10:30 and resolution 6 give a new `to` of 10:24, unless that is
                // before `from`, in which case `from` is used.
                to = key.minusMinutes(resolution).isBefore(from) ? from : key.minusMinutes(resolution);
                Float completed = (float)x;
                Float total = (float)xvals.size();
                // Progress is the share of slots filled: x = 90 of 360 slots gives 100 - 25 = 75
                // percent.
                Integer percentage = 100 - Double.valueOf(completed / total * 100.0).intValue();
                progressBar.setProgress(percentage);
                percentDone.setText(percentage.toString() + " %");
            }else{
                statusFetchingMissingData = false;
                progressBar.setProgress(100);
                percentDone.setText(100 + " %");
            }
        }

        /**
         * Keep factor for the cache path by interval: 3 and 6 hours keep every 3rd slot, 12 hours
         * every 6th, 24 and 48 hours every 12th; any other value, including 1, keeps all.
         */
        public int getGraphDivedFactor(int hours){
            switch (hours){
                case 48:
                    return 12;
                case 3:
                    return 3;
                case 6:
                    return 3;
                case 12:
                    return 6;
                case 24:
                    return 12;
            }
            return 1;
        }

    }


    /**
     * Builds a page with its indexes and view number in the arguments, so they are restored if the
     * system recreates the fragment.
     */
    public static ChartFragment newInstance(int[] indexes, int viewNumber){
        ChartFragment fragment = new ChartFragment();

        Bundle args = new Bundle();
        args.putIntArray(ARG_INDEX, indexes);
        args.putInt(ARG_VIEW_NUM, viewNumber);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Defaults that hold until onCreateView reads the arguments; the cache is created here, so
     * every fragment instance has its own.
     */
    public ChartFragment(){
        cache = new GraphCache();
        indexes = new int[0];
        lock = new Object();
        eventTouchRange = 20;
        updating = false;
        statusFetchingMissingData = false;
        currentXIndex = 0;
    }



    /**
     * Builds the view, wires every control and reads the arguments; the interval spinner's first
     * selection runs the first refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        udGraphPHelper = new UDGraphPHelper();
        View graphView = null;
        // The hosting activity must be a GraphActivity, and the spinner code below also casts it
        // to BaseActivity.
        tabletLayout = ((GraphActivity)getActivity()).showTabletLayout();

        if(tabletLayout){
            graphView = inflater.inflate(R.layout.tablet_graph_layout_fragment, container, false);
        }else{
            graphView = inflater.inflate(R.layout.graph_layout_fragment, container, false);
        }
        progressBar = (ProgressBar)graphView.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
        percentDone = (TextView)graphView.findViewById(R.id.percentDone);
        percentDone.setVisibility(View.GONE);

        showEventsCheckBox = (CheckBox)graphView.findViewById(R.id.graph_show_events);

        // Filled before any task runs, because onPreExecute reads it.
        initHourResolutions();

        // Only the tablet layout has the event list and event controls; enableControls and
        // disableControls check tabletLayout before touching them.
        if(tabletLayout){
            eventsList = (ListView)graphView.findViewById(R.id.graph_event_list);
            initEventsControls();
        }

        // Registration is undone in onDestroyView.
        UDPService.getInstance().connectionListeners.add(this);
        indexEventMapper = new HashMap<Integer, List<Events>>();
        // Index 2 goes to the right axis only when the language is "lang_us"; 13 and 14 always do.
        highValueIndexes = new ArrayList<>();
        if(Constants.getCurrentLang().equals("lang_us")) {
            highValueIndexes.add(2);
        }
        highValueIndexes.add(13);
        highValueIndexes.add(14);

        if(getArguments() != null){
            if(getArguments().containsKey(ARG_INDEX)){
                indexes = getArguments().getIntArray(ARG_INDEX);
            }
            if(getArguments().containsKey(ARG_VIEW_NUM)){
                viewNumber = getArguments().getInt(ARG_VIEW_NUM);
            }
        }

        checkboxLayout = (LinearLayout)graphView.findViewById(R.id.check_box_layout);
        // Needs `indexes` read from the arguments first, since one row is built per index.
        makeCheckBoxes(getActivity());

        lockImage = (ImageView)graphView.findViewById(R.id.lock_image);
        // Crossfades between the open and closed lock icons.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                getResources().getDrawable(R.drawable.ic_lock_open_black_24dp),
                getResources().getDrawable(R.drawable.ic_lock_black_24dp) });

        transitionDrawable.setCrossFadeEnabled(true);
        lockImage.setImageDrawable(transitionDrawable);

        lockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocking jumps to the locked image and then fades back to the open one over 500
                // ms; locking fades forward over 500 ms.
                if(graphLocked){
                    graphLocked = false;
                    transitionDrawable.startTransition(0);
                    transitionDrawable.reverseTransition(500);
                }else{
                    graphLocked = true;
                    transitionDrawable.startTransition(500);
                }
            }
        });


        // Tapping a value goes to onValueSelected; double tap zoom is off while pinch zoom is on.
        chart = (LineChart)graphView.findViewById(R.id.graph_fragment);
        chart.setOnChartValueSelectedListener(this);
        chart.setPinchZoom(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightIndicatorEnabled(true);


        updateRequests = new LinkedList<>();

        colorLabel = (TextView)graphView.findViewById(R.id.color_text);
        parameterLabel = (TextView)graphView.findViewById(R.id.checkbox_text);




        colorLabel.setText(LanguageLoaderSingleton.getStringFromLanguage("graph_color_text"));
        parameterLabel.setText(LanguageLoaderSingleton.getStringFromLanguage("graph_parameter_text"));

        String hourword = LanguageLoaderSingleton.getStringFromLanguage("interval_hour_ref_single");
        String hourswordmultiple = LanguageLoaderSingleton.getStringFromLanguage("interval_hour_ref_mult");

        // Labels start with the hour count from getInterval, e.g. "3 " plus the plural word;
        // onItemSelected parses that leading number back out.
        final String [] dropdownValues = new String[] { getInterval(0) + " " + hourword, getInterval(1) + " " + hourswordmultiple, getInterval(2) + " " + hourswordmultiple,
                                                            getInterval(3) + " " + hourswordmultiple, getInterval(4) + " " + hourswordmultiple, getInterval(5) + " " + hourswordmultiple};
        intervals = (Spinner)graphView.findViewById(R.id.interval_spinner);
        ArrayAdapter<String> spinnerAdapter;
        if(((BaseActivity)getActivity()).showTabletLayout()) {
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.tablet_layout_spinner, dropdownValues);

        }else {
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_spinner, dropdownValues);
        }

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        intervals.setAdapter(spinnerAdapter);
        // Restores the saved position for this page; a missing preference is read as position 0 by
        // getIntPreference.
        intervals.setSelection(SecurePreferences.getIntPreference(getActivity(), "interval" + viewNumber));

        intervals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SecurePreferences.savePreferences(getActivity(), "interval" + viewNumber, position);
                // Takes the text before the first space, e.g. "12" from a label of twelve hours,
                // and starts a fresh refresh and timer cycle.
                String parameter = parent.getItemAtPosition(position).toString().split(" ")[0];
                hours = Integer.parseInt(parameter);
                resetTimer();
                checkForUpdate();
                App.getApp().trackEvent("User Activity", "Chart Interval - " + parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        return graphView;
    }

    /**
     * The timer is started here; its first tick comes 60 seconds later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        resetTimer();
    }

    /**
     * Stops the timer and unregisters from the connection listeners, so no callbacks reach a
     * fragment whose view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        myTimer.cancel();
        UDPService.getInstance().connectionListeners.remove(this);

    }

    /**
     * Wires the show-events checkbox and the event list; only called on tablets, where eventsList
     * exists.
     */
    private void initEventsControls() {
        eventList = new ArrayList<>();

        showEventsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Toggling events shows or hides the list and triggers a full refresh so events
                // are fetched or their lines removed.
                if (b) {
                    eventsList.setVisibility(View.VISIBLE);
                    showEvents = true;
                } else {
                    eventsList.setVisibility(View.GONE);
                    showEvents = false;
                }
                resetTimer();
                checkForUpdate();
            }
        });

        showEventsCheckBox.setText(LanguageLoaderSingleton.getStringFromLanguage("graph_show_events_check"));


        eventListAdapter = new EventListAdapter(getActivity(), R.layout.graph_event_list_item, eventList);
        eventsList.setAdapter(eventListAdapter);
        eventsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Kept in a field so disableControls can remove it from the list and enableControls can
        // put it back.
        eventItemClickedListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                List<LimitLine> limitlines = chart.getXAxis().getLimitLines();
                Log.d(TAG, "" + limitlines.size());
                for(LimitLine limit : limitlines){
                    // Returns any highlighted line to the normal colour first, so only one line is
                    // highlighted.
                    if(limit.getLineColor() == EVENT_LINE_COLOUR_SELECTED){
                        limit.setLineColor(EVENT_LINE_COLOUR);
                    }
                }
                // The event's limit line position indexes into the axis limit lines, in the order
                // addEventListToChart added them.
                limitlines.get(eventList.get(i).getLimitLinePos()).setLineColor(EVENT_LINE_COLOUR_SELECTED);
                chart.invalidate();

            }
        };
        eventsList.setOnItemClickListener(eventItemClickedListener);
    }

    /**
     * Cancels the previous timer and schedules a refresh every 60 seconds, starting 60 seconds
     * from now.
     */
    public void resetTimer(){
        if(myTimer != null) {
            myTimer.cancel();
        }
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the busy and lock checks happen
                // there and the refresh itself is posted to the UI thread.
                if(!getUpdateStatus() && !graphLocked) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkForUpdate();
                        }
                    });
                }
            }
        }, 60 * 1000, 60 * 1000);
    }

    /**
     * Starts a full refresh: resets axis bounds, clears the chart when nothing is checked,
     * otherwise sets the range from the controller clock and runs the first task.
     */
    private void checkForUpdate() {
        // Does nothing while the app is not visible, so timer ticks in the background fetch
        // nothing.
        if(!App.isAppVisible()){
            return;
        }

        // Starting bounds; the right axis starts higher for the parameters plotted on it.
        axisLeftMin = 0;
        axisLeftMax = 20;
        axisRightMin = 50;
        axisRightMax = 100;


        ArrayList <Integer> checkedIndexes = getCheckedBoxes();
        // With no boxes checked the chart is emptied and `updating` is cleared, so the next tick
        // can run.
        if(checkedIndexes.size() == 0){
            setUpdateStatus(false);
            chart.clear();
            chart.invalidate();
            return;
        }else{
            setUpdateStatus(true);
        }

        // The range follows the controller's clock, floored to the minute so the slots fall on
        // whole minutes.
        DateTime end = UDPService.getInstance().getControllerClock().getTime();
        to = end.minuteOfHour().roundFloorCopy();

        from = to.minusHours(hours);


        disableControls();
        allCharts = null;
        // Must come after from and to are set, as makeXvals reads them, and before the task, which
        // places values into these slots.
        xvals = makeXvals();
        asyncTask = new UpdateChartDataTask();
        asyncTask.execute(checkedIndexes);



    }


    @Override
    public void onConnected() {

    }

    /**
     * Cancels the chart and event tasks and closes the activity, unless it is already finishing.
     */
    @Override
    public void onDisconnected() {
        if (asyncTask != null)
            asyncTask.cancel(true);

        if(updateEventData != null){
            updateEventData.cancel(true);
        }



        if(getActivity() != null && !getActivity().isFinishing()){
            getActivity().finish();
        }
    }

    @Override
    public void onNotConnected() {

    }

    /**
     * Finds the event slot nearest the tapped x and shows every event within eventTouchRange slots
     * of it in one dialog; nothing is shown when there are none.
     */
    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {
        Logs.getInstance().createLog("Recieved callback from valueselected " + entry.toString() + " And highlight x " + highlight.getXIndex() + " and i was " + i);

        int index = findnearestEvent(highlight.getXIndex());

        Logs.getInstance().createLog("The nearest event was at index " + index + " and the highlight x was " + highlight.getXIndex());
        String message = MakeStringOfNearestEvents(index);

        if(!message.isEmpty()){
            // Dismisses an earlier dialog so only one event dialog is open at a time.
            if(eventAlert != null){
                eventAlert.dismiss();
            }
            CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
            builder.setMessage(message);
            builder.setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null);
            eventAlert = builder.show();
        }



    }

    @Override
    public void onNothingSelected() {


    }

    /**
     * Joins the event texts of the 41 slots from index - 20 to index + 20; slots without events
     * add nothing.
     */
    public String MakeStringOfNearestEvents(int index){
        String returnString = "";
        for(int x = -1 * eventTouchRange; x <= eventTouchRange; x++){
            returnString += makeEventString(index + x);
        }
        return returnString;
    }

    /**
     * Formats each event on a slot as its date and time, the event text and its values, separated
     * by blank lines; a null second value prints as empty.
     */
    public String makeEventString(int index){
        List<Events> eventsOnX = indexEventMapper.get(index);
        String returnString = "";
        if(eventsOnX != null) {
            for (Events event : eventsOnX) {
                // Date and time are joined without a separator, so they must be six digits each
                // for "yyMMddHHmmss"; other input makes DateTime.parse throw.
                DateTime time = DateTime.parse(event.getDate() + event.getTime(), DateTimeFormat.forPattern("yyMMddHHmmss"));

                returnString += time.toString(DateTimeFormat.forPattern("dd/MM/yy HH:mm")) + "\n" + event.getEventText() + "  " +  event.getFirstValue() + " " + (event.getSecondValue() == null ? "" : event.getSecondValue() ) + "\n\n";
            }
        }
        return returnString;

    }

    private void updateChartData() {
        asyncTask = new UpdateChartDataTask();
        asyncTask.execute(getCheckedBoxes());

    }


    /**
     * Searches up to 19 slots forward and backward for an event and returns the closer one; a tie
     * goes forward. Example: tap at 50 with events at 53 and 48 gives 48. With none found both
     * distances stay 100, which is above the range, so the tap index is returned.
     */
    public int findnearestEvent(int index){
        int valuePos = 100;
        int negativeValuePos = 100;
        for(int i = 0; i< eventTouchRange; i++){
            if(indexEventMapper.containsKey(index + i)){
                valuePos = i;
                break;
            }
        }
        for(int i = 0; i < eventTouchRange; i++){
            if(indexEventMapper.containsKey(index - i)){
                negativeValuePos = i;
                break;
            }
        }
        int finalValue;
        // A backward hit is returned as a negative offset, e.g. 5 slots back gives -5.
        if(valuePos > negativeValuePos){
            finalValue = -1 * negativeValuePos;
        }else{
            finalValue = valuePos;
        }

        if(finalValue <= eventTouchRange){
            return index + finalValue;
        }else{
            return index;
        }
    }

    /**
     * Builds one slot per minute from from + 1 minute up to and including `to`, so the count is
     * hours * 60. Example: to 10:00 and 1 hour gives 09:01 to 10:00, 60 slots. Also replaces
     * xvalsDates.
     */
    public ArrayList<String> makeXvals(){
        ArrayList<String> xvals = new ArrayList<String>();
        xvalsDates = new ArrayList<DateTime>();

        DateTime iterator = new DateTime(from.plusMinutes(1));
        while(iterator.isBefore(to.plusMinutes(1))){
            xvals.add(iterator.toString(DateTimeFormat.forPattern("HH:mm")));
            xvalsDates.add(iterator);
            iterator = iterator.plusMinutes(1);
        }
        return xvals;
    }

    /**
     * For each index, inflates a row with a checkbox and colour picker, adds it with a thin
     * separator to the checkbox layout, and records both views by index.
     */
    public void makeCheckBoxes(FragmentActivity activity)
    {
        checkBoxes = new HashMap<>();
        colorPickers = new HashMap<>();
        for (int i= 0; i < indexes.length; i++) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            View layout;
            if(((BaseActivity)getActivity()).showTabletLayout()) {
                layout = inflater.inflate(R.layout.tablet_graph_row_parameter, null);
            }else{
                layout = inflater.inflate(R.layout.graph_row_parameter, null);
            }

            final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.graphCheckBox);
            // The label is the text before the first "(" plus the unit with brackets removed,
            // wrapped in new brackets; a name "Name (x)" and unit "(u)" give "Name  (u)".
            checkBox.setText(LanguageLoaderSingleton.getStringFromLanguage(indexTextMapper.get(indexes[i])).split("\\(")[0]+" (" +LanguageLoaderSingleton.getStringFromLanguage(indexUnitMapper.get(indexes[i])).replace("(","").replace(")","")+")");
            // Set before the listener is attached, so restoring the saved state does not start a
            // refresh.
            checkBox.setChecked(getBoxCheckedStatus(indexes[i]));


            // Any change saves the state of every box and restarts the refresh and timer.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    App.getApp().trackEvent("User Activity", "Chart Parameter - " + compoundButton.getText() + " - " + b);
                    setBoxCheckedStatus();
                    resetTimer();
                    checkForUpdate();
                }
            });
            checkBoxes.put(indexes[i], checkBox);

            final View colorPicker = layout.findViewById(R.id.colorPicker);
            final int index = indexes[i];


            // One drawable is kept per row so later colour changes update the same background.
            final Drawable roundbtn = getActivity().getResources().getDrawable(R.drawable.color_picker);
            roundbtn.setColorFilter(getIndexColor(index), PorterDuff.Mode.MULTIPLY);
            colorPicker.setBackground(roundbtn);


            colorPicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Opens a colour dialog starting from the current colour of this index.
                    AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), getIndexColor(index), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {

                            // The new colour is saved, then applied to the data set whose label is
                            // this index, if it is on the chart.
                            roundbtn.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            v.setBackground(roundbtn);

                            setIndexColor(index, color);

                            if(chart.getLineData() != null) {
                                // Matches the label set in InsertValuesInChart, which is the index
                                // as text.
                                LineDataSet dataSet = chart.getLineData().getDataSetByLabel(String.format("%d", index), true);
                                if (dataSet != null) {
                                    dataSet.setColor(color);
                                    chart.invalidate();
                                }
                            }

                        }
                    });
                    dialog.show();

                }
            });
            colorPickers.put(indexes[i], colorPicker);


            // A 2 pixel high separator with 50 pixel side margins between rows.
            LinearLayout mLayoutSpacer = new LinearLayout(activity);
            LinearLayout.LayoutParams layout_params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            2
                    );

            layout_params.setMargins(50, 0, 50, 0);
            mLayoutSpacer.setLayoutParams(layout_params);
            mLayoutSpacer.setBackground(getActivity().getResources().getDrawable(R.drawable.graph_index_seperator));


            checkboxLayout.addView(layout);
            checkboxLayout.addView(mLayoutSpacer);
        }

    }

    /**
     * Returns the indexes whose boxes are checked, in the HashMap's iteration order, which is not
     * the order of `indexes`.
     */
    public ArrayList<Integer> getCheckedBoxes(){
        ArrayList<Integer> checkedIndexes = new ArrayList<Integer>();
        Iterator it = checkBoxes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if(((CheckBox)pair.getValue()).isChecked()){
                checkedIndexes.add((Integer)pair.getKey());
            }
        }
        return checkedIndexes;
    }
    /**
     * A stored value other than 0 means checked; missing entries count as unchecked.
     */
    public boolean getBoxCheckedStatus(int index){
        return SecurePreferences.getIntPreference(getActivity(), "graphCheckBox" + index) != 0;
    }

    /**
     * Writes 1 or 0 for every box, not just the one that changed.
     */
    public void setBoxCheckedStatus(){
        Iterator it = checkBoxes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if(((CheckBox)pair.getValue()).isChecked()){
                SecurePreferences.savePreferences(getActivity(), "graphCheckBox" + pair.getKey(), 1);
            }else{
                SecurePreferences.savePreferences(getActivity(), "graphCheckBox" + pair.getKey(), 0);
            }
        }
    }

    /**
     * Returns the stored colour, or the default for this index when the stored value is 0; index
     * must be below 70.
     */
    public int getIndexColor(int index){
        int color = SecurePreferences.getIntPreference(getActivity(), "graphIndexColor" + index);
        // 0 marks "no custom colour", so a custom colour whose int value is 0 reads back as the
        // default.
        if(color == 0){
            return standardColors[index];
        }
        return color;
    }

    /**
     * Stored per index, so all pages plotting the same index share its colour.
     */
    public void setIndexColor(int index, int color){

        SecurePreferences.savePreferences(getActivity(), "graphIndexColor" + index, color);

    }

    /**
     * Undoes disableControls at the end of a refresh: boxes, spinner and, on tablets, event
     * controls become usable and the progress display is hidden.
     */
    public void enableControls(){
        for(Map.Entry<Integer, CheckBox> checkBox : checkBoxes.entrySet()){
            checkBox.getValue().setEnabled(true);
        }

        progressBar.setVisibility(View.GONE);
        percentDone.setVisibility(View.GONE);

        percentDone.setText("");

        intervals.setEnabled(true);

        // Puts the stored click listener back on the event list.
        if(tabletLayout) {
            eventsList.setOnItemClickListener(eventItemClickedListener);
            showEventsCheckBox.setEnabled(true);
        }
    }

    /**
     * Locks parameter, interval and event controls while data loads, so no new refresh starts
     * mid-chain, and shows the progress display from 0.
     */
    public void disableControls(){
        for(Map.Entry<Integer, CheckBox> checkBox : checkBoxes.entrySet()){
            checkBox.getValue().setEnabled(false);
        }

        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        percentDone.setVisibility(View.VISIBLE);

        percentDone.setText( "0");

        intervals.setEnabled(false);

        if(tabletLayout) {
            eventsList.setOnItemClickListener(null);
            showEventsCheckBox.setEnabled(false);
        }
    }

    /**
     * Read from the timer thread, hence the lock.
     */
    public boolean getUpdateStatus(){
        synchronized(lock){
            return updating;
        }
    }

    /**
     * Written on the UI thread at the start and end of a refresh.
     */
    public void setUpdateStatus(boolean status){
        synchronized(lock){
            updating = status;
        }
    }

    /**
     * Returns the localized text for the key with a leading space.
     */
    public String getUnit(String text){

        return " " +LanguageLoaderSingleton.getStringFromLanguage(text);
    }

    /**
     * Clears the event list, limit lines and slot map, then fetches events for the range in the
     * background, adding them to the chart as they arrive.
     */
    private void fetchEvents(Date start, DateTime end){
        // The local `hours` comes from the spinner position and hides the field of the same name.
        int hours = getInterval(intervals.getSelectedItemPosition());

        // Clearing first keeps lines and slot entries from the previous refresh off the new chart.
        eventList.clear();
        chart.getXAxis().removeAllLimitLines();
        indexEventMapper.clear();

        // Progress updates only draw lines; the final callback also fills the event list before
        // drawing.
        updateEventData = new PopulateChartEventsTask(start, end, hours, new PopulateChartEventsTask.PopulateChartEventsTaskListener() {
            @Override
            public void onEventsFetched(ArrayList<Events> events, Date stoppedAtDate) {

                eventList.addAll(events);
                eventListAdapter.setData(eventList);
                eventListAdapter.notifyDataSetChanged();

                addEventListToChart(events);
            }

            @Override
            public void onProgressUpdated(ArrayList<Events> events) {
                addEventListToChart(events);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        updateEventData.execute();


    }

    /**
     * Adds a limit line for each x slot holding at least one of the given events; events on an
     * already marked slot reuse that slot's line position.
     */
    public void addEventListToChart(ArrayList<Events> events){
        List<Entry> entry = new ArrayList<>();

        LineDataSet dataSet;
        // Counts lines created in this call and becomes the position stored on each event that
        // opens a new slot.
        int limitlineposition = 0;
        for(Events event : events){

            DateTime eventTime = eventToDateTime(event);
            Logs.getInstance().createLog("found event on time stamp " + eventTime);
            // Both times are whole minutes, so isEqual matches only events inside the drawn range;
            // indexOf returns the same slot because each minute appears once.
            for(DateTime date : xvalsDates) {
                if (date.isEqual(eventTime)) {
                    int xval = xvalsDates.indexOf(date);
                    Logs.getInstance().createLog("Found event on time stamp with value " + xvalsDates.indexOf(date) + " and time was " + date.toString());


                    List<Events> eventsOnX = indexEventMapper.get(xval);



                    // Later events on a slot take the first event's line position, so clicking any
                    // of them highlights the shared line.
                    if(eventsOnX != null){
                        event.setLimitLinePos(eventsOnX.get(0).getLimitLinePos());
                        eventsOnX.add(event);
                    }else {
                        // First event on this slot: a new limit line is drawn at the slot and the
                        // slot is recorded in indexEventMapper.
                        XAxis axis = chart.getXAxis();
                        LimitLine line = new LimitLine(xval);
                        line.setLineColor(EVENT_LINE_COLOUR);
                        line.setLineWidth(tabletLayout ? 3f : 1f);
                        line.setLabelPosition(LimitLine.LimitLabelPosition.POS_LEFT);
                        axis.addLimitLine(line);
                        event.setLimitLinePos(limitlineposition);
                        List<Events> list = new ArrayList<>();
                        list.add(event);
                        indexEventMapper.put(xval, list);
                        limitlineposition++;
                    }



                }

            }

        }
        dataSet = new LineDataSet(entry, "events");
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        chart.notifyDataSetChanged();
        chart.invalidate();


    }


    /**
     * Parses the event's date and time and floors to the minute so it can equal a slot in
     * xvalsDates.
     */
    public DateTime eventToDateTime(Events event){
        return DateTime.parse(event.getDate() + "-" + event.getTime(), DateTimeFormat.forPattern("yyMMdd-HHmmss")).minuteOfHour().roundFloorCopy();
    }

    /**
     * Each interval maps to a resolution equal to its hour count; it also returns the map it
     * stores.
     */
    private Map<Integer, Integer> initHourResolutions(){
        this.hourResolutions = new HashMap<>();
        hourResolutions.put(1, 1);
        hourResolutions.put(3, 3);
        hourResolutions.put(6, 6);
        hourResolutions.put(12, 12);
        hourResolutions.put(24, 24);
        hourResolutions.put(48, 48);
        return this.hourResolutions;
    }

    /**
     * Spinner position to hours: 0 gives 1, then 3, 6, 12, 24 and 48; any other position gives 1.
     */
    private int getInterval(int index){
        switch (index){
            case 1:
                return 3;
            case 2:
                return 6;
            case 3:
                return 12;
            case 4:
                return 24;
            case 5:
                return 48;
        }
        return 1;

    }


}
