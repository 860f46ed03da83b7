package com.peldavia.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.peldavia.networking.core.UDPService;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startController();
    }

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    @Test
    public void theRightPinGivesWriteAccess() throws Exception {
        boolean[] result = Loopback.login(context, "1234", false);
        assertTrue(result[0]);
        assertTrue(result[1]);
        assertFalse(UDPService.isReadOnly());
        assertEquals("65", UDPService.getInstance().readRequest("boiler.temp").get("temp"));
    }

    @Test
    public void anEmptyPinGivesReadOnly() throws Exception {
        boolean[] result = Loopback.login(context, "", false);
        assertTrue(result[0]);
        assertFalse(result[1]);
        assertTrue(UDPService.isReadOnly());
        assertFalse(UDPService.getInstance().setRequest("boiler.temp", "70"));
    }
}
