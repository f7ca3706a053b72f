package com.quatetia.adtd.adtlab.appCore.utils.activitycontracts

import android.net.Uri

/**
 * The data of a contact picked from the phone's contacts (see [PickContactContract]). Fields the
 * contact does not have stay null; the address is built up from its parts and starts empty, and
 * the contact may have any number of phones.
 */
class ContactModel {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var address: String = ""
    var info: String? = null
    var phones: MutableList<String> = mutableListOf()
    var avatarUri: Uri? = null

    override fun toString(): String =
        "ContactModel(firstName=$firstName, lastName=$lastName, email=$email, address='$address', " +
                "info=$info, phones=$phones, avatarUri=$avatarUri)"
}
