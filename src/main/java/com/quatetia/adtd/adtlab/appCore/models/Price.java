/*
 * A doctor-specific price entry linking a doctor id to an element id with a new price and a sync
 * marker, optionally carrying the BaseWorkingElement it refers to. It moves between Android
 * components as a Parcel, with the working element written as a nested Parcelable after the plain
 * fields.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Price implements Parcelable{

    public String _id;
    public String doctorId;
    public String elementId;
    public double newPrice;
    public int needSync;
    /**
     * Neither constructor sets this; it stays null unless assigned, and writeParcelable and
     * readParcelable carry a null through as null.
     */
    public BaseWorkingElement workingElement;

    public Price(){
    }

    public Price(String _id, String doctorId, String elementId, double newPrice, int needSync) {
        this._id = _id;
        this.doctorId = doctorId;
        this.elementId = elementId;
        this.newPrice = newPrice;
        this.needSync = needSync;
    }

    private Price(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(doctorId);
        parcel.writeString(elementId);
        parcel.writeDouble(newPrice);
        parcel.writeInt(needSync);
        parcel.writeParcelable(workingElement, i);
    }

    /**
     * Field order mirrors writeToParcel; the BaseWorkingElement class loader is used to load the
     * concrete class whose name writeParcelable stored.
     */
    public void readFromParcel(Parcel parcel) {
        _id = parcel.readString();
        doctorId = parcel.readString();
        elementId = parcel.readString();
        newPrice = parcel.readDouble();
        needSync = parcel.readInt();
        workingElement = parcel.readParcelable(BaseWorkingElement.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "Price{" +
                "_id='" + _id + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", elementId='" + elementId + '\'' +
                ", newPrice=" + newPrice +
                ", needSync=" + needSync +
                ", workingElement=" + workingElement +
                '}';
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
