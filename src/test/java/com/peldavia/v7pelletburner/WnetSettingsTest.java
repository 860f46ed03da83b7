package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.peldavia.standin.RouterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

public class WnetSettingsTest {
    RouterStandIn router = new RouterStandIn();
    String url;

    @Before
    public void setUp() throws Exception {
        router.start(0);
        url = "http://127.0.0.1:" + router.getPort();
        System.setProperty("router.address", url);
    }

    @After
    public void tearDown() {
        System.clearProperty("router.address");
        router.stop();
    }

    @Test
    public void mainProgramsTheRouterAsAnAccessPoint() {
        WnetSettings.main(new String[0]);
        assertEquals("RTB", router.getSettings().get("ssid0"));
        assertEquals("192.168.10.1", router.getSettings().get("lan_ip"));
        assertEquals("Save/Apply", router.getSettings().get("apply"));
    }

    @Test
    public void wrongCredentialsAreRefused() {
        WnetSettings wnet = new WnetSettings();
        IOException e = assertThrows(IOException.class, () -> wnet.sendSettings("admin", "wrong",
                url + "/boafrm/formWizard", wnet.getAccessPointSettings(), "POST"));
        assertTrue(e.getMessage(), e.getMessage().contains("401"));
        assertTrue(router.getSettings().isEmpty());
    }
}
