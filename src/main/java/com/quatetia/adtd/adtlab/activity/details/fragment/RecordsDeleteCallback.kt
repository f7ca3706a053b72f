/*
 * Handles the outcome of deleting one record: success removes the entry at the index fixed when
 * this callback was built and redraws the records list, while failure leaves the detail as is and
 * shows an error toast.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToast

class RecordsDeleteCallback(private val fragment: DetailEditFragmentPart3, private val position: Int): MediaRepo.OnMediaDeletedCallback {
    override fun onMediaDeleted(photoPath: String) {
        Log.v(".activity.details.fragment.DetailEditFragmentPart3", "onMediaDeleted deleteOrderImage")
        fragment.hideLoading()
        // A null detail skips the removal, but the list is still redrawn.
        fragment.detail?.deleteRecord(position)
        fragment.prepareRecordsList()
    }

    override fun onFailure() {
        Log.v(".activity.details.fragment.DetailEditFragmentPart3", "onFailure deleteOrderImage")
        fragment.hideLoading()
        fragment.context.showToast(R.string.common_error)
    }
}
