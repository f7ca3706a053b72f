/*
 * Resolves and displays a person's avatar image. The caller first fills the source through a
 * withPerson overload or withUri, then calls show. When Firebase is enabled, show loads
 * firebaseUrl through MediaRepo. Otherwise it builds a local URI from localPath or localUri.
 * Either way, a size-dependent default drawable is used as the fallback.
 */
package com.quatetia.adtd.adtlab.appCore.utils.files

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.appCore.utils.optional.showImage
import com.quatetia.adtd.adtlab.session.SessionProvider
import java.io.File

class Avatar(val isThumbnail: Boolean = false) {
    var localUri: Uri? = null
    var localPath: String? = null
    var firebaseUrl: String? = null
    private val defaultImage = if (this.isThumbnail) R.drawable.ic_profile_small else R.drawable.ic_profile_big

    /**
     * Each withPerson overload replaces both URL and path from the given person. A null person
     * clears them to null, and each overload returns this so calls can be chained.
     */
    fun withPerson(doctor: Doctor? = null): Avatar {
        this.firebaseUrl = doctor?.doctorF?.avatarUrl
        this.localPath = doctor?.avatar
        return this
    }

    fun withPerson(technician: Technician? = null): Avatar {
        this.firebaseUrl = technician?.technicianF?.avatarUrl
        this.localPath = technician?.avatar
        return this
    }

    fun withPerson(cast: Cast? = null): Avatar {
        this.firebaseUrl = cast?.casterF?.avatarUrl
        this.localPath = cast?.avatar
        return this
    }

    /**
     * The URI is used only when no localPath is set.
     */
    fun withUri(uri: Uri): Avatar {
        Log.v("withUri", "Avatar uri = $uri")
        this.localUri = uri
        return this
    }

    fun show(context: Context?, imageView: ImageView?) {
        if (SessionProvider.instance.isFirebaseEnabled) MediaRepo.loadAvatar(context, imageView, firebaseUrl.orEmpty(), defaultImage)
        else showLocal(context, imageView)
    }

    fun showLocal(context: Context?, imageView: ImageView?) = showImage(context, imageView, buildUri(), defaultImage)

    /**
     * Resolution order is as follows. A null localPath returns localUri. A path containing "//" is
     * parsed as a URI. Any other value is treated as a file name under AVATARS_DIRECTORY and gives
     * null if that file is missing, so the default image appears. For example, "me.jpg" resolves
     * to a file URI for AVATARS_DIRECTORY/me.jpg.
     */
    private fun buildUri(): Uri? {
        Log.v(TAG, "buildUri localPath = $localPath")
        // A set local path takes precedence over the local uri
        val path = localPath ?: return localUri
        return if (path.contains("//")) {
            Log.v(TAG, "path.contains(//)")
            Uri.parse(path)
        } else {
            File(FilePaths.AVATARS_DIRECTORY, path).run {
                Log.v(TAG, "file = ${this.path}")
                if (exists()) {
                    Log.v(TAG, "file.exists()")
                    Uri.fromFile(this)
                } else null.also {
                    Log.v(TAG, "!file.exists()")
                }
            }
        }
    }

    companion object {
        const val TAG = "Avatar"
    }
}
