/*
 * Parcelable record of a money amount linked to a detail id and a doctor id, with a date string
 * and a needSync flag. Instances come from the constructors or from CREATOR, which reads back the
 * six fields in the order writeToParcel wrote them.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Calculation implements Parcelable {

    public String _id;
    public String detailId;
    public String doctorId;
    public double money;
    public String dateCalc;
    public int needSync;

    public Calculation() {
        //empty
    }

    public Calculation(String _id, String detailId, String doctorId, double money, String dateCalc, int needSync) {
        this._id = _id;
        this.detailId = detailId;
        this.doctorId = doctorId;
        this.money = money;
        this.dateCalc = dateCalc;
        this.needSync = needSync;
    }

    /**
     * Used only by CREATOR; the field reading is delegated so the parcel layout is kept in
     * readFromParcel alone.
     */
    private Calculation(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(detailId);
        parcel.writeString(doctorId);
        // money is written as a double and read with readDouble. Each write and read pair must use
        // the same type, or every value after it is misread.
        parcel.writeDouble(money);
        parcel.writeString(dateCalc);
        parcel.writeInt(needSync);
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds a Calculation
     * from a Parcel, including arrays through newArray.
     */
    public static final Creator<Calculation> CREATOR = new Creator<Calculation>() {
        @Override
        public Calculation createFromParcel(Parcel in) {
            return new Calculation(in);
        }

        @Override
        public Calculation[] newArray(int size) {
            return new Calculation[size];
        }
    };

    /**
     * Order and types here must mirror writeToParcel: three strings, a double, a string, an int.
     */
    public void readFromParcel(Parcel parcel) {
        _id = parcel.readString();
        detailId = parcel.readString();
        doctorId = parcel.readString();
        money = parcel.readDouble();
        dateCalc = parcel.readString();
        needSync = parcel.readInt();
    }
}
