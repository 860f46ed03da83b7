/*
 * Holds a controller's serial, IP address and password, and carries them through an Android
 * Parcel. The public constructors normalise the serial, while the Parcel constructor restores it
 * exactly as it was written.
 */
package com.peldavia.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ControllerIp implements Parcelable {

    private String serial = "";
    private String ip = "";
    private String password = "";

    public static ControllerIp build(String serial, String ip, String password){
        return new ControllerIp(serial, ip, password);
    }


    /**
     * Reads the three strings in the same order that writeToParcel writes them. Changing one order
     * without the other would swap fields.
     */
    protected ControllerIp(Parcel in) {
        serial = in.readString();
        ip = in.readString();
        password = in.readString();
    }

    /**
     * Sets the password to the empty string rather than null.
     */
    public ControllerIp(String serial, String ip){
        this.serial = sanitizeSerial(serial);
        this.ip = ip;
        this.password = "";
    }

    /**
     * The password field takes the given password here.
     */
    public ControllerIp(String serial, String ip, String password){
        this.serial = sanitizeSerial(serial);
        this.ip = ip;
        this.password = password;
    }

    /**
     * When the input starts with "RTB-", every "RTB-" is removed; the result is then left-padded
     * with zeros to six characters. For example, "RTB-123" becomes "123" and then "000123", while
     * longer serials stay unchanged. A null input throws NullPointerException.
     */
    private String sanitizeSerial(String serialInput){
        String serial = serialInput;
        if(serialInput.startsWith("RTB-")){
            serial = serialInput.replace("RTB-","");
        }
        while (serial.length()<6) {
            serial = "0" + serial;
        }
        return serial;
    }

    public String getSerial() {
        return serial;
    }

    public String getIp() {
        return ip;
    }

    public String getPasswod() {
        return password;
    }

    /**
     * This is a substring test, so any address containing that sequence anywhere counts as a
     * match.
     */
    public boolean isControllerAp(){
        return ip.contains("192.168.4.");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serial);
        dest.writeString(ip);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel. It always produces a ControllerIp,
     * even for a subclass that was written.
     */
    public static final Creator<ControllerIp> CREATOR = new Creator<ControllerIp>() {
        @Override
        public ControllerIp createFromParcel(Parcel in) {
            return new ControllerIp(in);
        }

        @Override
        public ControllerIp[] newArray(int size) {
            return new ControllerIp[size];
        }
    };
}
