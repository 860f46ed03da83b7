/*
 * Gathers app-wide static settings: screen names, controller network defaults, language preference
 * keys, firmware-dependent graph index tables and the release notes. It also holds small helpers
 * that measure elapsed time, derive a relay host from a serial number, show the release notes in a
 * dialog and store an auto-update re-enable time. Graph-view state goes through graphLock and the
 * language through class-level synchronized accessors, but the public fields themselves can also
 * be written directly.
 */
package com.peldavia.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.common.utils.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class Constants {

    public static final String v13PackageName = "com.peldavia.pelletburner";

    /**
     * Read and written under graphLock by the accessors below; direct access to the public field
     * skips that lock.
     */
    public static Boolean isInGraphView = false;
    public static Boolean GraphDebug = false;
    public static boolean uploadLogs = false;
    /**
     * Set at class load, so the first measureTimeSinceLastTimeStamp call reports the time since
     * the class was loaded.
     */
    private static long lastTimeStamp = System.nanoTime();
    private static Object graphLock = new Object();

    /**
     * Bounds of the signal-strength range in dBm, from weakest to strongest.
     */
    public static int MIN_RSSI = -100;
    public static int MAX_RSSI = -55;

    public static final String CONTROLLER_SSID_PREFIX = "RTB-";

    // Screen names
    public static final String SCREEN_MAIN = "Front";
    public static final String SCREEN_CHARTS = "Charts";
    public static final String SCREEN_CONSUMPTION_HOURS = "Consumption Hours";
    public static final String SCREEN_CONSUMPTION_DAYS = "Consumption Days";
    public static final String SCREEN_CONSUMPTION_MONTH = "Consumption Months";
    public static final String SCREEN_CONSUMPTION_YEARS = "Consumption Years";
    public static final String SCREEN_EVENTS = "Events";
    public static final String SCREEN_SETTINGS = "Settings";
    public static final String SCREEN_ADVANCED = "Settings - Advanced";
    public static final String SCREEN_SCREEN = "Settings - Screen";
    public static final String SCREEN_MANUAL = "Settings - Manual";
    public static final String SCREEN_REGULATION = "Boiler Regulation";
    public static final String SCREEN_BOILER = "Boiler Setup";
    public static final String SCREEN_BOILER_TIMER = "Boiler Timer";
    public static final String SCREEN_DHW = "dhw";
    public static final String SCREEN_DHW_TIMER = "dhw_timer";
    public static final String SCREEN_CLEANING = "Cleaning Setup";
    public static final String SCREEN_CLEANING_TIMER = "Compressor Cleaning Timer";
    public static final String SCREEN_MAIL = "Notifications";
    public static final String SCREEN_WEATHER = "Weather";
    public static final String SCREEN_WEATHER2 = "Weather Zone 2";
    public static final String SCREEN_CHARTS_WEATHER = "Charts Weather";
    public static final String SCREEN_OXYGEN = "Oxygen Setup";
    public static final String SCREEN_FAN = "Fan";
    public static final String SCREEN_PUMP = "Pump";
    public static final String SCREEN_HOPPER = "Hopper";
    public static final String SCREEN_SUN = "Sun";
    public static final String SCREEN_IGNITER = "Igniter";


    public static final String WIFI_PASSWORD = "12345678";
    // The controller's own access point address; the "controller.ap" system property points it elsewhere.
    public static final String IP_MODULE = System.getProperty("controller.ap", "192.168.4.1");
    // The cloud home page (a 200 means the cloud is reachable); the "cloud.url" system property points it elsewhere.
    public static final String CLOUD_URL = System.getProperty("cloud.url", "http://www.stokercloud.dk/");
    public static final String SSID_PREFIX = "RTB-";

    public static String languageNameEnglise = "lang_uk";
    public static String language = "lang_uk";
    public static String prefLanguage = "lang";
    public static String prefLanguageChecksum = "checksum";
    public static String currentLang = "";



    /**
     * Synchronized on the Constants class, as is setCurrentLang, so both calls see one consistent
     * value.
     */
    public static synchronized String getCurrentLang() {
        return currentLang;
    }

    public static synchronized void setCurrentLang(String aCurrentLang) {
        currentLang = aCurrentLang;
    }

    public static boolean getIsInGraphView() {
        synchronized (graphLock) {
            return isInGraphView;
        }
    }

    public static void setIsInGraphView(boolean graphView) {
        synchronized (graphLock) {
            isInGraphView = graphView;
        }
    }

    /**
     * Firmware below 1000 gets 17 indexes; newer firmware gets 19, with the third entry replaced
     * and two appended. Each call returns a fresh array.
     */
    public static int[] getGraph1Indexes(int fwVersion) {
        if(fwVersion < 1000) {
            return new int[]{1, 2, 4, 9, 17, 12, 55, 56, 57, 19, 10, 28, 3, 18, 13, 44, 58};
        } else {
            return new int[]{1, 2, 47, 9, 17, 12, 55, 56, 57, 19, 10, 28, 3, 18, 13, 44, 58, 61, 62};
        }
    }

    /**
     * A new array is built on each call, so callers may modify the result.
     */
    public static int[] getGraph2Indexes() {
        return new int[]{42, 43, 23, 37, 40, 41, 31, 38, 21, 36, 32, 39, 30, 24, 14, 33, 34, 25, 27, 35};
    }

    public static String[] getUpdates() {
        return new String[] {"V13 Controller Firmware 13.1005",
                            "V13 New: Wifi Temperature Sensor support",
                            "V13 New: Airflow Regulation",
                            "V13 New: DHW Input selectable",
                            "V13 New: Back Pressure Readings and Alarms",
                            "New: Network Information",
                            "Improvements in the Events screen",
                            "Improvements in the consumption readings",
                            "Improvements in stokercloud setup dialog",
        };
    }

    /**
     * Returns whole milliseconds since the previous call and resets the mark; integer division
     * truncates, so 2,499,999 ns gives 2.
     */
    public static long measureTimeSinceLastTimeStamp() {
        long oldTimeStamp = lastTimeStamp;
        lastTimeStamp = System.nanoTime();
        return ((lastTimeStamp - oldTimeStamp) / 1000000);
    }

    /**
     * With a null or empty serial, the relay 2 host is returned. Otherwise the last character
     * picks the relay number; parseInt throws NumberFormatException if that character is not a
     * digit.
     */
    public static String getStokerCloudAddress(String serial, int valueAppType) {
        if(serial == null || serial.equals("")) {
            return "apprelay2.relay.example";
        } else {
            // Examples: a serial ending in 5 with app type 3 gives relay 5; one ending in 0 gives
            // relay 1; one ending in 2 gives relay 3 unless the app type is 7, which always gives
            // relay 2.
            int stokerNumber = Integer.parseInt(serial.substring(serial.length()-1));

            // a last digit of 0 falls back to relay 1
            if(stokerNumber == 0) {
                stokerNumber = 1;
            }

            // app type 7 always uses relay 2; otherwise relay 2 is mapped to relay 3
            if(valueAppType == 7) {
                stokerNumber = 2;
            } else if(stokerNumber == 2) {
                stokerNumber = 3;
            }

            return "apprelay" + stokerNumber + ".relay.example";
        }
    }

    public static void showUpdateInfo(Context ctx, String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        // The ScrollView wraps the vertical list so that long release notes stay scrollable inside
        // the dialog.
        ScrollView container = new ScrollView(ctx);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout layout = new LinearLayout(ctx);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(8, 8, 8, 8);
        layout.setOrientation(LinearLayout.VERTICAL);

        container.addView(layout);

        // Each note becomes its own " - note" line followed by a blank line.
        for (String s : Constants.getUpdates()) {
            TextView tv = new TextView(ctx);
            tv.setText(" - " + s + "\n");

            layout.addView(tv);
        }

        builder.setView(container);

        builder.setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_version_updates") + "(" + version + ")");
        builder.setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), null);

        // show() returns before the user responds, so the version is marked as seen (1 stored
        // under "hasRunVersion" plus the version) as soon as the dialog opens, not when it is
        // dismissed.
        builder.show();
        SecurePreferences.savePreferences(ctx, "hasRunVersion" + version, 1);
    }

    public static void scheduleEnableAutoUpdate(Context ctx, int addDays) {
        // The stored time is addDays days from now, in the pattern yyyy:MM:dd HH:mm:ss with colons
        // inside the date; any code reading "hideAutoUpdateTimeout" must parse that same pattern.
        String dateString = new DateTime().plusDays(addDays).toString(DateTimeFormat.forPattern("yyyy:MM:dd HH:mm:ss"));
        Logs.getInstance().createLog("Scheduled reenabling autoupdate on time -- " + dateString, TimeUtils.getNow());
        SecurePreferences.savePreferences(ctx, "hideAutoUpdateTimeout", dateString);
    }
}
