package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.google.firebase.storage.StorageReference
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.utils.optional.showImage
import com.quatetia.adtd.adtlab.session.SessionProvider
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Shows images kept in Firebase Storage. The stored value is either the name of a child of the
 * given folder reference, a gs:// url, or a download url saved by FilesSaver; the first two are
 * turned into a download url with getDownloadUrl, then Glide loads it into the view. Any failure
 * shows the default drawable.
 */
class ImagesLoader private constructor() {

    /**
     * Download urls already resolved, keyed by the storage path, so a list that binds the same
     * image again does not ask the storage a second time.
     */
    private val downloadUrls = ConcurrentHashMap<String, Uri>()

    /**
     * The last image asked for each view. A recycled view may be bound to another image before the
     * url of the previous one arrives; that late answer is then dropped.
     */
    private val requestedImages: MutableMap<ImageView, String> =
            Collections.synchronizedMap(WeakHashMap())

    /**
     * Same as loadImage, but the image is cropped to a circle, as fits the profile avatar.
     */
    fun loadProfileImage(context: Context, storageRef: StorageReference, imageView: ImageView?,
                         name: String, defImageRes: Int) {
        load(context, storageRef, imageView, name, defImageRes, true)
    }

    fun loadImage(context: Context, storageRef: StorageReference, imageView: ImageView?,
                  name: String, defImageRes: Int) {
        load(context, storageRef, imageView, name, defImageRes, false)
    }

    private fun load(context: Context, storageRef: StorageReference, imageView: ImageView?,
                     name: String, defImageRes: Int, circle: Boolean) {
        Log.v(TAG, "load name = $name")
        // Without a view there is nothing to show, so the storage is not asked either.
        if (imageView == null) return
        requestedImages[imageView] = name

        if (name.isBlank()) {
            imageView.setImageResource(defImageRes)
            return
        }

        // A download url is loaded as it is.
        if (isDownloadUrl(name)) {
            showImage(context, imageView, Uri.parse(name), defImageRes, circle)
            return
        }

        val imageRef = try {
            if (name.startsWith(GS_SCHEME)) {
                SessionProvider.getInstance().storage.getReferenceFromUrl(name)
            } else {
                storageRef.child(name)
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Wrong image name $name: ${e.message}")
            imageView.setImageResource(defImageRes)
            return
        }

        val key = imageRef.toString()
        val cachedUrl = downloadUrls[key]
        if (cachedUrl != null) {
            showImage(context, imageView, cachedUrl, defImageRes, circle)
            return
        }

        imageRef.downloadUrl
                .addOnSuccessListener { uri ->
                    downloadUrls[key] = uri
                    if (isStillRequested(imageView, name)) {
                        showImage(context, imageView, uri, defImageRes, circle)
                    }
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Can not get the url of $imageRef: ${e.message}")
                    if (isStillRequested(imageView, name)) {
                        imageView.setImageResource(defImageRes)
                    }
                }
    }

    private fun isStillRequested(imageView: ImageView, name: String) =
            requestedImages[imageView] == name

    private fun isDownloadUrl(name: String): Boolean {
        val scheme = Uri.parse(name).scheme?.lowercase() ?: return false
        return scheme in DOWNLOAD_URL_SCHEMES
    }

    companion object {

        const val TAG = "ImagesLoader"

        private const val GS_SCHEME = "gs://"

        private val DOWNLOAD_URL_SCHEMES = setOf("http", "https", "file", "content")

        private val instance: ImagesLoader = ImagesLoader()

        @JvmStatic
        fun getInstance(): ImagesLoader {
            return instance
        }
    }
}
