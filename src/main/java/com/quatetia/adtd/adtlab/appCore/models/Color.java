/*
 * Parcelable record of a named color tied to a color theme id, with a needSync flag. It is built
 * empty, from values, or through CREATOR, which reads back the four fields in the order
 * writeToParcel wrote them.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Color implements Parcelable {

    public String _id;
    public String color_theme_id;
    public String color_name;
    public int needSync;

    public Color() {
        //empty
    }

    public Color(String _id, String color_theme_id, String color_name, int needSync) {
        this._id = _id;
        this.color_theme_id = color_theme_id;
        this.color_name = color_name;
        this.needSync = needSync;
    }

    private Color(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Three strings then an int; readFromParcel must read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(color_theme_id);
        parcel.writeString(color_name);
        parcel.writeInt(needSync);
    }

    /**
     * Android looks up this static field by name to rebuild Color objects and arrays from a
     * Parcel.
     */
    public static final Creator<Color> CREATOR = new Creator<Color>() {
        @Override
        public Color createFromParcel(Parcel in) {
            return new Color(in);
        }

        @Override
        public Color[] newArray(int size) {
            return new Color[size];
        }
    };

    /**
     * Getter for color_name, which is also public as a field.
     */
    public String getColor_name() {
        return color_name;
    }

    /**
     * Mirrors writeToParcel; reading in any other order would put the theme id into the name and
     * so on.
     */
    public void readFromParcel(Parcel parcel) {
        _id = parcel.readString();
        color_theme_id = parcel.readString();
        color_name = parcel.readString();
        needSync = parcel.readInt();
    }
}
