/*
 * Network status value with a type from INetworkState, an SSID and an RSSI. Instances come only
 * from build, because the constructor is private.
 */
package com.peldavia.v7pelletburner.model;

public class NetworkState implements INetworkState {
    /**
     * The constructor always overwrites these defaults.
     */
    private String Ssid = "---";
    private int rssi = 0;
    private int type;
    private int iconId;

    private NetworkState(int type, String Ssid, int rssi){
        this.type = type;
        this.Ssid = Ssid;
        this.rssi = rssi;
    }

    private void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public static NetworkState build(int type, String Ssid, int rssi) {
        NetworkState ns = new NetworkState(type, Ssid, rssi);
        return ns;
    }

    public int getType() {
        return type;
    }
    public String getSsid() {
        return Ssid;
    }
    public int getRssi() {
        return rssi;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * SSID and RSSI can change after build, but type cannot.
     */
    public void setSsid(String ssid) {
        Ssid = ssid;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
