package com.peldavia.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A configuration backup kept in the cloud for the controller.
 */
public class Backup implements Parcelable {
    private int id;
    private String name;
    private String date;

    public Backup(int id, String name, String date) {
        this.id = id;
        this.name = name;
        this.date = date;
    }

    protected Backup(Parcel in) {
        id = in.readInt();
        name = in.readString();
        date = in.readString();
    }

    public static final Creator<Backup> CREATOR = new Creator<Backup>() {
        @Override
        public Backup createFromParcel(Parcel in) {
            return new Backup(in);
        }

        @Override
        public Backup[] newArray(int size) {
            return new Backup[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(date);
    }
}
