package com.peldavia.networking.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.peldavia.controller.models.OperationMenu;
import com.peldavia.model.entities.RemoteSensor;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.testsupport.Loopback;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UDPServiceTest {
    Context context;
    UDPService service;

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
    public void eachOperationMenuLoadsItsOwnSet() throws Exception {
        OperationMenu operation = new OperationMenu(service, false);
        OperationMenu advanced = new OperationMenu(service, true);
        operation.updateData();
        advanced.updateData();
        assertTrue(operation.containsParameter("off_on_alarm"));
        assertFalse(operation.containsParameter("program_version"));
        assertTrue(advanced.containsParameter("program_version"));
        assertFalse(advanced.containsParameter("off_on_alarm"));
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
}
