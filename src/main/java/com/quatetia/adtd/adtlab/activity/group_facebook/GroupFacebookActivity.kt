package com.quatetia.adtd.adtlab.activity.group_facebook

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.R

/**
 * Opens the app's Facebook group in the Facebook app or a browser, then closes itself, so Back
 * returns to the main menu. It has no screen of its own.
 */
class GroupFacebookActivity : ADTD_Activity() {

    companion object {
        /**
         * Address of the group. Only the groups page is known here; the group's own path still
         * has to be filled in.
         */
        const val GROUP_URL = "https://www.facebook.com/groups/"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(GROUP_URL)))
        } catch (e: ActivityNotFoundException) {
            makeToast(R.string.no_app_to_open_link)
        }
        finish()
    }
}
