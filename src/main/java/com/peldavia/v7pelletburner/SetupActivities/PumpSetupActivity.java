/*
 * Settings screen built from pump.xml that only records a "Pump" screen view on creation and
 * leaves both connection callbacks empty.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.os.Bundle;

import com.peldavia.v7pelletburner.App;

public class PumpSetupActivity extends SetupBaseActivity {


    @Override
    protected void initialize() {
        settingsXmlFile = "pump.xml";

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().trackScreenView("Pump");
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onNotConnected() {

    }



}
