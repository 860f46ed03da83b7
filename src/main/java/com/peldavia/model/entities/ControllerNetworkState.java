/*
 * Bundles a controller's Wi-Fi and cloud link status with its SSID, addresses, reconnect counters,
 * signal strength and MAC. It also defines integer codes for network state, connection result and
 * cloud ping. The three constructors fill different subsets of fields, and disconnected() builds a
 * placeholder.
 */
package com.peldavia.model.entities;

public class ControllerNetworkState  {

    /**
     * Network-state codes for wifiNetworkState as passed to the full constructor.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_WIFI = 1;
    public static final int STATE_CLOUD = 2;

    /**
     * Connection result codes. The three-argument constructor stores its connectionState in
     * wifiNetworkState, and disconnected() puts CONNECTION_FAILED in wifiRouterState.
     */
    public static final int CONNECTION_OK = 0;
    public static final int CONNECTION_TIMEOUT = 1;
    public static final int CONNECTION_WRONG_PASSWORD = 2;
    public static final int CONNECTION_NO_AP = 3;
    public static final int CONNECTION_FAILED = 4;

    /**
     * Cloud reachability codes for cloudState.
     */
    public static final int CLOUD_STATE_PING = 1;
    public static final int CLOUD_STATE_NO_PING = 0;


    private String ssid;
    private int wifiNetworkState;
    private int wifiRouterState;
    private int cloudState;
    private String controllerIp;
    private String gatewayIp;
    private int reconnectCount;
    private int reconnectSeconds;
    private int signalStrength;
    private String mac;
    private String password;

    /**
     * Leaves password null.
     */
    public ControllerNetworkState(String ssid, int networkState,int routerState,int cloudState, String controllerIp, String gatewayIp, int reconnectCount, int reconnectSeconds, int signalStrength, String mac){
        this.ssid = ssid;
        this.wifiNetworkState = networkState;
        this.wifiRouterState = routerState;
        this.cloudState = cloudState;
        this.controllerIp = controllerIp;
        this.gatewayIp = gatewayIp;
        this.reconnectCount = reconnectCount;
        this.reconnectSeconds = reconnectSeconds;
        this.signalStrength = signalStrength;
        this.mac = mac;
     }

     /**
      * Sets only ssid, password and wifiNetworkState. The other ints stay 0, which equals
      * STATE_DISCONNECTED, CONNECTION_OK and CLOUD_STATE_NO_PING; the other strings stay null.
      */
     public ControllerNetworkState (String ssid, String password, int connectionState) {
        this.ssid = ssid;
        this.wifiNetworkState = connectionState;
        this.password = password;
     }

     /**
      * Leaves every field at its default: null strings and zero ints.
      */
     public ControllerNetworkState () {

     }

    /**
     * Uses empty strings instead of nulls, so callers can read its string fields without null
     * checks. reconnectCount is -100; reconnectSeconds and signalStrength are 0.
     */
    public static ControllerNetworkState disconnected() {
        return new ControllerNetworkState("", STATE_DISCONNECTED,CONNECTION_FAILED,CLOUD_STATE_NO_PING, "", "",-100,0,0, "");
    }

    public String getSsid() {
        return ssid;
    }

    public int getWifiNetworkState() {
        return wifiNetworkState;
    }

    public int getWifiRouterState() {
        return wifiRouterState;
    }

    public int getCloudState() {
        return cloudState;
    }

    public String getControllerIp() {
        return controllerIp;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    public int getReconnectSeconds() {
        return reconnectSeconds;
    }


    public String getMac() {
        return mac;
    }
}
