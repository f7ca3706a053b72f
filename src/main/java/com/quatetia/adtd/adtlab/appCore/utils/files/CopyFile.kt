/*
 * Streams an input stream into a file in 4 KiB chunks and closes both ends.
 */
package com.quatetia.adtd.adtlab.appCore.utils.files

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

@Throws(IOException::class)
fun copyFile(inputStream: InputStream?, intoFile: File): File {
    inputStream.use { input ->
        FileOutputStream(intoFile).use { output ->
            val buffer = ByteArray(4 * 1024) // or other buffer size
            while (true) {
                // A null stream reads as end of data, so the target file is still created or
                // truncated, and left empty.
                val byteCount = input?.read(buffer) ?: -1
                if (byteCount < 0) break

                output.write(buffer, 0, byteCount)
            }

            output.flush()
        }
    }

    return intoFile
}
