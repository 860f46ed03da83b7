/*
 * Stores a per-SSID ignore flag in SecurePreferences under the key "ignore_" followed by the SSID;
 * SSIDUpdater skips and prunes any network whose flag reads true.
 */
package com.peldavia.networking.WifiTools;

import android.content.Context;

import com.peldavia.common.utils.SecurePreferences;

public class SSIDStatusManager{
    Context context;

    public SSIDStatusManager(Context context) {
        this.context = context;
    }

    public boolean checkIfShouldIgnore(String SSID){
        return SecurePreferences.getBooleanPreference(context, String.format("ignore_%s",SSID));
    }
    public void ignore(String SSID, boolean ignore){
        SecurePreferences.savePreferences(context,String.format("ignore_%s",SSID),ignore);

    }
}
