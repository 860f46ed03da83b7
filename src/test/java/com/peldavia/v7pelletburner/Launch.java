package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.peldavia.model.entities.Language;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps a user takes from the launcher, shared by the tests and StartApp. Waiting here moves
 * Robolectric's clock with real time.
 */
class Launch {

    /** Puts one home network in the phone's scans, so each scan ends with its results broadcast. */
    static void wifiAround() {
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.level = -50;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(home));
    }

    /**
     * Starts the activity the manifest names as launcher, as the home screen would. Frames come on
     * the looper's clock: unpaused, Robolectric moves its clock a frame ahead for each one an
     * animation (a marquee, a spinner) asks for, as fast as they can be drawn.
     */
    static ActivityController<? extends Activity> launcher() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup();
    }

    /**
     * Starts the activity that the given one has just started, which must be of the given class,
     * taking the given one through the steps Android would.
     */
    static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        from.stop().destroy();
        return next;
    }

    /** Taps the language of the given file in the language guide, then Save and OK, and waits until the guide closes. */
    static void choose(final LanguageGuide guide, String file) throws Exception {
        GridView list = guide.list;
        for (int i = 0; i < list.getCount(); i++)
            if (((Language) list.getItemAtPosition(i)).getFile().equals(file))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        guide.btnSave.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the language guide to close", 20000, guide::isFinishing);
    }

    /** Waits for the main screen's controller list and fills in the stand-in's serial and PIN. */
    static AlertDialog controllerList() throws Exception {
        waitFor("the controller list", 30000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.controller_list) != null);
        Dialog list = ShadowDialog.getLatestDialog();
        ((EditText) list.findViewById(R.id.serialedt)).setText(ControllerStandIn.SERIAL);
        ((EditText) list.findViewById(R.id.passwordedt)).setText(ControllerStandIn.PIN);
        return (AlertDialog) list;
    }

    static void waitFor(String what, long timeoutMillis, Loopback.Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
