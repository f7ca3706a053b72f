/*
 * Server-side role codes, each carried as roleValue.
 */
package com.quatetia.adtd.adtlab.firebase.models

enum class UserRole(val roleValue: Int) {
    ADMIN(0),
    MODERATOR(1),
    TECHNICIAN(2),
    TECHNICIAN_MODERATOR(3)
}
