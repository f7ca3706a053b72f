/*
 * Static input checks. Passwords need at least two characters. Phones must exactly match the form
 * "+NN NNN NNN-NN-NN". Emails use Android's address pattern, and empty input is rejected.
 */
package com.quatetia.adtd.adtlab.appCore.utils

import android.text.TextUtils
import android.util.Patterns

class InputValidator {
    companion object {
        fun isPasswordValid(password: String) = password.length > 1

        fun isPhoneNumberValid(phoneNumber : String) = "\\+\\d{2} \\d{3} \\d{3}-\\d{2}-\\d{2}".toPattern().matcher(phoneNumber).matches()

        fun isEmailValid(target: CharSequence) = !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }
}
