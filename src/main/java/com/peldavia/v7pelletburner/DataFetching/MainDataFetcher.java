/*
 * Polls a controller for operation, setup, consumption and info values, and on each loop pass
 * picks one of two fetch paths. If the controller supports the custom request protocol, a pass
 * waits three seconds and then sends one request for all of customIdentifiers. The reply is sorted
 * into operation, setup and consumption maps that are kept from one pass to the next. Otherwise a
 * pass sends separate requests for each setup and consumption group, spaced by 200 ms sleeps, and
 * rechecks before each one whether communication should pause. quickUpdate runs a single cycle on
 * its own thread. The overrides of fetchOperaionData and fetchSetupData apply to every path: they
 * skip every other operation request and wait after each setup read.
 */
package com.peldavia.v7pelletburner.DataFetching;

import android.content.Context;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.Utils;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.MainActivity;
import com.peldavia.v7pelletburner.develop;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainDataFetcher extends ControllerDataFetcher {


    /**
     * Sent as one custom request in group "main"; keys with a dot are setup values split into
     * category and name, and keys starting with "consumption" go to the consumption map.
     */
    public static final String[] customIdentifiers = {"boiler_temp", "boiler_ref", "content", "dhw_temp",
            "dhw_ref", "dhw_valve_state", "state", "substate_sec", "substate", "ash_clean",
            "compressor_clean", "boiler_pump_state", "house_valve_state", "house_pump_state",
            "house2_pump_state", "exhaust_speed", "off_on_alarm", "chill_out", "external_temp",
            "forward_temp", "forward_ref", "mean_out_temp", "distance", "pressure", "feed_high",
            "feed_low", "oxygen", "oxygen_ref", "photo_level", "corr_low", "corr_high", "power_kw",
            "return_temp", "flow1", "corr_medium", "shaft_temp", "power_pct", "smoke_temp",
            "internet_uptime", "sun_pumpspeed", "sun_temp", "sun2_temp", "sun_power_kw", "sun_dhw_temp",
            "city", "outdoor_temp", "house2_valve_state", "clouds", "mean2_out_temp", "humidity",
            "wind_direction", "chill2_out", "air_pressure", "wind_speed", "forward2_temp", "forward2_ref",
            "boiler.diff_over", "auger.kw_min", "auger.kw_max", "auger.auger_capacity", "hot_water.diff_under",
            "hot_water.output", "hot_water.timer", "regulation.boiler_gain_i", "regulation.boiler_gain_p",
            "hopper.trip1", "hopper.trip2", "hopper.auger_capacity", "wifi.router", "cleaning.output_ash",
            "cleaning.output_burner", "cleaning.output_boiler1", "cleaning.output_boiler2", "cleaning.pressure_t7",
            "pump.output", "pump.start_temp_run", "pump.start_temp_idle", "weather.active", "weather.output_pump",
            "weather.output_up", "weather.output_down", "weather2.active", "weather2.output_pump",
            "weather2.output_up", "weather2.output_down", "fan.output_exhaust", "fan.exhaust_10",
            "fan.exhaust_50", "fan.exhaust_100", "sun.output_pump", "sun.output_excess", "consumption_midnight",
            "consumption_total", "consumption_heat_vvb", "time", "sun_pump_state", "sun_surplus_state",
            "weather1_out", "weather2_out", "forbrug_trip_ned", "calorifere.exhaust_temp", "co_level", "inlet_speed",
            "t1_temp", "wifi_load", "air_quality", "hopper_min", "compressor_countdown", "drift.vacuum_aktiv", "asd",
            "drift.askeskuffekontakt", "drift.askeskuffe_minutter", "boiler.timer", "vac.vacuum_min", "vac.vacuum_max",
            "hopper.distance_max", "wanted_temp", "boiler.reduction", "reduction", "rssi", "room_sensor_selected",
            "boiler.boost_period", "boiler.boost_temp", "airflow", "fan_speed_percent", "airflow_max_percent",
            "boiler_vacuum"};

    /**
     * Groups read one by one on the non-custom path, each as "group.*".
     */
    public static final String[] setupParams = {"boiler", "auger", "hot_water", "regulation", "hopper", "cleaning", "pump", "weather", "weather2", "fan", "sun"};
    public static final String[] consumptionParams = {"total_days", "total_years", "dhw_days"};
    /**
     * Indexed by the raw value of any key in outputSetupValues, and the entry replaces that value;
     * 34 entries, so the valid indices run from 0 to 33.
     */
    public final static int[] outputMappings = {0, 5, 6, 0, 0, 7, 0, 8, 0, 9, 0, 10, 0, 11, 0, 12, 0, 13, 0, 14, 0, 15, 0, 16, 0, 17, 0, 18, 0, 19, 0, 20, 0, 0};

    public static final String[] outputSetupValues = {"hot_water.output", "cleaning.output_ash", "cleaning.output_burner", "cleaning.output_boiler1",
            "cleaning.output_boiler2", "pump.output", "weather.output_pump", "weather.output_up", "weather.output_down",
            "weather2.output_pump", "weather2.output_up", "weather2.output_down", "fan.output_exhaust", "sun.output_pump", "sun.output_excess"};

    /**
     * Reused across passes and never cleared, so each pass overwrites the keys it receives and
     * keeps the rest; the listener is handed this same instance.
     */
    private Map<String, String> operationMap;

    /**
     * One map per category taken from the part of a dotted key before the dot, filled lazily by
     * addSetupValue.
     */
    private Map<String, Map<String, String>> setupMaps;

    private Map<String, String> consumptionMap;

    /**
     * Set after each real operation request; the first time-span log measures from zero because
     * this starts at 0.
     */
    long operationTimeStart = 0;

    long allDataFetchTime = 0;

    /**
     * Bumped on every fetchOperaionData call, and only even values send a request.
     */
    int counter = 0;

    /**
     * Bumped after every doFetches and reset to 0 once it exceeds 100000; the custom path reads it
     * to fetch info items on every third pass.
     */
    private int loopCounter = 0;

    ControllerVersionManager verMan;

    quickUpdateListener quickUpdateListener;


    public MainDataFetcher(Context context) {
        initMaps();
        verMan = new ControllerVersionManager(context);
    }


    public void setQuickUpdateListener(quickUpdateListener quickUpdateListener) {
        this.quickUpdateListener = quickUpdateListener;
    }

    /**
     * False while no controller version is known; otherwise true if the version check against 41
     * passes or the controller type is either of the two V13 kinds.
     */
    public boolean hasCustomRequestProtocol() {
        return ControllerVersionManager.getVer() != null &&
                    (verMan.versionHigherThan(ControllerVersionManager.getVer(), 41) ||
                        verMan.getControllerType() == ControllerVersionManager.controllerV13 ||
                        verMan.getControllerType() == ControllerVersionManager.controllerV13v);
    }


    private void initMaps() {
        operationMap = new HashMap<>();
        setupMaps = new HashMap<>();
        consumptionMap = new HashMap<>();
    }

    @Override
    public DataFetcherRunner getRunner() {
        return new DataFetcherRunner(this) {
            @Override
            boolean shouldPauseCommunication() {
                // Adds to the base pause flag: the main activity hidden, develop mode on, or the
                // UDP link disconnected.
                return super.shouldPauseCommunication() || !MainActivity.getMainActivityVisible() || develop.isInDevelopMode()
                        || UDPService.getInstance().isDisconnected();
            }

            @Override
            void doFetches() {

                // The protocol is rechecked on every pass, so a change in the known controller
                // version switches path on the next loop.
                if (hasCustomRequestProtocol()) {
                    pause(3000);
                    parseCustomPacketAndNotify();
                } else {
                    fetchWithoutCustomMainViewPacket();
                }
                loopCounter++;
                if (loopCounter > 100000) {
                    loopCounter = 0;
                }
            }

            public void fetchWithoutCustomMainViewPacket() {
                try {
                    allDataFetchTime = System.nanoTime();
                    // Either branch of this check ends the pass: the first does a light poll of
                    // Wi-Fi and one operation request and then waits 8 s, and the second only
                    // waits 1 s.
                    if (shouldPauseCommunication() || UDPService.getInstance().isDisconnected() || !App.isAppVisible()) {
                        if (!UDPService.getInstance().isDisconnected() && App.isAppVisible()) {
                            checkV13Wifi();
                            pause(200);
                            fetchOperaionData("*");
                            pause(8000);
                        } else {
                            pause(1000);
                        }
                    } else {
                        fetchAdvancedOperaionData("*");
                        pause(200);
                        // Each setup group is preceded by an operation request, but the
                        // every-other filter in fetchOperaionData sends only half of them; e.g.
                        // with counter at 0 the first, third and fifth go out.
                        for (String param : setupParams) {
                            if (!shouldPauseCommunication()) {
                                fetchOperaionData("*");
                                pause(200);
                                fetchSetupData(param, "*");
                            }
                        }

                        for (String param : consumptionParams) {
                            if (!shouldPauseCommunication()) {
                                pause(200);
                                fetchOperaionData("*");
                                pause(200);
                                fetchConsumptionData(param);
                            }
                        }


                        if (!shouldPauseCommunication()) {
                            pause(200);
                            fetchInfoItems();
                        }
                        if (!shouldPauseCommunication()) {
                            pause(200);
                            checkV13Wifi();
                        }
                        // Runs even if a pause began partway through, so the listener may hear
                        // all-fetched after only some groups.
                        notififyAllDatafethced();


                    }
                    Logs.getInstance().createLog("main timelog", "All data fetched after " + Utils.logTimeSpan("", allDataFetchTime, System.nanoTime()) + "ms");

                } catch (Exception e) {
                    Logs.getInstance().createLog("An exception happened in the MainDataFetcher " + e.toString());
                    pause(1000);
                }
            }


            public synchronized void parseCustomPacketAndNotify() {
                try {
                    // Returns with nothing delivered when offline, when the app is hidden, or in
                    // develop mode; loopCounter still advances in doFetches.
                    if (UDPService.getInstance().isDisconnected() || !App.isAppVisible() || develop.isInDevelopMode()) return;

                    if (UDPService.getInstance().pauseCommunication.get()) return;

                    Map<String, String> resultMap = UDPService.getInstance().customRequestWithIdentifiers(customIdentifiers, "main");
                    Iterator iterator = resultMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry pairs = (Map.Entry) iterator.next();
                        String key = (String) pairs.getKey();
                        String value = (String) pairs.getValue();
                        // The dot test comes first, so a dotted key beginning with "consumption"
                        // would become a setup value; keys such as "consumption_total" have no dot
                        // and land in consumptionMap.
                        if (key.contains(".")) {
                            addSetupValue(key, value);
                        } else if (key.startsWith("consumption")) {
                            consumptionMap.put(key, value);
                        } else {
                            operationMap.put(key, value);
                        }
                    }

                    if (onDataFetchedListener != null) {
                        onDataFetchedListener.onOperationDataFethced(operationMap);
                        // Both operation callbacks receive the same accumulated map, since the
                        // custom packet has no separate advanced set.
                        onDataFetchedListener.onAdvancedOperationDataFethced(operationMap);
                        for (Map.Entry<String, Map<String, String>> pair : setupMaps.entrySet()) {
                            onDataFetchedListener.onSetupValuesFethced(pair.getValue(), pair.getKey());
                        }
                        onDataFetchedListener.onConsumptionDataFetchedFromCustumPacket(consumptionMap);
                    }
                    // loopCounter is bumped only after this method returns, so the very first
                    // pass, with the value 0, already fetches info items, and after that every
                    // third pass does.
                    if (!shouldPauseCommunication() && loopCounter % 3 == 0) {// Info items are not part of the custom packet, so only fetch them every 3rd loop.
                        pause(1000);
                        fetchInfoItems();
                    }
                } catch (ParseException e) {
                    Logs.getInstance().createLog(e.toString());
                } catch (IOException e) {
                    Logs.getInstance().createLog(e.toString());
                }
            }

            public void addSetupValue(String key, String value) {
                // Example: for "pump.output" with value "5", outputMappings[5] gives "7"; a value
                // that is not a number or is 34 or more throws, is logged and is stored unchanged.
                if (needsToMapOutputs(key)) {
                    try {
                        value = String.valueOf(outputMappings[Integer.parseInt(value)]);
                    } catch (Exception e) {
                        Logs.getInstance().createLog("Could not map output -- " + e.toString());
                    }
                }
                // Only the text between the first and second dot becomes the identifier, so
                // "a.b.c" would be stored under "a" as "b".
                String category = key.split("\\.")[0];
                String identifier = key.split("\\.")[1];
                Map<String, String> map = setupMaps.get(category);
                if (map == null) {
                    setupMaps.put(category, new HashMap<String, String>());
                    map = setupMaps.get(category);
                }
                map.put(identifier, value);

            }

            public boolean needsToMapOutputs(String key) {
                for (String s : outputSetupValues) {
                    if (key.equals(s)) return true;
                }
                return false;
            }
        };
    }

    public void checkV13Wifi() {
        // Builds a new version manager on every call; only a V13-type controller gets the
        // "wifi.router" read, delivered to the listener as group "wifi".
        ControllerVersionManager manager = new ControllerVersionManager(App.getAppContext());
        if (manager.getControllerType() == ControllerVersionManager.controllerV13) {
            Logs.getInstance().createLog("Checking network in v13 controller");
            fetchSetupData("wifi", "router");
        }
    }


    @Override
    protected void fetchOperaionData(String identifier) {
        // Sends a request only on even counter values, e.g. calls with counter at 0, 1, 2 send,
        // skip, send, and each send logs the time since the previous send.
        if (counter++ % 2 == 0) {
            Logs.getInstance().createLog("main timelog", "State updated after " + Utils.logTimeSpan("", operationTimeStart, System.nanoTime()) + "ms");
            super.fetchOperaionData(identifier);
            operationTimeStart = System.nanoTime();
        }
    }

    @Override
    protected void fetchSetupData(String param, String identifier) {
        // The added 200 ms sleep spaces setup reads on every path, including checkV13Wifi and the
        // non-custom quickUpdate.
        super.fetchSetupData(param, identifier);
        pause(200);
    }

    //Runs one full fetch on a separate thread, without waiting for the fetcher loop.
    public void quickUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.nanoTime();
                if (quickUpdateListener != null) quickUpdateListener.onStartetQuickUpdate();
                Logs.getInstance().createLog("Started the quickupdate");
                if (hasCustomRequestProtocol()) {
                    // This calls the running fetcher's doFetches from another thread, so it needs
                    // startFetching to have set runner first. parseCustomPacketAndNotify is
                    // synchronized, so the two threads take turns with its maps.
                    runner.doFetches();
                } else {
                    // This branch sends no operation requests and makes no pause checks; the only
                    // waits are the 200 ms after each setup read.
                    fetchAdvancedOperaionData("*");
                    for (String param : setupParams) {
                        fetchSetupData(param, "*");
                    }
                    for (String param : consumptionParams) {
                        fetchConsumptionData(param);
                    }
                    fetchInfoItems();
                    notififyAllDatafethced();
                }
                // Called after the work finishes or returns early, but not if an unchecked
                // exception escapes the work above.
                if (quickUpdateListener != null) quickUpdateListener.onEndedQuickUpdate();
                Logs.getInstance().createLog("ended the quickupdate");
                Logs.getInstance().createLog("quickupdate took : " + Utils.logTimeSpan("", time, System.nanoTime()));
            }
        }).start();
    }

    public interface quickUpdateListener {
        void onStartetQuickUpdate();

        void onEndedQuickUpdate();
    }


}
