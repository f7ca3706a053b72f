package com.quatetia.adtd.adtlab.appCore.utils.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.adtd.adtlab.appCore.log.Log

/**
 * A vertical LinearLayoutManager for lists whose data is replaced while a layout is pending
 * (lists refilled from background loaders). Such a change can make RecyclerView throw
 * "Inconsistency detected" (IndexOutOfBoundsException) in the middle of a layout; here that pass
 * is dropped, and the next one, after notifyDataSetChanged, draws the list right.
 */
open class LinearLayoutManagerWrapper(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, "onLayoutChildren: $e")
        }
    }

    /**
     * Predictive animations lay out the old and the new data in one pass, which is where the
     * inconsistency shows; they are turned off.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false

    companion object {
        const val TAG = "LinearLayoutManagerWrap"
    }
}
