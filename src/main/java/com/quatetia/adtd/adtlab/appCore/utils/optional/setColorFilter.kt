/*
 * Tints a drawable in SRC_IN mode, so the color replaces the drawable's pixels while keeping its
 * alpha. API 29+ uses BlendModeColorFilter, and older levels use the deprecated PorterDuff
 * overload.
 */
@file:JvmMultifileClass
@file:JvmName("setColorFilter")

package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build

fun setColorFilter(drawable: Drawable, color: Int) {
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            drawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
        }
        else -> {
            @Suppress("DEPRECATION")
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
