package com.quatetia.adtd.adtlab.appCore.utils.activitycontracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoiceRecorderActivity

/**
 * Opens the voice recorder (launch with null). The result is the uri of the recorded file, which
 * the recorder sets as the data of its result, or null when it was left without a record.
 */
class RecordAudioContract : ActivityResultContract<Void?, Uri?>() {

    override fun createIntent(context: Context, input: Void?): Intent =
        Intent(context, VoiceRecorderActivity::class.java)

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        if (resultCode == Activity.RESULT_OK) intent?.data else null
}
