package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.peldavia.model.entities.ConnectionNodeState;
import com.peldavia.model.entities.NetworkConnectionState;
import com.peldavia.networking.core.UDPService;
import com.peldavia.standin.ControllerStandIn;
import com.peldavia.testsupport.Loopback;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkDiagramActivityTest {
    ActivityController<NetworkDiagramActivity> screen;

    @Before
    public void setUp() throws Exception {
        Context context = Loopback.resetApp();
        Loopback.startController();
        Loopback.login(context, ControllerStandIn.PIN, false);
        UDPService.getInstance().setDisconnected(false);
        // The phone is on its home network, with a router at 192.168.1.1.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setRssi(-60);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() throws Exception {
        screen.pause().stop().destroy();
        Loopback.stopController();
    }

    @Test
    public void showsPhoneRouterAndControllerAndRefreshesEveryTenSecondsAfterAPause() throws Exception {
        screen = Robolectric.buildActivity(NetworkDiagramActivity.class).setup();
        Loopback.waitFor("the first state", 20000, () -> state() != null && state().getBoilerState() != null);
        ConnectionNodeState phone = state().getTabletState(), router = state().getRouterState(), boiler = state().getBoilerState();
        assertTrue(phone.isConnected() && router.isConnected() && boiler.isConnected());
        assertEquals(3, phone.getConnectionStrength());
        assertEquals("home", router.getSsid());
        assertEquals("192.168.1.1", router.getIp());
        assertEquals("HomeNet", boiler.getSsid());
        assertEquals("02:00:00:00:00:01", boiler.getMac());
        assertEquals(4, boiler.getConnectionStrength());

        screen.pause().resume();
        Loopback.controller.set("wifi.router", "HomeNet,16777343,1,1,127.0.0.1,127.0.0.1,-80,3,0,02:00:00:00:00:01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Loopback.waitFor("the refresh", 20000, () -> state().getBoilerState().getRssi() == -80);
        assertEquals(1, state().getBoilerState().getConnectionStrength());
    }

    NetworkConnectionState state() {
        return ReflectionHelpers.getField(screen.get().findViewById(R.id.network_diagram), "networkConnectionState");
    }
}
