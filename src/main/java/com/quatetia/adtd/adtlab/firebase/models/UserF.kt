/*
 * Models a user profile stored in Firebase Realtime Database. Scalar fields default to empty
 * strings or false, and subscription and settings are read and written under the capitalized keys
 * "Subscription" and "Settings". Instances come from the no-arg constructor during
 * deserialization, from explicit values, or from a Technician. toMap and toMasterMap build
 * key-value maps for writes, and @Exclude keeps both out of the serialized fields. firebaseRef,
 * createdDate and updatedDate are inherited from BaseModelF.
 */
package com.quatetia.adtd.adtlab.firebase.models

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.PropertyName
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.utils.Util

import java.util.Locale

@IgnoreExtraProperties
class UserF : BaseModelF {

    /**
     * Signed-in FirebaseUser attached at runtime; toString reads its displayName, and no
     * constructor here sets it.
     */
    var serverUser: FirebaseUser? = null
    var uid = ""
    var address = ""
    var avatarThumbnailUrl = ""
    var avatarUrl = ""
    var comment = ""
    var email = ""
    var firstName = ""
    var lastName = ""
    var middleName = ""
    var phone = ""
    var preference = ""
    @get:PropertyName("Subscription") @set:PropertyName("Subscription")
    var subscription:SubscriptionF? = null
    @get:PropertyName("Settings") @set:PropertyName("Settings")
    var settings : Settings? = Settings()
    var migrationFinished = false
    var filesUploaded = false

    /**
     * Firebase deserialization needs a no-arg constructor before it applies the stored values
     * through setters.
     */
    constructor() : super()

    constructor(
            uid: String,
            address: String,
            avatarThumbnailUrl: String,
            avatarUrl: String,
            comment: String,
            email: String,
            firebaseRef: String,
            firstName: String,
            lastName: String,
            middleName: String,
            phone: String,
            createdDate: Double,
            updatedDate: Double,
            migrationFinished: Boolean,
            filesUploaded: Boolean
    ) : this() {
        this.uid = uid
        this.address = address
        this.avatarThumbnailUrl = avatarThumbnailUrl
        this.avatarUrl = avatarUrl
        this.comment = comment
        // Locale.ROOT keeps the lowercasing independent of the device locale, so stored emails
        // compare consistently.
        this.email = email.lowercase(Locale.ROOT)/* just save lowercase */
        this.firebaseRef = firebaseRef
        this.firstName = firstName
        this.lastName = lastName
        this.middleName = middleName
        this.phone = phone
        this.createdDate = createdDate
        this.updatedDate = updatedDate
        this.migrationFinished = migrationFinished
        this.filesUploaded = filesUploaded
    }


    /**
     * Leaves uid blank and preference and subscription at their defaults. avatarUrl falls back to
     * technician.avatar when technicianF or its avatarUrl is null. createdDate keeps the existing
     * value or uses now, updatedDate is always now, and both flags start false.
     */
    constructor(technician: Technician) : this(
            "",
            technician.address,
            technician.technicianF?.avatarThumbnailUrl ?: "",
            technician.technicianF?.avatarUrl ?: technician.avatar,
            technician.inform,
            technician.email.lowercase(Locale.ROOT)  , /* just save lowercase */
            technician.technicianF?.firebaseRef ?: "",
            technician.name,
            technician.soname,
            technician.patronymic,
            technician.phone,
            technician.technicianF?.createdDate  ?: Util.getCurrentDateInServerFormat(),
            Util.getCurrentDateInServerFormat(),
            false,
            false
    )

    @Exclude
    fun toMap(): Map<String, Any> {
        // Leaves out serverUser, subscription, settings, migrationFinished and filesUploaded, so
        // writing this map never changes those nodes.
        return mapOf<String, Any>(
                "uid" to uid,
                "address" to address,
                "avatarThumbnailUrl" to avatarThumbnailUrl,
                "avatarUrl" to avatarUrl,
                "comment" to comment,
                "email" to email,
                "firebaseRef" to firebaseRef,
                "firstName" to firstName,
                "lastName" to lastName,
                "middleName" to middleName,
                "phone" to phone,
                "preference" to preference,
                "createdDate" to createdDate,
                "updatedDate" to updatedDate
        )
    }

    @Exclude
    fun toMasterMap(): Map<String, Any?> {
        // Same keys as toMap plus "Settings". That value may be null, hence the nullable map type.
        return mapOf<String, Any?>(
                "uid" to uid,
                "address" to address,
                "avatarThumbnailUrl" to avatarThumbnailUrl,
                "avatarUrl" to avatarUrl,
                "comment" to comment,
                "email" to email,
                "firebaseRef" to firebaseRef,
                "firstName" to firstName,
                "lastName" to lastName,
                "middleName" to middleName,
                "phone" to phone,
                "preference" to preference,
                "createdDate" to createdDate,
                "updatedDate" to updatedDate,
                "Settings" to settings,
        )
    }

    override fun toString(): String {
        // displayName prints as null when no FirebaseUser is attached.
        return "UserF(displayName=${serverUser?.displayName}, " +
                "uid='$uid', " +
                "address='$address', " +
                "avatarThumbnailUrl='$avatarThumbnailUrl', " +
                "avatarUrl='$avatarUrl', " +
                "comment='$comment', " +
                "email='$email', " +
                "firebaseRef='$firebaseRef', " +
                "firstName='$firstName', " +
                "lastName='$lastName', " +
                "middleName='$middleName', " +
                "phone='$phone', " +
                "preference='$preference', " +
                "createdDate='$createdDate', " +
                "updatedDate='$updatedDate')"
    }


}
