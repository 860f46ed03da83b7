/*
 * Regulation settings screen that chooses between regulation.xml and regulation.min.86.xml from
 * the controller type and version reported by ControllerVersionManager. It finishes the activity
 * when no version is known.
 */
package com.peldavia.v7pelletburner.SetupActivities;

import android.os.Bundle;

import com.peldavia.networking.core.ControllerVersionManager;
import com.peldavia.v7pelletburner.App;

public class RegulationSetupActivity extends SetupBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().trackScreenView("Boiler Regulation");
    }



    @Override
    protected void initialize() {

        String type = ControllerVersionManager.getType();
        String ver = ControllerVersionManager.getVer();
        int verInt;
        // With no version, the activity finishes and settingsXmlFile is left unset.
        if(ver == null)
            finish();
        else {
            // Drops the first character and parses the rest, so "V72" gives 72. A non-numeric
            // remainder throws NumberFormatException, which this method does not catch.
            verInt = Integer.parseInt(ver.substring(1)); // extract relevant numbers

            try {
                // The newer file is used when the number is 85 or more, or when the whole version
                // string reads as 999 or more. A string that is not fully numeric counts as below
                // 999.
                if (verInt < 85 && (!ver.matches("\\d+") || Integer.parseInt(ver) < 999)) {
                    // Below 85, only types whose second character is '7', or whose second and
                    // third characters are "10", get the newer file, and only above 63; for
                    // example, 70 gives regulation.min.86.xml and 63 gives regulation.xml.
                    if (type.charAt(1) == '7') {
                        if (verInt > 63)
                            settingsXmlFile = "regulation.min.86.xml";
                        else
                            settingsXmlFile = "regulation.xml";
                    } else if (type.charAt(1) == '1' && type.charAt(2) == '0') {
                        if (verInt > 63)
                            settingsXmlFile = "regulation.min.86.xml";
                        else
                            settingsXmlFile = "regulation.xml";
                    } else {
                        settingsXmlFile = "regulation.xml";
                    }
                } else {
                    settingsXmlFile = "regulation.min.86.xml";
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                // A type string too short for the charAt checks falls back to regulation.xml.
                settingsXmlFile = "regulation.xml";
            }
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onNotConnected() {

    }



}
