package com.peldavia.v7pelletburner.SetupActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.peldavia.common.Authentication;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.FieldMinMax;
import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.controllers.MinMaxController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.function.Predicate;

/**
 * The setup screens as the main screen and their parent screens open them, against the controller
 * stand-in (version 990, so the hopper shows its External feed tile).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    Context context;
    ControllerStandIn controller;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        controller = Loopback.startController("990");
        Loopback.login(context, "1234", false);
        // As MainActivity does once the PIN is accepted.
        UDPService.getInstance().setDisconnected(false);
        Authentication.getInstance().setPassword("");
    }

    @After
    public void tearDown() throws Exception {
        UDPService.getInstance().setDisconnected(true);
        Loopback.stopController();
    }

    @Test
    public void eachScreenOpensFromItsOpenerShowsItsMenuAndRefreshes() throws Exception {
        ActivityController<BoilerSetupActivity> boilerCtl = Robolectric.buildActivity(BoilerSetupActivity.class,
                new Intent(context, BoilerSetupActivity.class).putExtra("xmlFile", "boiler.xml"));
        BoilerSetupActivity boiler = load(boilerCtl.setup());
        assertScreen(boiler, "lng_setup_screen_boiler_header", 3, "boiler.temp", "65");
        assertEquals(40, MinMaxController.getInstance().fetch(context, "boiler.temp").getMin(), 0);

        // Each child screen, opened by its icon; the boiler stays behind it and keeps its own menu.
        Object[][] children = {{R.id.o2, "oxygen.o2_low", "12.0"}, {R.id.Rensning, "cleaning.ash_interval", "50"},
                {R.id.Regulering, "auger.kw_min", "3.0"}, {R.id.Blaeser, "fan.speed_10", "25"},
                {R.id.Eltaender, "ignition.ignition_number", "1542"}, {R.id.Pumpe, "pump.start_temp_run", "60"},
                {R.id.Advanced, "advanced.lambda_mv", "512"}};
        for (Object[] child : children) {
            boilerCtl.pause().stop();
            openChild(boiler, (Integer) child[0], (String) child[1], (String) child[2]);
            boilerCtl.restart().resume();
        }
        controller.set("boiler.temp", "70");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Loopback.waitFor("the boiler's refresh", 5000, () -> text(boiler, "boiler.temp").equals("70"));
        boilerCtl.pause().stop().destroy();

        // Screens the main screen opens, and their children; later opens take min/max from the cache.
        MinMaxController.getInstance().save(context, new FieldMinMax("hot_water.temp", 20, 60, 1, 0));
        // The hopper's own namespace also holds this key; the auger field keeps the auger's value.
        controller.set("hopper.auger_capacity", "1");
        Object[][] screens = {{HotWaterSetupActivity.class, "lng_button_dhw", "hot_water.temp", "55"},
                {SunSetupActivity.class, "lng_button_sun", "sun.diff_on", "8"},
                {HopperSetupActivity.class, "lng_button_hopper", "hopper.distance_max", "100"},
                {WeatherSetupActivity.class, "lng_button_weather", "weather.active", lang("lng_On")}};
        for (Object[] screen : screens) {
            ActivityController<? extends SetupBaseActivity> ctl = Robolectric.buildActivity((Class<SetupBaseActivity>) screen[0]);
            SetupBaseActivity a = load(ctl.setup());
            assertScreen(a, (String) screen[1], -1, (String) screen[2], (String) screen[3]);
            if (a instanceof HotWaterSetupActivity)
                assertEquals(60, a.findField("hot_water", "temp").getMinMax().getMax(), 0);
            if (a instanceof HopperSetupActivity) {
                assertEquals("4300", text(a, "auger.auger_capacity"));
                openChild(a, R.id.ext_feed, "vacuum.fill_time", "60");
            }
            if (a instanceof WeatherSetupActivity)
                openChild(a, R.id.Weather2, "weather2.active", lang("lng_Off"));
            ctl.pause().stop().destroy();
        }
    }

    @Test
    public void leavingDuringTheLoadLoadsAgainOnReturn() throws Exception {
        ActivityController<PumpSetupActivity> ctl = Robolectric.buildActivity(PumpSetupActivity.class).setup();
        ctl.pause().stop();
        ctl.restart().resume();
        PumpSetupActivity pump = load(ctl);
        assertEquals("60", text(pump, "pump.start_temp_run"));
    }

    @Test
    public void aNumberIsCheckedAgainstMinMaxSavedAndShownWithItsDecimals() throws Exception {
        OxygenSetupActivity oxygen = load(Robolectric.buildActivity(OxygenSetupActivity.class).setup());
        View field = oxygen.getEdtByTag("oxygen.o2_low");
        field.performClick();
        // The slider dialog shows the bounds, then the numpad opens on top of it.
        assertEquals("5.0", oxygen.TextViewMin.getText().toString());
        assertEquals("21.0", oxygen.TextViewMax.getText().toString());
        enter("30");
        assertEquals(lang("lng_not_valid_interval") + " 5.0 - 21.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("12.0", controller.get("oxygen.o2_low"));

        field.performClick();
        enter("11");
        Loopback.waitFor("the save", 5000, () -> "11.0".equals(controller.get("oxygen.o2_low")));
        // The refresh rounds to the field's decimals.
        controller.set("oxygen.o2_low", "11.06");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Loopback.waitFor("the refresh", 5000, () -> text(oxygen, "oxygen.o2_low").equals("11.1"));
    }

    @Test
    public void dropDownsOfferTheFieldsetForThisControllerWithItsUsersAndSaveTheChoice() throws Exception {
        BoilerSetupActivity boiler = load(Robolectric.buildActivity(BoilerSetupActivity.class).setup());
        // Outputs: the v13-only entries are left out, and an output in use names its user.
        ListView list = openDropDown(boiler, "alarm.output");
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(row(list, 4).contains(lang("LNG_SETUP_RENS_UDGANG_ASKESNEGL")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A sensor input also lists the remote sensors; the choice is saved.
        list = openDropDown(boiler, "boiler.ext_input");
        final ListView sensors = list;
        Loopback.waitFor("the remote sensors", 5000, () -> sensors.getAdapter().getCount() == 7);
        assertTrue(row(list, 1).startsWith("wifi-02:00:00:00:00:1"));
        assertTrue(row(list, 5).contains(lang("LNG_SETUP_INPUT_FORWARD_PUMPE")));
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.waitFor("the save", 5000, () -> "2".equals(controller.get("boiler.ext_input"))
                && text(boiler, "boiler.ext_input").equals(lang("lng_settings_fieldtype_inputs_2")));
    }

    @Test
    public void readOnlyFieldsStayShutAndSmithAndNbeFieldsNeedTheirLevel() throws Exception {
        RegulationSetupActivity regulation = load(Robolectric.buildActivity(RegulationSetupActivity.class).setup());
        View nbeField = regulation.getEdtByTag("regulation.boiler_gain_i");
        assertFalse(nbeField.isShown());
        assertTrue(regulation.shouldShowPasswordDiag("nbe"));

        // A smith field first warns; OK raises the level and goes on to the numpad.
        regulation.getEdtByTag("regulation.boiler_gain_p").performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lang("lng_smith_warning"), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Authentication.SMITH, Authentication.getInstance().getCurrentAuthLevel());
        assertNotNull(first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class));
        assertFalse(regulation.shouldShowPasswordDiag("smith"));
        assertFalse(nbeField.isShown());

        Authentication.getInstance().setPassword("nbe911");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(nbeField.isShown());

        // A field the menu marks read-only, and every field on a read-only connection.
        IgnitionSetupActivity ignition = load(Robolectric.buildActivity(IgnitionSetupActivity.class).setup());
        assertFalse(ignition.getEdtByTag("ignition.ignition_number").isEnabled());
        assertTrue(ignition.getEdtByTag("ignition.max_time").isEnabled());
        UDPService.setReadOnly(true);
        ignition = load(Robolectric.buildActivity(IgnitionSetupActivity.class).setup());
        assertFalse(ignition.getEdtByTag("ignition.max_time").isEnabled());
    }

    @Test
    public void hopperCountsDownAndCalibratesTheAugerWithItsAutomaticCalculationAndLock() throws Exception {
        HopperSetupActivity hopper = load(Robolectric.buildActivity(HopperSetupActivity.class).setup());
        // Automatic calculation on locks the calibration fields; off unlocks them.
        assertFalse(hopper.getEdtByTag("auger.auger_10").isEnabled());
        ListView list = openDropDown(hopper, "auger.auto_calculation");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.waitFor("the unlock", 5000, () -> hopper.getEdtByTag("auger.auger_50").isEnabled());
        assertEquals("0", controller.get("auger.auto_calculation"));

        // A new consumption offers to set the auger capacity to the same value.
        hopper.getEdtByTag("hopper.auger_consumption").performClick();
        enter("2000");
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(question).getMessage().toString().startsWith(lang("lng_dialog_auger_changed_prefix")));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Loopback.waitFor("both values", 5000, () -> "2000".equals(controller.get("auger.auger_capacity"))
                && "2000".equals(controller.get("hopper.auger_consumption")));

        // The forced run counts down from the value saved.
        hopper.countdownSecondsEdt.performClick();
        enter("30");
        Loopback.waitFor("the save", 5000, () -> "30".equals(controller.get("auger.forced_run")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Integer.parseInt(hopper.countdownSecondsEdt.getText().toString()) <= 27);

        // The calibration run starts after the warning at 360 s, and cancelling it sends 0.
        withText(hopper, lang("lng_start_timer")).performClick();
        ok();
        Loopback.waitFor("the start", 5000, () -> "360".equals(controller.get("auger.calibration")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Loopback.waitFor("the stop", 5000, () -> "0".equals(controller.get("auger.calibration")));

        // The External feed tile shows above version 986 only.
        assertEquals(View.VISIBLE, hopper.findViewById(R.id.ext_feed).getVisibility());
        ControllerVersionManager.setVer("986");
        assertEquals(View.GONE, load(Robolectric.buildActivity(HopperSetupActivity.class).setup())
                .findViewById(R.id.ext_feed).getVisibility());
    }

    @Test
    public void oxygenCalibrationPollsItsStatusAndReportsSuccessOrFailure() throws Exception {
        OxygenSetupActivity oxygen = load(Robolectric.buildActivity(OxygenSetupActivity.class).setup());
        View calibrate = withText(oxygen, lang("lng_calibrate"));
        calibrate.performClick();
        ok(); // the smith warning
        ok(); // the calibration warning
        Loopback.waitFor("the success", 15000, () -> lang("lng_calibrate_success").equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        calibrate.performClick();
        ok();
        Loopback.waitFor("the start", 5000, () -> "1".equals(controller.get("oxygen.start_calibrate")));
        controller.set("oxygen.start_calibrate", "2");
        Loopback.waitFor("the failure", 5000, () -> lang("lng_no_oxygen_calibration").equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The regulation method is locked again.
        oxygen.getEdtByTag("oxygen.regulation").performClick();
        assertEquals(lang("lng_lambda_not_calibrated"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theIgnitionCounterIsClearedAfterTheConfirm() throws Exception {
        IgnitionSetupActivity ignition = load(Robolectric.buildActivity(IgnitionSetupActivity.class).setup());
        withText(ignition, lang("lng_clear_ignitions")).performClick();
        ok();
        assertEquals("0", text(ignition, "ignition.ignition_number"));
        Loopback.waitFor("the clear", 5000, () -> "0".equals(controller.get("ignition.ignition_number")));
    }

    @Test
    public void fanAndWeatherGraphsDrawTheValuesAndFollowASavedChange() throws Exception {
        FanSetupActivity fan = load(Robolectric.buildActivity(FanSetupActivity.class).setup());
        LineChart chart = first(fan.getWindow().getDecorView(), LineChart.class);
        assertEquals(25, chart.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0);
        assertEquals(90, chart.getData().getDataSets().get(1).getYVals().get(2).getVal(), 0);
        fan.getEdtByTag("fan.speed_50").performClick();
        enter("60");
        assertEquals(60, chart.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0);
        Loopback.waitFor("the save", 5000, () -> "60".equals(controller.get("fan.speed_50")));

        WeatherSetupActivity weather = load(Robolectric.buildActivity(WeatherSetupActivity.class).setup());
        View table = weather.findViewById(R.id.weather_table);
        TextView ref4 = (TextView) table.findViewWithTag("ref_4");
        assertEquals("5", ref4.getText().toString());
        assertEquals("45", ((TextView) table.findViewWithTag("temp_4")).getText().toString());
        chart = first(weather.getWindow().getDecorView(), LineChart.class);
        assertEquals(4, chart.getData().getDataSets().size());
        // The outdoor temperature 4.5 lies between the references 5 and 0 (points 4 and 5).
        assertEquals(3.1, chart.getXAxis().getLimitLines().get(0).getLimit(), 0.001);

        // A reference must stay between its neighbours (0 and 10).
        ref4.performClick();
        enter("12");
        assertEquals(lang("lng_not_valid_interval") + " 0.0 - 10.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ref4.performClick();
        enter("8");
        assertEquals(8, chart.getData().getDataSets().get(1).getYVals().get(3).getVal(), 0);
        assertEquals(4 - 4.5 / 8, chart.getXAxis().getLimitLines().get(0).getLimit(), 0.001);
        Loopback.waitFor("the save", 5000, () -> "8".equals(controller.get("weather.ref_4")));
    }

    @Test
    public void advancedShowsAdvancedAndOperationDataReadOnly() throws Exception {
        AdvancedSetupActivity advanced = load(Robolectric.buildActivity(AdvancedSetupActivity.class).setup());
        assertEquals("512", text(advanced, "advanced.lambda_mv"));
        assertEquals("35.2", text(advanced, "advanced.board_temp"));
        assertEquals("45", text(advanced, "advanced.o2_power_actual"));
        for (View field : advanced.valueFields)
            assertFalse(field.isEnabled());
        controller.set("operating.fan_speed", "50");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Loopback.waitFor("the refresh", 5000, () -> text(advanced, "advanced.o2_power_actual").equals("50"));
    }

    @Test
    public void minMaxIsTakenPerNamespaceBoundsAreInclusiveAndValuesRound() throws Exception {
        // A menu whose second field's key also exists in the first field's namespace, and a field
        // the controller has no value for.
        MinMaxController.getInstance().save(context, new FieldMinMax("boiler.missing", 0, 10, 0.1, 1));
        FileUtils.writeStringToFile(new File(context.getFilesDir(), "pump-0000-9999.xml"), "<menu txtid=\"m\">"
                + "<version min=\"0\" max=\"9999\"/><submenu txtid=\"s\">"
                + "<field type=\"text\" udp=\"boiler.temp\" txtid=\"a\" helptxtid=\"null\" unittxt=\"null\"/>"
                + "<field type=\"text\" udp=\"regulation.min_power\" txtid=\"b\" helptxtid=\"null\" unittxt=\"null\"/>"
                + "<field type=\"text\" udp=\"boiler.missing\" txtid=\"c\" helptxtid=\"null\" unittxt=\"null\"/>"
                + "</submenu></menu>", "UTF-8");
        PumpSetupActivity pump = load(Robolectric.buildActivity(PumpSetupActivity.class).setup());
        assertEquals(10, pump.findField("regulation", "min_power").getMinMax().getMin(), 0);
        pump.getEdtByTag("boiler.missing").performClick();
        enter("5");
        assertEquals("5.0", text(pump, "boiler.missing"));

        View temp = pump.getEdtByTag("boiler.temp");
        temp.performClick();
        enter("39");
        assertEquals(lang("lng_not_valid_interval") + " 40.0 - 85.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (String bound : new String[]{"40", "85"}) {
            temp.performClick();
            enter(bound);
            Loopback.waitFor("the save", 5000, () -> bound.equals(controller.get("boiler.temp")));
        }

        assertEquals("21.46", pump.getStringWithDecimals("21.456", 2));
        assertEquals("21.5", pump.getStringWithSameNumberOfDecimals("21.46", 1));
        assertEquals("5.0", pump.getStringWithSameNumberOfDecimals("5", 1));
        assertEquals("21", pump.getStringWithSameNumberOfDecimals("21.9", 0));
    }

    @Test
    public void theControllerTypeAndVersionPickTheMenuFile() {
        Object[][] cases = {{BoilerSetupActivity.class, "v7std", "1003", "boiler.xml"},
                {BoilerSetupActivity.class, "v7std", "1004", "boiler.min.1004.xml"},
                {HopperSetupActivity.class, "v7std", "963", "hopper.xml"}, {HopperSetupActivity.class, "v7std", "964", "hopper.min.86.xml"},
                {HopperSetupActivity.class, "v13", "984", "hopper.xml"}, {HopperSetupActivity.class, "v13", "985", "hopper.min.86.xml"},
                {HotWaterSetupActivity.class, "v7std", "998", "hot_water.xml"},
                {HotWaterSetupActivity.class, "v7std", "999", "hot_water.min.1000.xml"},
                {WeatherSetupActivity.class, "v7std", "988", "weather.xml"}, {WeatherSetupActivity.class, "v7std", "989", "weather.min.90.xml"},
                {WeatherSetupActivity2.class, "v7std", "1000", "weather2.min.90.xml"},
                {CleaningSetupActivity.class, "v7std", "984", "cleaning.xml"}, {CleaningSetupActivity.class, "v7std", "985", "cleaning.min.86.xml"},
                {RegulationSetupActivity.class, "v10", "964", "regulation.min.86.xml"},
                {RegulationSetupActivity.class, "v13", "964", "regulation.xml"}};
        for (Object[] c : cases) {
            ControllerVersionManager.setType((String) c[1]);
            ControllerVersionManager.setVer((String) c[2]);
            SetupBaseActivity a = Robolectric.buildActivity((Class<SetupBaseActivity>) c[0]).get();
            a.initialize();
            assertEquals(c[1] + " " + c[2], c[3], a.settingsXmlFile);
        }
    }

    // ---------------------------------------------------------------------------------------------

    static <T extends SetupBaseActivity> T load(ActivityController<T> ctl) throws Exception {
        final T a = ctl.get();
        // Loaded, and the first refresh done.
        Loopback.waitFor("the screen to load", 10000, () -> a.isFinishing()
                || a.updater != null && a.updater.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertFalse(a.isFinishing());
        return a;
    }

    /** Opens a child by its icon on the parent, checks it, and closes it again. */
    void openChild(SetupBaseActivity parent, int icon, String tag, String value) throws Exception {
        View tile = parent.findViewById(icon);
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        Intent intent = shadowOf(parent).getNextStartedActivity();
        ActivityController<? extends SetupBaseActivity> ctl = Robolectric.buildActivity(
                (Class<SetupBaseActivity>) Class.forName(intent.getComponent().getClassName()), intent);
        SetupBaseActivity child = load(ctl.setup());
        assertScreen(child, null, -1, tag, value);
        ctl.pause().stop().destroy();
    }

    /** The header, the cards (one per submenu) and one field's value as the stand-in holds it. */
    static void assertScreen(SetupBaseActivity a, String header, int cards, String tag, String value) {
        TextView title = a.findViewById(R.id.txtHeaderTop);
        assertEquals(lang(a.settingMenu.getMenuName()), title.getText().toString());
        if (header != null)
            assertEquals(header, a.settingMenu.getMenuName());
        int shown = 0;
        ViewGroup rows = a.findViewById(R.id.LinearLayoutMainContainer);
        for (int i = 0; i < rows.getChildCount(); i++)
            shown += ((ViewGroup) rows.getChildAt(i).findViewById(R.id.layoutSetTwoCome)).getChildCount();
        assertTrue(shown >= a.settingMenu.getArraySettingSubMenu().size());
        if (cards >= 0)
            assertEquals(cards, a.settingMenu.getArraySettingSubMenu().size());
        assertEquals(value, text(a, tag));
    }

    static String text(SetupBaseActivity a, String tag) {
        return ((TextView) a.getEdtByTag(tag)).getText().toString();
    }

    static String lang(String key) {
        return LanguageLoaderSingleton.getStringFromLanguage(key);
    }

    /** Types into the numpad that a number field opened, and saves. */
    static void enter(String number) {
        AlertDialog numpad = ShadowAlertDialog.getLatestAlertDialog();
        first(numpad.getWindow().getDecorView(), EditText.class).setText(number);
        numpad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the dialog on top. */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View withText(SetupBaseActivity a, String text) {
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    static ListView openDropDown(SetupBaseActivity a, String tag) throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.getEdtByTag(tag).performClick();
        Loopback.waitFor("the choices", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class) != null);
        return first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
    }

    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    static <T extends View> T first(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    static View find(View root, Predicate<View> condition) {
        if (condition.test(root))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), condition);
                if (found != null)
                    return found;
            }
        return null;
    }
}
