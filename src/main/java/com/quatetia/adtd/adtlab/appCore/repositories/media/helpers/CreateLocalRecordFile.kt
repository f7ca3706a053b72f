/*
 * Creates ".3gp" record files named after the current second, either in the order records
 * directory or, through createTempRecordFile, in the temporary order records directory.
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
fun createTempRecordFile(): File {
    return createRecordFile(FilePaths.TEMP_ORDER_RECORDS_DIRECTORY)
}

@SuppressLint("SimpleDateFormat")
@Throws(IOException::class)
fun createRecordFile(directory: String = FilePaths.ORDER_RECORDS_DIRECTORY): File {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    val recordFileName = "RECORD_" + timeStamp + "_"

    // For example, a directory "d" gives "d/RECORD_<timestamp>_.3gp". The name has no random part,
    // so two calls within the same second map to the same path, and the second call gets the first
    // call's file back.
    val f = File(directory + File.separator + recordFileName + ".3gp")

    // An existing file is returned as is. If creation fails, the stack trace is printed and the
    // IOException is rethrown.
    if (!f.exists()) {
        try {
            f.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }

    return f
}
