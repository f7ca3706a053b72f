package com.quatetia.adtd.adtlab.activity.details.detail_utils

import android.content.Intent

import com.quatetia.adtd.adtlab.activity.details.CombinedOrdersActivity
import com.quatetia.adtd.adtlab.activity.details.OrderDetailsActivity
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.session.SessionProvider

class OrdersOpener(val activity: ADTD_Activity) {
    companion object {
        const val TAG = "OrdersOpener"
    }

    /**
     * Set by the first combined-orders callback and reset when a new combined request starts,
     * so repeated callbacks for one request open nothing more.
     */
    private var callBackBlocker = false

    /**
     * Opens order details screen. Opens single or combined order details screen
     * depending on User role and on detail.isCombined == 1
     */
    fun openOrder(detail: Detail) {
        // Runs on the disk IO executor; the screen is started back on the main thread in
        // openScreen.
        AppDTLab.appExecutors.diskIO().execute {
            // Only admins and moderators get the combined screen; other users see just the tapped
            // detail, even when it is combined.
            if (SessionProvider.getInstance().isAdminOrModeratorUser() && detail.isCombined == 1)
                openOrdersByCombinedId(detail.combinedDetailId, detail._id)
            else {
                val dataList: MutableList<Detail> = ArrayList()
                dataList.add(detail)
                openScreen(details = dataList)
            }
        }
    }

    private fun openOrdersByCombinedId(combinedId: String, clickedDetailId: String) {
        callBackBlocker = false
        OrdersRepo.getInstance().getOrdersByCombinedId(
            combinedId,
            object : OrdersRepo.OnDetailsLoadedCallback {
                override fun onDetailsLoaded(details: List<Detail>) {
                    if (!callBackBlocker) {
                        callBackBlocker = true
                        openScreen(clickedDetailId, details)
                    }
                }
            })
    }

    private fun openScreen(clickedDetailId: String = "", details: List<Detail>) {
        try {
            // Prepare the intent with the combined details
            val intent = when {
                // Open CombinedOrdersActivity if there are multiple details
                details.size > 1 -> {
                    Intent(activity, CombinedOrdersActivity::class.java).apply {
                        putParcelableArrayListExtra("combined_orders", ArrayList(details))
                        putExtra("clicked_order_id", clickedDetailId)
                    }
                }
                details.isNotEmpty() -> {
                    // Open OrderDetailsActivity with the single detail
                    Intent(activity, OrderDetailsActivity::class.java).apply {
                        putExtra("detail_data", details[0])
                    }
                }
                else -> null
            }

            // Start the activity on the main thread if the intent is not null
            intent?.let {
                // startActivity runs later on the main thread, so an exception there is not caught
                // by the try below.
                AppDTLab.appExecutors.mainThread().execute {
                    activity.startActivity(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
