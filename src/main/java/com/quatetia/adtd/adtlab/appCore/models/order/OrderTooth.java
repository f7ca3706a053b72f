/*
 * Represents one tooth of an order as three strings: tooth number, color and prosthesis type
 * reference. The strings are parcelled in that order and read back in the same order.
 */
package com.quatetia.adtd.adtlab.appCore.models.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderTooth implements Parcelable {
    public String tooth;
    /**
     * A color value converted to text; OrderTeeth fills it from a type's color or from a gray
     * resource color.
     */
    public String tooth_color;
    public String typeProsthesis;

    public OrderTooth(String tooth, String tooth_color, String typeProsthesis) {
        this.tooth = tooth;
        this.tooth_color = tooth_color;
        this.typeProsthesis = typeProsthesis;
    }

    /**
     * Field order here must match writeToParcel; reordering would, for example, put the color into
     * tooth.
     */
    protected OrderTooth(Parcel in) {
        tooth = in.readString();
        tooth_color = in.readString();
        typeProsthesis = in.readString();
    }

    @Override
    public String toString() {
        return "OrderTooth{" +
                "tooth='" + tooth + '\'' +
                ", tooth_color='" + tooth_color + '\'' +
                ", typeProsthesis='" + typeProsthesis + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tooth);
        dest.writeString(tooth_color);
        dest.writeString(typeProsthesis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderTooth> CREATOR = new Creator<OrderTooth>() {
        @Override
        public OrderTooth createFromParcel(Parcel in) {
            return new OrderTooth(in);
        }

        @Override
        public OrderTooth[] newArray(int size) {
            return new OrderTooth[size];
        }
    };
}
