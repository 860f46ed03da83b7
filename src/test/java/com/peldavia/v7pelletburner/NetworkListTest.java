package com.peldavia.v7pelletburner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.testsupport.Loopback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkListTest {

    /** Opens the phone's network list from System settings, as its button does. */
    static AlertDialog networkList(SystemSettings settings) {
        settings.findViewById(R.id.settings_phone_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("fragment_country_list")).getDialog();
    }

    @Test
    public void thePhoneJoinsANetworkChosenFromItsLastScan() throws Exception {
        Context context = Loopback.resetApp();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scan = new ArrayList<>();
        for (String ssid : new String[]{"home", "office"}) {
            scan.add(new ScanResult());
            scan.get(scan.size() - 1).SSID = ssid;
        }
        shadowOf(wifi).setScanResults(scan);
        // The end of a scan reaches the receiver the main screen registers for it.
        new WiFiListener().onReceive(context, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        ActivityController<SystemSettings> screen = Robolectric.buildActivity(SystemSettings.class).setup();
        AlertDialog networks = networkList(screen.get());
        ListView list = (ListView) networks.findViewById(R.id.dialoglist);
        assertEquals(2, list.getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        networks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(password).getView()).setText("pw");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"office\"", joined.SSID);
        assertEquals("\"pw\"", joined.preSharedKey);
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_connecting_to_network"), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
    }

    @Test
    public void aScanWithNoNetworksListsThatThereAreNone() throws Exception {
        Context context = Loopback.resetApp();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
        new WiFiListener().onReceive(context, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ActivityController<SystemSettings> screen = Robolectric.buildActivity(SystemSettings.class).setup();
        ListView list = (ListView) networkList(screen.get()).findViewById(R.id.dialoglist);
        assertEquals("no networks", list.getAdapter().getItem(0));
        screen.pause().stop().destroy();
    }
}
