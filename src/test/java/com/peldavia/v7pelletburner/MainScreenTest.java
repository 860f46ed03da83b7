package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.common.utils.SecurePreferences;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.NetworkStatsUpdater;
import com.peldavia.networking.core.UDPService;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;
import com.peldavia.testsupport.RealSleep;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

/** The main screen's jobs against the controller stand-in, on the tablet layout unless said. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.QuickRestart.class)
public class MainScreenTest {
    Context context;
    ActivityController<MainActivity> screen;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startController();
        SecurePreferences.savePreferences(context, "lng_chosen", 1);
        SecurePreferences.savePreferences(context, "layout_set", 1);
        SecurePreferences.savePreferences(context, "controllerSerial", ControllerStandIn.SERIAL);
        SecurePreferences.savePreferences(context, "password_for_" + ControllerStandIn.SERIAL, ControllerStandIn.PIN);
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (screen != null)
                screen.pause().stop().destroy();
            // What the screen left under way ends against the stand-in and its heartbeat stops, so
            // nothing holds the app's port when the next test starts.
            NBEControllerClient client = UDPService.getInstance().getClient();
            Loopback.resetApp();
            synchronized (client) {
            }
        } finally {
            Loopback.stopController();
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    /** Starts the main screen, which finds the saved controller, and waits for the login. */
    private void open(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = screen.get();
        Launch.waitFor("the login", 30000, () -> main.controllerName.getText().toString().equals("sn: " + ControllerStandIn.SERIAL));
    }

    private static String lng(String key) {
        return LanguageLoaderSingleton.getStringFromLanguage(key);
    }

    /** The showing dialog whose title or message is the given key's text. */
    private static AlertDialog dialog(String key) throws Exception {
        return dialog(key, d -> lng(key).equals(String.valueOf(shadowOf(d).getTitle()))
                || lng(key).equals(String.valueOf(shadowOf(d).getMessage())));
    }

    private static AlertDialog dialog(String what, Predicate<AlertDialog> which) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        Launch.waitFor(what, 20000, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d instanceof AlertDialog && which.test((AlertDialog) d))
                    found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the parent lock's question with the given code. */
    private static void enterCode(String code) throws Exception {
        AlertDialog lock = dialog("lng_parentlockWarning");
        ((EditText) shadowOf(lock).getView()).setText(code);
        press(lock, Dialog.BUTTON_POSITIVE);
    }

    /** Starts the screen the main screen has just started. */
    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The simple name of the screen just started, or null. */
    private String started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void theOnOffButtonStopsAndStartsTheBurnerAfterAskingButNotWhenReadOnly() throws Exception {
        open(null);
        main.onoff.performClick();
        press(dialog("lng_stop_controller"), Dialog.BUTTON_POSITIVE);
        Launch.waitFor("the stop", 10000, () -> Loopback.controller.get("operating.off_on_alarm").equals("0")
                && main.mStoppedTempTextView.getText().toString().equals(lng("state_14")));
        main.onoff.performClick();
        press(dialog("lng_start_controller"), Dialog.BUTTON_POSITIVE);
        Launch.waitFor("the start", 10000, () -> Loopback.controller.get("operating.off_on_alarm").equals("1")
                && main.mStoppedTempTextView.getText().toString().startsWith(lng("state_5")));

        UDPService.setReadOnly(true);
        main.onoff.performClick();
        assertEquals(lng("lng_currently_readonly"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnrecoverableAlarmOnlyGetsItsNoticeAndARecoverableOneIsReset() throws Exception {
        Loopback.controller.set("operating.off_on_alarm", "3");
        open(null);
        Launch.waitFor("the alarm", 15000, () -> main.screen.getBackground() == main.alarmdarwable);
        assertEquals(View.GONE, main.alarmResetButton.getVisibility());
        main.onoff.performClick();
        press(dialog("lng_unrecoverable_error_warning"), Dialog.BUTTON_POSITIVE);

        Loopback.controller.set("operating.off_on_alarm", "2");
        Launch.waitFor("the reset button", 15000, () -> main.alarmResetButton.getVisibility() == View.VISIBLE);
        // The on/off button offers the same reset.
        main.onoff.performClick();
        press(dialog("lng_reset_alarm"), Dialog.BUTTON_NEGATIVE);
        main.alarmResetButton.performClick();
        press(dialog("lng_reset_alarm_warning"), Dialog.BUTTON_POSITIVE);
        Launch.waitFor("the reset", 15000, () -> Loopback.controller.get("operating.off_on_alarm").equals("1")
                && main.alarmResetButton.getVisibility() == View.GONE && main.screen.getBackground() != main.alarmdarwable);
    }

    @Test
    public void theVacuumWarningBlinksTillIgnoredOrResetWhileTheInfoTextRotates() throws Exception {
        Loopback.controller.set("info.items", "40,12");
        open(null);
        // The screen's own rotation (every 10 s) ends with its thread, so only the one below writes the text.
        main.BackgroundThread.interrupt();
        Launch.waitFor("the warning", 20000, () -> main.warningIgnoreButton.getVisibility() == View.VISIBLE
                && !main.BackgroundThread.isAlive());
        BackgroundChecker rotation = new BackgroundChecker(main);
        for (String info : new String[]{"lng_info_40", "lng_info_12", "lng_info_40"}) {
            rotation.switchInfoText();
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric's ViewAnimator keeps its own shown index, so each new text lands in the second view.
            assertEquals(lng(info), ((TextView) main.txtInfoMessages.getChildAt(1)).getText().toString());
        }

        main.warningIgnoreButton.performClick();
        press(dialog("lng_ignore_warning_message"), Dialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, main.warningIgnoreButton.getVisibility());
        main.warningResetButton.performClick();
        press(dialog("lng_reset_warning"), Dialog.BUTTON_POSITIVE);
        Launch.waitFor("the reset", 10000, () -> main.warningResetButton.getVisibility() == View.GONE);
        assertEquals("12", Loopback.controller.get("info.items"));
    }

    @Test
    public void theClockReadsAndSetsTheControllersTimeWhichTheScreenShowsAtOnce() throws Exception {
        open(null);
        main.clock.performClick();
        AlertDialog picker = dialog("the time picker", d -> d.findViewById(R.id.timepicker) != null);
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2030, 0, 2);
        TimePicker time = (TimePicker) picker.findViewById(R.id.timepicker);
        time.setCurrentHour(21);
        time.setCurrentMinute(7);
        press(picker, Dialog.BUTTON_POSITIVE);
        Dialog setting = ShadowDialog.getLatestDialog();
        Launch.waitFor("the time to be set", 10000, () -> !setting.isShowing());
        assertEquals("21:07", main.clock.getText().toString());
        assertEquals("02/01-30 21:07", Loopback.controller.get("operating.time").substring(0, 14));

        main.clock.performClick();
        picker = dialog("the time read back", d -> d.findViewById(R.id.timepicker) != null);
        assertEquals(21, (int) ((TimePicker) picker.findViewById(R.id.timepicker)).getCurrentHour());
        assertEquals(2030, ((DatePicker) picker.findViewById(R.id.datepicker)).getYear());
    }

    @Test
    public void whenTheControllerStopsAnsweringTheScreenSaysSoAndConnectsAgainWhenItAnswers() throws Exception {
        open(null);
        Loopback.controller.stop();
        Launch.waitFor("the not-connected button", 40000, () -> main.btnNotConnected.getVisibility() == View.VISIBLE
                && main.boilertemp.getText().length() == 0);
        main.onoff.performClick();
        assertEquals(lng("lng_btn_not_connected"), ShadowToast.getTextOfLatestToast());
        // The button searches again by hand; the stand-in answers again at its address.
        main.btnNotConnected.performClick();
        dialog("lng_Loading_discovery");
        Loopback.controller.start();
        Launch.waitFor("the reconnection", 30000, () -> main.btnNotConnected.getVisibility() == View.GONE);
    }

    /** RealSleep, but PushAppTask's 20 s for the controller to restart pass at once, as the stand-in's do. */
    @Implements(SystemClock.class)
    public static class QuickRestart extends RealSleep {
        @Implementation
        protected static void sleep(long ms) {
            RealSleep.sleep(ms == 20000 ? 0 : ms);
        }
    }

    @Test
    public void anOlderControllerIsOfferedTheBundledFirmwareWhichNoPutsOffAndYesPushes() throws Exception {
        Loopback.stopController();
        Loopback.startController("960");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        press(dialog("lng_push_warning"), Dialog.BUTTON_NEGATIVE);
        screen.pause().stop().destroy();
        assertNull(Loopback.controller.getPushedFirmware());

        // The next start asks again.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        press(dialog("lng_push_warning"), Dialog.BUTTON_POSITIVE);
        AlertDialog push = dialog("the push", d -> d instanceof ProgressDialog
                && shadowOf((ProgressDialog) d).getProgressStyle() == ProgressDialog.STYLE_HORIZONTAL);
        Launch.waitFor("the push and the new login", 30000, () -> !push.isShowing()
                && "974".equals(ControllerVersionManager.getVer()) && !main.establishConnectionDiag.isShowing());
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_installing_version", true), String.valueOf(shadowOf(push).getMessage()));
        assertArrayEquals(IOUtils.toByteArray(context.getResources().openRawResource(R.raw.version_v7_974)), Loopback.controller.getPushedFirmware());
    }

    @Test
    public void aControllerTypeTheAppDoesNotServeGetsItsDialog() throws Exception {
        Loopback.stopController();
        Loopback.controller = new ControllerStandIn(ControllerStandIn.SERIAL, ControllerStandIn.PIN, "v13",
                ControllerStandIn.VERSION, ControllerStandIn.BUILD);
        Loopback.controller.start();
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        dialog("lng_controller_type_low_title_v7");
        assertTrue(UDPService.getInstance().isDisconnected());
    }

    @Test
    public void onlyHeavyPacketLossShowsTheUnstableConnectionBannerAndItsDialog() throws Exception {
        open(null);
        // Replies on loopback come in well under a millisecond; none of them counts as lost.
        NetworkStatsUpdater stats = UDPService.getInstance().getNetworkStatsUpdater();
        Launch.waitFor("ten replies", 30000, () -> stats.makeGraphicLogString().split(",").length >= 10);
        assertEquals(0f, stats.getCurrentErrorPercentage(), 0f);
        assertEquals(View.GONE, main.unstableConnectionWarning.getVisibility());
        Loopback.controller.loseEvery = 2;
        Launch.waitFor("the banner", 30000, () -> main.unstableConnectionWarning.getVisibility() == View.VISIBLE);
        main.unstableConnectionWarning.performClick();
        dialog("lng_unstable_network_title");
    }

    @Test
    public void eachTileAndDrawerItemOpensItsScreenBehindTheParentLockWhereAsked() throws Exception {
        ParentLock.savePassword(context, "123");
        ParentLock.setHasBeenConfigured(context, true);
        ParentLock.setEnabled(context, true);
        SecurePreferences.savePreferences(context, "layout_set", 0);
        open(null);
        int[] tiles = {R.id.img_mail, R.id.img_boiler, R.id.boilerimage, R.id.img_hooper, R.id.hopperImage, R.id.img_dhw,
                R.id.DHWImage, R.id.img_weather, R.id.img_weather2, R.id.img_suncontrol, R.id.img_compustion, R.id.img_charts,
                R.id.img_download, R.id.img_log, R.id.img_system, R.id.img_screen, R.id.img_manual};
        String[] screens = ("NotificationsActivity BoilerSetupActivity BoilerSetupActivity HopperSetupActivity HopperSetupActivity "
                + "HotWaterSetupActivity HotWaterSetupActivity WeatherSetupActivity WeatherSetupActivity2 SunSetupActivity "
                + "ConsumptionActivity GraphActivity DownloadActivity EventsViewPage SystemSettings ScreenSettings ManuelActivity").split(" ");
        for (int i = 0; i < tiles.length; i++) {
            // The lock's time has run out; only these screens open without it.
            SecurePreferences.savePreferences(context, ParentLock.timeoutPref, "01012000 000000");
            main.findViewById(tiles[i]).performClick();
            if (!"ConsumptionActivity GraphActivity EventsViewPage ScreenSettings ManuelActivity".contains(screens[i])) {
                assertNull(started());
                enterCode("123");
            }
            assertEquals(screens[i], started());
        }

        // A phone asks once for its own layout, then starts again with it.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && lng("lng_switch_to_mobile").equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                press((AlertDialog) d, Dialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        Intent relaunch = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        screen.pause().stop().destroy();
        open(relaunch);
        assertTrue(main.v instanceof DrawerLayout);
        ParentLock.setEnabled(context, false);
        String[] items = ("NotificationsActivity BoilerSetupActivity HopperSetupActivity HotWaterSetupActivity "
                + "WeatherSetupActivity SunSetupActivity OxygenSetupActivity CleaningSetupActivity RegulationSetupActivity "
                + "FanSetupActivity IgnitionSetupActivity PumpSetupActivity ConsumptionActivity GraphActivity EventsViewPage "
                + "SystemSettings").split(" ");
        main.findViewById(R.id.burger).performClick();
        for (int i = 0; i < items.length; i++) {
            main.mDrawerListView.performItemClick(null, i, i);
            assertEquals(items[i], started());
        }
    }

    @Test
    public void theFirstCodeLocksTheScreensWhichAskForItOnceTheTimeRunsOutAndCloseWhenOpen() throws Exception {
        open(null);
        main.findViewById(R.id.img_system).performClick();
        ActivityController<SystemSettings> settings = next(SystemSettings.class);
        settings.get().findViewById(R.id.settings_parent_lock).performClick();
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] boxes = {R.id.lockbox1, R.id.lockbox2, R.id.lockbox3};
        for (int i = 0; i < boxes.length; i++)
            ((EditText) code.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        settings.pause().stop().destroy();

        // Within its time (5 minutes) the lock lets the user through.
        main.findViewById(R.id.img_boiler).performClick();
        assertEquals("BoilerSetupActivity", started());
        DateTimeUtils.setCurrentMillisOffset(6 * 60000);
        main.findViewById(R.id.img_boiler).performClick();
        enterCode("999");
        dialog("lng_Invalid_Password");
        assertNull(started());
        main.findViewById(R.id.img_boiler).performClick();
        enterCode("123");
        assertEquals("BoilerSetupActivity", started());

        // A locked screen left open closes at its next check once the time has run out.
        main.findViewById(R.id.img_system).performClick();
        settings = next(SystemSettings.class);
        DateTimeUtils.setCurrentMillisOffset(12 * 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
    }

    @Test
    public void theScreenSettingsChooseThePanelRowsWhichTheScreenRebuildsOnReturn() throws Exception {
        open(null);
        main.findViewById(R.id.img_screen).performClick();
        screen.pause();
        ActivityController<ScreenSettings> settings = next(ScreenSettings.class);
        // The boiler panel: its title, then rows 1 to 10 (spinner second); "" hides a row.
        LinearLayout rows = (LinearLayout) settings.get().findViewById(R.id.screen_settings_container);
        Spinner first = (Spinner) ((LinearLayout) rows.getChildAt(1)).getChildAt(1);
        Spinner second = (Spinner) ((LinearLayout) rows.getChildAt(2)).getChildAt(1);
        Spinner sixth = (Spinner) ((LinearLayout) rows.getChildAt(6)).getChildAt(1);
        first.setSelection(0);
        second.setSelection(sixth.getSelectedItemPosition());
        shadowOf(Looper.getMainLooper()).idle();
        settings.pause().stop().destroy();
        screen.resume();
        assertEquals(View.GONE, main.boilerViews[0].getVisibility());
        assertEquals(main.llabels[5].getText().toString(), main.llabels[1].getText().toString());
    }

    @Test
    public void refreshingInTheSettingsFetchesAllValuesAtOnce() throws Exception {
        open(null);
        Launch.waitFor("the first values", 15000, () -> main.diag != null && !main.diag.isShowing());
        Loopback.controller.set("boiler.temp", "72");
        main.findViewById(R.id.img_system).performClick();
        screen.pause();
        ActivityController<SystemSettings> settings = next(SystemSettings.class);
        ProgressDialog before = main.diag;
        settings.get().findViewById(R.id.settings_refresh).performClick();
        Launch.waitFor("the quick update", 15000, () -> main.diag != before && !main.diag.isShowing());
        assertEquals("(72°C)", main.boilertempWantedTemp.getText().toString());
        settings.pause().stop().destroy();
        screen.resume();
    }
}
