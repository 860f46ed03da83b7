package com.peldavia.networking.WifiTools;

import static org.junit.Assert.assertEquals;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.testsupport.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerWifiStatusCheckerTest {

    /** misc.wifi_network_status: any positive number means the controller joined its network. */
    @Test
    public void aPositiveStatusIsAJoinedNetworkAndTheSetupFailuresHaveTheirMessages() throws Exception {
        LanguageLoaderSingleton.getInstance(Loopback.resetApp());
        final StringBuilder seen = new StringBuilder();
        ControllerWifiStatusChecker checker = new ControllerWifiStatusChecker("home");
        checker.setOnWifiCheckedListener(new ControllerWifiStatusChecker.OnWifiCheckedListener() {
            @Override
            public void onControllerWifiCheckerNetworkSuccess() {
                seen.append("ok ");
            }

            @Override
            public void onControllerWifiCheckerNetworkError(int errorCode) {
                seen.append("error ");
            }
        });
        // A status that is not OK is polled again; the error comes once the retries are used up.
        for (String status : new String[]{"1", "3", "0", "-1", "abc", null, "0", "0"})
            checker.checkStatusString(status);
        assertEquals("ok ok error ", seen.toString());

        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_error_setting_wifi_in_ontroller"),
                SetupWifiInControllerTask.mapCodeToMessage(ControllerWifiManager.ERROR_SETTNG_WIFI_VALUES));
        assertEquals(LanguageLoaderSingleton.getStringFromLanguage("lng_could_not_connect"),
                SetupWifiInControllerTask.mapCodeToMessage(ControllerWifiManager.ERROR_SETTNG_WIFI_UDP));
    }
}
