package com.peldavia.v7pelletburner.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldavia.networking.core.NBEControllerClient;
import com.peldavia.networking.core.UDPService;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.DataFetching.MainDataFetcher;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.SystemSettings;
import com.peldavia.v7pelletburner.develop;
import com.peldavia.v7pelletburner.dialog.ChangeControllerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DevOptionsTest {
    Context context;
    ControllerStandIn controller;
    ActivityController<DevOperationActivity> host;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        controller = Loopback.startController();
        Loopback.login(context, "1234", false);
        SystemSettings settings = Robolectric.buildActivity(SystemSettings.class).setup().get();
        settings.findViewById(R.id.settings_developer).performClick();
        host = Robolectric.buildActivity(DevOperationActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    @After
    public void tearDown() throws Exception {
        host.pause();
        Loopback.waitForTasks();
        Loopback.stopController();
    }

    /** Taps the option at the position and returns the root of the fragment it shows. */
    private View open(int position) {
        ((ListView) host.get().findViewById(R.id.devoperation_list)).performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return host.get().getSupportFragmentManager().findFragmentById(R.id.devoperation_detail_container).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theInfoShowsTheSerialAndPingsItsRelay() throws Exception {
        assertEquals(4, ((ListView) host.get().findViewById(R.id.devoperation_list)).getAdapter().getCount());
        final View info = open(1);
        assertEquals("123456", text(info, R.id.dev_info_controller_serial));
        ((EditText) info.findViewById(R.id.input_serial)).setText("123456");
        info.findViewById(R.id.dev_ping_stoker).performClick();
        Loopback.waitFor("the ping", 10000, () -> text(info, R.id.dev_ping_time).endsWith("ms"));
        assertEquals("127.0.0.1", UDPService.getInstance().getController());
    }

    @Test
    public void theMainScreensFetcherWaitsWhileTheOptionsAreShown() throws Exception {
        final List<String> talk = new CopyOnWriteArrayList<>();
        NBEControllerClient.setRequestResponseListener(talk::add);
        UDPService.getInstance().setDisconnected(false);
        MainDataFetcher fetcher = new MainDataFetcher(context);
        fetcher.startFetching();
        try {
            Thread.sleep(4000);
            assertFalse(talk.toString().contains("main"));
            host.pause();
            assertFalse(develop.isInDevelopMode());
            App.setAppVisible(true);
            Loopback.waitFor("the main packet", 8000, () -> talk.toString().contains("main"));
            host.resume();
        } finally {
            fetcher.stopFetching();
            NBEControllerClient.setRequestResponseListener(null);
        }
    }

    @Test
    public void theConsoleSendsTheCheckedRequestType() throws Exception {
        final View console = open(0);
        send(console, -1, "boiler.temp", "");
        assertEquals("", text(console, R.id.dev_controller_response));
        send(console, R.id.dev_radio_write, "Boiler.Temp", "70");
        Loopback.waitFor("the write", 10000, () -> text(console, R.id.dev_controller_response).contains("true"));
        assertEquals("70", controller.get("boiler.temp"));
        send(console, R.id.dev_radio_read, "boiler.temp", "");
        Loopback.waitFor("the read", 10000, () -> text(console, R.id.dev_controller_response).contains("{\"temp\":\"70\"}"));
        send(console, R.id.dev_radio_operation, "off_on_alarm", "");
        Loopback.waitFor("the operation", 10000, () -> text(console, R.id.dev_controller_response).contains("{\"off_on_alarm\":\"1\"}"));
        console.findViewById(R.id.dev_controller_clear_log).performClick();
        assertEquals("", text(console, R.id.dev_controller_response));

        console.findViewById(R.id.dev_controller_button_change).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.get().getSupportFragmentManager().findFragmentByTag("change-dialog") instanceof ChangeControllerDialog);
    }

    private void send(View console, int radio, String command, String payload) {
        ((RadioGroup) console.findViewById(R.id.radioGroup)).check(radio);
        ((EditText) console.findViewById(R.id.dev_controller_command)).setText(command);
        ((EditText) console.findViewById(R.id.dev_controller_command_payload)).setText(payload);
        console.findViewById(R.id.dev_controller_command_submit).performClick();
    }

    @Test
    public void theFirmwareIsPushedAndItsTalkLogged() throws Exception {
        final View firmware = open(2);
        firmware.findViewById(R.id.dev_firmware_push).performClick();
        Loopback.waitFor("the version check", 10000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // The controller is found again after the install, which closes the progress.
        Loopback.waitFor("the push", 60000, () -> !progress.isShowing());
        assertEquals("974", new String(controller.getPushedFirmware()));
        assertTrue(text(firmware, R.id.dev_firmware_log).contains("misc.push_prog_size=3"));
    }

    @Test
    public void theLiveMenuShowsAndWritesItsValues() throws Exception {
        final View menu = open(3);
        Loopback.waitFor("the value", 10000, () -> value(menu, 2).equals(controller.get("fan.airflow_50")));
        TextView airflow50 = find(menu, R.id.live_menu_item_value).get(2);
        airflow50.setText("61");
        ((View) airflow50.getParent()).findViewById(R.id.live_menu_save).performClick();
        Loopback.waitFor("the value read again", 10000, () -> value(menu, 2).equals("61"));
        assertEquals("61", controller.get("fan.airflow_50"));
    }

    /** The value a row of the live menu shows, "" before the rows are there. */
    private String value(View menu, int row) {
        List<TextView> values = find(menu, R.id.live_menu_item_value);
        return values.size() > row ? values.get(row).getText().toString() : "";
    }

    private List<TextView> find(View view, int id) {
        List<TextView> found = new ArrayList<>();
        if (view.getId() == id)
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(find(((ViewGroup) view).getChildAt(i), id));
        return found;
    }
}
