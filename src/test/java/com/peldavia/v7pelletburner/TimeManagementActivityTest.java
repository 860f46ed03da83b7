package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.SetupActivities.BoilerSetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimeManagementActivityTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startController();
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    static String slot(TimeManagementActivity timer, String tag) {
        return ((Button) timer.v.findViewWithTag(tag)).getText().toString();
    }

    static void tap(TimeManagementActivity timer, String tag) {
        timer.v.findViewWithTag(tag).performClick();
    }

    @Test
    public void boilerTimerEditsAndSavesTheWeekAndTheSetupScreenKeepsIt() throws Exception {
        assertTrue(Loopback.login(context, "1234", false)[0]);
        UDPService.getInstance().setDisconnected(false);
        ActivityController<BoilerSetupActivity> setup = Robolectric.buildActivity(BoilerSetupActivity.class,
                new Intent(context, BoilerSetupActivity.class).putExtra("xmlFile", "boiler.xml")).setup();
        Loopback.waitFor("the time button", 20000, () -> setup.get().findViewById(R.id.button) != null);
        setup.get().findViewById(R.id.button).performClick();
        Intent opened = shadowOf(setup.get()).getNextStartedActivity();
        setup.pause().stop();
        ActivityController<TimeManagementActivity> screen = Robolectric.buildActivity(TimeManagementActivity.class, opened).setup();
        TimeManagementActivity timer = screen.get();

        // The controller's "000022220000": on, and the reduction from 08 to 16; a boiler slot cycles on, off, reduction.
        assertEquals("on", slot(timer, "monday_0"));
        assertEquals("10", slot(timer, "monday_4"));
        tap(timer, "monday_0");
        assertEquals("off", slot(timer, "monday_0"));
        tap(timer, "monday_0");
        assertEquals("10", slot(timer, "monday_0"));
        tap(timer, "monday_0");
        assertEquals("on", slot(timer, "monday_0"));
        timer.findViewById(R.id.all_on).performClick();
        assertEquals("on", slot(timer, "sunday_5"));
        timer.findViewById(R.id.time_clear).performClick();
        assertEquals("10", slot(timer, "sunday_5"));
        timer.findViewById(R.id.all_off).performClick();
        tap(timer, "monday_0");
        timer.findViewById(R.id.time_save).performClick();
        Loopback.waitFor("the save", 20000, () -> TimeManagementActivity.changed);
        assertEquals("211111111111", Loopback.controller.get("boiler.monday"));
        assertEquals("111111111111", Loopback.controller.get("boiler.sunday"));

        timer.onBackPressed();
        screen.pause().stop().destroy();
        setup.restart().resume();
        setup.get().findViewById(R.id.button).performClick();
        assertTrue(shadowOf(setup.get()).getNextStartedActivity().getStringExtra("monday").startsWith("211111111111"));
        setup.pause().stop().destroy();
    }

    @Test
    public void dayStringsDecodeIntoSlotsAndEncodeBackAndHotWaterOnlyTogglesOnOff() {
        TimeManagementActivity.changed = true;
        Intent intent = new Intent(context, TimeManagementActivity.class).putExtra("menu", "hot_water");
        for (String day : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"})
            intent.putExtra(day, "010101010101,000000000000,000000000000");
        intent.putExtra("sunday", "111111000000");
        TimeManagementActivity timer = Robolectric.buildActivity(TimeManagementActivity.class, intent).setup().get();
        assertFalse(TimeManagementActivity.changed);

        assertEquals("on", slot(timer, "monday_0"));
        assertEquals("off", slot(timer, "monday_1"));
        tap(timer, "monday_0");
        tap(timer, "monday_1");
        tap(timer, "monday_1");
        assertEquals("off", slot(timer, "monday_1"));
        TimeManagementActivity.UpdateValues save = timer.new UpdateValues();
        assertEquals("110101010101,000000000000,000000000000", save.makeString(timer.monday));
        assertEquals("111111000000,000000000000,000000000000", save.makeString(timer.sunday));
    }
}
