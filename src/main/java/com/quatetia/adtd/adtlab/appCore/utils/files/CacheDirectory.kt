/*
 * Returns the absolute path of a named subfolder of the app cache directory, creating the folder
 * and its parents on the way if they are missing.
 */
package com.quatetia.adtd.adtlab.appCore.utils.files

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import java.io.File

fun getCacheDirectory(subDirectory: String): String {
    val resDirectory = File(AppDTLab.appContext().cacheDir.path)
    val exportDirectory = File(resDirectory.absolutePath + "/" + subDirectory)
    if (!resDirectory.exists()) resDirectory.mkdirs()
    if (!exportDirectory.exists()) exportDirectory.mkdirs()
    return exportDirectory.absolutePath
}
