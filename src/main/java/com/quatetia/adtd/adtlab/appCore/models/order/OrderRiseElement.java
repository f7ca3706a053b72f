/*
 * Holds one rise element reference as a string and parcels that single value; it is the list item
 * of OrderRiseElements.
 */
package com.quatetia.adtd.adtlab.appCore.models.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderRiseElement implements Parcelable {
    public String riseElement;

    /**
     * Stores the reference as given; a null is parcelled and read back as null.
     */
    public OrderRiseElement(String riseElement) {
        this.riseElement = riseElement;
    }

    /**
     * Restores the one string writeToParcel writes.
     */
    protected OrderRiseElement(Parcel in) {
        riseElement = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(riseElement);
    }

    public static final Creator<OrderRiseElement> CREATOR = new Creator<OrderRiseElement>() {
        @Override
        public OrderRiseElement createFromParcel(Parcel in) {
            return new OrderRiseElement(in);
        }

        @Override
        public OrderRiseElement[] newArray(int size) {
            return new OrderRiseElement[size];
        }
    };
}
