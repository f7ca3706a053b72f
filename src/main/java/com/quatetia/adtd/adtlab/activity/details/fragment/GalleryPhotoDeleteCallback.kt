/*
 * Handles the result of deleting one gallery photo for DetailAddFragmentPart3. Either outcome
 * hides the loading indicator. Failure shows a common error toast, and success replaces the photos
 * list and rebuilds the gallery.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.StorageUtil

class GalleryPhotoDeleteCallback(private val part: DetailAddFragmentPart3, private val activity: ADTD_Activity, private val position: Int) : MediaRepo.OnMediaDeletedCallback {

    override fun onFailure() {
        Log.v(".activity.details.fragment.DetailAddFragmentPart3", "onFailure deleteOrderImage")
        part.hideLoading()
        activity.makeToast(R.string.common_error)
    }

    override fun onMediaDeleted(photoPath: String) {
        Log.v(".activity.details.fragment.DetailAddFragmentPart3", "onMediaDeleted deleteOrderImage $photoPath")
        part.hideLoading()
        // Uses the position captured at construction rather than photoPath, so the list must not
        // reorder while the delete is pending.
        part.photos = StorageUtil.deleteMedia(part.photos, position)
        part.prepareGallery()
    }

}
