/*
 * Turns a semicolon-separated string of attachment paths into a list of entries that can be shown.
 * The string comes from a Detail's photos or audios, or is passed in directly. A path is kept only
 * if it is not the placeholder word for its kind and one of these holds: Firebase is enabled in
 * the session, the path looks like a file or content URI, or the file exists under
 * FilePaths.FILES_DIRECTORY. The JvmName overloads give Java callers the same logic as plain
 * functions.
 */
package com.quatetia.adtd.adtlab.appCore.utils

import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.utils.files.isUri
import com.quatetia.adtd.adtlab.session.SessionProvider
import java.io.File

fun Detail?.getPhotosForGallery() = this?.photos.getPhotosForGallery()
@JvmName("getPhotosForGalleryOf") fun getPhotosForGallery(detail: Detail?): MutableList<String> = detail.getPhotosForGallery()
@JvmName("getPhotosForGalleryOf") fun getPhotosForGallery(photos: String?): MutableList<String> = photos.getPhotosForGallery()

fun String?.getPhotosForGallery() =
    mutableListOf<String>().apply {
        // A null receiver leaves the list empty. Splitting an empty string still yields one empty
        // element, so the isNullOrEmpty check is what rejects it. For example, "a.jpg;b.jpg"
        // becomes ["a.jpg", "b.jpg"].
        this@getPhotosForGallery?.split(";".toRegex())?.toTypedArray()?.also { photoPaths ->
            if (photoPaths.isNotEmpty() && !this@getPhotosForGallery.isNullOrEmpty())
                photoPaths.forEach { photoPath ->
                    if (photoPath != "photos" &&
                        (SessionProvider.instance.isFirebaseEnabled || isUri(photoPath) ||
                                File(FilePaths.FILES_DIRECTORY, photoPath).exists()))
                        add(photoPath)
                }
        }
    }

fun Detail?.getRecordsForList() = this?.audios.getRecordsForList()
@JvmName("getRecordsForListOf") fun getRecordsForList(detail: Detail?): ArrayList<String> = detail.getRecordsForList()
@JvmName("getRecordsForListOf") fun getRecordsForList(records: String?): ArrayList<String> = records.getRecordsForList()

fun String?.getRecordsForList() =
    arrayListOf<String>().apply {
        // Same filtering rules as the photo variant, but the result is an ArrayList and "audios"
        // is the skipped placeholder.
        this@getRecordsForList?.split(";".toRegex())?.toTypedArray()?.also { recordPaths ->
            if (recordPaths.isNotEmpty() && !this@getRecordsForList.isNullOrEmpty())
                recordPaths.forEach { recordPath ->
                    if (recordPath != "audios" &&
                        (SessionProvider.instance.isFirebaseEnabled || isUri(recordPath) || File(FilePaths.FILES_DIRECTORY, recordPath).exists()))
                        add(recordPath)
                }
        }
    }
