package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.peldavia.model.entities.Output;
import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ManuelActivityTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startController();
        assertTrue(Loopback.login(context, "1234", false)[0]);
        UDPService.getInstance().setDisconnected(false);
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    static boolean checked(ManuelActivity manual, int output) {
        return ((CheckBox) manual.manualRows[output].findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void manualModeTogglesOutputsAndEndsOnLeaving() throws Exception {
        Loopback.controller.set("manual.output_std", "5");
        ActivityController<ManuelActivity> screen = Robolectric.buildActivity(ManuelActivity.class,
                new Intent(context, ManuelActivity.class)).setup();
        ManuelActivity manual = screen.get();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        Loopback.waitFor("the outputs", 20000, () -> manual.manualRows != null);
        assertTrue(checked(manual, 0));
        assertFalse(checked(manual, 1));
        assertTrue(checked(manual, 2));
        assertEquals("0", Loopback.controller.get("manual.manual_mode"));

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.waitFor("manual mode", 20000, () -> "1".equals(Loopback.controller.get("manual.manual_mode"))
                && "1".equals(Loopback.controller.get("manual.keep_alive")));
        Loopback.controller.set("manual.keep_alive", "0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Loopback.waitFor("the next keep-alive", 20000, () -> "1".equals(Loopback.controller.get("manual.keep_alive")));

        manual.manualRows[1].performClick();
        Loopback.waitFor("output 1 on", 20000, () -> "7".equals(Loopback.controller.get("manual.output_std")));
        manual.manualRows[0].performClick();
        Loopback.waitFor("output 0 off", 20000, () -> "6".equals(Loopback.controller.get("manual.output_std")));
        assertEquals("0", Loopback.controller.get("manual.output_ext"));

        screen.pause().stop();
        Loopback.waitFor("manual mode off", 20000, () -> "0".equals(Loopback.controller.get("manual.manual_mode")));
        screen.destroy();
    }

    @Test
    public void aWeatherValveStaysOffWhileTheOtherIsOn() throws Exception {
        // The stand-in's valve up is on code 11 (L10); code 9 (L9) becomes valve down.
        Loopback.controller.set("weather.output_down", "9");
        Loopback.controller.set("manual.output_std", "512");
        ActivityController<ManuelActivity> screen = Robolectric.buildActivity(ManuelActivity.class,
                new Intent(context, ManuelActivity.class)).setup();
        ManuelActivity manual = screen.get();
        Loopback.waitFor("the outputs", 20000, () -> manual.manualRows != null);
        assertTrue(checked(manual, 9));
        manual.manualRows[8].performClick();
        assertFalse(checked(manual, 8));
        screen.pause().stop().destroy();
    }

    @Test
    public void outputStatesAreReadFromAndSentAsTheTwoBitmasks() throws Exception {
        Loopback.controller.set("misc.expansion_module", "1");
        Loopback.controller.set("manual.output_std", "513");
        Loopback.controller.set("manual.output_ext", "2");
        ManualUDPManager manager = new ManualUDPManager(context);
        Output[] outputs = manager.getCurrentOutputStatus();
        assertEquals(20, outputs.length);
        for (int o = 0; o < 20; o++)
            assertEquals("output " + o, o == 0 || o == 9 || o == 11, outputs[o].getActivated());

        outputs[9].setActivated(false);
        outputs[19].setActivated(true);
        manager.setNewOutputStatus();
        assertEquals("1", Loopback.controller.get("manual.output_std"));
        assertEquals("514", Loopback.controller.get("manual.output_ext"));
    }

    @Test
    public void eachRowShowsTheUseOfTheOutputItNames() throws Exception {
        // The stand-in's ash auger is on output code 5, which the setup screens call L7.
        Output[] outputs = new ManualUDPManager(context).getCurrentOutputStatus();
        assertEquals("L1", outputs[0].getOutputNumber());
        assertEquals("Feed auger", outputs[0].getParameter());
        assertEquals("L7", outputs[6].getOutputNumber());
        assertEquals("Ash auger output", outputs[6].getParameter());
    }
}
