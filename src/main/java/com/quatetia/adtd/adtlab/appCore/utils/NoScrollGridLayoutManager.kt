/*
 * Grid layout manager that always reports vertical scrolling as unavailable, so its RecyclerView
 * never scrolls vertically by itself.
 */
package com.quatetia.adtd.adtlab.appCore.utils

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class NoScrollGridLayoutManager(context: Context, spanCount: Int) :
        GridLayoutManager(context, spanCount) {

    override fun canScrollVertically(): Boolean {
        return false
    }
}
