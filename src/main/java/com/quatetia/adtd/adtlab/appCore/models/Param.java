/*
 * Stores a string key and value with two integer sync markers, needSync and needGSync, and lets
 * Android carry them between components as a Parcel.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Param implements Parcelable {

    public String key;
    public String value;
    public int needSync;
    public int needGSync;

    public Param(){
    }

    public Param(String key, String value, int needSync, int needGSync) {
        this.key = key;
        this.value = value;
        this.needSync = needSync;
        this.needGSync = needGSync;
    }

    private Param(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes (key, value, needSync, needGSync); the private
     * Parcel constructor used by CREATOR depends on that match.
     */
    public void readFromParcel(Parcel parcel) {
        key = parcel.readString();
        value = parcel.readString();
        needSync = parcel.readInt();
        needGSync = parcel.readInt();

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeString(value);
        parcel.writeInt(needSync);
        parcel.writeInt(needGSync);
    }

    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };
}
