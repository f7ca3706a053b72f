/*
 * Asks Firebase Authentication to email a sign-in link to the given address, then reports the
 * outcome through one of two callbacks.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.technician.workers

import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log

fun sendAuthLinkToMail(email: String, completion: () -> Unit, onError: () -> Unit) {

    Log.e("sendAuthLinkToMail", "sendAuthLinkToMail")

    // The link is meant to be opened in the app, and the Android package may be installed on open
    // but needs at least this build's version code.
    val actionCodeSettings = ActionCodeSettings.newBuilder()
            .setUrl("https://authlink.example")
            .setHandleCodeInApp(true)
            .setIOSBundleId("com.example.dtlab.online")
            .setAndroidPackageName(
                    "com.example.adtd.online", true,
                    AppDTLab.getVersionCode(AppDTLab.context).toString())
            .build()


    var auth = FirebaseAuth.getInstance()
    // The listener fires once per request, so exactly one of completion or onError runs.
    auth.sendSignInLinkToEmail(email, actionCodeSettings).addOnCompleteListener { task ->
        if (task.isSuccessful) {
            completion.invoke()
            Log.d("sendAuthLinkToMail", "Email sent on address: " + email)
        } else {
            Log.d("sendAuthLinkToMail", "Email sending error. = ${task.exception}")
            onError.invoke()
        }
    }


}
