package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.networking.core.UDPService;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;
import com.peldavia.testsupport.RealSleep;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class MainActivityTest {
    Context context;
    ActivityController<MainActivity> screen;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startController();
        SecurePreferences.savePreferences(context, "lng_chosen", 1);
        Launch.wifiAround();
    }

    @After
    public void tearDown() throws Exception {
        // Leaving the screen stops its threads (MainActivity.stopThreads) and takes it off the bus.
        if (screen != null)
            screen.pause().stop().destroy();
        Loopback.stopController();
    }

    @Test
    public void aLaterRunGoesStraightToTheMainScreenWhichConnectsToTheSavedControllerAndFollowsIt() throws Exception {
        SecurePreferences.savePreferences(context, "controllerSerial", ControllerStandIn.SERIAL);
        SecurePreferences.savePreferences(context, "password_for_" + ControllerStandIn.SERIAL, ControllerStandIn.PIN);
        screen = Launch.next(Launch.launcher(), MainActivity.class);
        main = screen.get();

        // The stand-in's wind comes from 225 degrees: the weather panel shows it as a compass point.
        Launch.waitFor("the stand-in's values", 30000, () -> main.boilertempWantedTemp.getText().toString().equals("(65°C)")
                && main.wLabels[2].getText().toString().equals(LanguageLoaderSingleton.getStringFromLanguage("lng_wind_sw")));
        assertFalse(UDPService.isReadOnly());
        assertEquals("sn: 123456", main.controllerName.getText().toString());
        assertTrue(main.mStoppedTempTextView.getText().toString().startsWith(LanguageLoaderSingleton.getStringFromLanguage("state_5")));
        Launch.waitFor("the stand-in's clock", 10000,
                () -> main.clock.getText().toString().equals(Loopback.controller.get("operating.time").substring(9, 14)));

        Loopback.controller.set("boiler.temp", "72");
        Launch.waitFor("the changed wanted temperature", 20000, () -> main.boilertempWantedTemp.getText().toString().equals("(72°C)"));
    }

    @Test
    public void withNoSavedControllerTheListOffersTheStandInAndAWrongPinGivesReadOnly() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        Launch.waitFor("the controller list", 30000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.controller_list) != null);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView controllers = (ListView) list.findViewById(R.id.controller_list);
        assertEquals(1, controllers.getCount());
        assertTrue(controllers.getItemAtPosition(0).toString().startsWith(ControllerStandIn.SERIAL));

        ((EditText) list.findViewById(R.id.serialedt)).setText(ControllerStandIn.SERIAL);
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_controller_found_button_text"),
                ((AlertDialog) list).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        ((EditText) list.findViewById(R.id.passwordedt)).setText("9999");
        ((AlertDialog) list).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Launch.waitFor("the PIN prompt", 30000, () -> ShadowDialog.getLatestDialog() != list
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertTrue(UDPService.isReadOnly());
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_security"),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}
