package com.quatetia.adtd.adtlab.appCore.utils.optional

import java.util.Calendar

/**
 * The first and the last millisecond (00:00:00.000 and 23:59:59.999, local time) of the day that
 * contains dateTimeMillis.
 */
fun getDayBounds(dateTimeMillis: Long): Pair<Long, Long> {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = dateTimeMillis
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    val dayStart = calendar.timeInMillis
    // Adding a day rather than 24 hours keeps days with a daylight saving change right.
    calendar.add(Calendar.DAY_OF_MONTH, 1)
    val dayEnd = calendar.timeInMillis - 1
    return Pair(dayStart, dayEnd)
}

/**
 * The same as [getDayBounds] for this time in milliseconds.
 */
@JvmName("dayBoundsOf")
fun Long.getDayBounds(): Pair<Long, Long> = getDayBounds(this)
