/*
 * Pairs a prosthesis element reference with its count, both kept as strings, so the pair can be
 * parcelled inside the lists of OrderElementsProsthesis.
 */
package com.quatetia.adtd.adtlab.appCore.models.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderElProsthesis implements Parcelable {
    public String count;
    public String elementProsthesis;

    public OrderElProsthesis(String count, String elementProsthesis) {
        this.count = count;
        this.elementProsthesis = elementProsthesis;
    }

    /**
     * Reads count and then element, the order writeToParcel writes them; swapping either side
     * would swap the two values.
     */
    protected OrderElProsthesis(Parcel in) {
        count = in.readString();
        elementProsthesis = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(count);
        dest.writeString(elementProsthesis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderElProsthesis> CREATOR = new Creator<OrderElProsthesis>() {
        @Override
        public OrderElProsthesis createFromParcel(Parcel in) {
            return new OrderElProsthesis(in);
        }

        @Override
        public OrderElProsthesis[] newArray(int size) {
            return new OrderElProsthesis[size];
        }
    };
}
