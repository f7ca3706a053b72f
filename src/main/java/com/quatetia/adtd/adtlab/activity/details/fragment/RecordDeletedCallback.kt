/*
 * Handles the result of deleting one record for DetailAddFragmentPart3. Either outcome hides the
 * loading indicator. Failure shows a common error toast, and success replaces the records list and
 * rebuilds its view.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.StorageUtil

class RecordDeletedCallback(private val part: DetailAddFragmentPart3, private val activity: ADTD_Activity) : MediaRepo.OnMediaDeletedCallback {

    override fun onFailure() {
        Log.v(".activity.details.fragment.DetailAddFragmentPart3", "onFailure deleteOrderImage")
        part.hideLoading()
        activity.makeToast(R.string.common_error)
    }

    override fun onMediaDeleted(photoPath: String) {
        Log.v(".activity.details.fragment.DetailAddFragmentPart3", "onMediaDeleted deleteOrderImage")
        part.hideLoading()
        // Matches by the path reported back, unlike the gallery callback, which uses a stored
        // position.
        part.records = StorageUtil.deleteMedia(part.records, photoPath)
        part.prepareRecordsList()
    }

}
