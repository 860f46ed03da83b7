/*
 * Settings screen built from sun.xml that only records a "Sun" screen view on creation and leaves
 * both connection callbacks empty.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.os.Bundle;

import com.peldavia.v7pelletburner.App;

public class SunSetupActivity extends SetupBaseActivity {

    @Override
    protected void initialize() {
        settingsXmlFile = "sun.xml";

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().trackScreenView("Sun");
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onNotConnected() {

    }



}
