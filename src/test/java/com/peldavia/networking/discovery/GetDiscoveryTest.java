package com.peldavia.networking.discovery;

import static org.junit.Assert.assertEquals;

import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetDiscoveryTest {

    @After
    public void tearDown() throws Exception {
        Loopback.stopController();
    }

    @Test
    public void findsTheControllerWithItsSerialAndAddress() throws Exception {
        Loopback.startController();
        final List<String> found = new ArrayList<>();
        final boolean[] finished = new boolean[1];
        GetDiscovery discovery = new GetDiscovery(Loopback.resetApp());
        discovery.setDiscoveryListener(new GetDiscovery.DiscoveryListener() {
            @Override
            public void OnControllerFound(String controllerSerial, String controllerIp) {
                found.add(controllerSerial + "@" + controllerIp);
            }

            @Override
            public void onDiscoveryFinished() {
                finished[0] = true;
            }
        });
        discovery.execute();
        Loopback.waitFor("the discovery", 30000, () -> finished[0]);
        assertEquals("[123456@127.0.0.1]", found.toString());
    }
}
