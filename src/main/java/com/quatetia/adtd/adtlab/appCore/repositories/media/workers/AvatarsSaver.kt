/*
 * Uploads a person's avatar to Firebase Storage in two passes, first at full size and then as a
 * thumbnail, and reports both download URLs to the callback. saveAvatarToFirebase starts the
 * chain. Each pass decodes the local image into a cache file and uploads it through
 * FilesSaver.saveFile. The shared avatarUrl field tells onFileSaved which pass has just finished.
 * A failure in decoding or uploading, at either pass, goes to callback.onFailure. Because
 * avatarUrl is never reset, each instance handles one avatar.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import android.net.Uri
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.files.ImageDimen
import com.quatetia.adtd.adtlab.appCore.utils.files.decodeImageToCache
import com.quatetia.adtd.adtlab.appCore.utils.optional.getIsoDate
import com.quatetia.adtd.adtlab.firebase.models.BasePersonF
import com.quatetia.adtd.adtlab.session.SessionProvider

class AvatarsSaver(private val person: BasePersonF, private val localAvatarUri: Uri, val callback: MediaRepo.OnAvatarSavedCallback) : FilesSaver() {
    companion object {
        const val TAG = "AvatarsSaver"
    }

    /**
     * Empty until the full-size upload finishes. Once it is set, the next onFileSaved is the
     * thumbnail.
     */
    private var avatarUrl: String = ""

    override fun onFileSaved(fileUri: Uri) {
        // The full avatar is uploaded first, then its thumbnail
        if (avatarUrl.isNotEmpty()) {
            // The thumbnail URL is passed first and the full-size URL second.
            callback.onAvatarSaved(fileUri.toString(), avatarUrl)
        } else {
            avatarUrl = fileUri.toString()
            saveAvatarThumbnailToFirebase()
        }
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    fun saveAvatarToFirebase() {
        val avatarSpecText = getAvatarSpecText(person)

        decodeImageToCache(localAvatarUri, avatarSpecText,
                { fileUri ->
                    saveFile(fileUri, SessionProvider.getInstance().photosRef.child("$avatarSpecText.png"))
                },
                { onFailureSaving() })
    }

    private fun saveAvatarThumbnailToFirebase() {
        val avatarThumbnailSpecText = getAvatarThumbnailSpecText(person)

        // Unlike the full-size pass, this decode passes ImageDimen.AVATAR_DIMEN. It is named with
        // the "_thumbnail" suffix, so it does not overwrite the full-size object.
        decodeImageToCache(localAvatarUri, avatarThumbnailSpecText,
                { fileUri ->
                    saveFile(fileUri, SessionProvider.getInstance().photosRef.child("$avatarThumbnailSpecText.png"))
                },
                { onFailureSaving() },
                ImageDimen.AVATAR_DIMEN)
    }

    private fun getAvatarThumbnailSpecText(person: BasePersonF) =
            getShortName(person) + getIsoDate() + "_thumbnail"

    private fun getAvatarSpecText(person: BasePersonF) =
            getShortName(person) + getIsoDate()

    /**
     * Last name "L" and first name "F" give "L_F_". The middle name is used only when both of
     * those are empty, so a middle name "M" alone gives "M_". With all three names empty the
     * result is "", and the name starts with the date.
     */
    private fun getShortName(person: BasePersonF): String {
        var result = ""
        result += if (person.lastName.isNotEmpty()) person.lastName + "_" else ""
        result += if (person.firstName.isNotEmpty()) person.firstName + "_" else ""
        if (result.isEmpty()) {
            result += if (person.middleName.isNotEmpty()) person.middleName + "_" else ""
        }
        return result
    }
}
