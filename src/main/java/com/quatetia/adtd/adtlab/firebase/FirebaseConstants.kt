/*
 * Holds the string keys used as Firebase node names, kept in a companion object so they are
 * compile-time constants read without an instance.
 */
package com.quatetia.adtd.adtlab.firebase

class FirebaseConstants {
    companion object {
        const val SETTINGS = "Settings"
        const val USERS = "Users"
        const val ORDERS = "Orders"
        const val SUBSCRIPTION = "Subscription"

        const val CASTERS = "Casters"
        const val DOCTORS = "Doctors"
        const val TECHNICIANS = "Technicians"
        const val CAD_CAMS = "CadCams"

        /**
         * Several constant names differ from their stored values, so search by the string when
         * tracing a node in the database.
         */
        const val TYPES_PROSTHESIS = "ElementTypes"
        const val ELEMENTS_PROSTHESIS = "MainElements"
        const val RISE_ELEMENTS = "ExtraElements"

        const val ROLES = "Roles"
        const val NOTES = "Comments"
    }
}
