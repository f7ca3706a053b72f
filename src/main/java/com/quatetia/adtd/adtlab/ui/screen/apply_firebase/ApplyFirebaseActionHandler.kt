/*
 * Declares the four click callbacks of the Firebase migration screen: inform, apply, cancel and
 * register.
 */
package com.quatetia.adtd.adtlab.ui.screen.apply_firebase

import android.view.View

interface ApplyFirebaseActionHandler {
    fun onInformClick(v: View)
    fun onApplyClick(v: View)
    fun onCancelClick(v: View)
    fun onRegisterClick(v: View)
}
