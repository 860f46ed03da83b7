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
import android.os.AsyncTask;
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

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.Predicate;

/**
 * The setup screens as the main screen and their parent screens open them, against the controller
 * stand-in (version 990, so the hopper shows its External feed tile).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    static Context context;
    static ControllerStandIn controller;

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
        assertScreen(boiler, "boiler.temp", "65");
        assertEquals(3, boiler.settingMenu.getArraySettingSubMenu().size());
        assertEquals(40, MinMaxController.getInstance().fetch(context, "boiler.temp").getMin(), 0);

        // The children, opened by their icons; the boiler behind them keeps its own menu.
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
        nextRefresh();
        Loopback.waitFor("the refresh", 5000, () -> text(boiler, "boiler.temp").equals("70"));
        boilerCtl.pause().stop().destroy();

        // The other screens the main screen opens; min/max come from the cache once there.
        MinMaxController.getInstance().save(context, new FieldMinMax("hot_water.temp", 20, 60, 1, 0));
        // The hopper's own namespace also holds this key; the auger field keeps the auger's value.
        controller.set("hopper.auger_capacity", "1");
        Object[][] screens = {{HotWaterSetupActivity.class, "hot_water.temp", "55"}, {SunSetupActivity.class, "sun.diff_on", "8"},
                {HopperSetupActivity.class, "auger.auger_capacity", "4300"},
                {WeatherSetupActivity.class, "weather.active", lang("lng_On")}};
        for (Object[] screen : screens) {
            ActivityController<SetupBaseActivity> ctl = Robolectric.buildActivity((Class<SetupBaseActivity>) screen[0]);
            SetupBaseActivity a = load(ctl.setup());
            assertScreen(a, (String) screen[1], (String) screen[2]);
            if (a instanceof HotWaterSetupActivity)
                assertEquals(60, a.findField("hot_water", "temp").getMinMax().getMax(), 0);
            if (a instanceof HopperSetupActivity)
                openChild(a, R.id.ext_feed, "vacuum.fill_time", "60");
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
        assertEquals("60", text(load(ctl), "pump.start_temp_run"));
    }

    @Test
    public void aNumberIsCheckedAgainstMinMaxSavedAndShownWithItsDecimals() throws Exception {
        OxygenSetupActivity oxygen = open(OxygenSetupActivity.class);
        View field = oxygen.getEdtByTag("oxygen.o2_low");
        field.performClick();
        // The slider dialog shows the bounds, then the numpad opens on top of it.
        assertEquals("5.0 21.0", oxygen.TextViewMin.getText() + " " + oxygen.TextViewMax.getText());
        enter("30");
        assertEquals(lang("lng_not_valid_interval") + " 5.0 - 21.0", message());
        field.performClick();
        enter("11");
        saved("oxygen.o2_low", "11.0");
        // The refresh rounds to the field's decimals.
        controller.set("oxygen.o2_low", "11.06");
        nextRefresh();
        Loopback.waitFor("the refresh", 5000, () -> text(oxygen, "oxygen.o2_low").equals("11.1"));
    }

    @Test
    public void dropDownsOfferTheFieldsetForThisControllerWithItsUsersAndSaveTheChoice() throws Exception {
        BoilerSetupActivity boiler = open(BoilerSetupActivity.class);
        // The v13-only outputs are left out, and an output in use names its user.
        ListView list = openDropDown(boiler, "alarm.output");
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(row(list, 3).contains(lang("LNG_SETUP_RENS_UDGANG_ASKESNEGL")));
        press(DialogInterface.BUTTON_NEGATIVE);

        // A sensor input also lists the remote sensors.
        ListView inputs = openDropDown(boiler, "boiler.ext_input");
        Loopback.waitFor("the remote sensors", 5000, () -> inputs.getAdapter().getCount() == 7);
        assertTrue(row(inputs, 1).startsWith("wifi-02:00:00:00:00:1"));
        assertTrue(row(inputs, 5).contains(lang("LNG_SETUP_INPUT_FORWARD_PUMPE")));
        inputs.performItemClick(inputs.getAdapter().getView(4, null, inputs), 4, 4);
        press(DialogInterface.BUTTON_POSITIVE);
        saved("boiler.ext_input", "2");
        Loopback.waitFor("the field", 5000, () -> text(boiler, "boiler.ext_input").equals(lang("lng_settings_fieldtype_inputs_2")));
    }

    @Test
    public void readOnlyFieldsStayShutAndSmithAndNbeFieldsNeedTheirLevel() throws Exception {
        RegulationSetupActivity regulation = open(RegulationSetupActivity.class);
        View nbeField = regulation.getEdtByTag("regulation.boiler_gain_i");
        assertFalse(nbeField.isShown());

        // A smith field warns first; OK raises the level and goes on to the numpad.
        regulation.getEdtByTag("regulation.boiler_gain_p").performClick();
        assertEquals(lang("lng_smith_warning"), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Authentication.SMITH, Authentication.getInstance().getCurrentAuthLevel());
        assertNotNull(first(dialog().getWindow().getDecorView(), EditText.class));
        assertTrue(regulation.shouldShowPasswordDiag("nbe"));
        assertFalse(regulation.shouldShowPasswordDiag("smith"));
        assertFalse(nbeField.isShown());
        Authentication.getInstance().setPassword("nbe911");
        nextRefresh();
        assertTrue(nbeField.isShown());

        // A field the menu marks read-only, and every field on a read-only connection.
        IgnitionSetupActivity ignition = open(IgnitionSetupActivity.class);
        assertFalse(ignition.getEdtByTag("ignition.ignition_number").isEnabled());
        assertTrue(ignition.getEdtByTag("ignition.max_time").isEnabled());
        UDPService.setReadOnly(true);
        assertFalse(open(IgnitionSetupActivity.class).getEdtByTag("ignition.max_time").isEnabled());
    }

    @Test
    public void hopperCountsDownAndCalibratesTheAugerWithItsAutomaticCalculationAndLock() throws Exception {
        HopperSetupActivity hopper = open(HopperSetupActivity.class);
        // Automatic calculation on locks the calibration fields; off unlocks them.
        assertFalse(hopper.getEdtByTag("auger.auger_10").isEnabled());
        ListView list = openDropDown(hopper, "auger.auto_calculation");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        Loopback.waitFor("the unlock", 5000, () -> hopper.getEdtByTag("auger.auger_50").isEnabled());

        // A new consumption offers to set the auger capacity to the same value.
        hopper.getEdtByTag("hopper.auger_consumption").performClick();
        enter("2000");
        assertTrue(message().startsWith(lang("lng_dialog_auger_changed_prefix")));
        press(DialogInterface.BUTTON_POSITIVE);
        saved("hopper.auger_consumption", "2000");
        saved("auger.auger_capacity", "2000");

        // The forced run counts down from the value saved.
        hopper.countdownSecondsEdt.performClick();
        enter("30");
        saved("auger.forced_run", "30");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Integer.parseInt(hopper.countdownSecondsEdt.getText().toString()) <= 27);

        // The calibration run starts at 360 s after the warning; cancelling it sends 0.
        withText(hopper, lang("lng_start_timer")).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        saved("auger.calibration", "360");
        press(DialogInterface.BUTTON_NEGATIVE);
        saved("auger.calibration", "0");

        // The External feed tile shows above version 986 only.
        assertEquals(View.VISIBLE, hopper.findViewById(R.id.ext_feed).getVisibility());
        ControllerVersionManager.setVer("986");
        assertEquals(View.GONE, open(HopperSetupActivity.class).findViewById(R.id.ext_feed).getVisibility());
    }

    @Test
    public void oxygenCalibrationPollsItsStatusAndReportsSuccessOrFailure() throws Exception {
        OxygenSetupActivity oxygen = open(OxygenSetupActivity.class);
        View calibrate = withText(oxygen, lang("lng_calibrate"));
        calibrate.performClick();
        press(DialogInterface.BUTTON_POSITIVE); // the smith warning
        press(DialogInterface.BUTTON_POSITIVE); // the calibration warning
        Loopback.waitFor("the success", 15000, () -> lang("lng_calibrate_success").equals(message()));

        calibrate.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        saved("oxygen.start_calibrate", "1");
        controller.set("oxygen.start_calibrate", "2");
        Loopback.waitFor("the failure", 5000, () -> lang("lng_no_oxygen_calibration").equals(
                String.valueOf(shadowOf(dialog()).getTitle())));
        // The regulation method is locked again.
        oxygen.getEdtByTag("oxygen.regulation").performClick();
        assertEquals(lang("lng_lambda_not_calibrated"), message());
    }

    @Test
    public void theIgnitionCounterIsClearedAfterTheConfirm() throws Exception {
        IgnitionSetupActivity ignition = open(IgnitionSetupActivity.class);
        withText(ignition, lang("lng_clear_ignitions")).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", text(ignition, "ignition.ignition_number"));
        saved("ignition.ignition_number", "0");
    }

    @Test
    public void fanAndWeatherGraphsDrawTheValuesAndFollowASavedChange() throws Exception {
        FanSetupActivity fan = open(FanSetupActivity.class);
        LineChart chart = first(fan.getWindow().getDecorView(), LineChart.class);
        assertEquals(90, y(chart, 1, 2), 0);
        fan.getEdtByTag("fan.speed_50").performClick();
        enter("60");
        assertEquals(60, y(chart, 0, 1), 0);
        saved("fan.speed_50", "60");

        WeatherSetupActivity weather = open(WeatherSetupActivity.class);
        View table = weather.findViewById(R.id.weather_table);
        TextView ref4 = table.findViewWithTag("ref_4");
        assertEquals("5", ref4.getText().toString());
        assertEquals("45", ((TextView) table.findViewWithTag("temp_4")).getText().toString());
        LineChart curve = first(weather.getWindow().getDecorView(), LineChart.class);
        assertEquals(4, curve.getData().getDataSets().size());
        // The outdoor temperature 4.5 lies between the references 5 and 0 (points 4 and 5).
        assertEquals(3.1, curve.getXAxis().getLimitLines().get(0).getLimit(), 0.001);

        // A reference stays between its neighbours (0 and 10).
        ref4.performClick();
        enter("12");
        assertEquals(lang("lng_not_valid_interval") + " 0.0 - 10.0", message());
        ref4.performClick();
        enter("8");
        assertEquals(8, y(curve, 1, 3), 0);
        assertEquals(4 - 4.5 / 8, curve.getXAxis().getLimitLines().get(0).getLimit(), 0.001);
        saved("weather.ref_4", "8");
    }

    @Test
    public void advancedShowsAdvancedAndOperationDataReadOnly() throws Exception {
        AdvancedSetupActivity advanced = open(AdvancedSetupActivity.class);
        assertEquals("512 35.2 45", text(advanced, "advanced.lambda_mv") + " " + text(advanced, "advanced.board_temp")
                + " " + text(advanced, "advanced.o2_power_actual"));
        for (View field : advanced.valueFields)
            assertFalse(field.isEnabled());
        controller.set("operating.fan_speed", "50");
        nextRefresh();
        Loopback.waitFor("the refresh", 5000, () -> text(advanced, "advanced.o2_power_actual").equals("50"));
    }

    @Test
    public void minMaxIsTakenPerNamespaceBoundsAreInclusiveAndValuesRound() throws Exception {
        // A menu whose second field's key is also in the first field's namespace, and a field the
        // controller has no value for.
        MinMaxController.getInstance().save(context, new FieldMinMax("boiler.missing", 0, 10, 0.1, 1));
        String field = "<field type=\"text\" udp=\"%s\" txtid=\"t\" helptxtid=\"null\" unittxt=\"null\"/>";
        FileUtils.writeStringToFile(new File(context.getFilesDir(), "pump-0000-9999.xml"), "<menu txtid=\"m\">"
                + "<version min=\"0\" max=\"9999\"/><submenu txtid=\"s\">" + String.format(field, "boiler.temp")
                + String.format(field, "regulation.min_power") + String.format(field, "boiler.missing")
                + "</submenu></menu>", "UTF-8");
        PumpSetupActivity pump = open(PumpSetupActivity.class);
        assertEquals(10, pump.findField("regulation", "min_power").getMinMax().getMin(), 0);
        pump.getEdtByTag("boiler.missing").performClick();
        enter("5");
        assertEquals("5.0", text(pump, "boiler.missing"));

        View temp = pump.getEdtByTag("boiler.temp");
        temp.performClick();
        enter("39");
        assertEquals(lang("lng_not_valid_interval") + " 40.0 - 85.0", message());
        for (String bound : new String[]{"40", "85"}) {
            temp.performClick();
            enter(bound);
            saved("boiler.temp", bound);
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

    static <T extends SetupBaseActivity> T open(Class<T> screen) throws Exception {
        return load(Robolectric.buildActivity(screen).setup());
    }

    /** Waits until the screen is built and its first refresh is done. */
    static <T extends SetupBaseActivity> T load(ActivityController<T> ctl) throws Exception {
        T a = ctl.get();
        Loopback.waitFor("the screen", 10000, () -> a.isFinishing()
                || a.updater != null && a.updater.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(a.isFinishing());
        return a;
    }

    /** Opens a child by its icon, as the parent does, checks it and closes it. */
    static void openChild(SetupBaseActivity parent, int icon, String tag, String value) throws Exception {
        View tile = parent.findViewById(icon);
        assertEquals(View.VISIBLE, tile.getVisibility());
        tile.performClick();
        Intent intent = shadowOf(parent).getNextStartedActivity();
        ActivityController<SetupBaseActivity> ctl = Robolectric.buildActivity(
                (Class<SetupBaseActivity>) Class.forName(intent.getComponent().getClassName()), intent);
        assertScreen(load(ctl.setup()), tag, value);
        ctl.pause().stop().destroy();
    }

    /** The menu's header, a card per submenu and a field showing the stand-in's value. */
    static void assertScreen(SetupBaseActivity a, String tag, String value) {
        assertEquals(lang(a.settingMenu.getMenuName()), ((TextView) a.findViewById(R.id.txtHeaderTop)).getText().toString());
        int cards = 0;
        ViewGroup rows = a.findViewById(R.id.LinearLayoutMainContainer);
        for (int i = 0; i < rows.getChildCount(); i++)
            cards += ((ViewGroup) rows.getChildAt(i).findViewById(R.id.layoutSetTwoCome)).getChildCount();
        assertTrue(cards >= a.settingMenu.getArraySettingSubMenu().size());
        assertEquals(value, text(a, tag));
    }

    static void nextRefresh() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static void saved(String key, String value) throws Exception {
        Loopback.waitFor(key + "=" + value, 5000, () -> value.equals(controller.get(key)));
    }

    static String text(SetupBaseActivity a, String tag) {
        return ((TextView) a.getEdtByTag(tag)).getText().toString();
    }

    static String lang(String key) {
        return LanguageLoaderSingleton.getStringFromLanguage(key);
    }

    static float y(LineChart chart, int set, int index) {
        return chart.getData().getDataSets().get(set).getYVals().get(index).getVal();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the numpad a number field opened, and saves. */
    static void enter(String number) {
        first(dialog().getWindow().getDecorView(), EditText.class).setText(number);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static ListView openDropDown(SetupBaseActivity a, String tag) throws Exception {
        AlertDialog before = dialog();
        a.getEdtByTag(tag).performClick();
        Loopback.waitFor("the choices", 5000, () -> dialog() != before
                && first(dialog().getWindow().getDecorView(), ListView.class) != null);
        return first(dialog().getWindow().getDecorView(), ListView.class);
    }

    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    static View withText(SetupBaseActivity a, String text) {
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    static <T extends View> T first(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    static View find(View root, Predicate<View> condition) {
        if (condition.test(root))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), condition);
            if (found != null)
                return found;
        }
        return null;
    }
}
