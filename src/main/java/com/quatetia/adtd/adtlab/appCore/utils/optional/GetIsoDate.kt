package com.quatetia.adtd.adtlab.appCore.utils.optional

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The current local date and time in ISO order, for file and storage names, e.g.
 * "2024-03-05 14-07-31-042". Date and time are separated by a space (callers that must avoid it
 * replace it), the time parts by "-" instead of ":" so the text is a valid file name everywhere.
 * Milliseconds are included, so names made one after another differ.
 */
fun getIsoDate(): String =
    SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.US).format(Date())
