/*
 * Pairs a display text with the UserRole it stands for.
 */
package com.quatetia.adtd.adtlab.appCore.models.items

import com.quatetia.adtd.adtlab.firebase.models.UserRole

data class RoleItem (
    val text: String,
    val role: UserRole
)
