/*
 * Converts a technician between the local Technician model and a Firebase form that extends
 * BasePersonF, and carries that form across Android Parcels. The Technician constructor copies the
 * profile fields, keeps the creation date of any existing Firebase copy and stamps a fresh update
 * date. writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * Role goes first because the primary constructor needs it.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.utils.Util

/**
 * firebase model which represents a technician
 *
 * @param role - the technician role
 */
class TechnicianF(
    var role: Int = 2
): BasePersonF(), Parcelable
{
    // Role comes from getServerValueFromLocal applied to isAdmin, not from the default of 2. The
    // avatar URL prefers the stored Firebase copy and falls back to the local avatar; the
    // thumbnail falls back to an empty string.
    constructor(technician: Technician) : this(getServerValueFromLocal(technician.isAdmin)) {
        firebaseRef = technician._id
        createdDate = technician.technicianF?.createdDate ?: Util.getCurrentDateInServerFormat()
        updatedDate = Util.getCurrentDateInServerFormat()
        firstName = technician.name
        lastName = technician.soname
        middleName = technician.patronymic
        comment = technician.inform
        address = technician.address
        // Email is lowercased here and again when read from a Parcel, so both ways of building the
        // object store it in lower case.
        email = technician.email.lowercase()
        phone = technician.phone
        // Only a visible value of exactly 1 counts as enabled; 0, 2 or any other value gives
        // false.
        enabled = technician.visible == 1
        avatarUrl = technician.technicianF?.avatarUrl ?: technician.avatar
        avatarThumbnailUrl = technician.technicianF?.avatarThumbnailUrl ?: ""
    }

    // Null strings read from the Parcel become empty strings, so a round trip leaves no string
    // field null.
    constructor(parcel: Parcel) : this(parcel.readInt()) {
        firebaseRef = parcel.readString() ?: ""
        createdDate = parcel.readDouble()
        updatedDate = parcel.readDouble()
        firstName = parcel.readString() ?: ""
        lastName = parcel.readString() ?: ""
        middleName = parcel.readString() ?: ""
        comment = parcel.readString() ?: ""
        address = parcel.readString() ?: ""
        email = parcel.readString()?.lowercase() ?: ""
        phone = parcel.readString() ?: ""
        enabled = parcel.readInt() == 1
        avatarUrl = parcel.readString() ?: ""
        avatarThumbnailUrl = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(role)
        parcel.writeString(firebaseRef)
        parcel.writeDouble(createdDate)
        parcel.writeDouble(updatedDate)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(middleName)
        parcel.writeString(comment)
        parcel.writeString(address)
        parcel.writeString(email)
        parcel.writeString(phone)
        // Booleans travel as 1 or 0 because the read side compares the int with 1.
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeString(avatarUrl)
        parcel.writeString(avatarThumbnailUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TechnicianF> {
        override fun createFromParcel(parcel: Parcel): TechnicianF {
            return TechnicianF(parcel)
        }

        override fun newArray(size: Int): Array<TechnicianF?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "TechnicianF(" +
                "firebaseRef='$firebaseRef', " +
                "createdDate=$createdDate, " +
                "updatedDate=$updatedDate, " +
                "firstName='$firstName', " +
                "lastName='$lastName', " +
                "middleName='$middleName', " +
                "comment='$comment', " +
                "address='$address', " +
                "email='$email', " +
                "phone='$phone', " +
                "enabled=$enabled, " +
                "role=$role, " +
                "avatarUrl='$avatarUrl', " +
                "avatarThumbnailUrl='$avatarThumbnailUrl'" +
                ")"
    }


}
