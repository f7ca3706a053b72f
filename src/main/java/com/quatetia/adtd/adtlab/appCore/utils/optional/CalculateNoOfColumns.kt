/*
 * Estimates how many columns of a given dp width fit across the screen after the margin is taken
 * off.
 */
package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.content.Context

fun calculateNoOfColumns(context: Context, columnWidthDp: Float, screenMarginDp: Float): Int {
	val displayMetrics = context.resources.displayMetrics
	val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
	// E.g. 411dp screen, 16dp margin, 120dp column: 3.29 + 0.5 gives 3.
	return ((screenWidthDp - screenMarginDp) / columnWidthDp + 0.5).toInt() // +0.5 for correct rounding to int.
}
