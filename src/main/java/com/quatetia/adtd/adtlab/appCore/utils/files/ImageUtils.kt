/*
 * Scales an image read from a Uri, writes it as a quality-100 JPEG to a generated path, and
 * reports the saved file's Uri through onSuccess or signals onFailure. The public entry points
 * build a path from a directory (cache, order images or avatars), the ISO date and a caller-given
 * suffix. They all delegate to the saveImageToLocalStorage overload that takes a path.
 * createNewOrderImageFile only creates an empty file under the order images directory, using a
 * short random suffix.
 */
package com.quatetia.adtd.adtlab.appCore.utils.files

import android.graphics.Bitmap
import android.net.Uri
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.appCore.utils.ScalingUtilities
import com.quatetia.adtd.adtlab.appCore.utils.optional.getIsoDate
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

fun decodeImageToCache(
		uri: Uri,
		specText: String,
		onSuccess: (Uri) -> Unit,
		onFailure: () -> Unit,
		dimen: ImageDimen = ImageDimen.SERVER_PHOTO_DIMEN
) {
	saveImageToLocalStorage(
			uri = uri,
			filePathToStore = decodeImageFileName(specText),
			dimen = dimen,
			onSuccess = onSuccess,
			onFailure = onFailure
	)
}

private fun decodeImageFileName(specText: String): String =
		"${getCacheDirectory("DTLab")}/IMAGE_${getIsoDate()}_$specText.jpeg"

fun getImageFileName(specText: String): String =
		"${FilePaths.ORDER_IMAGES_DIRECTORY}/IMAGE_${getIsoDate()}_$specText.jpeg"

fun createNewOrderImageFile(): File {
	// Takes the first six characters of a random UUID, e.g. "3f2a9c" from "3f2a9c1e-…", as the
	// name suffix.
	val shortTextIdentifier = UUID.randomUUID().toString().substring(0, 6)
	val imageFileName = getImageFileName(shortTextIdentifier)

	val file = File(imageFileName)
	// A failed create is only printed, and the File is returned whether or not it exists on disk.
	if (!file.exists()) {
		try {
			file.createNewFile()
		} catch (e: IOException) {
			e.printStackTrace()
		}
	}
	return file
}

fun saveImageToLocalStorage(
		uri: Uri,
		specText: String,
		onSuccess: (Uri) -> Unit,
		onFailure: () -> Unit,
		dimen: ImageDimen = ImageDimen.LOCAL_PHOTO_DIMEN
) {
	val filePathToStore = getImageFileName(specText)

	Log.v("saveImageToLocalStorage", "Generated File name = $filePathToStore")

	saveImageToLocalStorage(
			uri = uri,
			filePathToStore = filePathToStore,
			dimen = dimen,
			onSuccess = onSuccess,
			onFailure = onFailure
	)
}
fun saveAvatarToLocalStorage(
		uri: Uri,
		personId: String,
		onSuccess: (Uri) -> Unit,
		onFailure: () -> Unit,
) {
	Log.v("LocalDoctorWorker", "saveAvatar")
	saveImageToLocalStorage(
			uri = uri,
			filePathToStore = avatarFileName(personId = personId),
			dimen = ImageDimen.AVATAR_DIMEN,
			onSuccess = onSuccess,
			onFailure = onFailure
	)
}

private fun avatarFileName(personId: String) =
		"${FilePaths.AVATARS_DIRECTORY}/${getIsoDate()}_avatar_$personId.jpeg"

fun saveImageToLocalStorage(
		uri: Uri,
		filePathToStore: String,
		dimen: ImageDimen,
		onSuccess: (Uri) -> Unit,
		onFailure: () -> Unit
) {
	// Turns false if compress returns false or if an IOException or NullPointerException is
	// caught; both routes lead to onFailure.
	var isSuccess = true

	var out: FileOutputStream? = null
	try {
		Log.v("saveImageToLocalStorage", "Before compress")
		// The stream is opened before decoding, so the target file is created or truncated even
		// when decoding later fails.
		out = FileOutputStream(filePathToStore)

		// Width and height both come from the same dimen value and use FIT scaling.
		val bitmap = ScalingUtilities.decodeFile(uri, dimen.value, dimen.value, ScalingUtilities.ScalingLogic.FIT)
		if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) isSuccess = false

		Log.v("saveImageToLocalStorage", "After compress")
	} catch (e: IOException) {
		e.printStackTrace()
		isSuccess = false
	} catch (e: NullPointerException) {
		e.printStackTrace()
		isSuccess = false
	} finally {
		// Closing in finally releases the stream on both paths; a close error is printed but does
		// not change isSuccess.
		try {
			out?.close()
		} catch (e: IOException) {
			e.printStackTrace()
		}
	}
	if (isSuccess) {
		val file = File(filePathToStore)
		// Success also needs the file to exist on disk before its Uri is handed to onSuccess.
		if (file.exists()) {
			val uri = Uri.fromFile(file)
			onSuccess(uri)
		} else {
			onFailure()
		}
	} else {
		onFailure()
	}
}
