/*
 * Converts between file paths and URIs for sharing and for avatars.
 */
package com.quatetia.adtd.adtlab.appCore.utils.files

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import java.io.File

/**
 * Below Android N this returns a raw file URI. From N on it returns a content URI from the named
 * FileProvider authority.
 */
fun uriFromFile(file: File): Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) Uri.fromFile(file)
else FileProvider.getUriForFile(AppDTLab.context, "com.quatetia.adtd.online.provider", file)

fun isUri(path: String): Boolean = path.contains("file:///") || path.contains("content://")
@JvmName("isUriOf") fun String.isUri(): Boolean = isUri(this)

/**
 * Strings that already look like URIs are parsed as they are. Other strings resolve to a file, and
 * the function returns null unless that path is an existing regular file.
 */
fun parseAvatarUri(photoPath: String): Uri? =
    if (isUri(photoPath)) Uri.parse(photoPath)
    else getAvatarPath(photoPath).let { avatarPath ->
        File(avatarPath).let {
            if (!it.isFile) null else Uri.fromFile(it)
        }
    }
@JvmName("parseAvatarUriOf") fun String.parseAvatarUri(): Uri? = parseAvatarUri(this)

/**
 * A bare name such as "me.jpg" is placed under AVATARS_DIRECTORY. Anything containing a separator
 * is treated as a full path.
 */
private fun getAvatarPath(avatarPath: String): String =
    if (!avatarPath.contains(File.separator)) FilePaths.AVATARS_DIRECTORY + File.separator + avatarPath
    else avatarPath
