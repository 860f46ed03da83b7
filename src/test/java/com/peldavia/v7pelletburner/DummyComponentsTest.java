package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.peldavia.common.logging.Logs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DummyComponentsTest {

    @Before
    public void setUp() {
        Logs.getInstance();
        Logs.setTesting(false);
    }

    @After
    public void tearDown() {
        Logs.setTesting(true);
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.endsWith(message))
                return true;
        return false;
    }

    @Test
    public void dummyServiceAndReceiverOnlyLog() {
        ServiceController<DummyService> service = Robolectric.buildService(DummyService.class).create();
        assertEquals(Service.START_STICKY, service.get().onStartCommand(new Intent(), 0, 1));
        assertTrue(logged("Dummy service Started"));
        service.destroy();
        assertTrue(logged("Dummy service destroyed"));

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, DummyBroadcastReciever.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Dummy broadcast received an intent"));
    }
}
