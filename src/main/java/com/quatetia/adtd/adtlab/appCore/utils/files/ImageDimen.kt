/*
 * Fixed integer image dimensions, each carried in value.
 */
package com.quatetia.adtd.adtlab.appCore.utils.files

enum class ImageDimen(val value: Int) {
    AVATAR_DIMEN(500),
    LOCAL_PHOTO_DIMEN(900),
    SERVER_PHOTO_DIMEN(1280),
    PDF_ICON_DIMEN(400)
}
