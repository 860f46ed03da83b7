package com.peldavia.v7pelletburner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.networking.WifiTools.ControllerWifiManager;
import com.peldavia.testsupport.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControllerWifiStatusHandlerTest {

    static String text(String key) {
        return LanguageLoaderSingleton.getStringFromLanguage(key);
    }

    static String shownMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Each way the move to a router can end in, as the user is told it. */
    @Test
    public void tellsTheWayBackToTheAccessPointAndWhyTheMoveFailed() throws Exception {
        LanguageLoaderSingleton.getInstance(Loopback.resetApp());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControllerWifiStatusHandler handler = new ControllerWifiStatusHandler(activity);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(text("lng_setting_network_controller"), shownMessage());

        handler.onRevertingBackToController();
        assertEquals(text("lng_error_wifi_reverting_back"), shownMessage());
        int[] reasons = {ControllerWifiManager.ERROR_SETTNG_WIFI_VALUES, ControllerWifiManager.ERROR_ADMIN_DISCOVER_FAIL,
                ControllerWifiManager.ERROR_ADMIN_CONNECTING};
        String[] messages = {"The controller could not join the network", "The controller was not found on the new network",
                "The phone could not join the new network"};
        for (int i = 0; i < reasons.length; i++) {
            handler.onReverted(reasons[i]);
            assertFalse(progress.isShowing());
            assertEquals(messages[i], shownMessage());
        }
        handler.onRevertFail(ControllerWifiManager.ERROR_REVERTING_CONNECTION_FAIL);
        assertEquals(text("lng_revert_failed"), shownMessage());
        handler.onControllerWifiSetFail(ControllerWifiManager.ERROR_SETTNG_WIFI_UDP);
        assertEquals(text("lng_error_setting_wifi_in_ontroller"), shownMessage());
    }
}
