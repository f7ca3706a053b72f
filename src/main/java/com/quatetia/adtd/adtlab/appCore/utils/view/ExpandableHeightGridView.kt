package com.quatetia.adtd.adtlab.appCore.utils.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A GridView that can take the height of all its rows. A GridView inside a scrolling parent
 * measures only one row; when [isExpanded] is set, it measures all rows and leaves the scrolling
 * to the parent.
 */
class ExpandableHeightGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    var isExpanded: Boolean = false
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isExpanded) {
            // The largest size a MeasureSpec can carry, so that every row fits.
            val expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, expandSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
