/*
 * Person fields shared by people models, defaulting to empty strings with enabled set true, and
 * Parcelable so instances can travel in Android bundles.
 */
package com.quatetia.adtd.adtlab.firebase.models

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes only the properties listed in this constructor.
 */
@Suppress("unused")
@Parcelize
open class BasePersonF(
    open var address: String = "",
    open var avatarThumbnailUrl: String = "",
    open var avatarUrl: String = "",
    open var comment: String = "",
    open var email: String = "",
    open var firstName: String = "",
    open var lastName: String = "",
    open var middleName: String = "",
    open var phone: String = "",
    open var enabled: Boolean = true
) : BaseModelF(), Parcelable
