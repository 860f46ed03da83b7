package com.peldavia.v7pelletburner.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.peldavia.common.utils.Utils;
import com.peldavia.testsupport.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiagramControllerTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = Loopback.resetApp();
        Loopback.startWeb();
    }

    @After
    public void tearDown() {
        Loopback.stopWeb();
    }

    /** The cloud node and the update screen's check both ask the cloud home page. */
    @Test
    public void theCloudIsReachableWhileItsHomePageAnswers() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(1);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        NetworkDiagramController diagram = new NetworkDiagramController(context);

        assertTrue(diagram.getState().getCloudState().isConnected());
        assertEquals("http://cloud-home.example/", diagram.getState().getCloudState().getName());
        assertTrue(Utils.checkStokerCloudConnection());
        Loopback.stopWeb();
        assertFalse(diagram.getState().getCloudState().isConnected());
        assertFalse(Utils.checkStokerCloudConnection());
    }
}
