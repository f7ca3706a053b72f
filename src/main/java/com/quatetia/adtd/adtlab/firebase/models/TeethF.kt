/*
 * Holds a reference string and a list of tooth numbers, and parcels them as the reference followed
 * by a count-prefixed list of ints.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable

/**
 * firebase model which represents some teeth numbers
 *
 * @param teeth - numbers of teeth
 */
class TeethF (
    var ref: String = "",
    var teeth: ArrayList<Int> = ArrayList()
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        ArrayList<Int>().apply {
            // The count read first sets how many ints follow. For teeth [11, 12] the Parcel holds
            // ref, 2, 11, 12, and a count of 0 gives an empty list.
            repeat(parcel.readInt()) { add(parcel.readInt()) }
        }
    )

    override fun toString(): String {
        return "TeethF(ref='$ref', teeth=$teeth)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ref)
        parcel.writeInt(teeth.size)
        for (i in teeth) {
            parcel.writeInt(i)
        }
    }

    companion object CREATOR : Parcelable.Creator<TeethF> {
        override fun createFromParcel(parcel: Parcel): TeethF {
            return TeethF(parcel)
        }

        override fun newArray(size: Int): Array<TeethF?> {
            return arrayOfNulls(size)
        }
    }
}
