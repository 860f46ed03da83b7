/*
 * Zone-2 weather screen built on the zone-1 screen's table, graph and saving. It loads the
 * weather2 settings files, hides the button that opens this same screen, logs a screen view and
 * reads its chill value from chill2_out.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.os.Bundle;
import android.view.View;

import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.App;
import com.peldavia.v7pelletburner.R;

public class WeatherSetupActivity2 extends WeatherSetupActivity {

    @Override
    protected void initialize() {
        boolean isMinVersion = false;
        String ver = ControllerVersionManager.getVer();
        if (ver == null) {
            finish();
            return;
        }
        // Same version rule as zone 1, except that the whole-string test only runs when the first
        // character is a digit.
        if (Integer.parseInt(ver.substring(1)) >= 89 || (Character.isDigit(ver.charAt(0)) && Integer.parseInt(ver) >= 999)) {
            isMinVersion = true;
        }
        if (!isMinVersion) {
            settingsXmlFile = "weather2.xml";
        } else {
            settingsXmlFile = "weather2.min.90.xml";
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the inherited button, which would otherwise open another zone-2 screen.
        findViewById(R.id.Weather2).setVisibility(View.GONE);
        App.getApp().trackScreenView("Weather Zone 2");
    }

    @Override
    protected void getValuesForFields() {
        super.getValuesForFields();
        try {
            // Falls back to 1.0 the same way as zone 1.
            chillValue = UDPService.getInstance().operationRequest("chill2_out").get("chill2_out");
            if (chillValue == null) {
                chillValue = "1.0";
            }
        }catch (Exception e){
            chillValue = "1.0";
        }
    }
}
