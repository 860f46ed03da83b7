/*
 * Holds one wireless sensor reading (location, temperature, seconds since the last reading, MAC,
 * dead flag, transmission count, runtime, timeout and battery). It can be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor write and read the nine
 * fields in the same order, which lets CREATOR rebuild an object with the same values.
 */
package com.peldavia.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteSensor implements Parcelable{
    private String location = "";
    private double temp;
    private int secondsSinceLastReading;
    private String mac;
    private int isDead = 0;
    /**
     * Stays -1 unless the eight-argument constructor or setTransmissionsSent sets it.
     */
    private int transmissionsSent = -1;
    private int runtime = 0;
    private int timeout = 0;
    private double battery;

    /**
     * location stays "", and isDead, runtime and transmissionsSent keep their defaults.
     */
    public RemoteSensor(double temp, int tsLastMeasurement, String mac,  double battery, int timeout) {
        this.temp = temp;
        this.secondsSinceLastReading = tsLastMeasurement;
        this.mac = mac;
        this.battery = battery;
        this.timeout = timeout;
    }

    /**
     * Must read types in exactly the order writeToParcel writes them: string, double, int, string,
     * four ints, double. Adding a field means changing both methods at the same position, or every
     * later value is read as the wrong field.
     */
    protected RemoteSensor(Parcel in) {
        location = in.readString();
        temp = in.readDouble();
        secondsSinceLastReading = in.readInt();
        mac = in.readString();
        isDead = in.readInt();
        transmissionsSent = in.readInt();
        runtime = in.readInt();
        timeout = in.readInt();
        battery = in.readDouble();
    }

    /**
     * Sets every field except battery, which stays 0.0.
     */
    public RemoteSensor(String location, double temp, int secondsSinceLastReading, String mac, int isDead, int transmissionsSent, int runtime, int timeout) {
        this.location = location;
        this.temp = temp;
        this.secondsSinceLastReading = secondsSinceLastReading;
        this.mac = mac;
        this.isDead = isDead;
        this.transmissionsSent = transmissionsSent;
        this.runtime = runtime;
        this.timeout = timeout;
    }
    public static final Creator<RemoteSensor> CREATOR = new Creator<RemoteSensor>() {
        @Override
        public RemoteSensor createFromParcel(Parcel in) {
            return new RemoteSensor(in);
        }

        @Override
        public RemoteSensor[] newArray(int size) {
            return new RemoteSensor[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(location);
        parcel.writeDouble(temp);
        parcel.writeInt(secondsSinceLastReading);
        parcel.writeString(mac);
        parcel.writeInt(isDead);
        parcel.writeInt(transmissionsSent);
        parcel.writeInt(runtime);
        parcel.writeInt(timeout);
        parcel.writeDouble(battery);
    }

    public void setTransmissionsSent(int transmissionsSent) {
        this.transmissionsSent = transmissionsSent;
    }

    public double getTemp() {
        return temp;
    }

    public int getSecondsSinceLastReading() {
        return secondsSinceLastReading;
    }

    public String getMac() {
        return mac;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getIsDead() {
        return isDead;
    }

    public void setIsDead(int isDead) {
        this.isDead = isDead;
    }

    public int getTransmissionsSent() {
        return transmissionsSent;
    }

    public int getRuntime() {
        return runtime;
    }

    public int getTimeout() {
        return timeout;
    }

    public double getBattery() {
        return battery;
    }
}
