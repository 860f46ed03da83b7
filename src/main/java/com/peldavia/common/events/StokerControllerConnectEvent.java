/*
 * Carries a serial and a password as public Strings, set by the constructor and read back through
 * getSerial and getPassword.
 */
package com.peldavia.common.events;

public class StokerControllerConnectEvent {

    public String serial;
    public String password;

    public StokerControllerConnectEvent(String serial, String password) {
        this.serial = serial;
        this.password = password;
    }

    public String getSerial() {
        return serial;
    }

    public String getPassword() {
        return password;
    }
}
