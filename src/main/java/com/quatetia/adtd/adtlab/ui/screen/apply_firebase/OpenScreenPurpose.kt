/*
 * Why the migration screen was opened, with an Int code and a lookup from that code; an unknown
 * code throws RuntimeException.
 */
package com.quatetia.adtd.adtlab.ui.screen.apply_firebase

enum class OpenScreenPurpose(val value: Int) {
    PURPOSE_INTEREST(1), PURPOSE_PERIODICAL_MESSAGE(2)
}

fun getPurposeByValue(value: Int): OpenScreenPurpose {
    return when(value) {
        1 -> OpenScreenPurpose.PURPOSE_INTEREST
        2 -> OpenScreenPurpose.PURPOSE_PERIODICAL_MESSAGE
        else -> {throw RuntimeException("Not such value OpenScreenPurpose")}
    }
}
