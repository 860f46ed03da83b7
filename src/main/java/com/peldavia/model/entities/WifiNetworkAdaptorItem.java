package com.peldavia.model.entities;

/**
 * A network the controller sees: its SSID, the password kept for it and its signal in dBm.
 */
public class WifiNetworkAdaptorItem {
    private String ssid;
    private String password;
    private int signalStrength;

    public WifiNetworkAdaptorItem(String ssid, String password, int signalStrength) {
        this.ssid = ssid;
        this.password = password;
        this.signalStrength = signalStrength;
    }

    public String getSSID() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}
