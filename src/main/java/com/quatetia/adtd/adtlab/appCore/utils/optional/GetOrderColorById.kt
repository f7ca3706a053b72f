package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.graphics.Color
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab

/**
 * Colour marks of orders. An order keeps the id of its mark (Detail.color, OrderF.rowColor); id 1,
 * the default, is white (no mark). The other ids follow the order of the colour chooser.
 */
internal val ORDER_COLOR_RES_BY_ID: Map<Int, Int> = linkedMapOf(
    1 to R.color.white,
    2 to R.color.order_color_green,
    3 to R.color.order_color_dark_green,
    4 to R.color.order_color_orange,
    5 to R.color.order_color_yellow,
    6 to R.color.order_color_blue,
    7 to R.color.order_color_turquoise,
    8 to R.color.order_color_pink,
    9 to R.color.order_color_dark_pink,
    10 to R.color.order_color_dark_blue
)

internal const val DEFAULT_ORDER_COLOR_ID = 1

/**
 * The colour (ARGB) of the order colour mark with this id. Orders saved before ids were used keep
 * the colour itself (e.g. Color.WHITE, -1); a value with an alpha part is taken as such a colour.
 * Any other unknown id gives white.
 */
fun getOrderColorById(id: Int): Int {
    ORDER_COLOR_RES_BY_ID[id]?.let { return AppDTLab.getResColor(it) }
    return if ((id ushr 24) != 0) id else Color.WHITE
}
