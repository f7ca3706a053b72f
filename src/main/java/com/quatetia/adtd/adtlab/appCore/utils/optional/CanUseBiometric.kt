/*
 * Reports whether the device can authenticate with biometrics right now, and logs the reason when
 * it cannot.
 */
package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.util.Log
import androidx.biometric.BiometricManager
import com.quatetia.adtd.adtlab.appCore.AppDTLab

fun canUseBiometric(): Boolean {
	val biometricManager = BiometricManager.from(AppDTLab.context)
	var isAuthenticated = false
	// Only BIOMETRIC_SUCCESS returns true. Any other status, including ones not listed here,
	// leaves the result false, and the unlisted ones are not logged.
	when (biometricManager.canAuthenticate()) {
		BiometricManager.BIOMETRIC_SUCCESS -> {
			isAuthenticated = true
			Log.d("MY_APP_TAG", "App can authenticate using biometrics.")

		}
		BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE ->
			Log.e("MY_APP_TAG", "No biometric features available on " +
					"this device.")
		BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE ->
			Log.e("MY_APP_TAG", "Biometric features are currently " +
					"unavailable.")
		BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED ->
			Log.e(
					"MY_APP_TAG", "The user hasn't associated " +
					"any biometric credentials with their account."
			)
	}

	return isAuthenticated
}
