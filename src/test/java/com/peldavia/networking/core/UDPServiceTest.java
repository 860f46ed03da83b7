package com.peldavia.networking.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.peldavia.common.events.ControllerConnectedEvent;
import com.peldavia.common.utils.BusProvider;
import com.peldavia.model.entities.RemoteSensor;
import com.peldavia.networking.R;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.testsupport.Loopback;
import com.squareup.otto.Subscribe;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UDPServiceTest {
    Context context;
    UDPService service;
    int connected;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startController();
        assertTrue(Loopback.login(context, "1234", false)[1]);
        service = UDPService.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    @Subscribe
    public void onConnected(ControllerConnectedEvent event) {
        connected++;
    }

    @Test
    public void readsWritesAndReadsLimitsOperationAndAdvancedData() throws Exception {
        assertEquals("65", service.readRequest("boiler.temp").get("temp"));
        assertTrue(service.setRequest("boiler.temp", "70"));
        assertEquals("70", service.readRequest("boiler.temp").get("temp"));
        assertEquals("40,85,1,0", service.MinMaxRequest("boiler.temp").get("temp"));
        assertEquals("1", service.operationRequest("off_on_alarm").get("off_on_alarm"));
        assertEquals("974", service.advancedRequest("program_version").get("program_version"));
    }

    @Test
    public void anErrorStatusReachesTheCaller() throws Exception {
        try {
            service.readRequest("boiler.no_such_key");
            fail("status 1 read as values");
        } catch (ParseException expected) {
        }
        assertFalse(service.setRequest("boiler.no_such_key", "1"));
    }

    @Test
    public void noRemoteSensorsReadAsAnEmptyList() throws Exception {
        for (RemoteSensor sensor : service.remoteSensorRequest())
            service.remoteSensorWriteRequest(new RemoteSensor(sensor.getMac(), 0, 0, sensor.getMac(), 1, 0, 0, 0));
        assertEquals(0, service.remoteSensorRequest().size());
    }

    @Test
    public void setsTheControllerClockWhichThenRunsOn() throws Exception {
        Map<String, String> time = new HashMap<>();
        String[] fields = {"year", "2031", "month", "2", "date", "3", "hour", "4", "minute", "5", "second", "0"};
        for (int i = 0; i < fields.length; i += 2)
            time.put("clock_" + fields[i], fields[i + 1]);
        service.getControllerClock().setTimeInController(time);
        assertTrue(Loopback.controller.get("operating.time").startsWith("03/02-31 04:05"));
        Thread.sleep(20);
        assertTrue(service.getControllerClock().getTime().isAfter(new DateTime(2031, 2, 3, 4, 5)));
    }

    @Test
    public void pushesThePictureWhole() throws Exception {
        byte[] bmp = IOUtils.toByteArray(context.getResources().openRawResource(R.raw.pic_ver7));
        BusProvider.getInstance().register(this);
        try {
            new PushPicTask(context).execute(context.getResources().openRawResource(R.raw.pic_ver7));
            Loopback.waitFor("the push and the reconnection", 60000, () -> connected == 1);
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        assertArrayEquals(Arrays.copyOfRange(bmp, 54, bmp.length), Loopback.controller.getPushedPicture());
        assertEquals("1", Loopback.controller.get("misc.commit_picture"));
    }

    @Test
    public void pushesTheFirmwareWhole() throws Exception {
        Loopback.stopController();
        Loopback.startController("960");
        assertTrue(Loopback.login(context, "1234", false)[1]);
        BusProvider.getInstance().register(this);
        try {
            new ControllerVersionManager(context).installAppControllerVersion();
            Loopback.waitFor("the push and the reconnection", 60000, () -> connected == 1);
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        assertArrayEquals(IOUtils.toByteArray(context.getResources().openRawResource(R.raw.version_v7_974)),
                Loopback.controller.getPushedFirmware());
        assertEquals("974", Loopback.controller.getVersion());
    }
}
