/*
 * Holds a role record and passes it through a Parcel. CREATOR reads back the six fields in the
 * order writeToParcel writes them, so both methods must change together.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The role defaults to -1, and the strings and timestamp default to empty and 0.0.
 */
class RoleF(
    var firebaseRef:String = "",
    var dataRef:String = "",
    var email:String = "",
    var role:Int = -1,
    var timestamp:Double = 0.0,
    var userRef:String = ""
) : Parcelable {
    override fun toString(): String {
        return "RoleF(firebaseRef='$firebaseRef', dataRef='$dataRef', email='$email', role=$role, timestamp='$timestamp', userRef='$userRef')"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firebaseRef)
        dest.writeString(dataRef)
        dest.writeString(email)
        dest.writeInt(role)
        dest.writeDouble(timestamp)
        dest.writeString(userRef)
    }

    companion object CREATOR : Parcelable.Creator<RoleF> {
        /**
         * The !! calls throw NullPointerException if a null string was written.
         */
        override fun createFromParcel(parcel: Parcel): RoleF {
            val firebaseRef = parcel.readString()!!
            val dataRef = parcel.readString()!!
            val email = parcel.readString()!!
            val role = parcel.readInt()
            val timestamp = parcel.readDouble()
            val userRef = parcel.readString()!!
            return RoleF(firebaseRef, dataRef, email, role, timestamp, userRef)
        }

        override fun newArray(size: Int): Array<RoleF?> {
            return arrayOfNulls(size)
        }
    }
}
