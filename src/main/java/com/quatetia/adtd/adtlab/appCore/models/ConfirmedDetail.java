/*
 * Parcelable record that pairs an id and a confirmed id with an SMS text and a needSync flag. It
 * moves through a Parcel in a fixed field order, and its hashCode uses the numeric value of _id
 * when it has one.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfirmedDetail implements Parcelable {

    public String _id;
    public String confirmed_id;
    public String sms_text;
    public int needSync;

    public ConfirmedDetail() {
        //empty
    }

    public ConfirmedDetail(String _id, String confirmed_id, String sms_text, int needSync) {
        this._id = _id;
        this.confirmed_id = confirmed_id;
        this.sms_text = sms_text;
        this.needSync = needSync;
    }

    /**
     * Used only by CREATOR; readFromParcel does the field reading.
     */
    private ConfirmedDetail(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Three strings then an int, in the order readFromParcel expects.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(confirmed_id);
        parcel.writeString(sms_text);
        parcel.writeInt(needSync);
    }

    public static final Creator<ConfirmedDetail> CREATOR = new Creator<ConfirmedDetail>() {
        @Override
        public ConfirmedDetail createFromParcel(Parcel in) {
            return new ConfirmedDetail(in);
        }

        @Override
        public ConfirmedDetail[] newArray(int size) {
            return new ConfirmedDetail[size];
        }
    };

    /**
     * Must match writeToParcel field for field, or sms_text and the ids swap places.
     */
    public void readFromParcel(Parcel parcel) {
        _id = parcel.readString();
        confirmed_id = parcel.readString();
        sms_text = parcel.readString();
        needSync = parcel.readInt();
    }

    @Override
    public String toString() {
        return "ConfirmedDetail{" +
                "_id='" + _id + '\'' +
                ", confirmed_id='" + confirmed_id + '\'' +
                ", sms_text='" + sms_text + '\'' +
                ", needSync=" + needSync +
                '}';
    }

    /**
     * The hash is _id read as an int, so "42" gives 42. A null _id gives 0, and a
     * non-numeric _id gives the string hash of _id.
     */
    @Override
    public int hashCode() {
        try {
            // Integer.parseInt also throws NumberFormatException for null, which is why the null
            // case is handled in the catch. "007" hashes to 7, the same as "7", while " 42" with a
            // space is not numeric and falls back to the string hash.
            return Integer.parseInt(_id);
        } catch (NumberFormatException e) {
            return _id == null ? 0 : _id.hashCode();
        }
    }
}
