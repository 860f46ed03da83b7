/*
 * Stores a network name in the inherited serial slot, so it is zero-padded like a serial. Its
 * signal strength is not written by the inherited writeToParcel.
 */
package com.peldavia.model.entities;

public class ControllerSSID extends ControllerIp {

    private int signalStrength;

    public ControllerSSID(String ssid, int signalStrength){
        super(ssid, "", "");
        this.signalStrength = signalStrength;
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}
