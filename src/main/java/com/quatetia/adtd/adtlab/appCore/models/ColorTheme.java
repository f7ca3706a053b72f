/*
 * Parcelable record of a named theme with an id and a needSync flag. It is built empty, from
 * values, or rebuilt by CREATOR, and writeToParcel and readFromParcel keep one field order.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorTheme implements Parcelable {

    public String _id;
    public String name;
    public int needSync;

    public ColorTheme() {
        //empty
    }

    public ColorTheme(String _id, String name, int needSync) {
        this._id = _id;
        this.name = name;
        this.needSync = needSync;
    }

    /**
     * Used only by CREATOR; it fills the fields through readFromParcel.
     */
    private ColorTheme(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes _id, then name, then needSync; readFromParcel relies on this order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(name);
        parcel.writeInt(needSync);
    }

    public static final Creator<ColorTheme> CREATOR = new Creator<ColorTheme>() {
        @Override
        public ColorTheme createFromParcel(Parcel in) {
            return new ColorTheme(in);
        }

        @Override
        public ColorTheme[] newArray(int size) {
            return new ColorTheme[size];
        }
    };

    /**
     * Same order as writeToParcel: two strings then the int.
     */
    public void readFromParcel(Parcel parcel) {
        _id = parcel.readString();
        name = parcel.readString();
        needSync = parcel.readInt();
    }
}
