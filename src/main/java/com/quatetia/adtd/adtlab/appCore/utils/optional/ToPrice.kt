/*
 * Formats a Double as a price string and parses it back, giving 0.0 when parsing fails.
 */
package com.quatetia.adtd.adtlab.appCore.utils.optional

import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil

fun Double.toPrice(): Double = try {
    FormattingUtil.formatPrice(this).toDouble()
} catch (e: NumberFormatException) { 0.0 }
@JvmName("toPriceOf") fun toPrice(price: Double): Double = price.toPrice()
