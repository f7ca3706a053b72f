/*
 * Copies image data between files, and from content or contact URIs into the cache directory.
 */
package com.quatetia.adtd.adtlab.appCore.utils.files

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import com.quatetia.adtd.adtlab.appCore.utils.isContactUri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object ImageFileUtil {

    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        FileInputStream(src).use { inputStream ->
            FileOutputStream(dst).use { outputStream ->
                val inputChannel = inputStream.channel
                val outputChannel = outputStream.channel
                // The whole source is transferred channel to channel in a single transferTo call,
                // starting at offset 0.
                inputChannel.transferTo(0, inputChannel.size(), outputChannel)
            }
        }
    }

    fun Uri.getFile(mContext: Context?) = getFileForUri(this, mContext)

    /**
     * Contact URIs are read through the contact-photo stream, while other URIs are opened through
     * the content resolver. The bytes are written to a new file in the cache directory, and that
     * file is returned.
     */
    fun getFileForUri(uri: Uri, mContext: Context?): File {
        val inputStream =
            if (uri.isContactUri()) ContactsContract.Contacts.openContactPhotoInputStream(mContext?.contentResolver, uri)
            else mContext?.contentResolver?.openInputStream(uri)

        // The name is the current time in milliseconds, so two calls within the same millisecond
        // share a file.
        val outputFile = File(mContext?.cacheDir, "${System.currentTimeMillis()}.jpeg")

        inputStream.use { input ->
            FileOutputStream(outputFile).use { output ->
                val buffer = ByteArray(4 * 1024) // or other buffer size
                while (true) {
                    // A null stream, such as one for a contact with no photo, reads as end of data
                    // and leaves an empty file.
                    val byteCount = input?.read(buffer) ?: -1
                    if (byteCount < 0) break

                    output.write(buffer, 0, byteCount)
                }

                output.flush()
            }
        }

        return outputFile
    }
}
