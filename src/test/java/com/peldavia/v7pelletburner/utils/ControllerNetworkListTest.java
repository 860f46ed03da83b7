package com.peldavia.v7pelletburner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.WifiNetworkAdaptorItem;
import com.peldavia.networking.WifiTools.WifiPasswordManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.SystemSettings;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControllerNetworkListTest {

    @Before
    public void setUp() throws Exception {
        Loopback.startController();
        Loopback.login(Loopback.resetApp(), ControllerStandIn.PIN, false);
        UDPService.getInstance().setDisconnected(false);
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    @Test
    public void listsTheNetworksTheControllerSeesWithTheirSignalAndJoinsOne() throws Exception {
        ActivityController<SystemSettings> screen = Robolectric.buildActivity(SystemSettings.class).setup();
        screen.get().findViewById(R.id.settings_controller_wifi).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        // The controller is asked to scan, and its list is read 10 s later.
        Loopback.waitForTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Loopback.waitFor("the controller's networks", 20000, () -> list.getCount() == 2);

        int neighbour = -1;
        for (int i = 0; i < 2; i++) {
            WifiNetworkAdaptorItem item = (WifiNetworkAdaptorItem) list.getItemAtPosition(i);
            View row = list.getAdapter().getView(i, null, list);
            // A network seen twice keeps its strongest signal.
            assertEquals(item.getSSID().equals("HomeNet") ? "(-52 dBm)" : "(-78 dBm)",
                    ((TextView) row.findViewById(R.id.wifi_signal_strength_dbm)).getText().toString());
            assertEquals(item.getSSID().equals("HomeNet") ? com.peldavia.common.R.drawable.ic_signal_wifi_3_bar_black_24dp
                            : com.peldavia.common.R.drawable.ic_signal_wifi_0_bar_black_24dp,
                    shadowOf(((ImageView) row.findViewById(R.id.wifi_signal_strength)).getDrawable()).getCreatedFromResId());
            if (item.getSSID().equals("Neighbour"))
                neighbour = i;
        }
        list.performItemClick(list.getAdapter().getView(neighbour, null, list), neighbour, neighbour);
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(password).getView()).setText("pw");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Loopback.waitFor("the controller's new network", 20000,
                () -> LanguageLoaderSingleton.getStringFromLanguage("lng_connecting_wifi_success").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Loopback.controller.get("wifi.router").startsWith("Neighbour,"));
        assertEquals("pw", new WifiPasswordManager(screen.get()).getPassword("Neighbour"));
        screen.pause().stop().destroy();
    }
}
