package com.quatetia.adtd.adtlab.appCore.utils.optional

import com.quatetia.adtd.adtlab.appCore.AppDTLab

/**
 * The id of the order colour mark with this colour (ARGB), the reverse of [getOrderColorById].
 * A colour that is not one of the marks gives the default id (white, no mark).
 */
fun getOrderColorId(color: Int): Int {
    for ((id, colorRes) in ORDER_COLOR_RES_BY_ID) {
        if (AppDTLab.getResColor(colorRes) == color) return id
    }
    return DEFAULT_ORDER_COLOR_ID
}
