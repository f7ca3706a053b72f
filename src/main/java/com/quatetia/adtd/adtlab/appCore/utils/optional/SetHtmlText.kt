/*
 * Parses an HTML string into styled text and sets it on the TextView, using the legacy-mode
 * fromHtml overload on API 24+ and the older one below.
 */
package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.os.Build
import android.text.Html
import android.widget.TextView

fun TextView.setHtmlText(htmlText: String) {
    @Suppress("DEPRECATION")
    text = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
            Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
        }
        else -> {
            Html.fromHtml(htmlText)
        }
    }
}
