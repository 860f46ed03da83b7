package com.peldavia.networking.WifiTools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.peldavia.testsupport.Loopback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SSIDUpdaterTest {

    static List<ScanResult> scan(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        return results;
    }

    /** Offered: the networks found that are not ignored, not a controller's and not the phone's own. */
    @Test
    public void offersOnlyNewNetworksThatAreNotIgnoredControllersOrThePhonesOwn() throws Exception {
        Context context = Loopback.resetApp();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("office");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        new SSIDStatusManager(context).ignore("neighbour", true);
        final List<List<String>> offers = new ArrayList<>();
        SSIDUpdater.WifiListUpdatedListener listener = ssids -> offers.add(new ArrayList<>(ssids));
        SSIDUpdater.addWifiUpdatedListener(listener);
        SSIDUpdater updater = new SSIDUpdater(context);
        try {
            updater.onNetworksUpdated(scan("home", "office", "neighbour", "RTB-123456", "", "home", "cafe"));
            updater.onNetworksUpdated(scan("home", "cafe"));
            updater.onNetworksUpdated(scan("cafe", "shop"));
            assertEquals(Arrays.asList(Arrays.asList("home", "cafe"), Arrays.asList("cafe", "shop")), offers);
        } finally {
            updater.destroy();
            SSIDUpdater.removeWifiListener(listener);
        }
    }
}
