package com.peldavia.networking.WifiTools;

import android.content.Context;

import com.peldavia.common.utils.SecurePreferences;

/**
 * Keeps the password given for each Wi-Fi network, under "wifi_password_" plus the SSID.
 */
public class WifiPasswordManager {
    Context context;

    public WifiPasswordManager(Context context) {
        this.context = context;
    }

    public String getPassword(String SSID) {
        return SecurePreferences.getStringPreference(context, "wifi_password_" + SSID);
    }

    public void savePassword(String SSID, String password) {
        SecurePreferences.savePreferences(context, "wifi_password_" + SSID, password);
    }
}
