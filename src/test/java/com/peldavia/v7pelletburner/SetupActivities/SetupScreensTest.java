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

import com.peldavia.common.Authentication;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.FieldMinMax;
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

import java.time.Duration;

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
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
