/*
 * Builds a uniquely named JPEG file in the app's files directory, creating that directory first if
 * it is missing, with the current time and the caller's text in the name.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media.helpers

import android.annotation.SuppressLint
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
@Throws(IOException::class)
fun createImageFile(specText: String): File {
    // Create an image file name
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    val imageFileName = "IMAGE_" + timeStamp + "_" + specText + "_"

    val filesDir = File(FilePaths.FILES_DIRECTORY).apply { mkdirs() }

    // createTempFile puts a generated number between the prefix and ".jpg", so two calls in the
    // same second with the same text still get different files.
    return File.createTempFile(
            imageFileName,
            ".jpg",
            filesDir
    )
}
