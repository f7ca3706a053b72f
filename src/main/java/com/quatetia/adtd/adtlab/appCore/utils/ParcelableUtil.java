package com.quatetia.adtd.adtlab.appCore.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns Parcelables into bytes and back, e.g. to send them as a payload to another device. The
 * bytes are only meant for the same app version on the other side: a Parcel has no stable format.
 */
public class ParcelableUtil {

    public static byte[] toByteArray(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Rebuilds the object that toByteArray wrote, with the creator of its class (e.g.
     * SyncElement.CREATOR).
     */
    public static <T> T toParcelable(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
