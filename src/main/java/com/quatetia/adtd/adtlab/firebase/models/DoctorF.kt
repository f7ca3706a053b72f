/*
 * Holds a doctor record in its Firebase Realtime Database shape and carries it across Android
 * components as a Parcelable. A secondary constructor maps an app-core Doctor into it.
 * writeToParcel and Creator.createFromParcel mirror each other field by field. All constructor
 * parameters have defaults, so Kotlin also emits a no-argument constructor.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.utils.Util

import java.util.Locale

@IgnoreExtraProperties
class DoctorF (
    override var firebaseRef: String = "",
    override var createdDate: Double = 0.0,
    override var updatedDate: Double = 0.0,
    override var address: String = "",
    override var avatarThumbnailUrl: String = "",
    override var avatarUrl: String = "",
    override var comment: String = "",
    override var email: String = "",
    override var firstName: String = "",
    override var lastName: String = "",
    override var middleName: String = "",
    override var phone: String = "",
    override var enabled: Boolean = false,
    var preference: String = "",
    var ordersCount: Int = 0
) : BasePersonF(), Parcelable {

    /**
     * Keeps the existing createdDate when doctor.doctorF is set, otherwise uses the current time,
     * and always sets updatedDate to now. enabled comes from visible and is true only for 1.
     * preference takes tackField, and ordersCount takes activeOrdersCount. The avatar URL falls
     * back to doctor.avatar only when doctorF is null.
     */
    constructor(doctor: Doctor): this(
        doctor._id,
        doctor.doctorF?.createdDate ?: Util.getCurrentDateInServerFormat(),
        Util.getCurrentDateInServerFormat(),
        doctor.address,
        doctor.doctorF?.avatarThumbnailUrl ?: "",
        doctor.doctorF?.avatarUrl ?: doctor.avatar,
        doctor.inform,
        doctor.email.toLowerCase(Locale.ROOT),
        doctor.name,
        doctor.soname,
        doctor.patronymic,
        doctor.phone,
        doctor.visible == 1,
        doctor.tackField,
        doctor.activeOrdersCount
    )

    override fun toString(): String {
        return "DoctorF(firebaseRef='$firebaseRef', createdDate=$createdDate, updatedDate=$updatedDate, " +
                "address='$address', avatarThumbnailUrl='$avatarThumbnailUrl', avatarUrl='$avatarUrl', comment='$comment', " +
                "email='$email', firstName='$firstName', lastName='$lastName', middleName='$middleName', phone='$phone', " +
                "enabled=$enabled, preference='$preference', ordersCount=$ordersCount)"
    }

    /**
     * This order differs from CasterF, with address placed right after the dates, so the Creator
     * below must follow this list exactly. enabled is written as 1 or 0, and ordersCount as a raw
     * int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firebaseRef)
        parcel.writeDouble(createdDate)
        parcel.writeDouble(updatedDate)
        parcel.writeString(address)
        parcel.writeString(avatarThumbnailUrl)
        parcel.writeString(avatarUrl)
        parcel.writeString(comment)
        parcel.writeString(email)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(middleName)
        parcel.writeString(phone)
        parcel.writeInt(if(enabled) 1 else 0)
        parcel.writeString(preference)
        parcel.writeInt(ordersCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<DoctorF> {
        override fun createFromParcel(parcel: Parcel): DoctorF {
            // Mirrors writeToParcel. Null strings become empty strings, a non-zero int sets
            // enabled, and ordersCount comes back unchanged.
            return DoctorF(
                parcel.readString() ?: "",
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readInt() != 0,
                parcel.readString() ?: "",
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DoctorF?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Compiled as a static field, so Android's lookup of CREATOR by name finds it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DoctorF> = Creator()
    }

}
