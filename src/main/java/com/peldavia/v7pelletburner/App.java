/*
 * Application subclass that sets up process-wide services at startup and exposes them through
 * static accessors. onCreate stores the instance and application context, initialises the UDP
 * service, Joda time data, crash reporting tagged with the controller serial, and Stetho, then
 * measures the screen diagonal once. The static state is filled only when onCreate runs, so a read
 * before that gets null, false or zero. All analytics hits go through one lazily built Tracker,
 * and screen views and events are labelled with the serial given to setCurrentSerial.
 */
package com.peldavia.v7pelletburner;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.TimeUtils;
import com.peldavia.networking.core.UDPService;

import java.io.File;

import net.danlew.android.joda.JodaTimeAndroid;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Crash reports are sent as JSON by HTTP PUT and carry only the listed fields, including logcat
 * and the custom data set below under the SERIAL key.
 */
@ReportsCrashes(
        formKey = "",
        formUri = "http://crash-reports.example:5984/acra-v13/_design/acra-storage/_update/report",
        formUriBasicAuthLogin = "ACRA_LOGIN",
        formUriBasicAuthPassword = "ACRA_PASSWORD",
        reportType = HttpSender.Type.JSON,
        customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
                ReportField.PACKAGE_NAME, ReportField.REPORT_ID, ReportField.BUILD, ReportField.STACK_TRACE,
                ReportField.USER_IP, ReportField.LOGCAT, ReportField.CUSTOM_DATA},
        httpMethod = HttpSender.Method.PUT
        )
public class App extends MultiDexApplication {

    private static Context mContext;
    // Label for analytics hits; it stays empty until setCurrentSerial is called, so earlier screen
    // views and events carry an empty serial.
    private String currentSerial = "";

    private static boolean appVisible;

    // The getter and setter both lock on the App class, so background threads read the latest
    // value.
    public static synchronized boolean isAppVisible() {
        return appVisible;
    }

    public static synchronized void setAppVisible(boolean appVisible) {
        Logs.getInstance().createLog("Setting app visibility to " + appVisible, TimeUtils.getNow());
        App.appVisible = appVisible;
    }

    public void setCurrentSerial(String currentSerial) {
        this.currentSerial = currentSerial;
        // Overwrites the SERIAL crash-report value that onCreate seeded from the UDP service, so
        // later reports name the newest serial.
        ACRA.getErrorReporter().putCustomData("SERIAL", currentSerial);
    }

    /** The single instance of the App */
    private static App instance;
    /** The screen size of the device in inches */
    private static double screenSize;

    public static App getApp() {
        return App.instance;
    }

    public static double getScreenSize() {
        return screenSize;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        // Must come before the getInstance call below, which reads the controller serial from this
        // service.
        UDPService.init(mContext);

        JodaTimeAndroid.init(this);

        // Reporting has to be initialised before putCustomData is used on the error reporter.
        ACRA.init(this);
        ACRA.getErrorReporter().putCustomData("SERIAL", UDPService.getInstance().getControllerSerial());

        Stetho.initializeWithDefaults(this);

        screenSize = caluculateScreenSize();
    }

    // Google Analytics started from here
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Created once. The method is synchronized, so two threads making their first call
            // cannot each build a tracker.
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableExceptionReporting(true);
        }
        return mTracker;
    }

    /**
     * Get the current screen size in inches
     * @return The screen size in inches
     */
    private double caluculateScreenSize() {
        // Using DisplayMetrics to find the screen size in inches
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(dm);

        // Get the pixels per inch for the device
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float widthDpi = dm.xdpi;
        float heightDpi = dm.ydpi;
        // Pixels divided by DPI gives the amount of inches
        float widthInches = widthPixels / widthDpi;
        float heightInches = heightPixels / heightDpi;

        /*Diagonal in inches using Pythagoras theorem */
        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

        // Log the result
        Logs.getInstance().createLog("screen size was " + diagonalInches + "\"",	TimeUtils.getNow());
        return diagonalInches;
    }

    private void startLogCatToFile(){
        try {
            File logCat = new File(Environment.getExternalStorageDirectory()+"/mylog.log");

            logCat.createNewFile();

            String command = "logcat -v time -f"+logCat.getAbsolutePath();
            Runtime.getRuntime().exec(command);

        } catch (Exception e) {
            Logs.getInstance().createLog("Failed to create log file", TimeUtils.getNow());
        }
    }

    private Tracker mTracker;

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Records a screen view for the given view.
     */
    public void trackScreenView(String screenName) {
        Tracker t = getDefaultTracker();

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().set("Serial", currentSerial).build());

        // Sends queued hits now instead of waiting for the periodic dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    // A quick caught exception logging
    public void trackException(Exception e) {
        // A null exception sends no hit.
        if (e != null) {
            Tracker t = getDefaultTracker();
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(this, null)
                            // Context and optional collection
                            // of package names
                            // to be used in reporting the
                            // exception.
                            .getDescription(Thread.currentThread().getName(),
                                    // The name of the thread
                                    // on which the exception
                                    // occurred.
                                    e)) // The exception.
                    .setFatal(false).build());
        }
    }

    public void trackEvent(String category, String action) {
        Tracker t = getDefaultTracker();
        // The current serial is used as the event label, so events can be grouped by controller.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(currentSerial).build());
    }
}
