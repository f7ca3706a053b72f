/*
 * Holds one pending-sync record (id, type, mode, target id, message and a millisecond timestamp)
 * that Android can carry between components as a Parcel. The private Parcel constructor used by
 * CREATOR simply replays readFromParcel, so that method and writeToParcel must keep the same field
 * order. Instances sort by their date field, earliest first.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NeedSyncElement implements Parcelable, Comparable<NeedSyncElement> {

    public int _id;
    public int              type;
    public int              mode;
    public int              need_id;
    public String           message;
    /**
     * Epoch milliseconds; toString formats it as a calendar time and compareTo orders by it.
     */
    public long date;

    public NeedSyncElement() {
    }

    public NeedSyncElement(int _id, int type, int mode, int need_id, String message, long date){
        this._id = _id;
        this.type = type;
        this.mode = mode;
        this.need_id = need_id;
        this.message = message;
        this.date = date;
    }

    private NeedSyncElement(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(_id);
        parcel.writeInt(type);
        parcel.writeInt(mode);
        parcel.writeInt(need_id);
        parcel.writeString(message);
        parcel.writeLong(date);

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value into the wrong field.
     */
    public void readFromParcel(Parcel parcel) {
        _id = parcel.readInt();
        type = parcel.readInt();
        mode = parcel.readInt();
        need_id = parcel.readInt();
        message = parcel.readString();
        date = parcel.readLong();
    }

    @Override
    public String toString() {
        // The type is shown through ActionLog.getTypeString and the date as day, short month name,
        // year and time of day.
        return "NeedSyncElement{" +
                "\n_id=" + _id +
                "\n, type=" + ActionLog.getTypeString(type) +
                "\n, mode=" + mode +
                "\n, need_id=" + need_id +
                "\n, message=" + message +
                "\n, date=" + new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date(date)) +
                '}';
    }

    public static final Creator<NeedSyncElement> CREATOR = new Creator<NeedSyncElement>() {
        @Override
        public NeedSyncElement createFromParcel(Parcel in) {
            return new NeedSyncElement(in);
        }

        @Override
        public NeedSyncElement[] newArray(int size) {
            return new NeedSyncElement[size];
        }
    };

    @Override
    public int compareTo(NeedSyncElement o) {
        // The difference is reduced to its sign instead of being cast to int, because a long gap
        // beyond the int range would wrap and flip the order.
        long diff =  date - o.date;
        if (diff == 0){
            return 0;
        } else {
            return diff > 0 ? 1: -1;
        }

    }
}
