/*
 * Holds a caster record in its Firebase Realtime Database shape and passes it between Android
 * components as a Parcelable. The secondary constructor maps an app-core Cast into this shape.
 * writeToParcel and Creator.createFromParcel must handle the fields in the same order. Every
 * constructor parameter has a default, so Kotlin also emits a no-argument constructor.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.utils.Util

import java.util.Locale

@IgnoreExtraProperties
class CasterF(
    override var firebaseRef: String = "",
    override var createdDate: Double = 0.0,
    override var updatedDate: Double = 0.0,
    override var firstName: String = "",
    override var lastName: String = "",
    override var middleName: String = "",
    override var comment: String = "",
    override var address: String = "",
    override var email: String = "",
    override var phone: String = "",
    override var enabled: Boolean = true,
    @JvmField var isDefault: Boolean = false,
    override var avatarThumbnailUrl: String = "",
    override var avatarUrl: String = ""
) : BasePersonF(), Parcelable {

    /**
     * Keeps the earlier createdDate when the Cast already carries a CasterF, and sets updatedDate
     * to the current time on every conversion. Email is lowercased with Locale.ROOT, so the result
     * does not depend on the device locale. isDefault is true only when cast.isDefault equals 1.
     * avatarUrl falls back to cast.avatar only when casterF is null; an empty URL on an existing
     * CasterF stays empty.
     */
    constructor(cast: Cast) : this(
        cast._id,
        cast.casterF?.createdDate ?: Util.getCurrentDateInServerFormat(),
        Util.getCurrentDateInServerFormat(),
        cast.name,
        cast.soname,
        cast.patronymic,
        cast.inform,
        cast.address,
        cast.email.toLowerCase(Locale.ROOT),
        cast.phone,
        cast.enabled,
        cast.isDefault == 1,
        cast.casterF?.avatarThumbnailUrl ?: "",
        cast.casterF?.avatarUrl ?: cast.avatar
    )

    override fun toString(): String {
        return "CasterF(address='$address', avatarThumbnailUrl='$avatarThumbnailUrl', avatarUrl='$avatarUrl', " +
                "comment='$comment', email='$email', firebaseRef='$firebaseRef', firstName='$firstName', " +
                "lastName='$lastName', middleName='$middleName', phone='$phone', isDefault=$isDefault, " +
                "createdDate='$createdDate', updatedDate='$updatedDate')"
    }

    /**
     * createFromParcel replays this exact field order, with booleans written as 1 or 0. Adding or
     * moving a field here without the matching change there shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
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
        parcel.writeInt(if(enabled) 1 else 0)
        parcel.writeInt(if(isDefault) 1 else 0)
        parcel.writeString(avatarThumbnailUrl)
        parcel.writeString(avatarUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CasterF> {
        /**
         * Reads in writeToParcel order; a null string becomes an empty string and any non-zero int
         * means true.
         */
        override fun createFromParcel(parcel: Parcel): CasterF {
            return CasterF(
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
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        override fun newArray(size: Int): Array<CasterF?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes this a static field, which Android looks up by the name CREATOR when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CasterF> = Creator()
    }
}
