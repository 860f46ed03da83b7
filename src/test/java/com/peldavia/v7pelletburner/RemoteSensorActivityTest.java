package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteSensorActivityTest {

    @Before
    public void setUp() throws Exception {
        Loopback.startController();
        Loopback.login(Loopback.resetApp(), ControllerStandIn.PIN, false);
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    @Test
    public void listsTheSensorsPollsOnceAndRenamesOneByItsMac() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<RemoteSensorActivity> screen = Robolectric.buildActivity(RemoteSensorActivity.class).setup();
        int pollers = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().equals("HandlerThread"))
                pollers++;
        assertEquals(1, pollers);

        ListView list = (ListView) screen.get().findViewById(R.id.remote_sensor_list);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("02:00:00:00:00:11", ((TextView) row.findViewById(R.id.remote_sensor_list_item_mac)).getText().toString());
        assertEquals("21.5 " + LanguageLoaderSingleton.getStringFromLanguage("LNG_DEGREE"),
                ((TextView) row.findViewById(R.id.remote_sensor_list_item_temp)).getText().toString());
        assertEquals("00:00:12", ((TextView) row.findViewById(R.id.remote_sensor_list_item_seconds)).getText().toString());

        list.performItemClick(row, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("150", ((TextView) dialog.findViewById(R.id.dialog_remote_sensor_transmissions)).getText().toString());
        ((TextView) dialog.findViewById(R.id.dialog_remote_sensor_name)).setText("Kitchen");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02:00:00:00:00:11,0,Kitchen;", Loopback.controller.sensorWrite);
        screen.pause().stop().destroy();
    }
}
