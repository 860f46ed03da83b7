package com.peldavia.model.entities;

/**
 * The state of one node of the network diagram (phone, router, cloud or controller).
 */
public class ConnectionNodeState {
    private String name;
    private boolean connected;
    // Signal bars, 0..4.
    private int connectionStrength;
    // 0 means no reading.
    private int rssi;
    private String ssid;
    private String ip;
    private String mac;
    private boolean appRelay;

    public ConnectionNodeState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getConnectionStrength() {
        return connectionStrength;
    }

    public void setConnectionStrength(int connectionStrength) {
        this.connectionStrength = connectionStrength;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isAppRelay() {
        return appRelay;
    }

    public void setAppRelay(boolean appRelay) {
        this.appRelay = appRelay;
    }
}
