package com.quatetia.adtd.adtlab.appCore.utils.print

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import java.io.File
import java.io.IOException

private const val PRINT_ICON_DIRECTORY = "print_icon"

/**
 * A new empty file for the logo printed on the PDFs, in the app's private files ("print_icon"),
 * where it stays until the next logo replaces it: the logos downloaded before are deleted.
 *
 * @throws IOException when the directory or the file cannot be made
 */
@Throws(IOException::class)
fun createPdfIconFile(): File {
    val directory = File(AppDTLab.appContext().filesDir, PRINT_ICON_DIRECTORY)
    if (!directory.exists() && !directory.mkdirs()) {
        throw IOException("Can not create ${directory.absolutePath}")
    }
    directory.listFiles()?.forEach { it.delete() }
    return File.createTempFile("print_icon_", ".png", directory)
}
