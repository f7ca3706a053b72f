/*
 * Firebase model for a CadCam entry holding contact details, a title, and enabled and default
 * flags; extra database fields are ignored on read.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties

import kotlinx.parcelize.Parcelize

@Suppress("unused")
@IgnoreExtraProperties
@Parcelize
class CadCamF(
    override var firebaseRef: String = "",
    override var createdDate: Double = 0.0,
    override var updatedDate: Double = 0.0,
    var address: String = "",
    var comment: String = "",
    var email: String = "",
    var title: String = "",
    var enabled: Boolean = true,
    @JvmField var isDefault: Boolean = false,
    var phone: String = ""
) : BaseModelF(), Parcelable {
    override fun toString(): String {
        return "CadCamF(firebaseRef='$firebaseRef', createdDate=$createdDate, updatedDate=$updatedDate, address='$address', comment='$comment', email='$email', title='$title', enabled=$enabled, isDefault=$isDefault, phone='$phone')"
    }
}
