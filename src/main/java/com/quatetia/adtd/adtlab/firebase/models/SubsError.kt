/*
 * Enumerates three subscription error kinds, with no data or behavior attached.
 */
package com.quatetia.adtd.adtlab.firebase.models

enum class SubsError {
    OBTAIN_CURRENT_TIME_ERROR,
    EXPIRED_ERROR,
    ABSENT_ERROR
}
