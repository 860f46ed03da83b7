package com.peldavia.networking.core;

import android.os.SystemClock;

import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckerTest {

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
        Loopback.resetApp();
    }

    @Test
    public void noticesTheControllerStoppingAndComingBack() throws Exception {
        Loopback.startController();
        Loopback.login(Loopback.resetApp(), "1234", false);
        UDPService service = UDPService.getInstance();
        service.setDisconnected(false); // as MainActivity does after a login
        Loopback.stopController();
        // Heartbeats come every 5 s of the looper's clock; five failed ones (real socket timeouts) disconnect.
        Loopback.waitFor("the disconnect", 120000, () -> {
            SystemClock.sleep(5000);
            return service.isDisconnected();
        });
        Loopback.startController();
        Loopback.waitFor("the reconnect", 30000, () -> {
            SystemClock.sleep(5000);
            return !service.isDisconnected();
        });
    }
}
