package com.quatetia.adtd.adtlab.appCore.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A SwipeRefreshLayout whose scrolling content need not be its direct child. SwipeRefreshLayout
 * only asks its direct child whether it can still scroll up; when the list sits deeper (e.g. in a
 * layout with a header), set it as [scrollUpChild] so that a pull starts a refresh only once that
 * list is at its top.
 */
class ScrollChildSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    var scrollUpChild: View? = null

    override fun canChildScrollUp(): Boolean =
        scrollUpChild?.canScrollVertically(-1) ?: super.canChildScrollUp()
}
