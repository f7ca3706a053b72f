/*
 * Handles the outcome of deleting one photo: success removes it from the fragment's detail and
 * redraws the gallery, while failure leaves the detail untouched and shows an error toast.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToast

class GalleryDeleteCallback(private val fragment: DetailEditFragmentPart3, private val position: Int): MediaRepo.OnMediaDeletedCallback {
    override fun onMediaDeleted(photoPath: String) {
        fragment.hideLoading()
        // When detail is null, no photo is removed, yet the gallery below is still redrawn.
        fragment.detail?.deletePhoto(position)
        fragment.prepareGallery()
    }

    override fun onFailure() {
        Log.v(".activity.details.fragment.DetailEditFragmentPart3", "onFailure deleteOrderImage")
        fragment.hideLoading()
        fragment.context.showToast(R.string.common_error)
    }
}
